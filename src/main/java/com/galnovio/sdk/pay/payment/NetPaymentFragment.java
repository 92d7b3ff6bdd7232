/*
 * Runs a payment screen that first lists the pay channel and charge types, and for the
 * "jifengquan" channel builds a detail page showing account, balance, product and amount. Opening
 * that page shows dialog 14 and requests the app name; that request's success or failure then
 * requests the user profile, whose balance decides whether the confirm button or the charge button
 * appears. Pressing confirm disables the button and sends the payment. Replies pass through
 * onPreHandle, which parses the body by request code, and then through onSuccess or onError, which
 * update the shared PaymentsActivity's payment info and its dialogs. Charging needs a login first,
 * and both charge and login continue in callback objects that are handed this fragment.
 */
package com.galnovio.sdk.pay.payment;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.GfanPay;
import com.galnovio.sdk.pay.model.ChargeType;
import com.galnovio.sdk.pay.model.IType;
import com.galnovio.sdk.pay.model.TypeFactory;
import com.galnovio.sdk.pay.net.Api;
import com.galnovio.sdk.pay.net.ApiTask.TaskHandler;
import com.galnovio.sdk.pay.net.XMLParser;
import com.galnovio.sdk.pay.net.chain.HandlerProxy;
import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.pay.util.Utils;
import com.galnovio.sdk.pay.weight.AbsFragment;
import com.galnovio.sdk.pay.weight.CustomAdapter;
import com.galnovio.sdk.statitistics.GFAgent;
import com.galnovio.sdk.uc.GfanUCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * One object serves as click listener for every button and link, as item listener for the list,
 * and as network handler through onPreHandle, onSuccess and onError.
 */
public class NetPaymentFragment extends AbsFragment implements OnClickListener, OnItemClickListener, TaskHandler{

	/**
	 * Created lazily by instance(), so the fields below survive between builds of the views.
	 */
	private static NetPaymentFragment sInstance;
	/**
	 * These button and text fields are assigned only in showBalancePayment's logged-in branch.
	 * onClick and the handlers for request codes 3, 4 and 18 write to them, so those events must
	 * come after that page is built.
	 */
	private Button chargeButton;
	private Button payButton;
	private TextView balanceText;
	private TextView productNameText;
	private TextView rechargeLink;
	private TextView chargeHelpLink;
	private TextView switchAccountLink;
	/**
	 * Counts consecutive -1 errors for the current payment; onSuccess for code 3 and the third
	 * failure both set it back to 0.
	 */
	private int retryCount;
	/**
	 * Created in buildView; refreshPayTypeList sets its adapter, so it must not run before
	 * buildView.
	 */
	private ListView listView;
	private NetPaymentFragment(){}
	
	/**
	 * Synchronized, so two threads that both see null cannot each create an instance.
	 */
	public static synchronized NetPaymentFragment instance() {
		if (sInstance == null) {
			sInstance = new NetPaymentFragment();
		}
		return sInstance;
	}
	
	@Override
	public View buildView() {
		// Each analytics event in this class carries the same single "version" parameter.
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", "2.7");
		GFAgent.onEvent(((PaymentsActivity) mActivity).getApplicationContext(), "gfanapi_pay_step1", params);
		
		((PaymentsActivity) mActivity).mType = 1;

		listView = new ListView(((PaymentsActivity) mActivity).getApplicationContext());
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(Color.WHITE);

		PaymentsActivity.ReuseUpperView upperView = ((PaymentsActivity) mActivity).new ReuseUpperView(((PaymentsActivity) mActivity).getApplicationContext());
		upperView.tvHintMoney.setVisibility(View.VISIBLE);
		// The header takes list position 0, so onItemClick ignores that position and subtracts one
		// from the others.
		listView.addHeaderView(upperView, null, true);
		listView.setOnItemClickListener(this);

		listView.addFooterView(Utils.generateFooterView(mActivity), null, true);
		
		// This sets the adapter, so it runs after the header and footer are added; older ListView
		// versions reject addHeaderView once an adapter is set.
		refreshPayTypeList();
		new HandlerProxy(mActivity, new HandlerProxyCallback(this)).handleRequest();
		return listView;
	}

	@Override
	public void onClick(View v) {
		if (chargeHelpLink == v) {
			((PaymentsActivity) mActivity).showDialog(12);
		} else if (v == chargeButton) {
			startChargeActivity();
		} else if (v == payButton) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("version", "2.7");
			GFAgent.onEvent(((PaymentsActivity) mActivity).getApplicationContext(), "gfanapi_pay_step8", params);
			// Disabled so a second tap cannot send another payment while one is pending. Only the
			// onError branches for code 3 enable it again, and success leaves it disabled.
			payButton.setEnabled(false);
			pay();
		} else if (v == rechargeLink) {
			// performClick invokes chargeButton's listener, which is this method, even while the
			// button is GONE, so the link takes the same path as the button.
			chargeButton.performClick();
		} else if (v == switchAccountLink) {
			GfanUCenter.chooseAccount(mActivity, new PaymentUserCallback(this));
		}
	}

	@Override
	public void onError(int requestCode, int errorCode) {
		if (BaseUtils.sDebug) {
			Log.i("pay", "onError method,statusCode:" + requestCode + ":" + errorCode);
		}
		// The outer switch selects by request code and the inner one by the error code of the
		// payment reply.
		switch (requestCode) {
		case 3:
			switch (errorCode) {
			// Error -1 re-sends the same payment up to two more times, so three attempts in total.
			// retryCount is reset once the limit is hit or the payment succeeds, so the next click
			// starts counting again from zero.
			case -1:
				retryCount++;
				if (retryCount < 3) {
					// The retry resends the same mPaymentInfo, and dialog 6 stays up through it
					// because only the final branches remove it.
					Api.pay(mActivity, this, ((PaymentsActivity) mActivity).mPaymentInfo);
				} else {
					retryCount = 0;
					payButton.setEnabled(true);
					((PaymentsActivity) mActivity).removeDialog(6);
					((PaymentsActivity) mActivity).showDialog(10);
				}
				break;
			case 219:
				payButton.setEnabled(true);
				// Besides showing dialog 5, code 219 refreshes the balance, and the code 18 reply
				// rewrites the balance text and chooses which button shows.
				queryBalance();
				((PaymentsActivity) mActivity).removeDialog(6);
				((PaymentsActivity) mActivity).showDialog(5);
				break;
			case 425:
				payButton.setEnabled(true);
				((PaymentsActivity) mActivity).removeDialog(6);
				((PaymentsActivity) mActivity).showDialog(8);
				break;
			case 426:
				payButton.setEnabled(true);
				((PaymentsActivity) mActivity).removeDialog(6);
				((PaymentsActivity) mActivity).showDialog(4);
				break;
			case 500:
				payButton.setEnabled(true);
				((PaymentsActivity) mActivity).removeDialog(6);
				((PaymentsActivity) mActivity).showDialog(11);
				break;
			// Any unlisted error code ends the same way as the listed ones: button enabled, dialog
			// 6 removed, and dialog 7 shown.
			default:
				payButton.setEnabled(true);
				((PaymentsActivity) mActivity).removeDialog(6);
				((PaymentsActivity) mActivity).showDialog(7);
				break;
			}
			break;
		// If the profile query fails, dialog 14 from showBalancePayment is closed and 15 is shown.
		// The balance text keeps its placeholder and both buttons stay hidden.
		case 18:
			((PaymentsActivity) mActivity).dismissDialog(14);
			((PaymentsActivity) mActivity).showDialog(15);
			break;
		// A failed name lookup still moves on to the balance query, so dialog 14 is still closed
		// by the code 18 reply.
		case 4:
			productNameText.setText("获取支付产品名称失败");
			queryBalance();
			break;
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView parent, View view, int position, long itemId) {
		if (position != 0) {
			// Adding a header and footer makes getAdapter return a HeaderViewListAdapter. The
			// wrapped CustomAdapter holds the items array from refreshPayTypeList, so position 1
			// maps to items[0], the pay channel slot.
			CustomAdapter adapter = (CustomAdapter) (((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter());
			IType type = adapter.getItem(position - 1);
			String id = type.getId();
			if (BaseUtils.sDebug) {
				Log.i("pay", "onItemClick" + type + id);
			}
			// The id checks come before the instanceof test, so a type with id "jifengquan" or
			// "sms" never takes the charge path. Types that match no branch are ignored.
			if ("jifengquan".equals(id)) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("version", "2.7");
				GFAgent.onEvent(((PaymentsActivity) mActivity).getApplicationContext(), "gfanapi_pay_step2", params);
				showBalancePayment();
			} else if ("sms".equals(id)) {
				((PaymentsActivity) mActivity).showSmsPaymentView();
			} else if (type instanceof ChargeType) {
				startChargeActivity(id);
			}
		}
	}

	@Override
	public Object onPreHandle(int requestCode, HttpResponse response) {
		Object result = null;
		// Codes 5 and 8 report true without reading the body.
		if (5 == requestCode || 8 == requestCode) {
			result = true;
		} else {
			// An empty body, a parse exception or an unlisted request code all leave result as
			// null.
			String body = Utils.getBodyString(requestCode, response);
			if (!TextUtils.isEmpty(body)) {
				if (BaseUtils.sDebug) {
					Log.i("pay", "onPreHandle method,body:" +requestCode + "," + body);
				}
				switch (requestCode) {
				case 3:
					try {
						result = XMLParser.parsePayOrder(body);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
				case 18:
					try {
						result = XMLParser.parseUserProfile(body);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 4:
					try {
						result = XMLParser.parseAppname(body);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}
		return result;
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		switch (requestCode) {
		case 3:
			// A successful reply ends the retry run, so a later failure starts counting again from
			// zero.
			retryCount = 0;
			String orderNumber = (String) result;
			((PaymentsActivity) mActivity).mPaymentInfo.getOrder().setNumber(orderNumber);
			// The order number from the reply is stored before confirmation is requested.
			// payButton stays disabled on this path.
			Api.confirmPayResult(mActivity, this, ((PaymentsActivity) mActivity).mPaymentInfo.getOrder().getOrderID(), ((PaymentsActivity) mActivity).mPaymentInfo.getAppkey());
			((PaymentsActivity) mActivity).removeDialog(6);
			((PaymentsActivity) mActivity).showDialog(13);
			break;
		case 18:
			// A null or non-numeric result throws here, and the balance becomes 0.
			try {
				((PaymentsActivity) mActivity).mPaymentInfo.setGfanBalance(Integer.parseInt((String) result));
			} catch (Exception ex) {
				((PaymentsActivity) mActivity).mPaymentInfo.setGfanBalance(0);
			}
			if (BaseUtils.sDebug) {
				Log.i("pay", "on success Balance = " + ((PaymentsActivity) mActivity).mPaymentInfo.getGfanBalance());
			}
			((PaymentsActivity) mActivity).getIntent().putExtra("jifengquan_balance", ((PaymentsActivity) mActivity).mPaymentInfo.getGfanBalance());
			balanceText.setText("账户余额 : "
					+ String.format("%d机锋券", ((PaymentsActivity) mActivity).mPaymentInfo.getGfanBalance()));
			// Equal amounts count as enough. For example, a balance of 100 against an order of 100
			// shows the pay button, while 50 against 100 shows the charge button and help link and
			// logs step 7.
			if (((PaymentsActivity) mActivity).mPaymentInfo.getGfanBalance() >= ((PaymentsActivity) mActivity).mPaymentInfo.getOrder()
					.getMoney()) {
				payButton.setVisibility(View.VISIBLE);
				chargeButton.setVisibility(View.GONE);
				rechargeLink.setVisibility(View.VISIBLE);
				chargeHelpLink.setVisibility(View.GONE);
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("version", "2.7");
				GFAgent.onEvent(((PaymentsActivity) mActivity).getApplicationContext(), "gfanapi_pay_step7", params);
				payButton.setVisibility(View.GONE);
				chargeButton.setVisibility(View.VISIBLE);
				rechargeLink.setVisibility(View.GONE);
				chargeHelpLink.setVisibility(View.VISIBLE);
			}
			((PaymentsActivity) mActivity).dismissDialog(14);
			break;
		case 4:
			String productName = (String) result;
			// A null or empty name shows the same failure text that onError uses for code 4.
			if (TextUtils.isEmpty(productName)) {
				productName = "获取支付产品名称失败";
			} else {
				productName = "产品名 : " + productName;
			}
			productNameText.setText(productName);
			// Continues the chain: the app-name reply, on either success or failure, triggers the
			// balance query.
			queryBalance();
			break;
		default:
			break;
		}
	}

	/**
	 * Dialog 6 is shown before the request and removed by the code 3 branches of onSuccess and
	 * onError.
	 */
	protected void pay() {
		((PaymentsActivity) mActivity).showDialog(6);
		Api.pay(mActivity, this, ((PaymentsActivity) mActivity).mPaymentInfo);
	}

	/**
	 * The balance is read from the code 18 reply, parsed in onPreHandle and applied in onSuccess.
	 */
	protected void queryBalance() {
		Api.queryUserProfile(mActivity, ((PaymentsActivity) mActivity).mPaymentInfo.getUser().getUid(), this);
	}

	/**
	 * Uses the charge type saved in preferences and does no login check, unlike the overload
	 * below. Its result goes to BalanceChargeCallback rather than PaymentChargeCallback.
	 */
	protected void startChargeActivity() {
		String chargeType = PrefUtil.getDefaultChargeType(mActivity);
		GfanPay.getInstance(((PaymentsActivity) mActivity).getApplicationContext())
				.chargeByType(chargeType, mActivity, ((PaymentsActivity) mActivity).mPaymentInfo, new BalanceChargeCallback(this));
	}

	public void startChargeActivity(String chargeType) {
		// Login is required before charging, either when the preference says logged out or when no
		// user is attached to the payment info. After login the callback carries the type forward.
		if (!PrefUtil.isLogin(mActivity) || ((PaymentsActivity) mActivity).mPaymentInfo.getUser() == null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("version", "2.7");
			GFAgent.onEvent(((PaymentsActivity) mActivity).getApplicationContext(), "gfanapi_pay_step5", params);
			GfanUCenter.login(mActivity, new PaymentLoginCallback(this, chargeType));
		} else {
			startChargeByType(chargeType);
		}
	}

	/**
	 * "phonecard" logs step 4, and every other type logs step 3, before the charge starts.
	 */
	final void startChargeByType(String chargeType) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", "2.7");
		
		if ("phonecard".equals(chargeType)) {
			GFAgent.onEvent(((PaymentsActivity) mActivity).getApplicationContext(), "gfanapi_pay_step4", params);
		} else {
			GFAgent.onEvent(((PaymentsActivity) mActivity).getApplicationContext(), "gfanapi_pay_step3", params);
		}
		
		GfanPay.getInstance(((PaymentsActivity) mActivity).getApplicationContext()).chargeByType(chargeType, mActivity, ((PaymentsActivity) mActivity).mPaymentInfo, new PaymentChargeCallback(this));
	}

	final void refreshPayTypeList() {
		// Examples: with "all" and three charge types, items has length 4, with the charge types
		// in slots 1 to 3. With "sms" and a non-empty channel list, chargeTypes stays null and
		// items has one slot per channel.
		String payType = ((PaymentsActivity) mActivity).mPaymentInfo.getPaymentType();
		IType[] chargeTypes = null;
		// Charge types are listed only for "overage" and "all". Other payment types show channels
		// only.
		if ("overage".equals(payType) || "all".equals(payType)) {
			chargeTypes = PrefUtil.getAvailableChargeType(mActivity, false);
		}
		ArrayList<? extends IType> payTypeList = PrefUtil.getAvailablePayType(mActivity, ((PaymentsActivity) mActivity).mPaymentInfo.getPaymentType());
		// slot 0 is reserved for the pay channel, charge types follow it
		IType[] items = null;
		if (chargeTypes == null) {
			items = new IType[payTypeList.size()];
		} else {
			if ("all".equals(payType)) {
				// the voucher channel alone: the SMS one, offered or not, is not listed
				items = new IType[chargeTypes.length + 1];
			} else {
				items = new IType[payTypeList.size() + chargeTypes.length];
			}
			// The charge types fill slots 1 onward, in the order PrefUtil returns them.
			System.arraycopy(chargeTypes, 0, items, 1, chargeTypes.length);
		}
		// For "overage" and for any type other than "sms", slot 0 gets the "jifengquan" channel if
		// the list has one. If none matches, the slot stays null.
		if ("overage".equals(((PaymentsActivity) mActivity).mPaymentInfo.getPaymentType())) {
			for (IType channelType : payTypeList) {
				if ("jifengquan".equals(channelType.getId())) {
					items[0] = channelType;
					break;
				}
			}
		} else if ("sms".equals(((PaymentsActivity) mActivity).mPaymentInfo.getPaymentType())) {
			if (!payTypeList.isEmpty()) {
				for (IType channelType : payTypeList) {
					if ("sms".equals(channelType.getId())) {
						items[0] = channelType;
						break;
					}
				}
			} else {
				// With "sms" and no channels available, items is rebuilt from scratch: a
				// factory-made "jifengquan" type in slot 0 and every charge type after it. For
				// example, 2 charge types give length 3.
				IType[] chargeTypesSelf = PrefUtil.getAvailableChargeType(mActivity, false);
				items = new IType[chargeTypesSelf.length + 1];
				items[0] = TypeFactory.factory("jifengquan");
				System.arraycopy(chargeTypesSelf, 0, items, 1, chargeTypesSelf.length);
			}
		} else {
			for (IType channelType : payTypeList) {
				if ("jifengquan".equals(channelType.getId())) {
					items[0] = channelType;
					break;
				}
			}
		}
		// A new adapter replaces the old one on each call.
		listView.setAdapter(new CustomAdapter(((PaymentsActivity) mActivity).getApplicationContext(), items));
	}
	
	final void showBalancePayment() {
		((PaymentsActivity) mActivity).mType = 2;

		// This is the same two-part login test as startChargeActivity(String): both the preference
		// and a user on the payment info are needed.
		if (PrefUtil.isLogin(mActivity)
				&& ((PaymentsActivity) mActivity).mPaymentInfo.getUser() != null) {
			
			TextView usernameText = new TextView(mActivity);
			usernameText.setTextSize(16);
			usernameText.setTextColor(0xFF323232);
			usernameText.setPadding(20, 10, 0, 0);
			
			if (BaseUtils.sDebug) {
				Log.i("pay", ((PaymentsActivity) mActivity).mPaymentInfo.getUser().getUserName());
			}
			
			String user = String.format("付款帐号 : %s", ((PaymentsActivity) mActivity).mPaymentInfo.getUser().getUserName());
			usernameText.setText(user);
			
			balanceText = new TextView(mActivity);
			balanceText.setTextSize(16);
			balanceText.setTextColor(0xFF323232);
			balanceText.setPadding(20, 0, 0, 0);
			// This placeholder stays until the code 18 reply adds the amount.
			balanceText.setText("账户余额 : ");
			
			rechargeLink = new TextView(mActivity);
			rechargeLink.setTextSize(16);
			rechargeLink.setTextColor(0xFF323232);
			rechargeLink.setPadding(20, 0, 0, 0);
			rechargeLink.setFocusable(true);
			rechargeLink.setClickable(true);
			rechargeLink.setLinkTextColor(0xffffa000);
			String recharge = "<u><a href='http://a'>我要充值</a></u>";
			rechargeLink.setText(Html.fromHtml(recharge));
			// Clicks on the link text are handled by onClick, which forwards them to chargeButton.
			rechargeLink.setOnClickListener(this);
			
			// A horizontal row by default, holding the balance label and the recharge link side by
			// side.
			LinearLayout balance = new LinearLayout(mActivity);
			
			LinearLayout.LayoutParams firstParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			firstParam.bottomMargin = 20;

			balance.addView(balanceText, firstParam);
			
			LinearLayout.LayoutParams rechargeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rechargeParams.bottomMargin = 20;

			balance.addView(rechargeLink, rechargeParams);
			
			TextView productName = new TextView(mActivity);
			productName.setTextSize(16);
			productName.setPadding(20, 0, 20, 0);
			productName.setTextColor(0xFF323232);
			productName.setText(String.format("支付名称 : %s", ((PaymentsActivity) mActivity).mPaymentInfo.getOrder().getPayName()));

			productNameText = new TextView(mActivity);
			productNameText.setTextSize(16);
			productNameText.setPadding(20, 0, 20, 0);
			productNameText.setText("产品名 : ");
			productNameText.setTextColor(0xFF323232);

			String paySum = String.format("支付数额 : %d机锋券", ((PaymentsActivity) mActivity).mPaymentInfo.getOrder().getMoney());
			SpannableStringBuilder builderPayNum = new SpannableStringBuilder(paySum);
			ForegroundColorSpan yellowSpan = new ForegroundColorSpan(0xffffa000);
			// The prefix "支付数额 : " is 7 characters, so the span covers only the digits. For
			// example, money 100 colors characters 7 to 10, which are "100".
			builderPayNum.setSpan(yellowSpan, 7, 7+String.valueOf(((PaymentsActivity) mActivity).mPaymentInfo.getOrder().getMoney()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			TextView desTitle = new TextView(mActivity);
			desTitle.setTextSize(16);
			desTitle.setPadding(20, 0, 20, 0);
			desTitle.setText(builderPayNum);
			desTitle.setTextColor(0xFF323232);
			
			TextView desContent = new TextView(mActivity);
			desContent.setTextSize(16);
			desContent.setPadding(20, 0, 20, 20);
			desContent.setText(String.format("所购内容 : %s", ((PaymentsActivity) mActivity).mPaymentInfo.getOrder().getPayDesc()));
			desContent.setTextColor(0xFF323232);

			chargeButton = new Button(mActivity);
			chargeButton.setText("机锋券不足，请您充值。");
			chargeButton.setOnClickListener(this);
			// Both buttons start hidden; the code 18 reply shows exactly one of them.
			chargeButton.setVisibility(View.GONE);

			payButton = new Button(mActivity);
			payButton.setText("确认购买");
			payButton.setOnClickListener(this);
			payButton.setVisibility(View.GONE);
			
			// Fixed 300 px width, centred; a new params object of the same shape is made later for
			// the help link.
			LinearLayout.LayoutParams lip = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT);
			lip.gravity = Gravity.CENTER_HORIZONTAL;
			
			LinearLayout battonLayout = new LinearLayout(mActivity);
			battonLayout.addView(chargeButton, lip);
			battonLayout.addView(payButton, lip);
			battonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			String rechargeHelp = "<u><a href='http://a'>充值说明</a></u>";

			chargeHelpLink = new TextView(mActivity);
			chargeHelpLink.setTextSize(16);
			chargeHelpLink.setPadding(4, 10, 0, 10);
			chargeHelpLink.setClickable(true);
			chargeHelpLink.setFocusable(true);
			chargeHelpLink.setLinkTextColor(0xffffa000);
			chargeHelpLink.setAutoLinkMask(Linkify.WEB_URLS);
			chargeHelpLink.setText(Html.fromHtml(rechargeHelp));
			chargeHelpLink.setOnClickListener(this);
			chargeHelpLink.setVisibility(View.GONE);

			LinearLayout rootLayout = new LinearLayout(mActivity);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setBackgroundColor(Color.WHITE);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			RelativeLayout layout = Utils.initSubTitle(mActivity, "购买内容");
			switchAccountLink = new TextView(((PaymentsActivity) mActivity).getApplicationContext());
			switchAccountLink.setFocusable(true);
			switchAccountLink.setClickable(true);
			switchAccountLink.setOnClickListener(this);
			switchAccountLink.setLinkTextColor(Color.WHITE);
			String switchText = "<u><a href='http://a'>切换账号</a></u>";
			switchAccountLink.setText(Html.fromHtml(switchText));
			RelativeLayout.LayoutParams switchLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			switchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			switchLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			switchAccountLink.setLayoutParams(switchLayoutParams);
			switchAccountLink.setPadding(0, 0, 15, 0);
			layout.addView(switchAccountLink);
			// Rows stack top to bottom in the order added: title bar with the switch link,
			// account, balance row, pay name, product name, amount, description, buttons, then the
			// help link.
			rootLayout.addView(layout, layoutParams);
			rootLayout.addView(usernameText, layoutParams);
			rootLayout.addView(balance, layoutParams);
			rootLayout.addView(productName, layoutParams);
			rootLayout.addView(productNameText, layoutParams);
			rootLayout.addView(desTitle, layoutParams);
			rootLayout.addView(desContent, layoutParams);
			rootLayout.addView(battonLayout, layoutParams);
			
			lip = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT);
			lip.gravity = Gravity.CENTER_HORIZONTAL;
			rootLayout.addView(chargeHelpLink, lip);
			
			ScrollView scroller = new ScrollView(mActivity);
			scroller.setBackgroundColor(Color.WHITE);
			scroller.addView(rootLayout);
			
			((PaymentsActivity) mActivity).setContentView(scroller);
			((PaymentsActivity) mActivity).showDialog(14);
			
			// Starts the chain: the code 4 reply sets the product name, then the balance query
			// runs.
			Api.queryAppname(mActivity, this, ((PaymentsActivity) mActivity).mPaymentInfo.getAppkey());
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("version", "2.7");
			GFAgent.onEvent(((PaymentsActivity) mActivity).getApplicationContext(), "gfanapi_pay_step5", params);
			// When not logged in, the detail page is not built, so the view fields keep whatever
			// an earlier build left, or null.
			GfanUCenter.login(mActivity, new BalanceLoginCallback(this));
		}
	}
}
