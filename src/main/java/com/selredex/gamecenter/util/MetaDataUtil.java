/*
 * Reads <meta-data> values from the manifest through PackageManager, either from the calling
 * activity's entry or from the application entry. Every method turns a null context or any
 * exception, including a missing meta-data bundle, into a fixed default instead of throwing. A
 * caller therefore can't tell a missing value from that default.
 */
package com.selredex.gamecenter.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtil {
    private static String TAG = MetaDataUtil.class.getSimpleName();

    // 获取指定activity的属性
    public static String getActivityMeta(Activity activity, String key) {
        // Returns null for a null activity, a failed lookup, or a key with no string value.
        String value = null;
        if (activity != null) {
            try {
                ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
                value = activityInfo.metaData.getString(key);
            } catch (Exception e) {
            }
        }
        return value;
    }

    // 获取Application标签内的属性
    public static String getApplicationMeta(Context context, String key) {
        // The value is read as an int and turned into a string, so a missing key gives "0", and so
        // does a key whose manifest value isn't an integer.
        int value = 0;// 由<meta-data>指定
        if (context != null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                value = appInfo.metaData.getInt(key);
            } catch (Exception e) {
            }
        }
        return String.valueOf(value);
    }

    // 获取Application标签内的属性
    public static int getIntMeta(Context context, String key) {
        int value = 0;// 由<meta-data>指定
        if (context != null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                value = appInfo.metaData.getInt(key);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 获取渠道ID
     *
     * @param context
     * @param key
     * @return
     */
    public static String getApplicationChannelMeta(Context context, String key) {
        // The empty string survives only a null context or an exception; Bundle.getString returns
        // null for a key that isn't present.
        String value = "";// 由<meta-data>指定
        if (context != null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                value = appInfo.metaData.getString(key);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 获取Application标签内的布尔配置
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean getApplicationConfigMeta(Context context, String key) {
        // true is returned only for a null context or a failed lookup, because Bundle.getBoolean
        // returns false for an absent key.
        boolean value = true;// 由<meta-data>指定
        if (context != null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                value = appInfo.metaData.getBoolean(key);
            } catch (Exception e) {
            }
        }
        return value;
    }
}
