package com.galnovio.sdk.pay.model;

/** A way to pay an order: jifengquan (the voucher balance) or sms. */
public class PayType extends ChargeType {
	/**
	 * Has the same fields as ChargeType. Only the class tells a way to pay from a way to charge.
	 */
	PayType(String id, String name, String desc) {
		super(id, name, desc);
	}
}
