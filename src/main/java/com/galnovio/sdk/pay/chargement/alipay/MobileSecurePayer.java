/*
 * Starts an Alipay payment through the external Alipay service. pay allows one request at a time
 * through mPaying and binds the service if no IAlixPay is held yet. It then hands the order info,
 * the wap order ID and the result Handler to a PayRunnable on a new thread, so it returns without
 * waiting for either the binding or the payment. The connection and remote-callback objects are
 * both built around this payer.
 */
package com.galnovio.sdk.pay.chargement.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.util.Log;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.galnovio.sdk.common.utils.BaseUtils;

/**
 * 与 外部服务交互，请求支付 以及接收数据。
 */
public class MobileSecurePayer {
    Integer mState = 0;
    IAlixPay mAlixPay = null;
    boolean mPaying = false;

    Activity mActivity = null;

    ServiceConnection mServiceConnection = new AlixPayServiceConnection(this);

    IRemoteServiceCallback mRemoteCallback = new PayRemoteCallback(this);

    /**
     * 支付方法
     * 
     * @param myWapOrdID:用于wap拼装st
     */
    public boolean pay(final String strOrderInfo, final Handler callback,
            final int myWapOrdID, final Activity activity) {
        // A call made while mPaying is set is refused with false, and nothing is started.
        if (mPaying)
            return false;
        mPaying = true;

        mActivity = activity;

        // Setting the package makes the service intent explicit, which recent Android versions
        // require for bindService.
        if (null == mAlixPay)
            mActivity.bindService(new Intent(IAlixPay.class.getName()).setPackage("com.alipay.android.app"),
                    mServiceConnection, Context.BIND_AUTO_CREATE);

        // 在后台线程中发起支付请求
        Thread payThread = new Thread(new PayRunnable(this, strOrderInfo, myWapOrdID, callback));
        payThread.start();
        if (BaseUtils.sDebug)
            Log.i("", "MobileSecurePayer pay return true");
        return true;
    }
}
