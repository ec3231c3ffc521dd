/*
 * Records analytics hits and uploads them in order. Each public track method starts with
 * sourceParams or activityParams, adds its own fields, and ends in queueEvent or queue, where
 * toQuery freezes the hit into an encoded string at the tail of the queue. A single daemon thread
 * runs dispatchLoop, waking on the interval or on dispatch(), and calls sendQueued. Caller threads
 * and the dispatcher share the queue under its own monitor and the dispatch flag under
 * dispatchLock. The credentials are volatile so new hits see the latest setup.
 */
package com.zensalio.analytics.biz;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.text.TextUtils;

import com.zensalio.analytics.common.Setting;
import com.zensalio.analytics.common.cache.ActivityCache;
import com.zensalio.analytics.common.net.HttpRequest;
import com.zensalio.analytics.common.net.HttpResponse;
import com.zensalio.analytics.common.net.HttpUtils;
import com.zensalio.analytics.tools.ActivityUtils;
import com.zensalio.analytics.tools.AppUtils;
import com.zensalio.analytics.tools.DeviceHelper;
import com.zensalio.analytics.tools.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

/**
 * Turns each track call into a hit (a URL-encoded Piwik-style query), queues it in memory and
 * sends the queue oldest first as GET Setting.TRACK_URL?query from one background thread, every
 * Setting.UPLOAD_DispatchInterval ms and at once on dispatch(). A send that fails stops the round;
 * that hit and the later ones stay queued for the next one.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    /**
     * A null siteId means setup has not run yet; sourceParams drops hits in that state.
     */
    private volatile String siteId = null;
    private volatile String channel = null;
    private volatile String token = null;

    /**
     * Query strings, oldest first. Only the dispatcher thread removes from it.
     */
    private final LinkedList<String> queue = new LinkedList<String>();

    private final Object dispatchLock = new Object();
    /**
     * Guarded by dispatchLock. A dispatch() made while a round is sending sets it again, so
     * another round follows right away.
     */
    private boolean dispatchRequested = false;
    /**
     * Created once, under setup's synchronization, and never replaced.
     */
    private Thread dispatcher = null;

    /**
     * A single Random is shared by all caller threads. java.util.Random is thread-safe.
     */
    private final Random random = new Random();

    Tracker() {
    }

    /**
     * Called by PiwikTrackUtil.init; starts the dispatcher on the first call.
     */
    synchronized void setup(String siteId, String channel, String token) {
        this.siteId = siteId;
        this.channel = channel;
        this.token = token;
        // Later setup calls change only the credentials. Hits already queued keep the values they
        // were built with.
        if (dispatcher == null) {
            dispatcher = new Thread(new Runnable() {
                @Override
                public void run() {
                    dispatchLoop();
                }
            }, "zensalio-dispatcher");
            // As a daemon, this thread alone does not keep the VM from exiting.
            dispatcher.setDaemon(true);
            dispatcher.start();
        }
    }

    public void trackEvent(String category, String action, String label) {
        Map<String, String> params = sourceParams(null);
        if (params != null) {
            queueEvent(params, category, action, label);
        }
    }

    public void trackEvent(Application application, String category, String action, String label) {
        Map<String, String> params = sourceParams(application == null ? null : application.getClass().getName());
        if (params != null) {
            queueEvent(params, category, action, label);
        }
    }

    public void trackEvent(BroadcastReceiver receiver, String category, String action, String label) {
        Map<String, String> params = sourceParams(receiver == null ? null : receiver.getClass().getName());
        if (params != null) {
            queueEvent(params, category, action, label);
        }
    }

    public void trackEvent(Activity activity, String category, String action, String label) {
        Map<String, String> params = activityParams(activity);
        if (params != null) {
            queueEvent(params, category, action, label);
        }
    }

    /**
     * An event for a click in activity. When activity is the last search activity or the one
     * opened from it, the hit also carries the searched keyword as "kw".
     */
    public void trackEventAppClick(Activity activity, String category, String action, String label) {
        Map<String, String> params = activityParams(activity);
        if (params == null) {
            return;
        }
        // The keyword comes from the last trackSearch call. It is "" if the search had no keyword.
        if (ActivityUtils.checkSearchActivity(activity) || ActivityUtils.checkPreSearchActivity(activity)) {
            params.put("kw", ActivityUtils.searchKeyword);
        }
        queueEvent(params, category, action, label);
    }

    /**
     * A site-search hit for keyword; also remembers activity and keyword for the clicks that
     * follow (trackEventAppClick).
     */
    public void trackSearch(Activity activity, String keyword) {
        if (activity != null) {
            // The search context is stored even if the hit itself is dropped because init has not
            // run.
            ActivityUtils.searchActivity = activity.getClass().getName();
            ActivityUtils.searchKeyword = keyword == null ? "" : keyword;
        }
        // A null activity still produces a hit, with the bare package url and no path fields.
        Map<String, String> params = activityParams(activity);
        if (params != null) {
            params.put("search", keyword == null ? "" : keyword);
            queue(params);
        }
    }

    /**
     * Event info / net / wifi, mobile, other or none, from the active network.
     */
    public void trackNetInfo() {
        String label;
        // Each network type maps to a label; anything unrecognised, including NET_TYPE_NONE, is
        // reported as "none".
        switch (AppUtils.getNetWorkType()) {
            case AppUtils.NET_TYPE_WIFI:
                label = "wifi";
                break;
            case AppUtils.NET_TYPE_MOBILE:
                label = "mobile";
                break;
            case AppUtils.NET_TYPE_OTHER:
                label = "other";
                break;
            default:
                label = "none";
                break;
        }
        trackEvent("info", "net", label);
    }

    /**
     * Sends the queued hits now, on the dispatcher thread.
     */
    public void dispatch() {
        synchronized (dispatchLock) {
            // The flag records the request even when the dispatcher is busy sending rather than
            // waiting, so the request is not lost.
            dispatchRequested = true;
            dispatchLock.notifyAll();
        }
    }

    /**
     * The parameters every hit has; url is app://package[/sourceClass]. Null (hit dropped) until
     * PiwikTrackUtil.init has run.
     */
    private Map<String, String> sourceParams(String sourceClass) {
        // Setting.context is set in init before setup, so both values are present once init has
        // run.
        if (Setting.context == null || siteId == null) {
            LogUtils.w(TAG, "tracker not initialised, hit dropped");
            return null;
        }
        String packageName = Setting.context.getPackageName();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("idsite", siteId);
        params.put("rec", "1");
        params.put("apiv", "1");
        params.put("channel", channel == null ? "" : channel);
        // This is the 16-character form of the per-install id.
        params.put("_id", DeviceHelper.getUniqId(Setting.context, DeviceHelper.ID_TYPE_SHORT));
        params.put("url", "app://" + packageName + (sourceClass == null ? "" : "/" + sourceClass));
        return params;
    }

    /**
     * Adds the activity's path: urlref (the activities opened before it) and action_name.
     */
    private Map<String, String> activityParams(Activity activity) {
        Map<String, String> params = sourceParams(activity == null ? null : activity.getClass().getName());
        if (params == null || activity == null) {
            return params;
        }
        // The cache map is expected to hold "ur" for the chain of earlier activities and "an" for
        // the action name. Either entry may be missing.
        Map<String, String> path = ActivityCache.sharedInstance().getAllPreActivityUrlRefAndAcitonName(activity);
        String urlRef = path == null ? null : path.get("ur");
        String actionName = path == null ? null : path.get("an");
        // If the cache gives no name, the activity's title is used instead.
        if (TextUtils.isEmpty(actionName)) {
            actionName = ActivityUtils.getActivityTitle(activity);
        }
        // Empty values are left out of the hit instead of being sent as empty parameters.
        if (!TextUtils.isEmpty(urlRef)) {
            params.put("urlref", urlRef);
        }
        if (!TextUtils.isEmpty(actionName)) {
            params.put("action_name", actionName);
        }
        return params;
    }

    private void queueEvent(Map<String, String> params, String category, String action, String label) {
        params.put("e_c", category == null ? "" : category);
        params.put("e_a", action == null ? "" : action);
        // A null category or action is sent as "", while a null label leaves out e_n entirely.
        if (label != null) {
            params.put("e_n", label);
        }
        queue(params);
    }

    private void queue(Map<String, String> params) {
        Calendar now = Calendar.getInstance();
        // The time is in whole seconds, so 90500 ms becomes "90". h, m and s are fields of the
        // device's default time zone.
        params.put("cdt", String.valueOf(now.getTimeInMillis() / 1000));
        params.put("h", String.valueOf(now.get(Calendar.HOUR_OF_DAY)));
        params.put("m", String.valueOf(now.get(Calendar.MINUTE)));
        params.put("s", String.valueOf(now.get(Calendar.SECOND)));
        params.put("token_auth", token == null ? "" : token);
        params.put("send_image", "0");
        // A value from 0 to 999999 that differs between otherwise identical hits.
        params.put("rand", String.valueOf(random.nextInt(1000000)));

        String query = toQuery(params);
        // From this point the hit is a fixed string, so later changes to the credentials do not
        // alter it.
        synchronized (queue) {
            queue.addLast(query);
        }
        LogUtils.d(TAG, "queued hit: " + query);
    }

    private static String toQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            // LinkedHashMap keeps the order in which the parameters were added. URLEncoder turns
            // "app click" into "app+click" and "a&b" into "a%26b".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private void dispatchLoop() {
        while (true) {
            // The interval is read again every round, so a change to the setting applies from the
            // next wait.
            long interval = Setting.UPLOAD_DispatchInterval;
            synchronized (dispatchLock) {
                try {
                    // With a positive interval there is one timed wait that ends on timeout, on
                    // notify or spuriously. With an interval of 0 or less, the thread waits until
                    // dispatch() sets the flag.
                    while (!dispatchRequested) {
                        if (interval > 0) {
                            dispatchLock.wait(interval);
                            break;
                        }
                        dispatchLock.wait();
                    }
                } catch (InterruptedException e) {
                    // Interruption ends the thread for good. Because the dispatcher field stays
                    // set, setup will not start a new one.
                    return;
                }
                // The flag is cleared before sending, so a dispatch() during the send triggers one
                // more round.
                dispatchRequested = false;
            }
            sendQueued();
        }
    }

    private void sendQueued() {
        while (true) {
            String query;
            synchronized (queue) {
                // The hit is read without being removed, so it stays queued until the server
                // accepts it. This works because only this thread removes entries.
                query = queue.peekFirst();
            }
            if (query == null) {
                return;
            }
            boolean sent = false;
            try {
                HttpResponse response = HttpUtils.execute(new HttpRequest(HttpRequest.Method.GET,
                        Setting.TRACK_URL + "?" + query));
                // Any 2xx status counts as sent: 204 / 100 is 2, so it is accepted, while 302
                // gives 3 and the hit is kept.
                sent = response.getRespCode() / 100 == 2;
                if (!sent) {
                    LogUtils.w(TAG, "hit refused: " + response.getRespCode());
                }
            } catch (IOException e) {
                LogUtils.w(TAG, "hit not sent", e);
            }
            // A failure stops the round so that hits go out in order. The failed hit is tried
            // again on the next wake.
            if (!sent) {
                return;
            }
            synchronized (queue) {
                // The head is still the hit just sent, because callers only add entries at the
                // tail.
                queue.removeFirst();
            }
        }
    }
}
