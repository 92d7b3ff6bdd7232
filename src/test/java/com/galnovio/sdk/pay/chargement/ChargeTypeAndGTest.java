/*
 * Tests of the charge type list and the G coin exchange screen. setUp resets the device,
 * initialises GfanPay, marks the user logged in and registers a receiver that stores the
 * EXTRA_TYPE of each ServiceConnector.ACTION broadcast in result[0]; the tests check that value
 * after a flow ends, 4 after a confirmed exchange and 3 after backing out. Screens are driven
 * through the ListView at the content root, through fields of the AlipayOrGFragment instance and
 * through text found in the view tree.
 */
package com.galnovio.sdk.pay.chargement;

import static com.galnovio.sdk.pay.payment.PaymentListSyncTest.find;
import static com.galnovio.sdk.pay.payment.PaymentListSyncTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galnovio.sdk.pay.GfanPay;
import com.galnovio.sdk.pay.ServiceConnector;
import com.galnovio.sdk.pay.model.Order;
import com.galnovio.sdk.pay.model.PaymentInfo;
import com.galnovio.sdk.pay.payment.PaymentsActivity;
import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.uc.GfanUCenter;
import com.galnovio.sdk.uc.User;

import host.Device;
import host.PayServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChargeTypeAndGTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final User tom = new User(GfanUCenter.uidOf("tom"), "tom");
	/**
	 * An array, so that the anonymous receiver can write the value the tests read.
	 */
	private final int[] result = {0};

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		GfanPay.getInstance(ctx).init();
		PrefUtil.setLoginFlag(ctx, true);
		ctx.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				result[0] = intent.getIntExtra(ServiceConnector.EXTRA_TYPE, 0);
			}
		}, new IntentFilter(ServiceConnector.ACTION));
	}

	@Test
	public void rechargeShowsTypeListAndDefaultTypeIsUsedNextTime() {
		Intent intent = new Intent(ctx, PaymentsActivity.class).putExtra(GfanPay.EXTRA_PAYMENT_INFO, info(tom, "overage"));
		PaymentsActivity pay = Robolectric.buildActivity(PaymentsActivity.class, intent).setup().get();
		Device.settle();
		// ListView positions count a header row, so position 1 is the first item of the list.
		tapRow(pay, 1);
		Device.settle();
		find(pay.getWindow().getDecorView(), "机锋券不足").performClick();
		Device.settle();
		ChargeActivity charge = (ChargeActivity) Device.top();
		// The charge list must show exactly the three charge types, in this order.
		assertEquals(Arrays.asList("支付宝", "G币兑换", "手机充值卡"), names(charge));
		// Position 2 is the second type, G币兑换, whose key is g.
		tapRow(charge, 2);
		Device.settle();
		find(charge.getWindow().getDecorView(), "将此方式设为默认方式").performClick();
		// Setting the default stores g in PrefUtil at once, before the screen is left.
		assertEquals("g", PrefUtil.getDefaultChargeType(ctx));
		charge.onBackPressed();
		charge.onBackPressed();
		Device.settle();
		assertTrue(charge.isFinishing());
		find(pay.getWindow().getDecorView(), "机锋券不足").performClick();
		Device.settle();
		// Reopening from the same payment screen must go straight to the stored default type and
		// greet the user.
		assertEquals("g", ((ChargeActivity) Device.top()).mType);
		assertTrue(text(Device.top().getWindow().getDecorView()).contains("您好，tom。"));
	}

	@Test
	public void typeChosenWithoutUserLogsInFirstAndFailedTypeIsNamed() {
		// The screen opens for user old with no type, then the login flag is cleared so that
		// choosing a type asks for a login first.
		ChargeActivity charge = charge(new User(1, "old"), null, null);
		PrefUtil.setLoginFlag(ctx, false);
		tapRow(charge, 2);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(login).getView()).setText("tom");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.settle();
		assertTrue(PrefUtil.isLogin(ctx));
		assertEquals("g", charge.mType);
		assertTrue(text(charge.getWindow().getDecorView()).contains("您好，tom。"));
		// the exchange answered with a server error
		AlipayOrGFragment.instance().onError(13, 500);
		((AlertDialog) shadowOf(charge).getDialogById(10)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.settle();
		ListView list = (ListView) ((ViewGroup) charge.findViewById(android.R.id.content)).getChildAt(0);
		// Row 0 of the ListView is the header, which after confirming dialog 10 must name the type
		// that failed.
		assertTrue(text(list.getAdapter().getView(0, null, list)).contains("提示：您的G币兑换方式失败了，请更换充值方式。"));
	}

	@Test
	public void exchangeCoveredByGCoinsAddsVouchers() {
		PayServer.setGCoins(tom.getUid(), 600);
		ChargeActivity charge = charge(tom, "g", null);
		// Without balance extras, the screen must show the balances PayServer reports.
		assertTrue(text(charge.getWindow().getDecorView()).contains("您有600G币和0机锋券。"));
		exchange(charge, "10");
		// A covered exchange of 10 must end on dialog 9 and credit 10 vouchers.
		assertEquals(Integer.valueOf(9), shadowOf(charge).getLastShownDialogId());
		assertEquals(10, PayServer.vouchers(tom.getUid()));
		((AlertDialog) shadowOf(charge).getDialogById(9)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.settle();
		assertEquals(4, result[0]);
	}

	@Test
	public void shortGCoinsAndInvalidAmountShowTheirDialogs() {
		PayServer.setGCoins(tom.getUid(), 299);
		ChargeActivity charge = charge(tom, "g", null);
		// With 299 G coins, an amount of 5 must end on dialog 19, and an amount of 0 on dialog 20,
		// with no vouchers added.
		exchange(charge, "5");
		assertEquals(Integer.valueOf(19), shadowOf(charge).getLastShownDialogId());
		AlipayOrGFragment.instance().mEtInputChargeMoney.setText("0");
		// An amount of 0 already disables the button, yet the click is still made to check the
		// dialog it reaches.
		assertFalse(AlipayOrGFragment.instance().mChargeButton.isEnabled());
		exchange(charge, "0");
		assertEquals(Integer.valueOf(20), shadowOf(charge).getLastShownDialogId());
		assertEquals(0, PayServer.vouchers(tom.getUid()));
	}

	@Test
	public void amountIsPrefilledFromTheGBalanceAndHintShowsShortfall() {
		// g is read again after each new screen, so the test relies on instance() handing back the
		// same object each time.
		AlipayOrGFragment g = AlipayOrGFragment.instance();
		charge(tom, "g", 180);
		// A known G balance of 180 must prefill 3 with the hint hidden; 4 then shows the shortfall
		// hint.
		assertEquals("3", g.mEtInputChargeMoney.getText().toString());
		assertTrue(g.mChargeButton.isEnabled());
		assertEquals(View.GONE, g.mTvHint.getVisibility());
		g.mEtInputChargeMoney.setText("4");
		assertEquals(View.VISIBLE, g.mTvHint.getVisibility());
		assertEquals("G币不足", g.mTvHint.getText().toString());
		charge(tom, "g", 60 * 600);
		// 36000 must prefill 50, and 59 must prefill 0, which disables the button.
		assertEquals("50", g.mEtInputChargeMoney.getText().toString());
		charge(tom, "g", 59);
		assertEquals("0", g.mEtInputChargeMoney.getText().toString());
		assertFalse(g.mChargeButton.isEnabled());
	}

	@Test
	public void backGoesThroughTheViewStack() {
		ChargeActivity charge = charge(tom, null, null);
		// the footer row after the three types selects nothing
		tapRow(charge, 4);
		assertEquals(3, names(charge).size());
		// Choosing G and then changing the type builds a stack that three back presses unwind: G
		// screen, list, then finish.
		tapRow(charge, 2);
		Device.settle();
		find(charge.getWindow().getDecorView(), "更换充值方式").performClick();
		assertEquals(3, names(charge).size());
		charge.onBackPressed();
		Device.settle();
		assertEquals("g", charge.mType);
		charge.onBackPressed();
		assertEquals(3, names(charge).size());
		charge.onBackPressed();
		assertTrue(charge.isFinishing());
		Device.settle();
		// Backing out of the last screen must broadcast type 3.
		assertEquals(3, result[0]);
	}

	private PaymentInfo info(User user, String paymentType) {
		return new PaymentInfo(new Order("55个元宝", "55个元宝", 550, "o-4"), user, Device.APPKEY, "prirato", paymentType);
	}

	/** The charge screen for a type (null: the type list); gBalance, when given, is the known G balance. */
	private ChargeActivity charge(User user, String type, Integer gBalance) {
		Intent intent = new Intent(ctx, ChargeActivity.class).putExtra(GfanPay.EXTRA_PAYMENT_INFO, info(user, "all"))
				.putExtra(GfanPay.EXTRA_CHARGE_TYPE, type);
		if (gBalance != null) {
			intent.putExtra("g_balance", gBalance.intValue()).putExtra("jifengquan_balance", 0);
		}
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
		Device.settle();
		return charge;
	}

	private void exchange(ChargeActivity charge, String amount) {
		AlipayOrGFragment.instance().mEtInputChargeMoney.setText(amount);
		AlipayOrGFragment.instance().mChargeButton.performClick();
		Device.settle();
	}

	/**
	 * Clicks the row at position with the list itself as the clicked view; positions include the
	 * header row.
	 */
	private static void tapRow(android.app.Activity activity, int position) {
		ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		list.performItemClick(list, position, position);
	}

	/**
	 * Collects the text of visible TextViews depth first, one per line; visibility is checked only
	 * on TextViews, so children of a hidden group are still read.
	 */
	private static String text(View view) {
		StringBuilder text = new StringBuilder();
		if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) {
			text.append(((android.widget.TextView) view).getText()).append('\n');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

}
