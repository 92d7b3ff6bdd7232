package com.galnovio.sdk.pay.payment;

import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.statitistics.GFAgent;
import com.galnovio.sdk.uc.GfanUCCallback;
import com.galnovio.sdk.uc.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Login callback that resumes the charge type it was created with. Errors are ignored, so the flow
 * stops where it is and no user is stored.
 */
final class PaymentLoginCallback implements GfanUCCallback {
    private String target;
    private NetPaymentFragment fragment;

    PaymentLoginCallback(NetPaymentFragment fragment, String target) {
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onSuccess(User u, int flag) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("version", "2.7");
        GFAgent.onEvent(((PaymentsActivity) fragment.mActivity).getApplicationContext(), "gfanapi_pay_step6", args);
        // The login flag and the user are stored before startChargeByType runs, so both are in
        // place when the charge starts.
        PrefUtil.setLoginFlag(((PaymentsActivity) fragment.mActivity).getApplicationContext(), true);
        ((PaymentsActivity) fragment.mActivity).mPaymentInfo.setUser(u);
        fragment.startChargeByType(target);
    }
}
