/*
 * Each method fixes a numeric request code that comes back in the handler's callbacks, so one
 * handler can tell its replies apart; the codes used are 1 to 5, 8, 9, 11 to 13, 15, 16 and 18.
 * The form is given as alternating name and value strings, encoded as UTF-8 and handed to a new
 * ApiTask on its own thread, so each method returns at once.
 */
package com.galnovio.sdk.pay.net;

import android.content.Context;

import com.galnovio.sdk.pay.model.PaymentInfo;
import com.galnovio.sdk.pay.net.ApiTask.TaskHandler;
import com.galnovio.sdk.pay.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * The pay server's requests. Each is a form POST to the address that the manifest's PAY_SERVER
 * meta-data names, followed by the request's path; a null value is left out of the form.
 */
public class Api {
	public static void syncPayChannel(Context ctx, TaskHandler handler) {
		request(ctx, 1, handler, "paychannels");
	}

	public static void syncChargeChannel(Context ctx, TaskHandler handler) {
		request(ctx, 2, handler, "chargechannels");
	}

	public static void pay(Context ctx, TaskHandler handler, PaymentInfo info) {
		// uid is left out of the form while the info has no user.
		request(ctx, 3, handler, "pay", "appkey", info.getAppkey(), "cpid", info.getCpID(),
				"uid", info.getUser() == null ? null : String.valueOf(info.getUser().getUid()),
				"orderid", info.getOrder().getOrderID(), "name", info.getOrder().getPayName(),
				"desc", info.getOrder().getPayDesc(), "money", String.valueOf(info.getOrder().getMoney()));
	}

	public static void queryAppname(Context ctx, TaskHandler handler, String appkey) {
		request(ctx, 4, handler, "appname", "appkey", appkey);
	}

	public static void confirmPayResult(Context ctx, TaskHandler handler, String orderId, String appkey) {
		request(ctx, 5, handler, "confirm", "orderid", orderId, "appkey", appkey);
	}

	public static void postSmsPayment(Context ctx, TaskHandler handler, String appkey, String payName,
			int money, String type, String cpId, long uid) {
		request(ctx, 8, handler, "smspayment", "appkey", appkey, "payname", payName,
				"money", String.valueOf(money), "type", type, "cpid", cpId, "uid", String.valueOf(uid));
	}

	public static void syncSmsInfo(Context ctx, TaskHandler handler) {
		request(ctx, 9, handler, "smsinfo");
	}

	public static void chargePhoneCard(Context ctx, TaskHandler handler, long uid, String cardType,
			String number, String password, int money, String appkey, String cpId) {
		// money is the amount in yuan that the phone-card page collected.
		request(ctx, 11, handler, "phonecard", "uid", String.valueOf(uid), "cardtype", cardType,
				"number", number, "password", password, "money", String.valueOf(money),
				"appkey", appkey, "cpid", cpId);
	}

	public static void queryPhoneCardChargeResult(Context ctx, TaskHandler handler, String orderId) {
		request(ctx, 12, handler, "phonecard/result", "orderid", orderId);
	}

	public static void chargeG(Context ctx, TaskHandler handler, long uid, int money, String appkey, String cpId) {
		request(ctx, 13, handler, "chargeg", "uid", String.valueOf(uid), "money", String.valueOf(money),
				"appkey", appkey, "cpid", cpId);
	}

	public static void getAliPayOrder(Context ctx, TaskHandler handler, long uid, int money, String subject,
			String body, String appkey, String cpId) {
		request(ctx, 15, handler, "alipay/order", "uid", String.valueOf(uid), "money", String.valueOf(money),
				"subject", subject, "body", body, "appkey", appkey, "cpid", cpId);
	}

	public static void queryAliPayResult(Context ctx, TaskHandler handler, String orderId) {
		request(ctx, 16, handler, "alipay/result", "orderid", orderId);
	}

	public static void queryUserProfile(Context ctx, long uid, TaskHandler handler) {
		request(ctx, 18, handler, "profile", "uid", String.valueOf(uid));
	}

	private static void request(Context ctx, int requestCode, TaskHandler handler, String path, String... form) {
		// The path is appended directly, so the PAY_SERVER value must end where a path can follow,
		// such as with a slash.
		HttpPost post = new HttpPost(Utils.getMetaData(ctx, "PAY_SERVER") + path);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The condition i + 1 < form.length pairs each name with a value, so an odd last name is
		// dropped. Example: ("a", "1", "b", null) yields only a=1.
		for (int i = 0; i + 1 < form.length; i += 2) {
			if (form[i + 1] != null) {
				pairs.add(new BasicNameValuePair(form[i], form[i + 1]));
			}
		}
		try {
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every JVM must support UTF-8, so this is not expected to run.
			throw new IllegalStateException(e);
		}
		// Each request gets its own thread, so replies to requests sent one after another can
		// arrive out of order.
		new ApiTask(requestCode, post, handler).start();
	}
}
