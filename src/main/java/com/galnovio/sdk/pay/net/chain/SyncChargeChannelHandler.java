package com.galnovio.sdk.pay.net.chain;

import android.content.Context;
import android.text.TextUtils;

import com.galnovio.sdk.pay.net.Api;
import com.galnovio.sdk.pay.net.ApiTask.TaskHandler;
import com.galnovio.sdk.pay.net.XMLParser;
import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.pay.util.Utils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * Syncs the charge channels that the server offers into PrefUtil; a failed sync keeps what was
 * stored. Status 0 not synced, 1 syncing (a second chain waits for it), 2 synced.
 */
public class SyncChargeChannelHandler extends Handler implements TaskHandler {
	private static int status;
	/** Shared by every chain, so that a second chain waits on the sync the first one runs. */
	static final Object lock = new Object();

	public SyncChargeChannelHandler(Context ctx) {
		super(ctx);
	}

	public static void init() {
		status = 0;
	}

	public void handleRequest() {
		switch (status) {
		case 0:
			status = 1;
			Api.syncChargeChannel(mContext, this);
			break;
		case 1:
			new Thread(new ChargeWaitRunnable(this)).start();
			break;
		case 2:
			if (getSuccessor() != null) {
				getSuccessor().handleRequest();
			}
			break;
		}
	}

	public Object onPreHandle(int taskId, HttpResponse response) {
		String body = Utils.getBodyString(taskId, response);
		if (TextUtils.isEmpty(body)) {
			return null;
		}
		try {
			return XMLParser.parseChannels(body);
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public void onSuccess(int taskId, Object result) {
		PrefUtil.setChargeChannels(mContext, (ArrayList<String>) result);
		done();
	}

	public void onError(int taskId, int statusCode) {
		done();
	}

	private void done() {
		status = 2;
		synchronized (lock) {
			lock.notifyAll();
		}
		if (getSuccessor() != null) {
			getSuccessor().handleRequest();
		}
	}
}
