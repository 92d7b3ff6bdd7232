package com.galnovio.sdk.pay.payment;

import com.galnovio.sdk.statitistics.GFAgent;
import com.galnovio.sdk.uc.GfanUCCallback;
import com.galnovio.sdk.uc.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the step event, stores the user and opens balance payment. Errors are ignored and leave
 * the current view unchanged.
 */
final class PaymentUserCallback implements GfanUCCallback {
	private NetPaymentFragment fragment;

	PaymentUserCallback(NetPaymentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onError(int error) {
	}

	@Override
	public void onSuccess(User u, int flag) {
		Map<String, String> args = new HashMap<String, String>();
		args.put("version", "2.7");
		GFAgent.onEvent(((PaymentsActivity) fragment.mActivity).getApplicationContext(), "gfanapi_pay_step9", args);
		((PaymentsActivity) fragment.mActivity).mPaymentInfo.setUser(u);
		fragment.showBalancePayment();
	}
}
