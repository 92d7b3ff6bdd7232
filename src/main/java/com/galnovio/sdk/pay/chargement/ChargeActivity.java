/*
 * Reads the PaymentInfo and the charge type from the launching intent. It asks for login first
 * when there is no user or no saved login, then draws a page by handing itself to a singleton
 * fragment. Fragments share state through its package fields: the amount being charged, the
 * balance, the last error code and the time of the last request. Messages are managed dialogs
 * keyed by numeric ids, and onPrepareDialog fills in the amount and the error each time. finish is
 * overridden so that each finish, from back or from the success dialog, broadcasts the outcome.
 */
package com.galnovio.sdk.pay.chargement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galnovio.sdk.pay.GfanPay;
import com.galnovio.sdk.pay.ServiceConnector;
import com.galnovio.sdk.pay.model.PaymentInfo;
import com.galnovio.sdk.pay.model.TypeFactory;
import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.pay.util.Utils;
import com.galnovio.sdk.pay.weight.AbsFragment;
import com.galnovio.sdk.uc.GfanUCenter;
import com.galnovio.sdk.uc.User;

import java.util.Stack;

/**
 * The charge screen: the page of the charge type it was started for (alipay, g, phonecard) or the
 * type list. mViewStacks holds the pages to go back to ("null" is the type list). It reports the
 * result through the broadcast: 4 charged, 3 failed or left.
 */
public class ChargeActivity extends Activity {
	static final String TAG = "ChargeActivity";
	/** A charge whose result is still unknown after this long is given up. */
	private static final long RESULT_TIMEOUT = 30000;

	public String mType;
	public PaymentInfo mPaymentInfo;
	User mUser;
	int mBalance;
	int mChargeMoney;
	/**
	 * When this is 1, the phone-card page does not prefill the order's shortfall.
	 */
	int mChargeFlag;
	int mErrorCode;
	/**
	 * Start of the wait that isOutTime measures against RESULT_TIMEOUT.
	 */
	long mLastTime;
	Stack<String> mViewStacks = new Stack<String>();
	/**
	 * Set only by the success dialog's button; it decides whether finish reports 4 or 3.
	 */
	private boolean mCharged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPaymentInfo = (PaymentInfo) getIntent().getSerializableExtra(GfanPay.EXTRA_PAYMENT_INFO);
		mType = getIntent().getStringExtra(GfanPay.EXTRA_CHARGE_TYPE);
		mUser = mPaymentInfo.getUser();
		// A user in the info is not enough: the saved login must also be present, or
		// ChargeLoginCallback takes over after login.
		if (mUser == null || !PrefUtil.isLogin(this)) {
			GfanUCenter.login(this, new ChargeLoginCallback(this));
		} else {
			showViewByType(mType);
		}
	}

	public void showViewByType(String type) {
		// If onCreate left mUser null, as on the login path, it is read again from the info.
		if (mUser == null) {
			mUser = mPaymentInfo.getUser();
		}
		if ("alipay".equals(type) || "g".equals(type)) {
			show(AlipayOrGFragment.instance());
		} else if ("phonecard".equals(type)) {
			show(PhoneCardFragment.instance());
		} else {
			// Any other type, including null, shows the type list.
			showTypeListView(false);
		}
	}

	/** keepError keeps the last failure, so that the list's tip names the failed type. */
	void showTypeListView(boolean keepError) {
		if (!keepError) {
			mErrorCode = 0;
		}
		// The Alipay/G fragment is a singleton, so its text listener is removed whenever the list
		// is shown.
		AlipayOrGFragment.instance().removeTextListener();
		show(ChargeTypeListFragment.instance());
	}

	private void show(AbsFragment fragment) {
		// The fragments are singletons, so the activity is set on each show; without this they
		// would keep pointing at an earlier ChargeActivity.
		fragment.mActivity = this;
		fragment.showView();
	}

	/** The title of a charge page, with the button that changes the charge type. */
	View getTopTitleView() {
		// mType must be one of the charge ids, because factory returns null otherwise and getName
		// would throw.
		RelativeLayout title = Utils.initSubTitle(this, TypeFactory.factory(mType).getName() + "充值");
		Button change = new Button(this);
		change.setText("更换充值方式");
		change.setTextColor(Color.WHITE);
		change.setBackgroundColor(0xFF1A5F94);
		change.setOnClickListener(new ChargeTypeClickListener(this));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		title.addView(change, params);
		return title;
	}

	boolean hasError() {
		return mErrorCode != 0;
	}

	boolean isOutTime() {
		// Example: with mLastTime 10000 ms ago this is false; after 30001 ms it is true.
		return System.currentTimeMillis() - mLastTime > RESULT_TIMEOUT;
	}

	@Override
	public void onBackPressed() {
		if (mViewStacks.isEmpty()) {
			// With no page to go back to, the screen ends and reports 3 unless mCharged was set.
			finish();
		} else {
			String type = mViewStacks.pop();
			// The stack holds the type list as the text "null".
			mType = "null".equals(type) ? null : type;
			showViewByType(mType);
		}
	}

	@Override
	public void finish() {
		// The user falls back to the info's user while mUser is still null.
		Intent result = new Intent(ServiceConnector.ACTION)
				.putExtra(ServiceConnector.EXTRA_TYPE, mCharged ? 4 : 3)
				.putExtra(ServiceConnector.EXTRA_USER, mUser != null ? mUser : mPaymentInfo.getUser());
		sendBroadcast(result);
		super.finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 7:
			return Utils.createProgressDialog(this, "正在充值，请稍候...");
		case 8:
			return message("提示", "暂未得到充值结果，请稍后查看余额。", null);
		case 9:
			// It cannot be cancelled, so the user must press OK, which sets mCharged and then
			// finishes.
			return new AlertDialog.Builder(this).setTitle("充值成功").setMessage("").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mCharged = true;
							finish();
						}
					}).create();
		case 10:
			AlertDialog failed = message("充值失败", "", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// true keeps the error code, so the list's tip names the failed type.
					showTypeListView(true);
				}
			});
			failed.setCancelable(false);
			return failed;
		case 13:
			return message("网络错误", "网络连接失败，请检查网络后重试。", null);
		case 18:
			return Utils.createProgressDialog(this, "正在获取账户余额...");
		case 19:
			return message("G币不足", "您的G币余额不足，请减少兑换数额或更换充值方式。", null);
		case 20:
			return message("提示", "请输入大于0的充值数额。", null);
		}
		return super.onCreateDialog(id);
	}

	/** The result dialogs show the amount and the error code of the current charge. */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Managed dialogs are created once and reused, so the changing text is set here and not in
		// onCreateDialog.
		if (id == 9) {
			((AlertDialog) dialog).setMessage(String.format("您已成功充值%d机锋券。", mChargeMoney));
		} else if (id == 10) {
			((AlertDialog) dialog).setMessage(String.format("充值没有成功（错误码 %d），请更换充值方式。", mErrorCode));
		}
	}

	private AlertDialog message(String title, String message, DialogInterface.OnClickListener onOk) {
		return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", onOk).create();
	}

}
