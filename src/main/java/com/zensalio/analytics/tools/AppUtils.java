/*
 * Classifies the current network for Tracker.trackNetInfo. It reads Setting.context, so it reports
 * no network until PiwikTrackUtil.init has run.
 */
package com.zensalio.analytics.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zensalio.analytics.common.Setting;

public class AppUtils {

    private static final String TAG = "AppUtils";

    public static final int NET_TYPE_NONE = -1;
    public static final int NET_TYPE_MOBILE = 0;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_OTHER = 2;

    /**
     * Type of the active network of Setting.context: 1 Wi-Fi, 0 mobile, 2 another connected
     * network (e.g. ethernet), -1 none or unknown.
     */
    @SuppressWarnings("deprecation")
    public static int getNetWorkType() {
        Context context = Setting.context;
        // Before init there is no context, so the result is "none" rather than a crash.
        if (context == null) {
            return NET_TYPE_NONE;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return NET_TYPE_NONE;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is only connecting still counts as none.
            if (info == null || !info.isConnected()) {
                return NET_TYPE_NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NET_TYPE_WIFI;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NET_TYPE_MOBILE;
            }
            // Any connected type other than Wi-Fi and mobile falls into this bucket.
            return NET_TYPE_OTHER;
        } catch (SecurityException e) {
            // ACCESS_NETWORK_STATE not granted.
            LogUtils.w(TAG, "", e);
            return NET_TYPE_NONE;
        }
    }
}
