package com.galnovio.sdk.pay.net.chain;

import android.content.Context;

/**
 * The sync chain that the payment list starts: stored SMS payments are posted, then the pay
 * channels, the charge channels and the SMS rules are synced; the listener hears the end.
 */
public class HandlerProxy {
	private Handler mFirst;

	public HandlerProxy(Context ctx, Handler.OnFinishListener listener) {
		// Order matters: stored SMS payments go first, and the SMS rules sync goes last because
		// only it is given the listener.
		PostSmsPaymentHandler postSms = new PostSmsPaymentHandler(ctx);
		SyncPayChannelHandler payChannel = new SyncPayChannelHandler(ctx);
		SyncChargeChannelHandler chargeChannel = new SyncChargeChannelHandler(ctx);
		postSms.setSuccessor(payChannel);
		payChannel.setSuccessor(chargeChannel);
		chargeChannel.setSuccessor(new SyncSmsInfoHandler(ctx, listener));
		mFirst = postSms;
	}

	public void handleRequest() {
		// Each link starts the next, so one call runs the whole chain.
		mFirst.handleRequest();
	}
}
