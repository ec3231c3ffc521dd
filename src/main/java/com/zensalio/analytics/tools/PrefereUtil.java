/*
 * Static helpers that read and write boolean event flags and long timestamps in one private
 * SharedPreferences file, "event_pref.xml". Whichever method first finds pref null opens the file,
 * and every method then shares it.
 */
package com.zensalio.analytics.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefereUtil {
    private static SharedPreferences pref = null;

    public static String KEY_LAST_TIME_INIT = "klastTimeInit";

    private static synchronized void initEventPref(Context context) {
        pref = context.getSharedPreferences("event_pref.xml", Context.MODE_PRIVATE);
    }

    /**
     * Returns the previous flag value and marks it true. The first call for a name returns false,
     * and later calls return true until setEventPref clears the flag.
     */
    public static boolean getSetEventPref(Context context, String name) {
        if (pref == null) {
            initEventPref(context);
        }
        boolean ret = pref.getBoolean(name, false);
        if (!ret) {
            pref.edit().putBoolean(name, true).commit();
        }
        return ret;
    }

    public static void setEventPref(Context context, String name, boolean value) {
        if (pref == null) {
            initEventPref(context);
        }
        pref.edit().putBoolean(name, value).commit();
    }

    public static boolean getEventPref(Context context, String name) {
        if (pref == null) {
            initEventPref(context);
        }
        return pref.getBoolean(name, false);
    }

    /**
     * Returns 0 when no timestamp is stored under the name. Writes here use commit, which saves
     * synchronously.
     */
    public static long getLastTimeInit(Context context, String name) {

        if (pref == null) {
            initEventPref(context);
        }
        return pref.getLong(name, 0);
    }

    public static void setLastTimeInit(Context context, String name, long timestamp) {

        if (pref == null) {
            initEventPref(context);
        }
        pref.edit().putLong(name, timestamp).commit();
    }

}
