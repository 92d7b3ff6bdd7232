package com.galnovio.sdk.pay.payment;

import android.util.Log;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.net.ApiTask.TaskHandler;
import com.galnovio.sdk.pay.util.Utils;

import org.apache.http.HttpResponse;

/**
 * Handles the result of posting an SMS payment. Only task 8 is acted on, and success needs no
 * action.
 */
final class SmsPaymentTaskHandler implements TaskHandler {
	private SmsPaymentFragment fragment;

	SmsPaymentTaskHandler(SmsPaymentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onError(int task, int errorCode) {
		switch (task) {
		case 8:
			long currUid = -1;
			if (null != ((PaymentsActivity) fragment.mActivity).mPaymentInfo.getUser()) {
				currUid = ((PaymentsActivity) fragment.mActivity).mPaymentInfo.getUser().getUid();
			}
			// On failure, the payment fields are joined with commas in the same order as the post.
			// A null cp id is written as empty, for example "key,name,money,type,,-1".
			String smsInfo = ((PaymentsActivity) fragment.mActivity).mPaymentInfo.getAppkey() + "," +
					((PaymentsActivity) fragment.mActivity).mPaymentInfo.getOrder().getPayName() + 
					"," + fragment.smsInfo.money + "," +
					fragment.smsInfo.getType() + "," +
					(null == ((PaymentsActivity) fragment.mActivity).mPaymentInfo.getCpID() 
							? "" : ((PaymentsActivity) fragment.mActivity).mPaymentInfo.getCpID()) + "," +
					currUid;
			if (BaseUtils.sDebug) {
				Log.i("pay", "content:" + smsInfo);
			}
			Utils.writeSmsInfoPayment(fragment.mActivity, smsInfo);
			break;
		}
	}

	@Override
	public Object onPreHandle(int task, HttpResponse response) {
		switch (task) {
		case 8:
			return true;
		default:
			return null;
		}
	}

	@Override
	public void onSuccess(int task, Object response) {
	}
}
