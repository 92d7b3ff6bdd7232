/*
 * Tests of the phone card charge form, reusing open, dialog and message from AlipayChargeTest.
 * page holds the PhoneCardFragment instance taken when the test object is built and is used with
 * whatever screen open builds afterwards, so the tests rely on instance() returning that same
 * object. Whether a card is accepted is set up through PayServer.registerCard.
 */
package com.galnovio.sdk.pay.chargement;

import static com.galnovio.sdk.pay.chargement.AlipayChargeTest.dialog;
import static com.galnovio.sdk.pay.chargement.AlipayChargeTest.message;
import static com.galnovio.sdk.pay.chargement.AlipayChargeTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.galnovio.sdk.pay.util.PrefUtil;

import host.Device;
import host.PayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneCardChargeTest {
    private final PhoneCardFragment page = PhoneCardFragment.instance();

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        PrefUtil.setLoginFlag(RuntimeEnvironment.getApplication(), true);
    }

    private void fill(String number, String password) {
        page.mEtNumber.setText(number);
        page.mEtPassword.setText(password);
    }

    @Test
    public void registeredCardIsChargedAfterOnePendingAnswer() throws Exception {
        PayServer.registerCard("1234567890", "9876");
        ChargeActivity charge = open("phonecard");
        // The amount must be prefilled with 10 when the form opens.
        assertEquals("10", page.mEtMoney.getText().toString());
        fill("1234567890", "9876");
        page.mSubmitButton.performClick();
        // The progress dialog 7 must be up right after submit, before the looper settles.
        assertTrue(dialog(charge, 7) != null);
        Device.settle();

        // Exactly two result requests are expected before the charge completes, and the progress
        // dialog must then be gone.
        assertEquals(2, PayServer.requests("phonecard/result"));
        assertNull(dialog(charge, 7));
        assertEquals("您已成功充值100机锋券。", message(dialog(charge, 9)));
        assertEquals(100, PayServer.vouchers(7));
    }

    @Test
    public void refusedCardOfTheChosenTypeEndsInFailureAndTheTypeListTip() throws Exception {
        ChargeActivity charge = open("phonecard");
        page.mBtnCardType.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the card type choice must set the label and be sent as cardtype unicom.
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("充值卡类型：联通充值卡", page.mTvCardType.getText().toString());
        fill("1111", "2222");
        page.mSubmitButton.performClick();
        Device.settle();

        assertEquals("unicom", PayServer.lastForm("phonecard").get("cardtype"));
        AlertDialog failed = (AlertDialog) dialog(charge, 10);
        // The unregistered card must end on dialog 10 carrying code 3 in its message.
        assertEquals("充值没有成功（错误码 3），请更换充值方式。", message(failed));
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        // After confirming the failure, the view with id 2 must carry the tip naming the phone
        // card type.
        TextView tip = charge.findViewById(2);
        assertEquals("提示：您的手机充值卡方式失败了，请更换充值方式。", tip.getText().toString());
        assertEquals(0, PayServer.vouchers(7));
    }

    @Test
    public void networkFailureShowsTheNetworkDialog() throws Exception {
        ChargeActivity charge = open("phonecard");
        fill("1234567890", "9876");
        PayServer.stop();
        page.mSubmitButton.performClick();
        Device.settle();
        // The server is started again only after the failure has settled, so the submit really
        // meets a stopped server.
        PayServer.start();
        assertNull(dialog(charge, 7));
        assertTrue(dialog(charge, 13) != null);
    }

    @Test
    public void submitIsEnabledOnlyWithNumberPasswordAndAmount() throws Exception {
        open("phonecard");
        assertFalse(page.mSubmitButton.isEnabled());
        fill("1234567890", "");
        assertFalse(page.mSubmitButton.isEnabled());
        fill("1234567890", "9876");
        assertTrue(page.mSubmitButton.isEnabled());
        page.mEtMoney.setText("0");
        assertFalse(page.mSubmitButton.isEnabled());
    }
}
