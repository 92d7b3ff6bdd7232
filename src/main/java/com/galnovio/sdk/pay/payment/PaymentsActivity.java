/*
 * Hosts the payment pages in one activity: each page fragment is pointed at this activity and
 * builds its view, while mType, mFirstType and mSmsFromType decide where the back key leads.
 * Dialogs are made by id through the managed-dialog callbacks. Every exit goes through finish,
 * which broadcasts the outcome with the user.
 */
package com.galnovio.sdk.pay.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovio.sdk.pay.GfanPay;
import com.galnovio.sdk.pay.ServiceConnector;
import com.galnovio.sdk.pay.model.IType;
import com.galnovio.sdk.pay.model.PaymentInfo;
import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.pay.util.Utils;
import com.galnovio.sdk.pay.weight.AbsFragment;

/**
 * The payment screen. mType tells which page shows: 0 entry, 1 network list, 2 balance payment, 3
 * SMS, 4 SMS confirmation. It opens on the entry page when SMS payment is available, else on the
 * network list. Leaving it without a payment reports a failure to the game.
 */
public class PaymentsActivity extends Activity {
	public PaymentInfo mPaymentInfo;
	public int mType;
	private int mFirstType;
	private int mSmsFromType;
	private boolean mPaid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The intent must carry the payment info; every page and the finish broadcast read it from
		// here.
		mPaymentInfo = (PaymentInfo) getIntent().getSerializableExtra(GfanPay.EXTRA_PAYMENT_INFO);
		boolean smsAvailable = false;
		// Once any allowed channel id is sms the flag stays true for the rest of the loop.
		for (IType type : PrefUtil.getAvailablePayType(this, mPaymentInfo.getPaymentType())) {
			smsAvailable |= "sms".equals(type.getId());
		}
		if (smsAvailable) {
			show(PaymentEntryFragment.instance());
		} else {
			showNetPaymentView();
		}
		// Taken after the first page is shown, so it holds the mType that page left; onBackPressed
		// treats that page as the root.
		mFirstType = mType;
	}

	private void show(AbsFragment fragment) {
		// The fragment is reused across visits, so it is pointed at the current activity before it
		// builds its view.
		fragment.mActivity = this;
		fragment.showView();
	}

	public void showNetPaymentView() {
		show(NetPaymentFragment.instance());
	}

	public void showSmsPaymentView() {
		// Recorded before the SMS page changes mType, so back can return to the network list when
		// the user came from there.
		mSmsFromType = mType;
		show(SmsPaymentFragment.instance());
	}

	@Override
	public void onBackPressed() {
		// Example: opened on the entry page (0), then list (1), then SMS (3, from 1): back shows
		// the list, 1 differs from 0 so back shows the entry, and back there finishes.
		if (mType == 2 || ((mType == 3 || mType == 4) && mSmsFromType == 1)) {
			showNetPaymentView();
		} else if (mType != mFirstType) {
			show(PaymentEntryFragment.instance());
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		// EXTRA_TYPE is 1 only when finishPaid set mPaid first; every other exit, back key
		// included, sends 2.
		Intent result = new Intent(ServiceConnector.ACTION)
				.putExtra(ServiceConnector.EXTRA_TYPE, mPaid ? 1 : 2)
				.putExtra(ServiceConnector.EXTRA_USER, mPaymentInfo.getUser());
		sendBroadcast(result);
		super.finish();
	}

	private void finishPaid() {
		mPaid = true;
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 6, 14, 17 and 19 are progress dialogs; 13 and 20 report success; any other id falls
		// to the platform default.
		switch (id) {
		case 2:
			return message("支付帮助", "1元可购买10机锋券。可使用机锋券余额支付，余额不足时可通过支付宝、G币兑换或手机充值卡充值；也可使用短信支付。");
		case 4:
			return message("支付失败", "应用未通过验证，请联系游戏开发者。");
		case 5:
			return message("余额不足", "您的机锋券余额不足，请先充值。");
		case 6:
			return Utils.createProgressDialog(this, "正在支付，请稍候...");
		case 7:
			return message("支付失败", "支付失败，请稍后再试。");
		case 8:
			return message("支付失败", "该订单已支付，请勿重复支付。");
		case 10:
			return message("网络错误", "网络连接失败，请检查网络后重试。");
		case 11:
			return message("支付失败", "服务器错误，请稍后再试。");
		case 12:
			return message("充值说明", "可通过支付宝、G币兑换或手机充值卡充值机锋券，1元=10机锋券，60G币=1机锋券。");
		case 13:
			// The order name is read once, when the activity first creates this dialog; later
			// shows reuse that text.
			return paid("您已成功购买" + mPaymentInfo.getOrder().getPayName() + "。");
		case 14:
			return Utils.createProgressDialog(this, "正在获取账户余额...");
		case 15:
			return message("提示", "获取账户余额失败，请稍后再试。");
		case 17:
			return Utils.createProgressDialog(this, "正在发送短信，请等待回复...");
		case 19:
			return Utils.createProgressDialog(this, "正在同步短信支付信息...");
		case 20:
			return paid("");
		case 21:
			return message("支付失败", "");
		}
		return super.onCreateDialog(id);
	}

	/** The SMS result dialogs show the reply of the current payment; success clears what was paid. */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		String info = SmsPaymentFragment.instance().mSmsResultInfo;
		if (id == 20) {
			((AlertDialog) dialog).setMessage(info != null ? info : "短信支付成功。");
			// Clears the SMS amount kept between visits, so the next order starts from zero.
			PrefUtil.setPayedAmount(this, 0);
		} else if (id == 21) {
			((AlertDialog) dialog).setMessage(info != null ? info : "短信支付失败，请稍后再试。");
		}
	}

	private Dialog message(String title, String message) {
		return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).create();
	}


	private Dialog paid(String message) {
		// Not cancelable, so only the button closes it, and that ends the activity as paid.
		return new AlertDialog.Builder(this).setTitle("支付成功").setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finishPaid();
					}
				}).create();
	}

	/** The header of the payment pages: the order's name and price; a click shows the help. */
	public class ReuseUpperView extends LinearLayout {
		public PaymentsActivity activity = PaymentsActivity.this;
		public TextView tvHintMoney;

		public ReuseUpperView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setBackgroundColor(0xFFF0FAFA);
			setPadding(20, 15, 20, 15);
			TextView name = new TextView(context);
			name.setTextSize(16);
			name.setTextColor(0xFF323232);
			name.setText("购买内容 : " + mPaymentInfo.getOrder().getPayName());
			TextView price = new TextView(context);
			price.setTextSize(16);
			price.setTextColor(0xFF323232);
			price.setText(String.format("价格 : %d机锋券", mPaymentInfo.getOrder().getMoney()));
			tvHintMoney = new TextView(context);
			tvHintMoney.setTextSize(12);
			tvHintMoney.setTextColor(0xFFFFA000);
			tvHintMoney.setText("1元=10机锋券，请选择支付方式");
			// Starts GONE, taking no room in the header until made visible.
			tvHintMoney.setVisibility(GONE);
			TextView help = new TextView(context);
			help.setTextSize(12);
			help.setTextColor(Color.BLUE);
			help.setText("支付帮助");
			addView(name);
			addView(price);
			addView(tvHintMoney);
			addView(help);
			setOnClickListener(new UpperViewClickListener(this));
		}
	}
}
