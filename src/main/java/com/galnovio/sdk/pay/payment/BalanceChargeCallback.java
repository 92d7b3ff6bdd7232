package com.galnovio.sdk.pay.payment;

import com.galnovio.sdk.pay.GfanChargeCallback;
import com.galnovio.sdk.uc.User;

/**
 * Stores the returned user whether the charge fails or succeeds. Only a successful charge triggers
 * a balance refresh.
 */
final class BalanceChargeCallback implements GfanChargeCallback {
	private NetPaymentFragment fragment;

	BalanceChargeCallback(NetPaymentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onError(User u) {
		((PaymentsActivity) fragment.mActivity).mPaymentInfo.setUser(u);
	}

	@Override
	public void onSuccess(User u) {
		((PaymentsActivity) fragment.mActivity).mPaymentInfo.setUser(u);
		fragment.queryBalance();
	}
}
