package com.galnovio.sdk.pay.chargement.alipay;

import com.alipay.android.app.IRemoteServiceCallback;

/** The callback that the payer registers with the Alipay service while it pays. */
final class PayRemoteCallback implements IRemoteServiceCallback {
	private MobileSecurePayer payer;

	/**
	 * Holds the payer. It is registered and unregistered around each Pay call.
	 */
	PayRemoteCallback(MobileSecurePayer payer) {
		this.payer = payer;
	}
}
