package com.galnovio.sdk.pay.net.chain;

import android.util.Log;

import com.galnovio.sdk.common.utils.BaseUtils;

/**
 * Blocks on the handler's lock until another thread notifies it, then posts the request step
 * through the handler's mHandler so it runs there rather than on this thread.
 */
final class PayChannelWaitTask implements Runnable {
	
	final SyncPayChannelHandler handler;
	
	PayChannelWaitTask(SyncPayChannelHandler handler) {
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
		
		handler.mHandler.post(new PayChannelRequestTask(this));
	}
}
