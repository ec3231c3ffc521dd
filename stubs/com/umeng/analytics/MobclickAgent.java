// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics.MobclickAgent), which is
// not served here: a plain replacement with only the members com.selredex.umstatistics calls. It
// keeps nothing and sends nothing; each call is written to the log (tag "MobclickAgent").
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Logs each call, naming the context's class or, for onEventValue, the event id, map and du.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + name(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + name(context));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        Log.d(TAG, "onEventValue " + eventId + " " + map + " " + du);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }
}
