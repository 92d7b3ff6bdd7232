package com.galnovio.sdk.pay.payment.sms;

/** The SMS rule kind that needs a confirmation SMS (being written). */
public class LiandongSmsInfo extends SmsInfo {
}
