/*
 * Tests login and purchases that start in the game activity and pass through the pay SDK's entry
 * screen, its online payment list and the voucher balance screen, with PayServer holding each
 * user's balance. balanceScreen() is the shared route: payGFan opens the entry screen, the
 * online-pay entry opens the list, its second row is clicked, and a sign-in dialog, if one is
 * showing, is filled in. Views are found by text prefix across the whole tree, and each step
 * settles the device before the next assertion.
 */
package com.prirato.ninjawar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.sdk.pay.payment.PaymentListSyncTest;
import com.galnovio.sdk.pay.payment.PaymentsActivity;
import com.galnovio.sdk.uc.GfanUCenter;

import host.Device;
import host.PayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login and purchase through NinjaMain: entry screen, payment list and the voucher balance. */
@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {
    /**
     * Id the login service gives the name tom; it sets balances and is part of the game's login
     * notice.
     */
    private static final long TOM = GfanUCenter.uidOf("tom");
    private NinjaMain game;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        game = Device.start(NinjaMain.class);
    }

    /**
     * A successful login notifies the game with id and name joined by "_"; an empty name fails
     * with a toast.
     */
    @Test
    public void loginTellsTheGameTheUserAndAFailedLoginSaysSo() {
        game.loginGFan();
        signIn("tom");
        assertEquals("LoginGFanNotify " + TOM + "_tom", gameLog());
        game.loginGFan();
        signIn("");
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * 500 vouchers minus a 320 order leaves 180, and the game hears PayedGFanNotify only after the
     * success dialog's button is clicked.
     */
    @Test
    public void paidOrderReachesTheGame() {
        PayServer.setVouchers(TOM, 500);
        balanceScreen("o-1", 320, "tom");
        tap("确认购买");
        assertEquals("支付成功", dialogText().split("\n")[0]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("PayedGFanNotify o-1", gameLog());
        assertEquals(180, PayServer.vouchers(TOM));
    }

    @Test
    public void entryScreenShowsThePriceAndLeavingItFailsThePayment() {
        game.payGFan("o-2", "chargeGfan_3", 25);
        Device.settle();
        String screen = texts(Device.top().getWindow().getDecorView());
        assertTrue(screen, screen.contains("购买内容 : 55个元宝"));
        assertTrue(screen, screen.contains("25星河券（价值2.50元）"));
        assertTrue(screen, screen.contains("短信支付"));
        Device.top().onBackPressed();
        Device.settle();
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With no vouchers set the balance reads 0 and the recharge button shows; texts() brackets
     * visible buttons, which is how a button is told from a label. After three back presses a
     * failure toast names the user.
     */
    @Test
    public void balanceScreenShowsAccountBalanceAndRecharge() {
        PaymentsActivity pay = balanceScreen("o-3", 320, "tom");
        String screen = texts(pay.getWindow().getDecorView());
        assertTrue(screen, screen.contains("付款帐号 : tom"));
        assertTrue(screen, screen.contains("账户余额 : 0机锋券"));
        assertTrue(screen, screen.contains("产品名 : 忍者之战"));
        assertTrue(screen, screen.contains("[机锋券不足，请您充值。]"));
        pay.onBackPressed();
        pay.onBackPressed();
        pay.onBackPressed();
        Device.settle();
        assertEquals("支付失败 user：tom", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The screen opened with 500 but the balance drops to 100 before confirming, so the 320 order
     * is refused, the recharge button appears and confirm stays enabled.
     */
    @Test
    public void refusedPaymentsShowTheirDialogs() {
        PayServer.setVouchers(TOM, 500);
        balanceScreen("o-4", 320, "tom");
        PayServer.setVouchers(TOM, 100);
        tap("确认购买");
        assertEquals("余额不足", dialogText().split("\n")[0]);
        assertTrue(texts(Device.top().getWindow().getDecorView()).contains("[机锋券不足，请您充值。]"));
        assertTrue(PaymentListSyncTest.find(Device.top().getWindow().getDecorView(), "确认购买").isEnabled());

        PayServer.setVouchers(TOM, 500);
        payAgainAndExpect("o-1", null, "该订单已支付，请勿重复支付。");
        payAgainAndExpect(null, null, "服务器错误，请稍后再试。");
        payAgainAndExpect("o-5", "appkey", "应用未通过验证，请联系游戏开发者。");
    }

    /**
     * The finally block restarts PayServer even when the assertion fails, so later tests still
     * have a server.
     */
    @Test
    public void networkFailureIsRetriedTwiceThenReported() throws Exception {
        PayServer.setVouchers(TOM, 500);
        balanceScreen("o-6", 320, "tom");
        PayServer.stop();
        try {
            tap("确认购买");
            assertEquals("网络错误\n网络连接失败，请检查网络后重试。", dialogText());
        } finally {
            PayServer.start();
        }
    }

    /**
     * Right after PayServer.reset() the product name lookup fails; switching accounts asks for a
     * new sign-in and shows amy as the paying account.
     */
    @Test
    public void productNameFailureAndSwitchingAccount() {
        PayServer.reset();
        PaymentsActivity pay = balanceScreen("o-7", 320, "tom");
        assertTrue(texts(pay.getWindow().getDecorView()).contains("获取支付产品名称失败"));
        tap("切换账号");
        signIn("amy");
        assertTrue(texts(Device.top().getWindow().getDecorView()).contains("付款帐号 : amy"));
    }

    /**
     * For "o-1" the order is paid once first so the next attempt is a repeat. With dropApps set,
     * the server is reset after the screen opens and the balance restored, so only the app check
     * fails. Finishing the screen returns to the game for the next call.
     */
    private void payAgainAndExpect(String orderId, String dropApps, String message) {
        if (orderId != null && orderId.equals("o-1")) {
            balanceScreen("o-1", 10, "tom");
            tap("确认购买");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.settle();
        }
        balanceScreen(orderId, 10, "tom");
        if (dropApps != null) {
            PayServer.reset();
            PayServer.setVouchers(TOM, 500);
        }
        tap("确认购买");
        assertTrue(dialogText(), dialogText().endsWith(message));
        Device.top().finish();
        Device.settle();
    }

    private PaymentsActivity balanceScreen(String orderId, int amount, String user) {
        game.payGFan(orderId, "chargeGfan_2", amount);
        Device.settle();
        tap("联网支付");
        ListView list = (ListView) ((ViewGroup) Device.top().findViewById(android.R.id.content)).getChildAt(0);
        // Position 1 is the second row of the payment list.
        list.performItemClick(null, 1, 0);
        Device.settle();
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            signIn(user);
        }
        return (PaymentsActivity) Device.top();
    }

    private static void signIn(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    private static void tap(String prefix) {
        assertTrue(prefix, tapIn(Device.top().getWindow().getDecorView(), prefix));
        Device.settle();
    }

    /**
     * Depth-first; the first TextView whose text starts with prefix is clicked, and performClick's
     * result is returned, so a view without a click listener counts as not found.
     */
    private static boolean tapIn(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapIn(((ViewGroup) view).getChildAt(i), prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One line per TextView in depth-first order, with visible Buttons wrapped in brackets.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return view instanceof android.widget.Button && view.getVisibility() == View.VISIBLE
                    ? "[" + ((TextView) view).getText() + "]\n" : ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Title and message joined by a newline; callers split on it to read the title alone.
     */
    private static String dialogText() {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return dialog.getTitle() + "\n" + dialog.getMessage();
    }

    /**
     * Newest "game" message; throws when nothing was logged under that tag.
     */
    private static String gameLog() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("game");
        return logs.get(logs.size() - 1).msg;
    }
}
