package com.galnovio.sdk.pay.payment;

import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.uc.GfanUCCallback;
import com.galnovio.sdk.uc.User;

/** Login asked for by the balance payment: once signed in, the balance screen is built again. */
final class BalanceLoginCallback implements GfanUCCallback {
	private static final long serialVersionUID = 1L;
	private NetPaymentFragment fragment;

	BalanceLoginCallback(NetPaymentFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * A failed login leaves the page as it is.
	 */
	@Override
	public void onError(int error) {
	}

	@Override
	public void onSuccess(User u, int flag) {
		// The login flag and the user are stored first, then the balance screen is built again.
		PrefUtil.setLoginFlag(((PaymentsActivity) fragment.mActivity).getApplicationContext(), true);
		((PaymentsActivity) fragment.mActivity).mPaymentInfo.setUser(u);
		fragment.showBalancePayment();
	}
}
