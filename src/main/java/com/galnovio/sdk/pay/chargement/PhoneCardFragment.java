/*
 * A single instance builds the form again on each show, against the current ChargeActivity. The
 * three field listeners keep submit enabled only while the form is complete. Submitting stores the
 * amount on the activity, shows progress dialog 7 and sends request 11; ApiTask then calls
 * onPreHandle on its worker thread and onSuccess or onError on the main thread. A returned id is
 * put into the payment's order and a query thread is started. A pending answer (2) starts another
 * query, and a final success shows dialog 9 with the amount in vouchers.
 */
package com.galnovio.sdk.pay.chargement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.net.Api;
import com.galnovio.sdk.pay.net.ApiTask.TaskHandler;
import com.galnovio.sdk.pay.util.Constants;
import com.galnovio.sdk.pay.util.Utils;
import com.galnovio.sdk.pay.weight.AbsFragment;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Phone-card charge page: the card type (chosen in a dialog), the card number, password and the
 * amount in yuan. The charge request (11) answers an order id; PhoneCardQueryTask then asks for
 * its result (12) until it is known: 1 succeeded, 2 pending, else refused.
 */
public class PhoneCardFragment extends AbsFragment implements View.OnClickListener, TaskHandler {
	/** Card types as shown and as sent to the pay server, in the same order. */
	static final String[] CARD_NAMES = { "移动充值卡", "联通充值卡", "电信充值卡" };
	static final String[] CARD_IDS = { "cmcc", "unicom", "telecom" };

	private static PhoneCardFragment sInstance;
	/** Index of the chosen card type in CARD_NAMES. */
	int mCheckedId;

	TextView mTvCardType;
	Button mBtnCardType;
	EditText mEtNumber;
	EditText mEtPassword;
	EditText mEtMoney;
	Button mSubmitButton;

	/** Enables the submit button only when number and password are filled and the amount is above 0. */
	private TextWatcher mWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// All three fields share this watcher, so editing any one of them checks all three
			// conditions again.
			mSubmitButton.setEnabled(mEtNumber.length() > 0 && mEtPassword.length() > 0 && getMoney() > 0);
		}
	};

	private PhoneCardFragment() {
	}

	public static synchronized PhoneCardFragment instance() {
		if (sInstance == null) {
			sInstance = new PhoneCardFragment();
		}
		return sInstance;
	}

	@Override
	protected View buildView() {
		ChargeActivity activity = (ChargeActivity) mActivity;
		LinearLayout all = new LinearLayout(mActivity);
		all.setOrientation(LinearLayout.VERTICAL);
		all.setBackgroundColor(0xFFFFFFFF);
		all.addView(activity.getTopTitleView(), new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		LinearLayout content = new LinearLayout(mActivity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(20, 20, 20, 20);

		// mCheckedId survives between shows because the fragment is a singleton, so the last
		// chosen card type is shown again.
		mTvCardType = label(content, "充值卡类型：" + CARD_NAMES[mCheckedId]);
		mBtnCardType = new Button(mActivity);
		mBtnCardType.setText("选择充值卡类型");
		mBtnCardType.setOnClickListener(this);
		content.addView(mBtnCardType);

		label(content, "充值卡卡号：");
		mEtNumber = field(content, InputType.TYPE_CLASS_NUMBER);
		label(content, "充值卡密码：");
		mEtPassword = field(content, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		label(content, "充值金额（元）：");
		mEtMoney = field(content, InputType.TYPE_CLASS_NUMBER);
		// The amount's digit count is capped by the same limit as the Alipay amount.
		mEtMoney.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				Constants.CHARGE_ALIPAY_INPUT_LENGTH_MAX) });

		mSubmitButton = new Button(mActivity);
		mSubmitButton.setText("确认充值");
		mSubmitButton.setEnabled(false);
		mSubmitButton.setOnClickListener(this);
		content.addView(mSubmitButton);

		// The amount is prefilled as on the Alipay page: the shortfall in yuan, rounded up, or 10.
		int diff = activity.mPaymentInfo.getOrder().getMoney() - activity.mBalance;
		// A flag of 1, or a balance that already covers the order, prefills 10.
		if (1 != activity.mChargeFlag && diff > 0) {
			mEtMoney.setText((diff + 9) / 10 + "");
		} else {
			mEtMoney.setText("10");
		}
		// The listeners are added after the prefill, so setting the amount does not run the
		// watcher, and submit stays disabled until a field changes.
		mEtNumber.addTextChangedListener(mWatcher);
		mEtPassword.addTextChangedListener(mWatcher);
		mEtMoney.addTextChangedListener(mWatcher);

		ScrollView container = new ScrollView(mActivity);
		container.addView(content);
		all.addView(container);
		return all;
	}

	private TextView label(LinearLayout parent, String text) {
		TextView label = new TextView(mActivity);
		label.setText(text);
		label.setTextSize(16);
		label.setTextColor(0xFF323232);
		parent.addView(label);
		return label;
	}

	private EditText field(LinearLayout parent, int inputType) {
		EditText field = new EditText(mActivity);
		field.setSingleLine();
		field.setInputType(inputType);
		parent.addView(field);
		return field;
	}

	private int getMoney() {
		try {
			return Integer.parseInt(mEtMoney.getText().toString());
		} catch (NumberFormatException e) {
			// Empty or non-numeric text counts as 0, which keeps submit disabled.
			return 0;
		}
	}

	public void onClick(View v) {
		if (v == mBtnCardType) {
			new AlertDialog.Builder(mActivity).setTitle("选择充值卡类型")
					.setSingleChoiceItems(CARD_NAMES, mCheckedId, new PhoneCardChoiceListener(this))
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mTvCardType.setText("充值卡类型：" + CARD_NAMES[mCheckedId]);
						}
					}).show();
			return;
		}
		ChargeActivity activity = (ChargeActivity) mActivity;
		// The amount is fixed at submit time, so later edits do not change what dialog 9 reports.
		activity.mChargeMoney = getMoney();
		activity.showDialog(7);
		// The card type is sent as the CARD_IDS entry at the same index as the name shown.
		Api.chargePhoneCard(mActivity, this, activity.mPaymentInfo.getUser().getUid(),
				CARD_IDS[mCheckedId], mEtNumber.getText().toString(), mEtPassword.getText().toString(),
				activity.mChargeMoney, activity.mPaymentInfo.getAppkey(), activity.mPaymentInfo.getCpID());
	}

	/** 11: {"orderid": ...} gives the order id; 12: {"status": ...} gives true for 1, else the status. */
	public Object onPreHandle(int requestCode, HttpResponse response) {
		// This runs on ApiTask's worker thread, so it only parses and touches no views.
		String body = Utils.getBodyString(requestCode, response);
		if (TextUtils.isEmpty(body)) {
			// null makes ApiTask report error -2.
			return null;
		}
		try {
			JSONObject json = new JSONObject(body);
			if (requestCode == 11) {
				return json.getString("orderid");
			}
			int status = json.getInt("status");
			// Status 1 becomes Boolean.TRUE, a success. Any other status is an Integer that
			// ApiTask turns into that error code, for example 2 for pending.
			return 1 == status ? Boolean.TRUE : Integer.valueOf(status);
		} catch (Exception e) {
			// Bad JSON or a missing key also returns null, and so becomes -2.
			if (BaseUtils.sDebug) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public void onSuccess(int requestCode, Object result) {
		ChargeActivity activity = (ChargeActivity) mActivity;
		if (requestCode == 11) {
			// PhoneCardQueryTask reads the charge order's id from the payment info.
			activity.mPaymentInfo.getOrder().setOrderID((String) result);
			new Thread(new PhoneCardQueryTask(this)).start();
		} else {
			// The entered yuan are reported in vouchers; for example, 5 yuan shows as 50.
			activity.mChargeMoney = activity.mChargeMoney * 10;
			activity.removeDialog(7);
			activity.showDialog(9);
		}
	}

	public void onError(int requestCode, int errorCode) {
		ChargeActivity activity = (ChargeActivity) mActivity;
		// The progress dialog stays open while pending replies keep starting new queries; no count
		// of attempts is kept here.
		if (requestCode == 12 && errorCode == 2) {
			// still pending: ask again
			new Thread(new PhoneCardQueryTask(this)).start();
			return;
		}
		activity.removeDialog(7);
		// -1 is ApiTask's network failure, shown as the network dialog. Any other code is kept for
		// the failure dialog's message and the list's tip.
		if (errorCode == -1) {
			activity.showDialog(13);
		} else {
			activity.mErrorCode = errorCode;
			activity.showDialog(10);
		}
	}
}
