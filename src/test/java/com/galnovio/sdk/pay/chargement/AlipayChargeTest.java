/*
 * Robolectric tests of the Alipay charge screen, run against the host helpers Device, PayServer
 * and AlipayService. Each test resets the device, marks the user logged in, opens ChargeActivity
 * with a fixed PaymentInfo, clicks the charge button of the AlipayOrGFragment instance, then
 * settles and checks which dialog id is showing and what PayServer recorded. open, waitFor, dialog
 * and message are reused by PhoneCardChargeTest.
 */
package com.galnovio.sdk.pay.chargement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galnovio.sdk.pay.GfanChargeCallback;
import com.galnovio.sdk.pay.GfanPay;
import com.galnovio.sdk.pay.chargement.alipay.MobileSecurePayer;
import com.galnovio.sdk.pay.model.Order;
import com.galnovio.sdk.pay.model.PaymentInfo;
import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.uc.User;

import host.AlipayService;
import host.Device;
import host.PayServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlipayChargeTest {
    /**
     * Uid 7 is the account whose vouchers the tests read back with PayServer.vouchers(7).
     */
    static final User TOM = new User(7, "tom");

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        PrefUtil.setLoginFlag(RuntimeEnvironment.getApplication(), true);
    }

    static PaymentInfo info() {
        return new PaymentInfo(new Order("金币", "100金币", 95, "o-1"), TOM, Device.APPKEY, "prirato", "all");
    }

    /** The charge screen for type, its balance read. */
    static ChargeActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class)
                .putExtra(GfanPay.EXTRA_PAYMENT_INFO, info()).putExtra(GfanPay.EXTRA_CHARGE_TYPE, type);
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        // setup() runs the activity up to resumed; settling lets the balance request started there
        // finish before the test acts.
        Device.settle();
        return charge;
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, so it gives up
     * after about 5 s; it returns quietly on timeout, leaving the next assertion to fail.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static Dialog dialog(Activity activity, int id) {
        Dialog dialog = shadowOf(activity).getDialogById(id);
        // Only a dialog that is showing counts, so null covers both a dialog never created and one
        // already dismissed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String message(Dialog dialog) {
        // Works only for an AlertDialog; any other dialog fails the cast.
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    private static void charge() {
        AlipayOrGFragment.instance().mChargeButton.performClick();
    }

    @Test
    public void chargesThroughAlipayAfterPollingThePendingResult() throws Exception {
        final User[] charged = new User[1];
        Activity game = Device.start(Activity.class);
        GfanPay.getInstance(game).chargeByType("alipay", game, info(), new GfanChargeCallback() {
            public void onSuccess(User user) {
                charged[0] = user;
            }

            public void onError(User user) {
            }
        });
        Device.settle();
        ChargeActivity charge = (ChargeActivity) Device.top();
        // The amount field must already hold 10 when the screen opens.
        assertEquals("10", AlipayOrGFragment.instance().mEtInputChargeMoney.getText().toString());
        // Set before the click so the Alipay side reports the payment as made.
        AlipayService.answerPaid();
        charge();
        waitFor(() -> PayServer.requests("alipay/result") > 0);
        // The first result poll has run unpaid; marking the order paid now lets the next poll
        // succeed, which is why exactly two result requests are expected.
        PayServer.markAlipayPaid(PayServer.lastAlipayOrder());
        Device.settle();

        assertEquals(2, PayServer.requests("alipay/result"));
        assertNull(dialog(charge, 7));
        Dialog done = dialog(charge, 9);
        assertEquals("您已成功充值100机锋券。", message(done));
        ((AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals(7, charged[0].getUid());
        assertEquals(100, PayServer.vouchers(7));
    }

    @Test
    public void leavingAlipayClosesTheChargeScreen() throws Exception {
        // No answerPaid here: the click must finish the activity without a single result poll.
        ChargeActivity charge = open("alipay");
        charge();
        Device.settle();
        assertTrue(charge.isFinishing());
        assertEquals(0, PayServer.requests("alipay/result"));
    }

    @Test
    public void resultStillPendingAfterTheTimeoutShowsUnknownResult() throws Exception {
        ChargeActivity charge = open("alipay");
        AlipayService.answerPaid();
        charge();
        waitFor(() -> PayServer.requests("alipay/result") > 0);
        // Moving mLastTime back by 31000 is what this test relies on to end the polling;
        // afterwards dialog 8 must show while the screen stays open.
        charge.mLastTime -= 31000;
        Device.settle();
        assertNull(dialog(charge, 7));
        assertTrue(dialog(charge, 8) != null);
        assertFalse(charge.isFinishing());
    }

    @Test
    public void failedRequestsShowNetworkErrorOrChargeFailed() throws Exception {
        ChargeActivity charge = open("alipay");
        // With the server down the request fails, and dialog 13 must replace the progress dialog
        // 7.
        PayServer.stop();
        charge();
        Device.settle();
        assertNull(dialog(charge, 7));
        assertTrue(dialog(charge, 13) != null);

        PayServer.start();
        AlipayService.answerPaid();
        charge();
        waitFor(() -> PayServer.requests("alipay/order") > 0);
        PayServer.reset(); // the server no longer knows the order
        Device.settle();
        assertNull(dialog(charge, 7));
        // The 404 reply must reach the user as dialog 10 with that code in its message.
        assertEquals("充值没有成功（错误码 404），请更换充值方式。", message(dialog(charge, 10)));
    }

    @Test
    public void payerRefusesASecondPaymentWhileOneRuns() throws Exception {
        ChargeActivity charge = open("alipay");
        Handler handler = new Handler(Looper.getMainLooper());
        MobileSecurePayer payer = new MobileSecurePayer();
        // The same payer must refuse a second pay while the first runs, and accept again once the
        // looper has settled.
        assertTrue(payer.pay("a", handler, 1, charge));
        assertFalse(payer.pay("b", handler, 1, charge));
        Device.settle();
        assertTrue(payer.pay("c", handler, 1, charge));
    }

    @Test
    public void withoutTheSecurePayServiceNoOrderIsRequested() throws Exception {
        // With the secure pay service removed, clicking must end on the install alert and send no
        // order request.
        AlipayService.uninstall();
        ChargeActivity charge = open("alipay");
        charge();
        Device.settle();
        assertEquals("使用支付宝充值需要先安装支付宝安全支付服务。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, PayServer.requests("alipay/order"));
    }
}
