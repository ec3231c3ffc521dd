/*
 * Static front over android.util.Log: every tag gets one fixed prefix, and all SDK output passes
 * through this class so a single flag controls it.
 */
package com.zensalio.analytics.tools;

import android.util.Log;

/**
 * SDK logging. Debug and info lines are written only in debug mode (PiwikTrackUtil.setDebugMode);
 * warnings and errors always.
 */
public class LogUtils {

    private static final String PREFIX = "zensalio.";

    /**
     * Volatile so a setDebug call on one thread is seen by loggers on other threads without
     * locking.
     */
    private static volatile boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text null.
            Log.d(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, String.valueOf(msg), tr);
    }
}
