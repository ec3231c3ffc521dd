/*
 * Keeps one process-wide receiver for Wi-Fi network state changes and reports network info to the
 * app tracker whenever Wi-Fi becomes connected. register and unregister are synchronized on the
 * class and use the static appReceiver both as the instance and as the registered flag. Repeated
 * register calls therefore add it only once, and a second unregister only logs. Both read
 * Setting.context, so it must be set before either is called.
 */
package com.zensalio.analytics.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zensalio.analytics.biz.PiwikTrackUtil;
import com.zensalio.analytics.common.Setting;
import com.zensalio.analytics.tools.LogUtils;

public class AppReceiver extends BroadcastReceiver {
    private static final String TAG = "AppReceiver";
    /**
     * Set by register and cleared by unregister, so non-null means currently registered through
     * this class.
     */
    public static AppReceiver appReceiver = null;

    public synchronized static void register() {
        if (appReceiver == null) {
            appReceiver = new AppReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            // set intentFilter`s Priority. default value is 0.
            intentFilter.setPriority(Integer.MAX_VALUE);
            Setting.context.registerReceiver(appReceiver, intentFilter);

            LogUtils.i(TAG, "Register Receiver Done");
        }
    }

    public synchronized static void unregister() {
        if (appReceiver != null) {
            Setting.context.unregisterReceiver(appReceiver);
            appReceiver = null;
        }

        LogUtils.i(TAG, "unregister Receiver Done");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.d(TAG, action);
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            // The extra can be absent, hence the null check, and only a connected state is
            // tracked, so disconnecting or connecting broadcasts send nothing.
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
	            if(info != null) {
		            if(info.isConnected()) {
			            LogUtils.d(TAG, "Wifi connected: " + info);
			            PiwikTrackUtil.getAppTracker().trackNetInfo();
		            }
	            }
        }
    }
}
