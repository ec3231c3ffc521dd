// Stand-in for the XG push SDK's XGPushManager (com.tencent.android.tpush), which is not served
// here: a plain replacement that registers with no push service and only logs. It keeps the
// notification callback the app installs (deliverNotifaction hands a notification to it, as the
// service would on a message) and the last clicked result a caller set with setClickedResult,
// which onActivityStarted returns once, to that activity only.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Keeps one callback and one pending clicked result in static fields under the class lock, driven
 * by deliverNotifaction and setClickedResult.
 */
public class XGPushManager {

    private static final String TAG = "XGPushManager";

    private static XGPushNotifactionCallback notifactionCallback;

    private static String clickedActivity;
    private static XGPushClickedResult clickedResult;

    public static void registerPush(Context context) {
        Log.i(TAG, "registerPush " + (context == null ? "null" : context.getPackageName()));
    }

    public static synchronized void setNotifactionCallback(XGPushNotifactionCallback callback) {
        Log.i(TAG, "setNotifactionCallback " + callback);
        notifactionCallback = callback;
    }

    /**
     * What the push service does with an arriving notification: hand it to the installed
     * callback. Returns false when none is installed.
     */
    public static boolean deliverNotifaction(XGNotifaction notifaction) {
        XGPushNotifactionCallback callback;
        synchronized (XGPushManager.class) {
            callback = notifactionCallback;
        }
        Log.i(TAG, "deliverNotifaction " + notifaction);
        if (callback == null) {
            return false;
        }
        callback.handleNotify(notifaction);
        return true;
    }

    /**
     * Records that a notification with this result was clicked for activityClass (it opens nothing).
     */
    public static synchronized void setClickedResult(Class<? extends Activity> activityClass, XGPushClickedResult result) {
        clickedActivity = activityClass == null ? null : activityClass.getName();
        clickedResult = result;
    }

    /**
     * @return the clicked result set for this activity's class, once; otherwise null
     */
    public static synchronized XGPushClickedResult onActivityStarted(Activity activity) {
        // The XG SDK reads the clicked result from the started activity's intent, while this stub
        // only matches the class name recorded by setClickedResult.
        if (activity == null || clickedResult == null || !activity.getClass().getName().equals(clickedActivity)) {
            return null;
        }
        XGPushClickedResult result = clickedResult;
        clickedResult = null;
        clickedActivity = null;
        Log.i(TAG, "onActivityStarted " + activity.getClass().getName() + " clicked " + result);
        return result;
    }

    public static void onActivityStoped(Activity activity) {
        Log.d(TAG, "onActivityStoped " + (activity == null ? "null" : activity.getClass().getName()));
    }
}
