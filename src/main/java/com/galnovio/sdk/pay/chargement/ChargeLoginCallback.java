/*
 * Handles the outcome of a login started from ChargeActivity. On success it sets the login flag,
 * stores the user in the activity's payment info and shows the view for the activity's current
 * charge type. On failure, and only when that type is "alipay" or empty, it broadcasts the user if
 * the service is connected. It then clears the login flag and either steps back one view or closes
 * the activity.
 */
package com.galnovio.sdk.pay.chargement;

import android.content.Intent;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.ServiceConnector;
import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.uc.GfanUCCallback;
import com.galnovio.sdk.uc.User;

final class ChargeLoginCallback implements GfanUCCallback {
    private ChargeActivity activity;

    ChargeLoginCallback(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(User user, int result) {
        PrefUtil.setLoginFlag(activity.getApplicationContext(), true);
        activity.mPaymentInfo.setUser(user);
        activity.showViewByType(activity.mType);
    }

    @Override
    public final void onError(int errID) {
        // Errors for any other charge type are ignored, so the login flag and view stack stay as
        // they were.
        if ("alipay".equals(activity.mType)
                || "".equals(activity.mType)) {
            if (ServiceConnector.getInstance(activity.getApplicationContext())
                    .getIsConnected()) {
                Intent intent = new Intent("com.galnovio.pay.broadcast")
                        .putExtra("com.galnovio.sdk.type", 3)
                        .putExtra("com.galnovio.sdk.user",
                                activity.mPaymentInfo.getUser());
                activity.sendBroadcast(intent);
            } else
                BaseUtils.D(ChargeActivity.TAG, "connection disconnect");
            PrefUtil.setLoginFlag(activity.getApplicationContext(), false);
            // An empty view stack leaves nothing to go back to, so the activity is closed instead
            // of popped.
            if (activity.mViewStacks.size() <= 0) {
                activity.finish();
            } else {
                activity.mViewStacks.pop();
            }
        }
    }
}
