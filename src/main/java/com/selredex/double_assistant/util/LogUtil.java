/*
 * Thin wrappers over android.util.Log; e takes the throwable before the message, the reverse of
 * Log.e's order.
 */
package com.selredex.double_assistant.util;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Logs msg with the throwable's stack trace.
     */
    public static void e(String tag, Throwable tr, String msg) {
        Log.e(tag, msg, tr);
    }
}
