package com.galnovio.sdk.pay.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import com.galnovio.sdk.common.utils.BaseUtils;

/**
 * Receives the send status of each payment SMS and drives the observer registration and the
 * remaining-send counter.
 */
final class SmsSendResultReceiver extends BroadcastReceiver {

	private SmsPaymentFragment fragment;

	SmsSendResultReceiver(SmsPaymentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (BaseUtils.sDebug) {
			Log.i("pay", "onReceive getResultCode():" + getResultCode());
		}
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			if (BaseUtils.sDebug) {
				Log.i("pay", "sms send success");
			}
			// 发送短信成功
			if (null == fragment.smsObserver) {
				// The observer is created once per fragment. With leftSmsToSendCount at -1, it is
				// registered further below instead.
				fragment.smsObserver = new SmsInboxObserver(
						fragment, fragment.handler);
				if (-1 != fragment.leftSmsToSendCount) {
					if (BaseUtils.sDebug) {
						Log.i("pay", "registerContentObserver");
					}
					((PaymentsActivity) fragment.mActivity).getContentResolver()
							.registerContentObserver(
									Uri.parse("content://sms/"),
									true, fragment.smsObserver);
				}
			}
			// An earlier registration of the observer is dropped first, so it is registered once.
			if (4 == ((PaymentsActivity) fragment.mActivity).mType) {
				((PaymentsActivity) fragment.mActivity).getContentResolver()
						.unregisterContentObserver(fragment.smsObserver);
				((PaymentsActivity) fragment.mActivity).getContentResolver()
						.registerContentObserver(
								Uri.parse("content://sms/"), true,
								fragment.smsObserver);
			}
			// At -1 the observer is re-registered on every sent message. At 1 the count just drops
			// to 0. Above 1, dialog 17 is removed and buildView runs for the next send.
			if (-1 == fragment.leftSmsToSendCount) {
				((PaymentsActivity) fragment.mActivity).getContentResolver()
						.unregisterContentObserver(fragment.smsObserver);
				((PaymentsActivity) fragment.mActivity).getContentResolver()
						.registerContentObserver(
								Uri.parse("content://sms/"), true,
								fragment.smsObserver);
			} else if (fragment.leftSmsToSendCount == 1) {
				--fragment.leftSmsToSendCount;
			} else {
				((PaymentsActivity) fragment.mActivity).removeDialog(17);
				--fragment.leftSmsToSendCount;
				fragment.buildView();
			}
			break;
		// These two codes end the send with no dialog and no observer change.
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		case 133404:
			break;
		// Any other failure shows dialog 21 and drops the observer. The observer is kept only for
		// a -1 count outside type 4.
		default:
			((PaymentsActivity) fragment.mActivity).removeDialog(17);
			fragment.mSmsResultInfo = "余额不足，支付失败";
			((PaymentsActivity) fragment.mActivity).showDialog(21);
			if (-1 != fragment.leftSmsToSendCount
					|| 4 == ((PaymentsActivity) fragment.mActivity).mType) {
				if (null != fragment.smsObserver) {
					((PaymentsActivity) fragment.mActivity).getContentResolver()
							.unregisterContentObserver(
									fragment.smsObserver);
				}
			}
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			((PaymentsActivity) fragment.mActivity).removeDialog(17);
			fragment.mSmsResultInfo = "当前手机设置为飞行模式，不能发送短信。";
			((PaymentsActivity) fragment.mActivity).showDialog(21);
			if (-1 != fragment.leftSmsToSendCount
					|| 4 == ((PaymentsActivity) fragment.mActivity).mType) {
				if (null != fragment.smsObserver) {
					((PaymentsActivity) fragment.mActivity).getContentResolver()
							.unregisterContentObserver(
									fragment.smsObserver);
				}
			}
			break;
		}
	}
};
