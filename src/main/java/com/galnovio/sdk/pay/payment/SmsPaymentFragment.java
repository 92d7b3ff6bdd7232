package com.galnovio.sdk.pay.payment;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.galnovio.sdk.pay.payment.sms.SmsInfo;
import com.galnovio.sdk.pay.weight.AbsFragment;

/** SMS payment page (being written). */
public class SmsPaymentFragment extends AbsFragment {
	private static SmsPaymentFragment sInstance;
	SmsInfo smsInfo;
	int lastSmsId;
	int leftSmsToSendCount;
	int leftSmsToReceiveCount;
	Handler handler = new Handler();
	Runnable timeoutTask = new SmsTimeoutTask(this);
	SmsInboxObserver smsObserver;
	BroadcastReceiver smsReceiver = new SmsSendResultReceiver(this);
	String mSmsResultInfo;

	private SmsPaymentFragment() {
	}

	public static synchronized SmsPaymentFragment instance() {
		if (sInstance == null) {
			sInstance = new SmsPaymentFragment();
		}
		return sInstance;
	}

	@Override
	protected View buildView() {
		((PaymentsActivity) mActivity).mType = 3;
		TextView text = new TextView(mActivity);
		text.setText("短信支付");
		return text;
	}

	void buildSmsConfirmView(String number, String confirm, String supportTel) {
	}

	int getPayedAmount() {
		return 0;
	}

	void debugLog(String method, int step, String message) {
	}

	void needSyncSmsData(boolean synced) {
	}

	void onSyncOver(int index) {
	}
}
