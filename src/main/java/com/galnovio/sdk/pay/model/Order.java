package com.galnovio.sdk.pay.model;

import java.io.Serializable;

/**
 * A purchase of the game: money is in tenths of a yuan, which is the count of vouchers.
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	private String payName;
	private String payDesc;
	private int money;
	private String orderID;
	private String number;

	public Order(String payName, String payDesc, int money, String orderID) {
		this.payName = payName;
		this.payDesc = payDesc;
		// In tenths of a yuan: 25 is 2.5 yuan, or 25 vouchers.
		this.money = money;
		this.orderID = orderID;
	}

	public String getPayName() {
		return payName;
	}

	public String getPayDesc() {
		return payDesc;
	}

	public int getMoney() {
		return money;
	}

	public String getOrderID() {
		return orderID;
	}

	/**
	 * The phone-card charge overwrites this with the id of its charge order.
	 */
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	/** The pay server's number for the paid order. */
	public void setNumber(String number) {
		this.number = number;
	}
}
