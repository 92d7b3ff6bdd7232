package com.galnovio.sdk.pay.net.chain;

import android.content.Context;

import com.galnovio.sdk.pay.net.Api;
import com.galnovio.sdk.pay.util.PrefUtil;

import java.util.ArrayList;

/** Syncs the pay channels that the server offers. */
public class SyncPayChannelHandler extends SyncChannelHandler {
	/**
	 * Static, so every chain in the process shares one status.
	 */
	static final int[] status = {0};
	/** Shared by every chain, so that a second chain waits on the sync the first one runs. */
	static final Object lock = new Object();

	public SyncPayChannelHandler(Context ctx) {
		super(ctx, status, lock);
	}

	/**
	 * Back to 0, so the next chain syncs the pay channels again.
	 */
	public static void init() {
		status[0] = 0;
	}

	void request() {
		Api.syncPayChannel(mContext, this);
	}

	Runnable waitTask() {
		return new PayChannelWaitTask(this);
	}

	void store(ArrayList<String> ids) {
		PrefUtil.setPayChannels(mContext, ids);
	}
}
