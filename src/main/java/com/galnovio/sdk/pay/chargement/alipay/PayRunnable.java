package com.galnovio.sdk.pay.chargement.alipay;

import android.os.Handler;
import android.os.Message;

/**
 * The pay thread: waits for the service connection, pays through the Alipay service, then
 * unbinds and sends the result string to the handler as message what = myWapOrdID.
 */
final class PayRunnable implements Runnable {
	private MobileSecurePayer payer;
	private String orderInfo;
	private int what;
	private Handler handler;

	PayRunnable(MobileSecurePayer payer, String orderInfo, int what, Handler handler) {
		this.payer = payer;
		this.orderInfo = orderInfo;
		this.what = what;
		this.handler = handler;
	}

	public void run() {
		String result;
		try {
			synchronized (payer.mState) {
				// The loop covers spurious wakeups. It waits with no timeout until the connection
				// sets mAlixPay.
				while (payer.mAlixPay == null) {
					payer.mState.wait();
				}
			}
			payer.mAlixPay.registerCallback(payer.mRemoteCallback);
			result = payer.mAlixPay.Pay(orderInfo);
			// The unregister and the unbind happen only when Pay returns normally.
			payer.mAlixPay.unregisterCallback(payer.mRemoteCallback);
			payer.mActivity.unbindService(payer.mServiceConnection);
		} catch (Exception e) {
			// Any failure becomes the result text, so the handler always gets a message.
			result = e.toString();
		}
		// Cleared on both paths before the message goes out.
		payer.mPaying = false;
		Message msg = new Message();
		msg.what = what;
		msg.obj = result;
		handler.sendMessage(msg);
	}
}
