package com.galnovio.sdk.pay.util;

/**
 * Caps on input length in digits: 5 allows amounts up to 99999.
 */
public class Constants {
	/** Digits of a G-coin exchange amount, in vouchers. */
	public static final int CHARGE_G_INPUT_LENGTH_MAX = 5;
	/** Digits of an Alipay charge amount, in yuan. */
	public static final int CHARGE_ALIPAY_INPUT_LENGTH_MAX = 4;
}
