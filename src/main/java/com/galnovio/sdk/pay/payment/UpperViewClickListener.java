package com.galnovio.sdk.pay.payment;

import android.view.View;

/**
 * Click handler that shows dialog 2 on the view's activity.
 */
final class UpperViewClickListener implements View.OnClickListener {
	private PaymentsActivity.ReuseUpperView view;

	UpperViewClickListener(PaymentsActivity.ReuseUpperView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.activity.showDialog(2);
	}
}
