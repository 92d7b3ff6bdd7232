package com.galnovio.sdk.pay.payment;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.net.chain.SyncSmsInfoHandler;
import com.galnovio.sdk.pay.payment.sms.SmsInfo;
import com.galnovio.sdk.pay.payment.sms.SmsInfos;
import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.pay.util.Utils;
import com.galnovio.sdk.pay.weight.AbsFragment;

import java.text.DecimalFormat;

/**
 * 短信支付页面: the order is paid by messages of one SMS rule. A plain rule needs order money /
 * rule money messages, sent one by one, each answered by the service number; what is paid so far
 * is kept (PrefUtil) until the payment completes, so a later visit sends only the rest. A rule
 * that needs a confirmation SMS sends one message, then the code of the service's reply.
 */
public class SmsPaymentFragment extends AbsFragment {
	static final String ACTION_SMS_SENT = "com.galnovio.sdk.pay.SMS_SENT";
	/**
	 * Milliseconds; after 60 s without a result timeoutTask runs.
	 */
	static final long SMS_TIMEOUT = 60000;

	/**
	 * One instance per process; its fields carry the visit over between shows.
	 */
	private static SmsPaymentFragment sInstance;
	SmsInfo smsInfo;
	int lastSmsId;
	/**
	 * Each drops by one per sent message; both are -1 on a confirmation visit.
	 */
	int leftSmsToSendCount;
	int leftSmsToReceiveCount;
	Handler handler = new Handler();
	Runnable timeoutTask = new SmsTimeoutTask(this);
	SmsInboxObserver smsObserver;
	BroadcastReceiver smsReceiver = new SmsSendResultReceiver(this);
	String mSmsResultInfo;
	/**
	 * Set by needSyncSmsData; false makes the next showView sync the rules again.
	 */
	private boolean mIsSynced;
	/** Paid before this visit, and the messages this visit started with. */
	private int mPayedBefore;
	private int mSmsCount;

	private SmsPaymentFragment() {
	}

	public static synchronized SmsPaymentFragment instance() {
		if (sInstance == null) {
			sInstance = new SmsPaymentFragment();
		}
		return sInstance;
	}

	/** The first show (and any show without rules in memory) syncs the rules first. */
	@Override
	public void showView() {
		if (!mIsSynced || null == Utils.getSmsInfos()) {
			debugLog("showView", 1, "同步短信信息");
			// Dialog 19 shows while the rules sync; the listener continues with index 0.
			mActivity.showDialog(19);
			new SyncSmsInfoHandler(mActivity, new SmsSyncFinishListener(this, 0)).handleRequest();
		} else {
			onSyncOver(0);
		}
	}

	/**
	 * Starts a visit of the SMS page with the first rule, from index on, that fits the order:
	 * a rule needing confirmation must match the money, a plain one divide it.
	 */
	void onSyncOver(int index) {
		// A visit can restart, so the inbox observer and the timeout of an earlier send are
		// dropped first.
		if (null != smsObserver) {
			mActivity.getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
		handler.removeCallbacks(timeoutTask);
		lastSmsId = 0;
		smsInfo = null;
		int money = ((PaymentsActivity) mActivity).mPaymentInfo.getOrder().getMoney();
		SmsInfos infos = Utils.getSmsInfos();
		// The first fitting rule wins; index lets the search start past earlier rules.
		for (int i = index; null != infos && i < infos.infos.size() && null == smsInfo; i++) {
			SmsInfo info = infos.infos.get(i);
			// Example: for an order of 30, a plain rule of 10 fits (30 % 10 == 0) and one of 20
			// does not.
			if (info.isNeedSendConfirmSms() ? info.money == money : money % info.money == 0) {
				smsInfo = info;
			}
		}
		mPayedBefore = PrefUtil.getPayedAmount(mActivity);
		// A stored amount at or above this order's money belongs to an earlier order and is
		// dropped. For example, order 30 with 30 stored starts at 0.
		if (mPayedBefore >= money) {
			mPayedBefore = 0;
		}
		if (null == smsInfo) {
			mSmsCount = 0;
		} else if (smsInfo.isNeedSendConfirmSms()) {
			// -1 marks a confirmation visit: one message and one awaited reply.
			mSmsCount = -1;
			leftSmsToReceiveCount = 1;
		} else {
			// Example: order 50, rule 10 and 20 paid before give 3 messages.
			mSmsCount = (money - mPayedBefore) / smsInfo.money;
			leftSmsToReceiveCount = mSmsCount;
		}
		leftSmsToSendCount = mSmsCount;
		debugLog("onSyncOver", 6, "rule:" + (null == smsInfo ? null : smsInfo.number) + " count:" + mSmsCount);
		buildView();
	}

	/** The SMS page; it also becomes the activity's content. */
	@Override
	protected View buildView() {
		((PaymentsActivity) mActivity).mType = 3;
		String info;
		if (null == smsInfo) {
			info = "暂不支持该金额的短信支付，请选择其他支付方式。";
		} else if (smsInfo.isNeedSendConfirmSms()) {
			info = String.format("资费%s元：发送“%s”至%s，收到回复后需发送确认短信完成支付。",
					yuan(smsInfo.money), smsInfo.text, smsInfo.number);
		} else {
			info = String.format("每条短信%s元，发送“%s”至%s。还需发送%d条短信。",
					yuan(smsInfo.money), smsInfo.text, smsInfo.number, leftSmsToSendCount);
		}
		LinearLayout lin = page(info);
		if (null != smsInfo) {
			lin.addView(button("发送短信", smsInfo.number, smsInfo.text));
		}
		lin.addView(Utils.generateFooterView(mActivity));
		// Replaces the whole content of the activity.
		mActivity.setContentView(lin);
		return lin;
	}

	/** The page asking to send the confirmation code back to the service number. */
	void buildSmsConfirmView(String number, String confirm, String supportTel) {
		((PaymentsActivity) mActivity).mType = 4;
		LinearLayout lin = page(String.format("请发送确认短信“%s”至%s完成支付。如有疑问请拨打客服电话%s。",
				confirm, number, supportTel));
		lin.addView(button("发送确认短信", number, confirm));
		lin.addView(Utils.generateFooterView(mActivity));
		mActivity.setContentView(lin);
	}

	private LinearLayout page(String info) {
		LinearLayout lin = new LinearLayout(mActivity);
		lin.setBackgroundColor(Color.WHITE);
		lin.setOrientation(LinearLayout.VERTICAL);
		// The header takes the application context, not the activity.
		lin.addView(((PaymentsActivity) mActivity).new ReuseUpperView(mActivity.getApplicationContext()));
		lin.addView(Utils.initSubTitle(mActivity, "短信支付"));
		TextView infoText = new TextView(mActivity);
		infoText.setTextColor(0xFF323232);
		infoText.setPadding(20, 20, 20, 20);
		infoText.setText(info);
		lin.addView(infoText);
		return lin;
	}

	private Button button(String label, final String number, final String text) {
		Button button = new Button(mActivity);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendSms(number, text);
			}
		});
		return button;
	}

	/** Sends one message; its sent result comes to smsReceiver, the reply to smsObserver. */
	private void sendSms(String number, String text) {
		debugLog("sendSms", 7, number + ":" + text);
		try {
			// Unregistering first keeps a single registration; the exception only means none was
			// registered yet.
			mActivity.unregisterReceiver(smsReceiver);
		} catch (IllegalArgumentException e) {
		}
		mActivity.registerReceiver(smsReceiver, new IntentFilter(ACTION_SMS_SENT));
		PendingIntent sent = PendingIntent.getBroadcast(mActivity, 0, new Intent(ACTION_SMS_SENT), 0);
		// Cleared so that the result dialogs fall back to their default text unless a reply sets
		// it.
		mSmsResultInfo = null;
		mActivity.showDialog(17);
		// A new send restarts the 60 s timeout.
		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, SMS_TIMEOUT);
		// No delivery intent: only the sent result and the reply are watched.
		SmsManager.getDefault().sendTextMessage(number, null, text, sent, null);
	}

	/** Paid so far: before this visit, and by the messages sent in it. */
	int getPayedAmount() {
		// Needs a rule. Example: 20 paid before, 3 messages, 1 left, rule 10 gives 20 + 2 × 10 =
		// 40.
		return mPayedBefore + (mSmsCount - leftSmsToSendCount) * smsInfo.money;
	}

	private static String yuan(int money) {
		// Money is in tenths of a yuan: 25 gives "2.5" and 10 gives "1".
		return new DecimalFormat("##0.##").format(money / 10f);
	}

	void debugLog(String method, int step, String message) {
		if (BaseUtils.sDebug) {
			Log.i("pay", "SmsPaymentFragment." + method + " " + step + ": " + message);
		}
	}

	void needSyncSmsData(boolean synced) {
		mIsSynced = synced;
	}
}
