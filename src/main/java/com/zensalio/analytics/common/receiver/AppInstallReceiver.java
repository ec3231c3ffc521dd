/*
 * Turns package install, removal and replacement broadcasts into analytics events. Each qualifying
 * intent yields one "app" event, sent through the app tracker from PiwikTrackUtil, whose label is
 * a JSON object holding the package name. An update is reported once, as "updt", because the added
 * and removed broadcasts that carry EXTRA_REPLACING set are skipped.
 */
package com.zensalio.analytics.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zensalio.analytics.biz.PiwikTrackUtil;
import com.zensalio.analytics.tools.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInstallReceiver extends BroadcastReceiver {
    private static final String TAG = "AppInstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, action);

        if (Intent.ACTION_PACKAGE_REPLACED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The package name is the scheme-specific part of the data URI, so
            // package:com.example.app gives com.example.app.
            String pkgName = intent.getData().getSchemeSpecificPart();
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            LogUtils.d(TAG, "receiver : " + action + "; pkgName:" + pkgName + "; replacing:" + replacing);

            // An empty or missing name returns here, so no event is ever sent without a package.
            if (pkgName == null || pkgName.length() == 0) {
                // they sent us a bad intent
                return;
            }
            JSONObject properties = new JSONObject();
            try {
                // The label then reads {"package":"com.example.app"}, and the same label is shared
                // by all three event kinds.
                properties.put("package", pkgName);
            } catch (JSONException e) {

            }
            // REPLACED needs no replacing check, since the platform sends it only for updates.
            if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
		        LogUtils.d(TAG, "app replaced");
		        PiwikTrackUtil.getAppTracker().trackEvent("app", "updt", properties.toString());
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
            	LogUtils.d(TAG, "app added");
            	PiwikTrackUtil.getAppTracker().trackEvent("app", "inst", properties.toString());
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
                LogUtils.d(TAG, "app removed");
                PiwikTrackUtil.getAppTracker().trackEvent("app", "unins", properties.toString());
            }
        }
    }
}
