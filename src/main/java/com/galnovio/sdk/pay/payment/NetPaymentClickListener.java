package com.galnovio.sdk.pay.payment;

import android.view.View;

/**
 * Click handler that switches the hosting PaymentsActivity to the network payment view.
 */
final class NetPaymentClickListener implements View.OnClickListener {
	private PaymentEntryFragment fragment;

	NetPaymentClickListener(PaymentEntryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		((PaymentsActivity) fragment.mActivity).showNetPaymentView();
	}

}
