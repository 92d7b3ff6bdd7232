package com.galnovio.sdk.pay.net.chain;

import android.util.Log;

import com.galnovio.sdk.common.utils.BaseUtils;

/**
 * Parks a thread on the handler's lock until the running upload ends, then resumes the chain on
 * the handler's thread.
 */
final class PostSmsWaitRunnable implements Runnable {
	final PostSmsPaymentHandler handler;

	PostSmsWaitRunnable(PostSmsPaymentHandler handler) {
		this.handler = handler;
	}

	public final void run() {
		if (BaseUtils.sDebug) {
			Log.i("pay", this + " wait()");
		}

		// Waits only while the upload runs, so an end notified before wait() starts is not missed.
		synchronized (handler.lock) {
			try {
				while (PostSmsPaymentHandler.status == 1) {
					handler.lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (BaseUtils.sDebug) {
			Log.i("pay", this + " handleRequest()");
		}

		handler.mHandler.post(new PostSmsHandleTask(this));
	}
}
