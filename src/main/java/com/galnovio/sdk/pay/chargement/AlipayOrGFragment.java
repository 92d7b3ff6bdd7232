/*
 * Builds and runs one charge screen inside ChargeActivity: a direct Alipay payment or a conversion
 * of the G balance, chosen by the activity's mType. buildView lays out the form and prefills an
 * amount. When the intent holds no cached balances, it first starts a profile query. The button
 * click then sends either an Alipay order request or a G conversion request. Replies come back
 * through the TaskHandler callbacks: onPreHandle parses each body by action code, then onSuccess
 * or onError update ChargeActivity fields and show or remove its numbered dialogs.
 */
package com.galnovio.sdk.pay.chargement;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.chargement.alipay.MobileSecurePayHelper;
import com.galnovio.sdk.pay.chargement.alipay.MobileSecurePayer;
import com.galnovio.sdk.pay.net.Api;
import com.galnovio.sdk.pay.net.ApiTask.TaskHandler;
import com.galnovio.sdk.pay.net.JSONParser;
import com.galnovio.sdk.pay.net.XMLParser;
import com.galnovio.sdk.pay.util.Constants;
import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.pay.util.Utils;
import com.galnovio.sdk.pay.weight.AbsFragment;
import com.galnovio.sdk.statitistics.GFAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * A single shared instance handles clicks, checkbox changes and network callbacks. It reads and
 * writes the state it shares with ChargeActivity through mActivity.
 */
public class AlipayOrGFragment extends AbsFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, TaskHandler {
	// 充值金额输入框
	public EditText mEtInputChargeMoney;
	/*
	 * 充值提示
	 */
	TextView mTvHint;
	TextView mTvUnit;

	private CheckBox mDefaultCheckBox;
	// "确定"按钮
	Button mChargeButton;

	private TextView mTvBalance;

	/**
	 * Built with this fragment, and attached to the amount field in both branches of buildView.
	 * removeTextListener detaches it again.
	 */
	private TextWatcher mTextWatcher = new ChargeMoneyWatcher(this);

	/**
	 * Passed to MobileSecurePayer.pay in onSuccess for action 15, so it receives the payment
	 * result.
	 */
	private Handler mHandler = new PayResultHandler(this);

	private static AlipayOrGFragment sInstance = null;

	private AlipayOrGFragment() {

	}

	/**
	 * Lazy and synchronized, so concurrent callers share one instance. That instance keeps its
	 * view fields across buildView calls.
	 */
	public synchronized static AlipayOrGFragment instance() {
		if (sInstance == null) {
			sInstance = new AlipayOrGFragment();
		}
		return sInstance;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Checking stores the current mType as the default charge type; unchecking clears the
		// stored default by passing null.
		if (isChecked) {
			PrefUtil.setDefaultChargeType(mActivity, ((ChargeActivity)mActivity).mType);
		} else {
			PrefUtil.setDefaultChargeType(mActivity, null);
		}
	}

	@Override
	public void onClick(View v) {
		String money = null;
		switch (v.getId()) {
		// 点击“确定”按钮时
		case 7:
			money = mEtInputChargeMoney.getText().toString();
			if ("alipay".equals(((ChargeActivity)mActivity).mType)) {
				((ChargeActivity)mActivity).mChargeMoney = Integer.parseInt(money);
				if (new MobileSecurePayHelper(mActivity).detectMobile_sp()) {
					((ChargeActivity)mActivity).showDialog(7);
					// The reply returns through onPreHandle and onSuccess or onError under action
					// 15.
					Api.getAliPayOrder(((ChargeActivity)mActivity).getApplicationContext(),
							this,
							((ChargeActivity)mActivity).mPaymentInfo.getUser().getUid(),
							((ChargeActivity)mActivity).mChargeMoney, "机锋券充值", "充值机锋券",
							((ChargeActivity)mActivity).mPaymentInfo.getAppkey(),
							((ChargeActivity)mActivity).mPaymentInfo.getCpID());
				}
			} else {
				((ChargeActivity)mActivity).showDialog(7);
				((ChargeActivity)mActivity).mChargeMoney = Integer.parseInt(money);
				Api.chargeG(mActivity, this,
						((ChargeActivity)mActivity).mPaymentInfo.getUser().getUid(),
						((ChargeActivity)mActivity).mChargeMoney,
						((ChargeActivity)mActivity).mPaymentInfo.getAppkey(),
						((ChargeActivity)mActivity).mPaymentInfo.getCpID());
			}

			break;
		}
	}

	@Override
	public void onError(int action, int statusCode) {
		((ChargeActivity)mActivity).mErrorCode = statusCode;
		if (BaseUtils.sDebug) {
			Log.i("pay", "onError statusCode:" + statusCode);
		}
		switch (action) {
		// G币兑换
		case 13:
			((ChargeActivity)mActivity).removeDialog(7);
			switch (statusCode) {
			case -7:
				((ChargeActivity)mActivity).showDialog(19);
				break;
			case -4:
				((ChargeActivity)mActivity).showDialog(20);
				break;
			case -1:
				((ChargeActivity)mActivity).showDialog(13);
				break;
			default:
				((ChargeActivity)mActivity).mErrorCode = statusCode;
				((ChargeActivity)mActivity).showDialog(10);
				break;
			}
			break;
		// 查询支付宝充值结果
		case 16:
			switch (statusCode) {
			case -1:
				((ChargeActivity)mActivity).removeDialog(7);
				((ChargeActivity)mActivity).showDialog(13);
				break;
			// Status 2 keeps dialog 7 open and hands off to a QueryRetryTask on a new thread. Once
			// isOutTime reports true, the dialog is removed and dialog 8 is shown instead.
			case 2:
				if (((ChargeActivity)mActivity).isOutTime()) {
					if (BaseUtils.sDebug) {
						Log.i("ali", "onError timeout");
					}
					((ChargeActivity)mActivity).removeDialog(7);
					((ChargeActivity)mActivity).showDialog(8);
				} else {
					Thread t = new Thread(
							new QueryRetryTask(this));
					t.start();
					if (BaseUtils.sDebug) {
						Log.i("ali", "onError again");
					}
				}
				break;
			default:
				((ChargeActivity)mActivity).mErrorCode = statusCode;
				((ChargeActivity)mActivity).removeDialog(7);
				((ChargeActivity)mActivity).showDialog(10);
				break;
			}
			break;
		// 获取支付宝订单信息
		case 15:
			if (BaseUtils.sDebug) {
				Log.i("ali", "onError ACTION_GET_ALIPAY_ORDER_INFO");
			}
			((ChargeActivity)mActivity).removeDialog(7);
			// Status -1 maps to dialog 13, which the log names as the network error. Any other
			// status maps to dialog 10, logged as the failure dialog.
			if (-1 == statusCode) {
				if (BaseUtils.sDebug) {
					Log.i("ali",
							"onError ACTION_GET_ALIPAY_ORDER_INFO DIALOG_CHARGE_NETWORK_ERROR");
				}
				((ChargeActivity)mActivity).showDialog(13);
			} else {
				if (BaseUtils.sDebug) {
					Log.i("ali",
							"onError ACTION_GET_ALIPAY_ORDER_INFO DIALOG_CHARGE_FAILED");
				}
				((ChargeActivity)mActivity).showDialog(10);
			}
			break;

		}
	}

	@Override
	public Object onPreHandle(int action, HttpResponse response) {
		Object output = null;
		String body = Utils.getBodyString(action, response);
		if (BaseUtils.sDebug) {
			Log.i("pay", "onPreHandle body:" + body);
		}
		// An empty body, an unknown action or any exception while parsing leaves output null.
		if (!TextUtils.isEmpty(body)) {
			try {
				switch (action) {
				// 获取支付宝订单信息
				case 15:
					output = JSONParser
							.parseAlipayOrder(body);
					break;
				// 查询支付宝充值结果
				case 16:
					// A state of 1 becomes Boolean true, and any other state is returned as an
					// Integer. For example, 2 becomes the Integer 2.
					int state = JSONParser.parseAlipayResult(body);
					if (1 == state) {
						output = true;
					} else {
						output = state;
					}

					break;
				// G币兑换
				case 13:
					int statusCode = JSONParser.parseChargeG(body);
					if (1 == statusCode) {
						output = true;
					} else {
						output = statusCode;
					}
					break;
				// 查询用户余额
				case 18:
					// output is assigned before the G balance is parsed. If that parse throws, the
					// profile result is still returned and mGBalance keeps its previous value.
					output = XMLParser.parseUserProfile(body);
					mGBalance = Integer.parseInt(XMLParser.parseGBalance(body));
					break;
				}
			} catch (Exception e) {
				if (BaseUtils.sDebug) {
					e.printStackTrace();
				}
			}
		}
		return output;
	}

	@Override
	public void onSuccess(int action, Object output) {
		switch (action) {
		// 查询用户余额
		case 18:
			((ChargeActivity)mActivity).removeDialog(18);
			// Any failure to read the output as a numeric String sets the balance to 0.
			try {
				((ChargeActivity)mActivity).mBalance = Integer.parseInt((String) output);
			} catch (Exception e) {
				e.printStackTrace();
				((ChargeActivity)mActivity).mBalance = 0;
			}
			// The balances (the G one read with it in onPreHandle) are put into the activity's intent
			// so buildView can read them back through hasExtra and skip a second query.
			// 取得余额后，保存起来
			((ChargeActivity)mActivity).getIntent().putExtra("jifengquan_balance",
					((ChargeActivity)mActivity).mBalance).putExtra("g_balance",
					mGBalance);
			// For G: the convertible amount is the G balance divided by 60 (integer division),
			// minus the order money. For example, 700 G gives 11; with an order of 5 the diff is
			// 6, so 6 is prefilled and the button is enabled.
			if ("g".equals(((ChargeActivity)mActivity).mType)) {
				mTvBalance.setText(String.format(
						"您好，%s。\n您有%dG币和%d机锋券。", ((ChargeActivity)mActivity).mPaymentInfo
								.getUser().getUserName(), mGBalance,
						((ChargeActivity)mActivity).mBalance));
				if (mGBalance <= 0) {
					mEtInputChargeMoney.setText("0");
					// This break leaves the switch early, so the cursor placement below is skipped
					// when the G balance is zero or negative.
					break;
				} else {
					if (BaseUtils.sDebug) {
						Log.i("pay", "gBalance:" + mGBalance);
					}
					int diff = mGBalance / 60
							- ((ChargeActivity)mActivity).mPaymentInfo.getOrder()
									.getMoney();
					if (diff > 0) {
						mEtInputChargeMoney.setText(diff + "");
						mChargeButton.setEnabled(true);
					} else {
						// When the diff is not positive, the whole convertible amount is offered.
						// For example, 700 G with an order of 20 offers 11. 50 G gives 0, which
						// disables the button.
						int amount = mGBalance / 60;
						if (amount <= 0) {
							mChargeButton.setEnabled(false);
						} else {
							mChargeButton.setEnabled(true);
						}
						mEtInputChargeMoney.setText(amount + "");
					}
				}

			} else {
				mTvBalance.setText(String.format("您好，%s，您有%d机锋券。", ((ChargeActivity)mActivity).mPaymentInfo
						.getUser().getUserName(), ((ChargeActivity)mActivity).mBalance));

				// A mChargeFlag of 1 always prefills 10, whatever the balance.
				if (1 == ((ChargeActivity)mActivity).mChargeFlag) {
					mEtInputChargeMoney.setText("10");
				} else {
					// The shortfall is divided by 10 and rounded up. For example, an order of 25
					// with a balance of 3 gives diff 22 and prefills 3, while a diff of 20
					// prefills 2. No shortfall prefills 10.
					int diff = ((ChargeActivity)mActivity).mPaymentInfo.getOrder()
							.getMoney() - ((ChargeActivity)mActivity).mBalance;
					if (diff > 0) {
						if (diff % 10 == 0) {
							mEtInputChargeMoney.setText(diff / 10 + "");
						} else {
							mEtInputChargeMoney.setText((diff / 10 + 1) + "");
						}
					} else {
						mEtInputChargeMoney.setText("10");
					}

				}
			}

			// Puts the cursor after the prefilled digits.
			Selection.setSelection(mEtInputChargeMoney.getText(),
					mEtInputChargeMoney.length());
			break;
		// G币兑换 / 查询支付宝充值结果
		case 13:
		// Both a G conversion and a confirmed Alipay result end here. The event is logged,
		// mChargeMoney is multiplied by 10 (an entry of 3 becomes 30), dialog 7 is removed and
		// dialog 9 is shown.
		case 16:
			Map<String, String> paramsMapSuccess = new HashMap<String, String>();
			paramsMapSuccess.put("version", "2.7");
			GFAgent.onEvent(((ChargeActivity)mActivity).getApplicationContext(),
					"gfanapi_pay_step13", paramsMapSuccess);
			if (BaseUtils.sDebug) {
				Log.i("ali", "onSuccess ACTION_QUERY_CHARGE_ALIPAY_RESULT");
			}
			((ChargeActivity)mActivity).mChargeMoney = ((ChargeActivity)mActivity).mChargeMoney * 10;
			((ChargeActivity)mActivity).removeDialog(7);
			((ChargeActivity)mActivity).showDialog(9);
			break;
		// 获取支付宝订单信息
		case 15:
			if (BaseUtils.sDebug) {
				Log.i("ali", "onSuccess ACTION_GET_ALIPAY_ORDER_INFO");
			}

			@SuppressWarnings("unchecked")
			ArrayList<String> aliPayInfoArr = (ArrayList<String>) output;
			// Index 0 holds the payment info string passed to MobileSecurePayer, and index 1 holds
			// the order id stored on the order.
			String info = aliPayInfoArr.get(0);
			((ChargeActivity)mActivity).mPaymentInfo.getOrder().setOrderID(
					aliPayInfoArr.get(1));
			boolean started = new MobileSecurePayer().pay(info, mHandler, 1,
					mActivity);
			// If the payer reports it did not start, the waiting dialog 7 is replaced by dialog
			// 10.
			if (!started) {
				((ChargeActivity)mActivity).removeDialog(7);
				((ChargeActivity)mActivity).showDialog(10);
			}
			break;
		}
	}

	@Override
	protected View buildView() {

		LinearLayout all = new LinearLayout(mActivity);
		all.setOrientation(LinearLayout.VERTICAL);
		all.setBackgroundColor(0xFFFFFFFF);
		all.addView(((ChargeActivity)mActivity).getTopTitleView(),
				new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));

		/*
		 * main content
		 */
		RelativeLayout pageContent = new RelativeLayout(mActivity);
		pageContent.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// 顶部填入用户信息
		mTvBalance = new TextView(mActivity);
		// These ids anchor the RelativeLayout rules below: 1 balance text, 11 border, 5
		// description, 2 hint, 3 amount field, 6 checkbox, 7 button. Id 7 also selects the onClick
		// branch.
		mTvBalance.setId(1);
		mTvBalance.setTextSize(16);
		mTvBalance.setPadding(20, 20, 20, 20);
		mTvBalance.setTextColor(0xFF323232);
		mTvBalance.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		pageContent.addView(mTvBalance);

		TextView borderTop = Utils.generateBorderView(mActivity);
		borderTop.setId(11);
		RelativeLayout.LayoutParams borderTopParam = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		borderTopParam.addRule(RelativeLayout.BELOW, 1);
		borderTop.setLayoutParams(borderTopParam);
		pageContent.addView(borderTop);

		// 中间层容器
		RelativeLayout midContiner = new RelativeLayout(mActivity);
		midContiner.setId(8);
		midContiner.setBackgroundColor(0xFFF0FAFA);
		midContiner.setPadding(0, 10, 0, 10);
		RelativeLayout.LayoutParams midContinerParam = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		midContinerParam.addRule(RelativeLayout.BELOW, 11);
		midContiner.setLayoutParams(midContinerParam);

		// 提示
		TextView tvUnitDesc = new TextView(mActivity);
		tvUnitDesc.setId(5);
		tvUnitDesc.setTextSize(16);
		tvUnitDesc.setTextColor(0xFF323232);

		if ("alipay".equals(((ChargeActivity)mActivity).mType)) {
			tvUnitDesc.setText(Html.fromHtml("请输入充值金额。"));
			tvUnitDesc.setCompoundDrawablesWithIntrinsicBounds(null, null,
					Utils.getDrawableFromFile(Utils.isHdpi() ? "alipay_hdpi.png"
							: "alipay.png"), null);
			tvUnitDesc.setCompoundDrawablePadding(10);
		} else if ("g".equals(((ChargeActivity)mActivity).mType)) {
			tvUnitDesc.setText(Html
					.fromHtml("请输入充值金额。<br/><small>60G币兑换1机锋券</small>"));
		}

		RelativeLayout.LayoutParams tvUnitDescParam = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tvUnitDescParam.setMargins(20, 0, 20, 10);
		tvUnitDesc.setLayoutParams(tvUnitDescParam);
		midContiner.addView(tvUnitDesc);

		// 黄色提示
		mTvHint = new TextView(mActivity);
		mTvHint.setId(2);
		mTvHint.setTextSize(16);
		mTvHint.setPadding(20, 0, 20, 0);
		// The hint starts hidden; nothing in this class shows it.
		mTvHint.setVisibility(View.GONE);
		mTvHint.setTextColor(0xFFFFA000);
		RelativeLayout.LayoutParams tvHintParam = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tvHintParam.addRule(RelativeLayout.BELOW, 5);
		tvHintParam.setMargins(20, 0, 10, 10);
		mTvHint.setLayoutParams(tvHintParam);
		midContiner.addView(mTvHint);

		// 充值金额
		mEtInputChargeMoney = new EditText(mActivity);
		mEtInputChargeMoney.setId(3);
		mEtInputChargeMoney.setSingleLine();
		mEtInputChargeMoney.setMaxWidth(100);
		mEtInputChargeMoney.setTextColor(ColorStateList.valueOf(0xFF323232));
		mEtInputChargeMoney.setInputType(InputType.TYPE_CLASS_NUMBER);
		RelativeLayout.LayoutParams etInputAmountParams = new RelativeLayout.LayoutParams(
				100, LayoutParams.WRAP_CONTENT);
		etInputAmountParams.addRule(RelativeLayout.BELOW, 2);
		etInputAmountParams.setMargins(20, 0, 10, 10);
		mEtInputChargeMoney.setLayoutParams(etInputAmountParams);
		midContiner.addView(mEtInputChargeMoney);

		mTvUnit = new TextView(mActivity);
		mTvUnit.setId(4);
		mTvUnit.setTextSize(16);
		mTvUnit.setTextColor(0xFF323232);
		RelativeLayout.LayoutParams tvPriceUnitParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvPriceUnitParam.addRule(RelativeLayout.BELOW, 2);
		tvPriceUnitParam.addRule(RelativeLayout.RIGHT_OF, 3);
		tvPriceUnitParam.setMargins(0, 10, 0, 0);
		mTvUnit.setLayoutParams(tvPriceUnitParam);
		midContiner.addView(mTvUnit);

		mDefaultCheckBox = new CheckBox(mActivity);
		mDefaultCheckBox.setText("将此方式设为默认方式");
		mDefaultCheckBox.setTextColor(0xFF323232);
		// The listener is attached only after setChecked, so restoring the saved state does not
		// call onCheckedChanged and rewrite the preference.
		mDefaultCheckBox
				.setChecked(((ChargeActivity)mActivity).mType.equals(PrefUtil
						.getDefaultChargeType(mActivity)));
		mDefaultCheckBox.setOnCheckedChangeListener(this);
		mDefaultCheckBox.setId(6);
		RelativeLayout.LayoutParams defaultCheckBoxParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		defaultCheckBoxParams.addRule(RelativeLayout.BELOW, 3);
		defaultCheckBoxParams.setMargins(20, 0, 20, 10);
		mDefaultCheckBox.setLayoutParams(defaultCheckBoxParams);
		midContiner.addView(mDefaultCheckBox);

		/*
		 * 充值按钮
		 */
		mChargeButton = new Button(mActivity);
		mChargeButton.setId(7);
		mChargeButton.setOnClickListener(this);
		// The button starts disabled. In this class, only the G branches below and onSuccess for
		// action 18 enable it.
		mChargeButton.setEnabled(false);
		RelativeLayout.LayoutParams chargeButtonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		chargeButtonParams.setMargins(20, 0, 20, 10);
		chargeButtonParams.addRule(RelativeLayout.BELOW, 6);
		chargeButtonParams.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
		mChargeButton.setLayoutParams(chargeButtonParams);
		midContiner.addView(mChargeButton);

		pageContent.addView(midContiner);

		ScrollView container = new ScrollView(mActivity);
		container.addView(pageContent);

		all.addView(container);

		Intent intent = ((ChargeActivity)mActivity).getIntent();
		if ("g".equals(((ChargeActivity)mActivity).mType)) {
			mChargeButton.setText("确定兑换");
			mTvBalance.setText(String.format("您好，%s。", ((ChargeActivity)mActivity).mPaymentInfo
					.getUser().getUserName()));
			mEtInputChargeMoney
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							Constants.CHARGE_G_INPUT_LENGTH_MAX) });
			mTvUnit.setText("机锋券");
			// The watcher is attached before the amount is prefilled, so the computed text also
			// passes through it.
			mEtInputChargeMoney.addTextChangedListener(mTextWatcher);
			// Cached balances saved by onSuccess skip the profile query. The same divide-by-60
			// prefill as in onSuccess is then applied here directly.
			if (intent.hasExtra("g_balance")) {
				mGBalance = intent.getIntExtra("g_balance", 0);
				int balance = intent.getIntExtra("jifengquan_balance", 0);
				mTvBalance.setText(String.format(
						"您好，%s。\n您有%dG币和%d机锋券。", ((ChargeActivity)mActivity).mPaymentInfo
								.getUser().getUserName(), mGBalance, balance));
				int diff = mGBalance / 60
						- ((ChargeActivity)mActivity).mPaymentInfo.getOrder()
								.getMoney();
				if (diff > 0) {
					mEtInputChargeMoney.setText(diff + "");
					mChargeButton.setEnabled(true);
				} else {
					int amount = mGBalance / 60;
					if (amount <= 0) {
						mChargeButton.setEnabled(false);
					} else {
						mChargeButton.setEnabled(true);
					}
					mEtInputChargeMoney.setText(amount + "");
				}
				Selection.setSelection(mEtInputChargeMoney.getText(),
						mEtInputChargeMoney.length());
			} else {
				// 获取G币余额
				((ChargeActivity)mActivity).showDialog(18);
				Api.queryUserProfile(mActivity, ((ChargeActivity)mActivity).mPaymentInfo
						.getUser().getUid(), this);
			}
		} else if ("alipay".equals(((ChargeActivity)mActivity).mType)) {
			mChargeButton.setText("去支付宝付款");
			if (intent.hasExtra("jifengquan_balance")) {
				((ChargeActivity)mActivity).mBalance = intent.getIntExtra(
						"jifengquan_balance", 0);
				mTvBalance.setText(String.format("您好，%s，您有%d机锋券。",
						((ChargeActivity)mActivity).mPaymentInfo.getUser().getUserName(),
						((ChargeActivity)mActivity).mBalance));
			} else {
				mTvBalance.setText(String.format("您好，%s。",
						((ChargeActivity)mActivity).mPaymentInfo.getUser().getUserName()));
				((ChargeActivity)mActivity).showDialog(18);
				Api.queryUserProfile(mActivity, ((ChargeActivity)mActivity).mPaymentInfo
						.getUser().getUid(), this);
			}
			mEtInputChargeMoney
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							Constants.CHARGE_ALIPAY_INPUT_LENGTH_MAX) });
			mTvUnit.setText("元");
			mEtInputChargeMoney.addTextChangedListener(mTextWatcher);

			// Without a cached balance, this diff uses whatever mBalance the activity already
			// holds. onSuccess recomputes the prefill once the query returns.
			if (1 != ((ChargeActivity)mActivity).mChargeFlag) {
				int diff = ((ChargeActivity)mActivity).mPaymentInfo.getOrder()
						.getMoney() - ((ChargeActivity)mActivity).mBalance;
				if (diff > 0) {
					if (diff % 10 == 0) {
						mEtInputChargeMoney.setText(diff / 10 + "");
					} else {
						mEtInputChargeMoney.setText((diff / 10 + 1) + "");
					}
				} else {
					mEtInputChargeMoney.setText("10");
				}

			} else {
				mEtInputChargeMoney.setText("10");
			}
			Selection.setSelection(mEtInputChargeMoney.getText(),
					mEtInputChargeMoney.length());
		}
		return all;
	}

	/**
	 * G balance read from the profile reply in onPreHandle or from the intent extras, in G units
	 * before division by 60.
	 */
	int mGBalance;

	public void removeTextListener() {
		// Guards against a call before buildView has created the field.
		if (mEtInputChargeMoney != null) {
			mEtInputChargeMoney.removeTextChangedListener(mTextWatcher);
		}
	}
}
