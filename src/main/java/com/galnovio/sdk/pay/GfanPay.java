/*
 * Builds a PaymentInfo from the order and the PAY_APPKEY, PAY_CPID and PAY_TYPE manifest
 * meta-data, registers the caller's callback with the shared ServiceConnector, and only then
 * starts the screen with the info as an intent extra. Registering first means the receiver is
 * already listening before the screen can broadcast its result. onDestroy unregisters the receiver
 * and drops any waiting callbacks, so a result that arrives afterwards reaches no callback.
 */
package com.galnovio.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galnovio.sdk.pay.chargement.ChargeActivity;
import com.galnovio.sdk.pay.model.Order;
import com.galnovio.sdk.pay.model.PaymentInfo;
import com.galnovio.sdk.pay.net.chain.PostSmsPaymentHandler;
import com.galnovio.sdk.pay.net.chain.SyncChargeChannelHandler;
import com.galnovio.sdk.pay.net.chain.SyncPayChannelHandler;
import com.galnovio.sdk.pay.net.chain.SyncSmsInfoHandler;
import com.galnovio.sdk.pay.payment.PaymentsActivity;
import com.galnovio.sdk.pay.util.Utils;

/**
 * Entry of the pay SDK: starts the payment and charge screens and hands their results, which come
 * back as broadcasts, to the caller's callback through ServiceConnector.
 */
public class GfanPay {
	public static final String EXTRA_PAYMENT_INFO = "com.galnovio.sdk.payment_info";
	public static final String EXTRA_CHARGE_TYPE = "com.galnovio.sdk.charge_type";

	private static GfanPay sInstance;
	private Context mContext;

	private GfanPay(Context context) {
		mContext = context;
	}

	/**
	 * Only the application context is kept, so an Activity passed in is not retained; the instance
	 * is rebuilt only when that context differs from the stored one.
	 */
	public static synchronized GfanPay getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new GfanPay(app);
		}
		return sInstance;
	}

	/** Each start of the game syncs the channels and the SMS rules again. */
	public void init() {
		SyncPayChannelHandler.init();
		SyncChargeChannelHandler.init();
		SyncSmsInfoHandler.init();
		PostSmsPaymentHandler.init();
	}

	public void pay(Order order, GfanPayCallback callback) {
		// The user is left null here, and the three manifest values are read again on each call.
		PaymentInfo info = new PaymentInfo(order, null, Utils.getMetaData(mContext, "PAY_APPKEY"),
				Utils.getMetaData(mContext, "PAY_CPID"), Utils.getMetaData(mContext, "PAY_TYPE"));
		ServiceConnector.getInstance(mContext).connect(order, callback);
		Intent intent = new Intent(mContext, PaymentsActivity.class);
		intent.putExtra(EXTRA_PAYMENT_INFO, info);
		// NEW_TASK is needed because mContext is the application context, not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public void chargeByType(String type, Activity activity, PaymentInfo info, GfanChargeCallback callback) {
		// Only the charge slot is set, so a pay callback still waiting stays registered alongside
		// it.
		ServiceConnector.getInstance(mContext).connect(callback);
		// This is started from the caller's Activity, so no NEW_TASK flag is needed.
		Intent intent = new Intent(activity, ChargeActivity.class);
		intent.putExtra(EXTRA_PAYMENT_INFO, info);
		intent.putExtra(EXTRA_CHARGE_TYPE, type);
		activity.startActivity(intent);
	}

	public void onDestroy() {
		ServiceConnector.getInstance(mContext).disconnect();
	}
}
