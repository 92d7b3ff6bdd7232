/*
 * Static helpers for the pay screens: manifest meta-data lookup, a progress dialog, title bar,
 * divider and footer views built in code, images and text read from the class path under
 * RESOURCE_DIR, HTTP reply bodies as strings, one shared SmsInfos slot, and SMS payment records
 * saved as files. The class path readers close their stream in a finally block, and the record
 * writer names each file with SmsFileFilter.PREFIX so that the same filter can list the records
 * later.
 */
package com.galnovio.sdk.pay.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovio.sdk.pay.net.chain.SmsFileFilter;
import com.galnovio.sdk.pay.payment.sms.SmsInfos;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class Utils {
	/** Where the SDK's own images and the bundled SMS rules lie on the class path. */
	private static final String RESOURCE_DIR = "/com/galnovio/sdk/pay/";
	/**
	 * One SmsInfos shared by every caller through setSmsInfo and getSmsInfos; it is null until set
	 * and is read and written without synchronization.
	 */
	private static SmsInfos sSmsInfos;

	/** A meta-data value of the app's manifest, or null. */
	public static String getMetaData(Context ctx, String name) {
		try {
			Bundle data = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// metaData is null when the manifest declares none; toString turns non-string values
			// such as integers into text.
			Object value = data == null ? null : data.get(name);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The progress dialog that the pay screens show while a request runs. */
	public static ProgressDialog createProgressDialog(Context ctx, String message) {
		ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setMessage(message);
		// Back presses and outside taps cannot dismiss it, so the code that shows it has to
		// dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Builds a title bar with a blue background and the title in white 18sp text, padded in pixels
	 * and centred vertically.
	 */
	public static RelativeLayout initSubTitle(Context ctx, String title) {
		RelativeLayout layout = new RelativeLayout(ctx);
		layout.setBackgroundColor(0xFF2B7BB9);
		TextView titleView = new TextView(ctx);
		titleView.setText(title);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.WHITE);
		titleView.setPadding(15, 12, 15, 12);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(titleView, params);
		return layout;
	}

	/**
	 * A grey divider one pixel high; setHeight takes pixels, not dp.
	 */
	public static TextView generateBorderView(Context ctx) {
		TextView border = new TextView(ctx);
		border.setBackgroundColor(0xFFCCCCCC);
		border.setHeight(1);
		return border;
	}

	public static TextView generateFooterView(Context ctx) {
		TextView footer = new TextView(ctx);
		footer.setText("如有疑问，请联系游戏客服。");
		footer.setTextSize(12);
		footer.setTextColor(0xFF999999);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(10, 20, 10, 20);
		return footer;
	}

	public static Drawable getDrawableFromFile(String name) {
		InputStream in = Utils.class.getResourceAsStream(RESOURCE_DIR + name);
		if (in == null) {
			return null;
		}
		try {
			// createFromStream returns null when the bytes are not a decodable image; name only
			// labels the drawable's source.
			return Drawable.createFromStream(in, name);
		} finally {
			close(in);
		}
	}

	/**
	 * Reads the system display metrics, so no app context is needed; true from DENSITY_HIGH (240
	 * dpi) upward.
	 */
	public static boolean isHdpi() {
		return Resources.getSystem().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
	}

	/**
	 * Reads the whole class path resource into memory as UTF-8 text, 4096 bytes at a time; a
	 * missing resource raises FileNotFoundException carrying the bare name.
	 */
	public static String getXmlFromFile(String name) throws IOException {
		InputStream in = Utils.class.getResourceAsStream(RESOURCE_DIR + name);
		if (in == null) {
			throw new FileNotFoundException(name);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			close(in);
		}
	}

	/** The reply's body, or null when it cannot be read. */
	public static String getBodyString(int requestCode, HttpResponse response) {
		try {
			// The UTF-8 argument is only the fallback, used when the reply declares no charset; a
			// reply with no entity gives null.
			return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static SmsInfos getSmsInfos() {
		return sSmsInfos;
	}

	public static void setSmsInfo(SmsInfos smsInfos) {
		sSmsInfos = smsInfos;
	}

	/** Keeps an SMS payment that the server did not take, for PostSmsPaymentHandler to post again. */
	public static void writeSmsInfoPayment(Context ctx, String content) {
		// The prefix lets SmsFileFilter find the record later, and System.nanoTime makes the names
		// of successive calls differ.
		File file = new File(ctx.getFilesDir(), SmsFileFilter.PREFIX + System.nanoTime());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			// A failed write is only printed, so callers get no sign of it.
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Closes c when it is not null and swallows any IOException from close.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
