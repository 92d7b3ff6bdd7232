package com.galnovio.sdk.pay.net.chain;

import android.content.Context;
import android.text.TextUtils;

import com.galnovio.sdk.pay.net.ApiTask.TaskHandler;
import com.galnovio.sdk.pay.net.XMLParser;
import com.galnovio.sdk.pay.util.Utils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * Syncs a channel list that the server offers into PrefUtil; a failed sync keeps what was stored.
 * Status 0 not synced, 1 syncing (a second chain waits on the lock for it), 2 synced; status and
 * lock belong to the subclass, so that every chain shares them.
 */
abstract class SyncChannelHandler extends Handler implements TaskHandler {
	private final int[] status;
	private final Object lock;

	SyncChannelHandler(Context ctx, int[] status, Object lock) {
		super(ctx);
		this.status = status;
		this.lock = lock;
	}

	abstract void request();

	abstract Runnable waitTask();

	abstract void store(ArrayList<String> ids);

	public void handleRequest() {
		switch (status[0]) {
		case 0:
			// Set before the request, so a chain that arrives meanwhile waits instead of
			// requesting again.
			status[0] = 1;
			request();
			break;
		case 1:
			// Waits on a new thread, so the caller is not held up while the first sync runs.
			new Thread(waitTask()).start();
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
			// An empty body or unparsable XML gives null.
			return null;
		}
		try {
			return XMLParser.parseChannels(body);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * An empty list is stored too and replaces what was there.
	 */
	@SuppressWarnings("unchecked")
	public void onSuccess(int taskId, Object result) {
		store((ArrayList<String>) result);
		done();
	}

	/**
	 * A failed sync still ends the link and moves on; the stored list is left untouched.
	 */
	public void onError(int taskId, int statusCode) {
		done();
	}

	private void done() {
		// Status is set before the notify, so a woken waiter sees the sync as ended.
		status[0] = 2;
		synchronized (lock) {
			lock.notifyAll();
		}
		if (getSuccessor() != null) {
			getSuccessor().handleRequest();
		}
	}
}
