/*
 * Stand-in for the Alipay secure-pay service's callback interface: the payer registers one while
 * it pays; the stand-in service calls nothing back.
 */
package com.alipay.android.app;

public interface IRemoteServiceCallback {
}
