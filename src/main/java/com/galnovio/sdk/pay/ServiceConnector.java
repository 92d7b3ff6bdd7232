/*
 * Keeps one BroadcastReceiver, registered on the application context for ACTION, and at most one
 * waiting pay callback and one waiting charge callback. Each connect stores its callback and
 * registers the receiver only when it is not already registered, so repeated connects never
 * register it twice. disconnect unregisters it and clears both slots. A slot is cleared before its
 * callback runs, so a second broadcast of the same kind finds null and is ignored until the next
 * connect.
 */
package com.galnovio.sdk.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnovio.sdk.pay.model.Order;
import com.galnovio.sdk.uc.User;

/**
 * Receives the results that the payment and charge screens broadcast and hands each one to the
 * callback waiting for it: type 1 paid, 2 payment failed or left, 3 charge failed or left, 4
 * charged. A callback hears one result only.
 */
public class ServiceConnector {
	public static final String ACTION = "com.galnovio.pay.broadcast";
	public static final String EXTRA_TYPE = "com.galnovio.sdk.type";
	public static final String EXTRA_USER = "com.galnovio.sdk.user";

	private static ServiceConnector sInstance;
	private Context mContext;
	private boolean mConnected;
	private Order mOrder;
	private GfanPayCallback mPayCallback;
	private GfanChargeCallback mChargeCallback;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A user missing from the intent reads as null and is passed on as null.
			User user = (User) intent.getSerializableExtra(EXTRA_USER);
			// A missing type reads as 0, which matches neither branch and is ignored.
			int type = intent.getIntExtra(EXTRA_TYPE, 0);
			if (type == 1 || type == 2) {
				// The callback is taken and cleared before it is called, so a callback that starts
				// a new payment through connect does not have its new registration wiped
				// afterwards.
				GfanPayCallback callback = mPayCallback;
				mPayCallback = null;
				if (callback != null && type == 1) {
					// mOrder is the order given to the last connect(Order, ...).
					callback.onSuccess(user, mOrder);
				} else if (callback != null) {
					callback.onError(user);
				}
			} else if (type == 3 || type == 4) {
				GfanChargeCallback callback = mChargeCallback;
				mChargeCallback = null;
				if (callback != null && type == 4) {
					callback.onSuccess(user);
				} else if (callback != null) {
					callback.onError(user);
				}
			}
		}
	};

	private ServiceConnector(Context context) {
		mContext = context;
	}

	public static synchronized ServiceConnector getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new ServiceConnector(app);
		}
		return sInstance;
	}

	public boolean getIsConnected() {
		return mConnected;
	}

	void connect(Order order, GfanPayCallback callback) {
		mOrder = order;
		mPayCallback = callback;
		register();
	}

	void connect(GfanChargeCallback callback) {
		mChargeCallback = callback;
		register();
	}

	void disconnect() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the flag guards it.
		if (mConnected) {
			mContext.unregisterReceiver(mReceiver);
			mConnected = false;
		}
		mPayCallback = null;
		mChargeCallback = null;
	}

	private void register() {
		if (!mConnected) {
			mContext.registerReceiver(mReceiver, new IntentFilter(ACTION));
			mConnected = true;
		}
	}
}
