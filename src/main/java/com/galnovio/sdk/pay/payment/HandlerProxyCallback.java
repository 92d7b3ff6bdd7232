package com.galnovio.sdk.pay.payment;

import com.galnovio.sdk.pay.net.chain.Handler;

/** When the sync chain ends, the payment list shows the channels it stored. */
final class HandlerProxyCallback implements Handler.OnFinishListener {
	private NetPaymentFragment fragment;

	HandlerProxyCallback(NetPaymentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFinish() {
		// Called by the last link, so it runs after every sync of the chain.
		fragment.refreshPayTypeList();
	}
}
