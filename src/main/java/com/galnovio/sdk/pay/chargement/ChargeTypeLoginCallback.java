/*
 * Resumes a charge-type selection that needed a login. The list position is captured at
 * construction. After a successful login the flag and user are stored on the hosting
 * ChargeActivity before that position is selected.
 */
package com.galnovio.sdk.pay.chargement;

import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.uc.GfanUCCallback;
import com.galnovio.sdk.uc.User;

final class ChargeTypeLoginCallback implements GfanUCCallback {
    private ChargeTypeListFragment fragment;
    private int position;

    ChargeTypeLoginCallback(ChargeTypeListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onSuccess(User user, int result) {
        PrefUtil.setLoginFlag(((ChargeActivity) fragment.mActivity)
                .getApplicationContext(), true);
        ((ChargeActivity) fragment.mActivity).mPaymentInfo.setUser(user);
        fragment.selectType(position);
    }

    /**
     * A failed login does nothing, so the pending selection is dropped.
     */
    @Override
    public final void onError(int errID) {
    }
}
