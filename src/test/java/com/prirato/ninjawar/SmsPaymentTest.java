/*
 * Tests SMS payment opened from the game's entry screen: the screen states how many messages
 * remain, SmsGateway decides whether a send is charged or fails, and a reply dialog shows the
 * outcome. Partial payments stay in PrefUtil until the amount is complete, and charged sends
 * become comma-separated records at PayServer. setUp clears the cached rules with
 * Utils.setSmsInfo(null) so each test loads them again.
 */
package com.prirato.ninjawar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnovio.sdk.pay.net.chain.SmsFileFilter;
import com.galnovio.sdk.pay.net.chain.SyncSmsInfoHandler;
import com.galnovio.sdk.pay.payment.PaymentsActivity;
import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.pay.util.Utils;

import host.Device;
import host.PayServer;
import host.SmsGateway;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SmsPaymentTest {
    private static final String PAID = "购买成功：扣费成功，感谢使用。";
    private PaymentsActivity pay;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        Utils.setSmsInfo(null);
    }

    /**
     * 20 takes two sends of 10: after the first, 10 is stored as paid; after the second the game
     * hears PayedGFanNotify o-9 and the stored amount returns to 0.
     */
    @Test
    public void paidByTwoMessagesTellsTheGame() {
        open(20);
        assertTrue(screen().contains("还需发送2条短信"));
        SmsGateway.pay();
        tap("发送短信");
        assertTrue(screen().contains("还需发送1条短信"));
        assertEquals(10, PrefUtil.getPayedAmount(pay));
        tap("发送短信");
        assertEquals(PAID, reply());
        Device.settle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("game");
        assertEquals("PayedGFanNotify o-9", logs.get(logs.size() - 1).msg);
        assertEquals("ninjawar2013,32个元宝,10,plain,prirato,-1", PayServer.smsRecords().get(1));
        assertEquals(0, PrefUtil.getPayedAmount(pay));
    }

    /**
     * Without SmsGateway.pay() the send is not charged and no record reaches the server.
     */
    @Test
    public void unpaidReplyIsShown() {
        open(10);
        tap("发送短信");
        assertEquals("话费余额不足，扣费失败。", reply());
        assertTrue(PayServer.smsRecords().isEmpty());
    }

    /**
     * For 30 the screen switches to mType 4, asking for a confirmation message and showing a
     * service number; the record then has type liandong and amount 30.
     */
    @Test
    public void confirmationRuleSendsTheCodeBack() throws Exception {
        open(30);
        SmsGateway.pay();
        tap("发送短信");
        assertEquals(4, pay.mType);
        assertTrue(screen().contains("请发送确认短信“Y") && screen().contains("客服电话4006661234"));
        // the sent report registers the inbox observer once
        find(pay.getWindow().getDecorView(), "发送确认短信").performClick();
        // Firing the sent PendingIntent with RESULT_OK plays the send report; settling afterwards
        // lets the reply arrive.
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(pay, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(pay.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).size());
        Device.settle();
        assertEquals(PAID, reply());
        assertTrue(PayServer.smsRecords().get(0).contains(",30,liandong,"));
    }

    /**
     * Radio-off and null-PDU results each give their own reply, while a generic failure leaves a
     * ProgressDialog as the latest dialog.
     */
    @Test
    public void sendFailures() {
        open(10);
        SmsGateway.failSends(SmsManager.RESULT_ERROR_RADIO_OFF);
        tap("发送短信");
        assertEquals("当前手机设置为飞行模式，不能发送短信。", reply());
        SmsGateway.failSends(SmsManager.RESULT_ERROR_NULL_PDU);
        tap("发送短信");
        assertEquals("余额不足，支付失败", reply());
        SmsGateway.failSends(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        tap("发送短信");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    /**
     * 61 seconds on the main looper after one paid send bring the timeout reply; the 10 already
     * paid stays stored, so reopening shows one message left.
     */
    @Test
    public void timeoutKeepsWhatWasPaidForTheNextVisit() {
        open(20);
        SmsGateway.pay();
        tap("发送短信");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("此次短信由于超时，请返回短信支付页面继续发送短信", reply());
        assertEquals(10, PrefUtil.getPayedAmount(pay));
        pay.onBackPressed();
        tap("短信支付");
        assertTrue(screen().contains("还需发送1条短信"));
    }

    /**
     * With the server down, the stored copy's number 10660000 is used; after clearing cached and
     * stored rules and re-running SyncSmsInfoHandler.init(), reopening shows 10661234.
     */
    @Test
    public void rulesFallBackToStoredCopyThenBundledFile() {
        PayServer.stop();
        PrefUtil.setSmsInfo(RuntimeEnvironment.getApplication(), "<smsinfos version=\"2\"><sms type=\"plain\" money=\"10\" number=\"10660000\" text=\"X\" /></smsinfos>");
        open(10);
        assertTrue(screen().contains("10660000"));
        Utils.setSmsInfo(null);
        PrefUtil.setSmsInfo(pay, null);
        SyncSmsInfoHandler.init();
        pay.onBackPressed();
        tap("短信支付");
        assertTrue(screen().contains("10661234"));
    }

    /**
     * A charged send with the server down leaves its record in a file matched by SmsFileFilter, in
     * the same line format the server receives.
     */
    @Test
    public void failedRecordIsKeptForLaterUpload() throws Exception {
        open(10);
        SmsGateway.pay();
        PayServer.stop();
        tap("发送短信");
        File[] files = pay.getFilesDir().listFiles(new SmsFileFilter());
        assertEquals("ninjawar2013,32个元宝,10,plain,prirato,-1", Files.readString(files[0].toPath()));
    }

    /**
     * Opens order o-9 for chargeGfan_2 from a new game, checks the entry screen is in mType 0 and
     * enters SMS pay.
     */
    private void open(int money) {
        Device.start(NinjaMain.class).payGFan("o-9", "chargeGfan_2", money);
        Device.settle();
        pay = (PaymentsActivity) Device.top();
        assertEquals(0, pay.mType);
        tap("短信支付");
    }

    /**
     * A missing view throws NullPointerException rather than failing an assertion.
     */
    private void tap(String prefix) {
        find(pay.getWindow().getDecorView(), prefix).performClick();
        Device.settle();
    }

    private static View find(View v, String prefix) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String screen() {
        return text(pay.getWindow().getDecorView());
    }

    /**
     * Concatenates each TextView's text, one per line in depth-first order, without marking
     * buttons.
     */
    private static String text(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += text(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** The message of the SMS result dialog, closed with its button. */
    private static String reply() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The message is read first because the click closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }
}
