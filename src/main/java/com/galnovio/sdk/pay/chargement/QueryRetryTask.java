/*
 * Runs on its own thread: it sleeps three seconds, then sends request 16 for the order id in the
 * activity's payment info and reports to the fragment. An interrupt only cuts the pause short.
 */
package com.galnovio.sdk.pay.chargement;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.net.Api;

/** Asks for the Alipay charge result again after a pause. */
final class QueryRetryTask implements Runnable {
	private AlipayOrGFragment fragment;

	QueryRetryTask(AlipayOrGFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			if (BaseUtils.sDebug)
				e.printStackTrace();
		}
		Api.queryAliPayResult(fragment.mActivity, fragment,
				((ChargeActivity) fragment.mActivity).mPaymentInfo.getOrder().getOrderID());
	}
}
