package com.galnovio.sdk.pay.net.chain;

import android.util.Log;

import com.galnovio.sdk.common.utils.BaseUtils;

/**
 * Blocks on the handler's lock until the running sync ends, then posts the request step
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
		
		// Waits only while the sync runs, so an end notified before wait() starts is not missed.
		synchronized (handler.lock) {
			try {
				while (SyncPayChannelHandler.status[0] == 1) {
					handler.lock.wait();
				}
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
