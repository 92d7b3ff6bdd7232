package com.galnovio.sdk.pay.payment.sms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SMS rule kind that needs a confirmation SMS: the service number first answers with a
 * request ("...回复<code>确认购买，客服电话<tel>..."); sending the code back completes the charge,
 * and the result reply holds "success" when it went through.
 */
public class LiandongSmsInfo extends SmsInfo {
	/**
	 * \w matches only ASCII letters, digits and underscore, so the code ends at the first other
	 * character.
	 */
	private static final Pattern CONFIRM = Pattern.compile("回复(\\w+)");
	private static final Pattern SUPPORT_TEL = Pattern.compile("客服电话(\\d+)");

	public boolean isNeedSendConfirmSms() {
		return true;
	}

	/** The service took the order and asks for the confirmation. */
	public boolean isSuccess(String body) {
		// Any reply holding 回复 counts as the confirmation request, not as the final result.
		return body != null && body.contains("回复");
	}

	public String parseConfirmSmsConfirmNumber(String body) {
		return find(CONFIRM, body);
	}

	public String parseConfirmSmsSupportTelNumber(String body) {
		return find(SUPPORT_TEL, body);
	}

	public boolean parseConfirmResultSms(String body) {
		// The final reply uses the plain test for "success".
		return super.isSuccess(body);
	}

	private static String find(Pattern pattern, String body) {
		// The body must not be null; only the first match counts.
		Matcher m = pattern.matcher(body);
		return m.find() ? m.group(1) : null;
	}
}
