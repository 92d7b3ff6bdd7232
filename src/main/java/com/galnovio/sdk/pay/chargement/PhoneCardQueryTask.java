/*
 * Waits three seconds, then asks the server for the phone-card charge result of the current order,
 * with the fragment as receiver. The wait blocks whichever thread runs this task.
 */
package com.galnovio.sdk.pay.chargement;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.net.Api;

final class PhoneCardQueryTask implements Runnable {
    private PhoneCardFragment fragment;

    PhoneCardQueryTask(PhoneCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            if (BaseUtils.sDebug)
                e.printStackTrace();
        }
        Api.queryPhoneCardChargeResult(fragment.mActivity, fragment,
                ((ChargeActivity) fragment.mActivity).mPaymentInfo.getOrder()
                        .getOrderID());
    }
}
