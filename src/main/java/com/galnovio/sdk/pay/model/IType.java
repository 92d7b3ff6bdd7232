package com.galnovio.sdk.pay.model;

/** A way to pay or to charge, as the lists show it. */
public interface IType {
	String getId();

	String getName();

	/**
	 * May hold HTML markup, as the sms type's does.
	 */
	String getDesc();
}
