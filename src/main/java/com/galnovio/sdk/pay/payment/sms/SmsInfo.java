package com.galnovio.sdk.pay.payment.sms;

/**
 * One SMS payment rule: each message of the text to the service number pays money (tenths of a
 * yuan); the service number answers, and a reply holding "success" means the charge went through.
 */
public class SmsInfo {
	public String type;
	/**
	 * Tenths of a yuan per message.
	 */
	public int money;
	public String number;
	public String text;

	public String getType() {
		return type;
	}

	/** The number the replies come from: the service number itself. */
	public String getCenterNumber() {
		return number;
	}

	public boolean isNeedSendConfirmSms() {
		return false;
	}

	public boolean isSuccess(String body) {
		// Case-sensitive; a null body counts as a failure.
		return body != null && body.contains("success");
	}

	public String parseConfirmSmsConfirmNumber(String body) {
		return null;
	}

	public String parseConfirmSmsSupportTelNumber(String body) {
		return null;
	}

	public boolean parseConfirmResultSms(String body) {
		// A plain rule has no confirmation step, so its result is the reply test.
		return isSuccess(body);
	}
}
