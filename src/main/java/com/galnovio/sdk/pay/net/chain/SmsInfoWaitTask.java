package com.galnovio.sdk.pay.net.chain;

import android.util.Log;

import com.galnovio.sdk.common.utils.BaseUtils;

/**
 * Blocks on the handler's lock until notified, then posts the SMS info request through the
 * handler's mHandler instead of running it on this thread.
 */
final class SmsInfoWaitTask implements Runnable {
	
	final SyncSmsInfoHandler handler;
	
	SmsInfoWaitTask(SyncSmsInfoHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		if (BaseUtils.sDebug) {
			Log.i("pay", this + " wait()");
		}
		
		synchronized (handler.lock) {
			try {
				handler.lock.wait();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if (BaseUtils.sDebug) {
			Log.i("pay", this + " handleRequest()");
		}
		
		handler.mHandler.post(new SmsInfoRequestTask(this));
	}
}
