/*
 * Static front door of the analytics SDK. init stores the application in Setting.context, then
 * hooks the activity lifecycle so ActivityCache always holds the live activities. It also
 * registers AppReceiver and configures the single shared Tracker. Callers then use getAppTracker
 * for every hit. Hits made before init reach Tracker but are dropped there, because it checks
 * Setting.context and the site id.
 */
package com.zensalio.analytics.biz;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zensalio.analytics.common.Setting;
import com.zensalio.analytics.common.cache.ActivityCache;
import com.zensalio.analytics.common.receiver.AppReceiver;
import com.zensalio.analytics.tools.LogUtils;

/**
 * Entry point of the tracking SDK: init once from the Application, then getAppTracker() for the
 * calls. Hits go to Setting.TRACK_URL (see Tracker).
 */
public class PiwikTrackUtil {

    private static final String TAG = "PiwikTrackUtil";

    /**
     * The tracker is created when the class loads, but its dispatcher thread starts only in the
     * first init.
     */
    private static final Tracker tracker = new Tracker();

    /**
     * The application the lifecycle callbacks and AppReceiver were registered with.
     */
    private static Application registeredApp = null;

    /**
     * Debug mode writes the SDK's debug and info log lines (each queued hit among them).
     */
    public static void setDebugMode(boolean isDebug) {
        LogUtils.setDebug(isDebug);
    }

    /**
     * Sets Setting.context, keeps ActivityCache filled from the activity lifecycle (for the
     * activity paths of hits), registers AppReceiver (net info on Wi-Fi connect) and starts the
     * tracker for siteId / channel.
     */
    public static synchronized void init(Application application, String siteId, String channel, String token) {
        // This is set first so that hits queued from now on pass the check in
        // Tracker.sourceParams.
        Setting.context = application;
        // This guard keeps a repeated init with the same application from registering the
        // lifecycle callbacks twice, which would add every activity to the cache twice.
        if (registeredApp != application) {
            application.registerActivityLifecycleCallbacks(new ActivityCacheCallbacks());
            // A receiver registered with an earlier application went with it.
            AppReceiver.appReceiver = null;
            registeredApp = application;
        }
        try {
            // A failure here is only logged. Tracking still works, but without the net info
            // reported on Wi-Fi connect.
            AppReceiver.register();
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "AppReceiver not registered", e);
        }
        // Every init replaces the site id, channel and token. Only the first init starts the
        // dispatcher.
        tracker.setup(siteId, channel, token);
        LogUtils.i(TAG, "init siteId=" + siteId + " channel=" + channel);
    }

    public static Tracker getAppTracker() {
        return tracker;
    }

    /**
     * Only creation and destruction matter to the cache: an activity is added when created and
     * removed when destroyed. The other callbacks are deliberately empty.
     */
    private static class ActivityCacheCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityCache.sharedInstance().addActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityCache.sharedInstance().removeActivity(activity);
        }
    }
}
