package com.galnovio.sdk.pay.payment;

import android.view.View;

final class SmsPaymentClickListener implements View.OnClickListener {
	private PaymentEntryFragment fragment;

	SmsPaymentClickListener(PaymentEntryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		((PaymentsActivity) fragment.mActivity).showSmsPaymentView();
	}

}
