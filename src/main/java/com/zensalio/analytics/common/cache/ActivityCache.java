/*
 * Keeps one shared, ordered record of Activity instances, oldest first, and answers questions
 * about what came before a given one. Callers add and remove entries; getPreActivity returns the
 * direct predecessor, and getAllPreActivityUrlRefAndAcitonName builds the whole path up to the
 * activity. Both lookups use its most recent entry.
 */
package com.zensalio.analytics.common.cache;

import android.app.Activity;

import com.zensalio.analytics.common.Setting;
import com.zensalio.analytics.tools.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * activity cache
 */
public class ActivityCache {

    private static final String TAG = "ActivityCache";

    private static ActivityCache activityCache = null;

    /**
     * Static, so every instance shares it. Order is insertion order and duplicates are allowed.
     */
    private static List<Activity> listActivity = new ArrayList<>();

    public static synchronized ActivityCache sharedInstance() {
        if (activityCache == null) {

            activityCache = new ActivityCache();
        }

        return activityCache;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null) {
            listActivity.add(activity);
        }
    }


    public synchronized void removeActivity(Activity activity) {
        if (activity != null) {

            // List.remove(Object) drops only the first entry equal to activity.
            listActivity.remove(activity);
        }
    }


    public synchronized Activity getPreActivity(Activity activity) {
        if (activity != null) {

            // Scanning from the end finds the most recent entry. A match at index 0 has no
            // predecessor, so the scan ends and null is returned.
            for (int i = listActivity.size() - 1; i >= 0; i--) {

                Activity cachedActivity = listActivity.get(i);
                if (cachedActivity == null)
                    continue;
                if (cachedActivity.equals(activity)) {
                    if (i > 0) {
                        return listActivity.get(i - 1);
                    }
                }

            }
        }
        return null;
    }

    /**
     * @param activity 当前activity
     * @return map with the url referrer path ("ur") and the action name path ("an"), or null if activity is null
     */
    public Map<String, String> getAllPreActivityUrlRefAndAcitonName(Activity activity) {

        if (activity != null) {

            String urlRef = "", actionName = "";

            for (int i = listActivity.size() - 1; i >= 0; i--) {

                Activity tmpPreActivity = listActivity.get(i);

                if (tmpPreActivity == null)
                    continue;
                if (tmpPreActivity.equals(activity)) {

                    for (int j = 0; j <= i; j++) {  //遭遍历获取整个访问路径

                        Activity tmp = listActivity.get(j);
                        if (tmp == null)
                            continue;
                        if (j != i)
                            urlRef = urlRef + "app://" + Setting.context.getPackageName() + "/" + tmp.getClass().getName() + (j == (i - 1) ? "" : "|");
                        String activityName = ActivityUtils.getActivityTitle(tmp);
                        // An empty title falls back to the class name.
                        actionName += (("".equals(activityName)) ? tmp.getClass().getName() : activityName) + (j == i ? "" : "/");

                    }
                    break;
                }

            }
            Map<String, String> mParams = new HashMap<>();
            mParams.put("ur", urlRef);
            mParams.put("an", actionName);

            return mParams;
        }
        return null;
    }


}
