package com.galnovio.sdk.pay.net.chain;

import android.content.Context;

import com.galnovio.sdk.pay.net.Api;
import com.galnovio.sdk.pay.util.PrefUtil;

import java.util.ArrayList;

/** Syncs the charge channels that the server offers. */
public class SyncChargeChannelHandler extends SyncChannelHandler {
	/**
	 * Static, so every chain in the process shares one status.
	 */
	static final int[] status = {0};
	/** Shared by every chain, so that a second chain waits on the sync the first one runs. */
	static final Object lock = new Object();

	public SyncChargeChannelHandler(Context ctx) {
		super(ctx, status, lock);
	}

	/**
	 * Back to 0, so the next chain syncs the charge channels again.
	 */
	public static void init() {
		status[0] = 0;
	}

	void request() {
		Api.syncChargeChannel(mContext, this);
	}

	Runnable waitTask() {
		return new ChargeWaitRunnable(this);
	}

	void store(ArrayList<String> ids) {
		PrefUtil.setChargeChannels(mContext, ids);
	}
}
