/*
 * Stand-in for the statistics SDK of the pay platform: it records events and sessions by writing
 * them to the log (tag "GFAgent") instead of sending them to the statistics server.
 */
package com.galnovio.sdk.statitistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class GFAgent {
    private static final String TAG = "GFAgent";

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.i(TAG, "event " + eventId + " " + params);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }
}
