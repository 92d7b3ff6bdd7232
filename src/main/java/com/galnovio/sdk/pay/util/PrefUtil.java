package com.galnovio.sdk.pay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galnovio.sdk.pay.model.IType;
import com.galnovio.sdk.pay.model.TypeFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay SDK's stored settings: login flag, default charge type, SMS rules, the SMS amount paid
 * so far, and the pay and charge channels that the server offered at the last sync.
 */
public class PrefUtil {
	private static final String PAY_CHANNELS = "pay_channels";
	private static final String CHARGE_CHANNELS = "charge_channels";
	/**
	 * These stand until a sync stores the server's lists; their order is the order of the list.
	 */
	private static final String KNOWN_PAY_CHANNELS = "jifengquan,sms";
	private static final String KNOWN_CHARGE_CHANNELS = "alipay,g,phonecard";

	private static SharedPreferences prefs(Context ctx) {
		// One private file holds every key below.
		return ctx.getSharedPreferences("gfan_pay", Context.MODE_PRIVATE);
	}

	public static void setLoginFlag(Context ctx, boolean login) {
		// commit writes at once, on the calling thread.
		prefs(ctx).edit().putBoolean("login", login).commit();
	}

	public static boolean isLogin(Context ctx) {
		return prefs(ctx).getBoolean("login", false);
	}

	public static void setDefaultChargeType(Context ctx, String type) {
		prefs(ctx).edit().putString("default_charge_type", type).commit();
	}

	public static String getDefaultChargeType(Context ctx) {
		return prefs(ctx).getString("default_charge_type", null);
	}

	public static void setSmsInfo(Context ctx, String xml) {
		prefs(ctx).edit().putString("sms_info", xml).commit();
	}

	public static String getSmsInfo(Context ctx) {
		return prefs(ctx).getString("sms_info", null);
	}

	public static void setSmsInfoVersion(Context ctx, String version) {
		prefs(ctx).edit().putString("sms_info_version", version).commit();
	}

	public static void setPayedAmount(Context ctx, int amount) {
		prefs(ctx).edit().putInt("payed_amount", amount).commit();
	}

	public static int getPayedAmount(Context ctx) {
		// 0 when nothing has been paid yet.
		return prefs(ctx).getInt("payed_amount", 0);
	}

	public static void setPayChannels(Context ctx, List<String> ids) {
		// Ids are joined with commas, so an id must hold no comma.
		prefs(ctx).edit().putString(PAY_CHANNELS, TextUtils.join(",", ids)).commit();
	}

	public static void setChargeChannels(Context ctx, List<String> ids) {
		prefs(ctx).edit().putString(CHARGE_CHANNELS, TextUtils.join(",", ids)).commit();
	}

	/**
	 * The stored pay channels that the payment type allows: overage the voucher balance, sms the
	 * SMS payment, all both. Before any sync every known channel counts as stored.
	 */
	public static ArrayList<IType> getAvailablePayType(Context ctx, String paymentType) {
		ArrayList<IType> types = new ArrayList<IType>();
		for (String id : prefs(ctx).getString(PAY_CHANNELS, KNOWN_PAY_CHANNELS).split(",")) {
			// Any other paymentType, null included, allows nothing.
			boolean allowed = "all".equals(paymentType)
					|| ("overage".equals(paymentType) && "jifengquan".equals(id))
					|| ("sms".equals(paymentType) && "sms".equals(id));
			IType type = TypeFactory.factory(id);
			// Ids that TypeFactory does not know are skipped.
			if (allowed && type != null) {
				types.add(type);
			}
		}
		return types;
	}

	/**
	 * The stored charge channels; allTypes gives every known charge type whatever the server
	 * offered.
	 */
	public static IType[] getAvailableChargeType(Context ctx, boolean allTypes) {
		String ids = allTypes ? KNOWN_CHARGE_CHANNELS : prefs(ctx).getString(CHARGE_CHANNELS, KNOWN_CHARGE_CHANNELS);
		ArrayList<IType> types = new ArrayList<IType>();
		for (String id : ids.split(",")) {
			IType type = TypeFactory.factory(id);
			if (type != null) {
				types.add(type);
			}
		}
		return types.toArray(new IType[types.size()]);
	}

	public static boolean supportChargeType(Context ctx, String type) {
		// Checks the stored list, not every known type; a null type never matches.
		for (IType t : getAvailableChargeType(ctx, false)) {
			if (t.getId().equals(type)) {
				return true;
			}
		}
		return false;
	}
}
