package com.galnovio.sdk.pay.chargement;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Enables the charge button only for an amount above 0; for a G-coin exchange it shows the hint
 * while the amount needs more G coins than the balance holds (60 G coins a voucher).
 */
final class ChargeMoneyWatcher implements TextWatcher {
	private AlipayOrGFragment fragment;

	ChargeMoneyWatcher(AlipayOrGFragment fragment) {
		this.fragment = fragment;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		int amount = 0;
		try {
			// Empty text, non-numeric text, or a number too large for an int all count as 0, which
			// disables the button.
			amount = Integer.parseInt(s.toString());
		} catch (NumberFormatException e) {
			amount = 0;
		}
		fragment.mChargeButton.setEnabled(amount > 0);
		if ("g".equals(((ChargeActivity) fragment.mActivity).mType)) {
			fragment.mTvHint.setText("G币不足");
			// Integer division means 119 G coins cover 1 voucher, so an amount of 2 shows the
			// hint.
			fragment.mTvHint.setVisibility(amount > fragment.mGBalance / 60 ? View.VISIBLE : View.GONE);
		}
	}
}
