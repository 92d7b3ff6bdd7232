package com.galnovio.sdk.pay.model;

import com.galnovio.sdk.uc.User;

import java.io.Serializable;

/**
 * What a payment screen needs: the order, the paying user (null until login), the app's key, cp
 * id and payment type from the manifest, and the user's voucher balance.
 */
public class PaymentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private Order order;
	private User user;
	private String appkey;
	private String cpID;
	private String paymentType;
	/**
	 * Not set by the constructor, so it is 0 until setGfanBalance is called.
	 */
	private int gfanBalance;

	/**
	 * Travels between screens as a Serializable extra, so User must be serializable as well.
	 */
	public PaymentInfo(Order order, User user, String appkey, String cpID, String paymentType) {
		this.order = order;
		this.user = user;
		this.appkey = appkey;
		this.cpID = cpID;
		this.paymentType = paymentType;
	}

	public Order getOrder() {
		return order;
	}

	public User getUser() {
		return user;
	}

	/**
	 * While this is null, Api.pay sends no uid.
	 */
	public void setUser(User user) {
		this.user = user;
	}

	public String getAppkey() {
		return appkey;
	}

	public String getCpID() {
		return cpID;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public int getGfanBalance() {
		return gfanBalance;
	}

	public void setGfanBalance(int gfanBalance) {
		this.gfanBalance = gfanBalance;
	}
}
