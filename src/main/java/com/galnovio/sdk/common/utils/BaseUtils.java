/*
 * Debug logging that writes through Log.d only while sDebug is set.
 */
package com.galnovio.sdk.common.utils;

import android.util.Log;

public class BaseUtils {
	public static boolean sDebug = false;

	public static void D(String tag, String msg) {
		if (sDebug) {
			Log.d(tag, msg);
		}
	}
}
