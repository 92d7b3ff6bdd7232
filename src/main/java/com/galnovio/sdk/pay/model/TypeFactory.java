/*
 * Maps a type id to a new descriptor with its display name and description: jifengquan and sms
 * become PayType, while alipay, g and phonecard become ChargeType. Anything else, including null,
 * returns null.
 */
package com.galnovio.sdk.pay.model;

public class TypeFactory {
	public static IType factory(String id) {
		if ("jifengquan".equals(id)) {
			return new PayType(id, "机锋券", "使用机锋券余额支付");
		} else if ("sms".equals(id)) {
			return new PayType(id, "短信支付", "短信支付<br /><small>通过手机话费支付</small><br/>"
					+ "<small><small><font color='#999999'>发送短信即可完成支付</font></small></small>");
		} else if ("alipay".equals(id)) {
			return new ChargeType(id, "支付宝", "使用支付宝充值机锋券");
		} else if ("g".equals(id)) {
			return new ChargeType(id, "G币兑换", "60G币兑换1机锋券");
		} else if ("phonecard".equals(id)) {
			return new ChargeType(id, "手机充值卡", "支持移动、联通、电信充值卡");
		}
		return null;
	}
}
