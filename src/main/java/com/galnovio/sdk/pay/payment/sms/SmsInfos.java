package com.galnovio.sdk.pay.payment.sms;

import java.util.ArrayList;

/** The SMS payment rules and their version. */
public class SmsInfos {
	public String version;
	/**
	 * Kept in reply order; the first rule that fits an order is used.
	 */
	public ArrayList<SmsInfo> infos = new ArrayList<SmsInfo>();
}
