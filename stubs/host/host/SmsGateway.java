/*
 * Stand-in for the carrier's SMS network and the SMS pay services behind it: takes what
 * SmsManager sent, reports the send result through the sent PendingIntent and puts the service
 * number's reply into the inbox. The service at CONFIRM_SERVICE first asks for a confirmation
 * code. Replies say unpaid unless a test calls pay().
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

public class SmsGateway {
    public static final String CONFIRM_SERVICE = "10669876";

    private static final Set<String> codes = new HashSet<>();
    private static boolean paid;
    private static int sendResult;
    private static int next;

    public static void reset() {
        codes.clear();
        paid = false;
        sendResult = Activity.RESULT_OK;
    }

    /** The services answer that the charge went through. */
    public static void pay() {
        paid = true;
    }

    /** The radio reports this result (an SmsManager.RESULT_ERROR_* code) for the next sends. */
    public static void failSends(int code) {
        sendResult = code;
    }

    /** Answers the message sent since the last call; false when there was none. */
    static boolean answer() {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        if (sent == null) {
            return false;
        }
        sms.clearLastSentTextMessageParams();
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Only the sent intent fires here; Android also sends a delivery intent, if one was
            // given, when the message arrives.
            sent.getSentIntent().send(app, sendResult, null);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (sendResult != Activity.RESULT_OK) {
            return true;
        }
        String reply;
        if (CONFIRM_SERVICE.equals(sent.getDestinationAddress()) && !codes.remove(sent.getText())) {
            String code = "Y" + (++next);
            codes.add(code);
            reply = "您将订购短信支付业务，回复" + code + "确认购买，客服电话4006661234。";
        } else {
            reply = paid ? "success：扣费成功，感谢使用。" : "话费余额不足，扣费失败。";
        }
        ContentValues values = new ContentValues();
        values.put("address", sent.getDestinationAddress());
        values.put("body", reply);
        values.put("read", 0);
        values.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        return true;
    }
}
