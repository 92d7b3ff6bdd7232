package com.galnovio.sdk.pay.chargement.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

/** Checks that the Alipay secure-pay service is installed before an Alipay charge. */
public class MobileSecurePayHelper {
	static final String SERVICE_PACKAGE = "com.alipay.android.app";
	private Activity mActivity;

	public MobileSecurePayHelper(Activity activity) {
		mActivity = activity;
	}

	/** True when the service is installed; else a dialog asks the user to install it. */
	public boolean detectMobile_sp() {
		try {
			// Checks only whether the package is installed; flags 0 asks for no extra details.
			mActivity.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// The dialog is shown here, so callers only need to stop on false.
			new AlertDialog.Builder(mActivity).setTitle("提示")
					.setMessage("使用支付宝充值需要先安装支付宝安全支付服务。")
					.setPositiveButton("确定", null).show();
			return false;
		}
	}
}
