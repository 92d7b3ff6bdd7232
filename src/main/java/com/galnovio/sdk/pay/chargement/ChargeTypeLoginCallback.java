package com.galnovio.sdk.pay.chargement;

import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.uc.GfanUCCallback;
import com.galnovio.sdk.uc.User;

final class ChargeTypeLoginCallback implements GfanUCCallback {
    private ChargeTypeListFragment fragment;
    private int chargeType;

    ChargeTypeLoginCallback(ChargeTypeListFragment fragment, int chargeType) {
        this.fragment = fragment;
        this.chargeType = chargeType;
    }

    @Override
    public final void onSuccess(User user, int result) {
        PrefUtil.setLoginFlag(((ChargeActivity) fragment.mActivity)
                .getApplicationContext(), true);
        ((ChargeActivity) fragment.mActivity).mPaymentInfo.setUser(user);
        fragment.selectType(chargeType);
    }

    @Override
    public final void onError(int errID) {
    }
}
