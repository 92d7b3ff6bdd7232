package com.galnovio.sdk.pay.payment.sms;

/** One SMS payment rule (being written). */
public class SmsInfo {
	public int money;

	public String getType() {
		return null;
	}

	public String getCenterNumber() {
		return null;
	}

	public boolean isNeedSendConfirmSms() {
		return false;
	}

	public boolean isSuccess(String body) {
		return false;
	}

	public String parseConfirmSmsConfirmNumber(String body) {
		return null;
	}

	public String parseConfirmSmsSupportTelNumber(String body) {
		return null;
	}

	public boolean parseConfirmResultSms(String body) {
		return false;
	}
}
