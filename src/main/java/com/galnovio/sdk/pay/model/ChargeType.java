package com.galnovio.sdk.pay.model;

/** A way to charge vouchers: alipay, g (G-coin exchange) or phonecard. */
public class ChargeType implements IType {
	private String id;
	private String name;
	private String desc;

	/**
	 * Package-private, so TypeFactory is the way to make one.
	 */
	ChargeType(String id, String name, String desc) {
		this.id = id;
		this.name = name;
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}
}
