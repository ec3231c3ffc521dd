package com.selredex.gamecenter.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtil {
    private static String TAG = MetaDataUtil.class.getSimpleName();

    // 获取指定activity的属性
    public static String getActivityMeta(Activity ac, String str) {
        String value = null;
        if (ac != null) {
            try {
                ActivityInfo activityInfo = ac.getPackageManager().getActivityInfo(ac.getComponentName(), PackageManager.GET_META_DATA);
                value = activityInfo.metaData.getString(str);
            } catch (Exception e) {
            }
        }
        return value;
    }

    // 获取Application标签内的属性
    public static String getApplicationMeta(Context ac, String str) {
        int value = 0;// 由<meta-data>指定
        if (ac != null) {
            try {
                ApplicationInfo appInfo = ac.getPackageManager().getApplicationInfo(ac.getPackageName(), PackageManager.GET_META_DATA);
                value = appInfo.metaData.getInt(str);
            } catch (Exception e) {
            }
        }
        return String.valueOf(value);
    }

    // 获取Application标签内的属性
    public static int getIntMeta(Context ac, String str) {
        int value = 0;// 由<meta-data>指定
        if (ac != null) {
            try {
                ApplicationInfo appInfo = ac.getPackageManager().getApplicationInfo(ac.getPackageName(), PackageManager.GET_META_DATA);
                value = appInfo.metaData.getInt(str);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 获取渠道ID
     *
     * @param ac
     * @param str
     * @return
     */
    public static String getApplicationChannelMeta(Context ac, String str) {
        String value = "";// 由<meta-data>指定
        if (ac != null) {
            try {
                ApplicationInfo appInfo = ac.getPackageManager().getApplicationInfo(ac.getPackageName(), PackageManager.GET_META_DATA);
                value = appInfo.metaData.getString(str);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 获取Application标签内的布尔配置
     *
     * @param ac
     * @param str
     * @return
     */
    public static boolean getApplicationConfigMeta(Context ac, String str) {
        boolean value = true;// 由<meta-data>指定
        if (ac != null) {
            try {
                ApplicationInfo appInfo = ac.getPackageManager().getApplicationInfo(ac.getPackageName(), PackageManager.GET_META_DATA);
                value = appInfo.metaData.getBoolean(str);
            } catch (Exception e) {
            }
        }
        return value;
    }
}
