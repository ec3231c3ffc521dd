package com.zensalio.analytics.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zensalio.analytics.common.cache.ActivityCache;

import java.util.List;

public class ActivityUtils {
    private static String TAG = "ActivityUtils";
    /**
     * Fully qualified class name of the search activity, compared exactly with
     * getClass().getName().
     */
    public static String searchActivity = "";
    /**
     * Only its emptiness matters here, and empty disables both search checks.
     */
    public static String searchKeyword = "";

    /**
     * With searchActivity "com.example.SearchActivity", an instance of that class returns true but
     * a subclass returns false, because the exact runtime class name is compared.
     */
    public static boolean checkSearchActivity(Activity activity) {
        if (activity == null || TextUtils.isEmpty(searchKeyword) || TextUtils.isEmpty(searchActivity)) {
            return false;
        }

        String activityName = activity.getClass().getName();
        if(searchActivity.equals(activityName)){
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean checkPreSearchActivity(Activity activity) {
        if (activity == null || TextUtils.isEmpty(searchKeyword) || TextUtils.isEmpty(searchActivity)) {
            return false;
        }

        // Uses the activity recorded before this one, and having none gives false.
        Activity preActivity = ActivityCache.sharedInstance().getPreActivity(activity);
        if(preActivity == null){
            return false;
        }

        String activityName = preActivity.getClass().getName();
        if(searchActivity.equals(activityName)){
            return true;
        }
        else {
            return false;
        }
    }

    public static String getActivityTitle(Activity activity) {
        String title = "";
        try {
            if (activity == null) {
                return title;
            } else {
                PackageManager packageManager = activity.getPackageManager();
                // A component missing from the manifest throws NameNotFoundException, and the
                // empty title is then returned.
                ActivityInfo activityInfo = packageManager.getActivityInfo(activity.getComponentName(), PackageManager.GET_ACTIVITIES);
                // With a label resource the runtime title is used, turned into a String by
                // concatenation; without one, the class name stands in.
                if (activityInfo.labelRes != 0) {
                    title = title + activity.getTitle();
                } else {
                    title = activity.getClass().getName();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG, "", e);
        }
        return title;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getLastAppTasks(Context context) {
        String pkgName = "";
        try {
            String activityName = "";
            ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return pkgName;
            } else {
                List<ActivityManager.AppTask> taskList = activityManager.getAppTasks();
                if (taskList != null && taskList.size() > 0) {
                    // A base intent without a component throws here, and the catch below turns
                    // that into an empty result.
                    activityName = taskList.get(0).getTaskInfo().baseIntent.getComponent().getClassName();
                    String packageName = taskList.get(0).getTaskInfo().baseIntent.getComponent().getPackageName();

                    pkgName = "app://" + packageName + "/" + activityName;
                } else {
                    return pkgName;
                }
            }
        } catch (Exception e) {

        }
        return pkgName;
    }

    public static String getLastRecentTasks(Context context) {
        String pkgName = "";
        try {
            String activityName = "";
            ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);

            if (activityManager == null) {
                return pkgName;
            } else {
                // Asks for at most one recent task with no flags, so only the first entry is read,
                // formatted as in getLastAppTasks.
                List<ActivityManager.RecentTaskInfo> taskList = activityManager.getRecentTasks(1, 0);
                if (taskList != null && taskList.size() > 0) {
                    activityName = taskList.get(0).baseIntent.getComponent().getClassName();
                    String packageName = taskList.get(0).baseIntent.getComponent().getPackageName();

                    pkgName = "app://" + packageName + "/" + activityName;
                } else {
                    return pkgName;
                }
            }
        } catch (Exception e) {

        }
        return pkgName;
    }
}
