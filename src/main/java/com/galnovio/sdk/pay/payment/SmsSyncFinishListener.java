package com.galnovio.sdk.pay.payment;

import com.galnovio.sdk.pay.net.chain.Handler.OnFinishListener;

/**
 * On sync completion, passes true to needSyncSmsData, removes dialog 19 and resumes with the index
 * given at construction.
 */
final class SmsSyncFinishListener implements OnFinishListener {
	private SmsPaymentFragment fragment;
	private int pendingIndex;

	SmsSyncFinishListener(SmsPaymentFragment fragment, int pendingIndex) {
		this.fragment = fragment;
		this.pendingIndex = pendingIndex;
	}

	@Override
	public void onFinish() {
		fragment.debugLog("buildView", 5, "mIsSynced--" + "同步信息完成.");
		fragment.needSyncSmsData(true);
		((PaymentsActivity) fragment.mActivity).removeDialog(19);
		fragment.onSyncOver(pendingIndex);
	}
}
