package com.galnovio.sdk.pay.payment;

import android.util.Log;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.payment.sms.LiandongSmsInfo;
import com.galnovio.sdk.pay.util.PrefUtil;

/**
 * Runs when no final reply arrived in time. It stops watching the inbox and the send results, then
 * shows a result dialog.
 */
final class SmsTimeoutTask implements Runnable {

    private SmsPaymentFragment fragment;

    SmsTimeoutTask(SmsPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (BaseUtils.sDebug) {
            Log.i("pay", "短信超时.");
        }

        if (null != fragment.smsObserver) {
            ((PaymentsActivity) fragment.mActivity).getContentResolver().unregisterContentObserver(fragment.smsObserver);
        }
        ((PaymentsActivity) fragment.mActivity).removeDialog(17);

        // LiandongSmsInfo payments show dialog 21 with whatever mSmsResultInfo already holds.
        if (fragment.smsInfo instanceof LiandongSmsInfo) {
            ((PaymentsActivity) fragment.mActivity).showDialog(21);
        } else {
            // With sends still pending, the amount paid so far is saved. With none left, dialog 20
            // shows a cleared message.
            if (fragment.leftSmsToSendCount > 0) {
                if (BaseUtils.sDebug) {
                    Log.i("pay", "mLeftSmsToSendCount"
                            + ":" + fragment.leftSmsToSendCount);
                }
                fragment.mSmsResultInfo = "此次短信由于超时，请返回短信支付页面继续发送短信";
                ((PaymentsActivity) fragment.mActivity).showDialog(21);
                PrefUtil.setPayedAmount(fragment.mActivity, fragment.getPayedAmount());
            } else {
                fragment.mSmsResultInfo = null;
                ((PaymentsActivity) fragment.mActivity).showDialog(20);
            }
        }

        // The receiver may not be registered, so IllegalArgumentException is ignored.
        try {
            ((PaymentsActivity) fragment.mActivity).unregisterReceiver(fragment.smsReceiver);
        } catch (IllegalArgumentException e1) {
        }
    }
}
