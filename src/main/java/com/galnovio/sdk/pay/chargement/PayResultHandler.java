/*
 * Receives the Alipay result string through a Handler and decides the next step. Only messages
 * with what 1 are handled. Codes 6001, 4000 and 6000 close dialog 7 and, unless mChargeFlag is 1,
 * finish the activity. Any other code stamps mLastTime and asks the server for the order's result.
 * A string that cannot be parsed, or any exception along the way, replaces dialog 7 with dialog
 * 10.
 */
package com.galnovio.sdk.pay.chargement;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.net.Api;

/**
 * Alipay 支付结果处理回调
 */
final class PayResultHandler extends Handler {
    private AlipayOrGFragment fragment;

    PayResultHandler(AlipayOrGFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        String strResult = (String) msg.obj;
        if (BaseUtils.sDebug)
            Log.i("pay", "" + strResult);

        switch (msg.what) {
        case 1:
            try {
                // 结果形如 resultStatus={9000};memo={};result={...}
                String rt = strResult.split(";")[0];
                String status = rt.split("=")[1];
                status = status.replace("{", "");
                status = status.replace("}", "");
                int code = Integer.parseInt(status);
                if (6001 == code || 4000 == code || 6000 == code) {
                    if (BaseUtils.sDebug)
                        Log.i("pay", "handleMessage user exit");
                    ((ChargeActivity) fragment.mActivity).removeDialog(7);
                    if (1 != ((ChargeActivity) fragment.mActivity).mChargeFlag) {
                        String userName = ((ChargeActivity) fragment.mActivity).mPaymentInfo.getUser().getUserName();
                        if (BaseUtils.sDebug)
                            Log.i("pay", "userName exit:" + userName);
                        // The payment info's user name is copied only when the activity's own user
                        // has none, so an existing name is never overwritten.
                        if (((ChargeActivity) fragment.mActivity).mUser.getUserName() == null && userName != null) {
                            ((ChargeActivity) fragment.mActivity).mUser
                                    .setUserName(userName);
                        }

                        ((ChargeActivity) fragment.mActivity).finish();
                    }
                    // Leaves the switch here, so the server query below is skipped for these
                    // codes.
                    break;
                }
                ((ChargeActivity) fragment.mActivity).mLastTime = System.currentTimeMillis();

                Api.queryAliPayResult(fragment.mActivity, fragment,
                        ((ChargeActivity) fragment.mActivity).mPaymentInfo
                                .getOrder().getOrderID());

            } catch (Exception e) {
                if (BaseUtils.sDebug)
                    Log.i("pay", "handleMessage excption");
                ((ChargeActivity) fragment.mActivity)
                        .removeDialog(7);
                ((ChargeActivity) fragment.mActivity).showDialog(10);
            }
            break;
        default:
            break;
        }
        super.handleMessage(msg);
    }
}
