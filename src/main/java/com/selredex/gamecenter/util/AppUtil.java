/*
 * Two launch helpers for a package: one starts its launcher activity, and the other hands the
 * downloaded <package>.apk in the download directory to the installer when that file exists.
 */
package com.selredex.gamecenter.util;

import android.content.Context;
import android.content.Intent;

import com.selredex.download.CacheFileManager;
import com.selredex.double_assistant.util.PackageUtils;
import com.selredex.double_assistant.util.UIUtils;

import java.io.File;

public class AppUtil {

    /**
     * 打开App
     *
     * @param context
     * @param appPackageName
     */
    public static void openApp(Context context, String appPackageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
        context.startActivity(intent);
    }

    /**
     * 安装app
     *
     * @param context
     * @param appPackageName
     */
    public static void instApp(Context context, String appPackageName) {
        String dir = null;
        try {
            dir = CacheFileManager.getInstance(UIUtils.getContext()).getDownloadDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String filename = appPackageName + ".apk";
        // If the directory lookup throws, dir stays null and new File(null, name) resolves the
        // bare name as a relative path, so the file is looked for there instead.
        File saveFile = new File(dir, filename);
        if (saveFile.exists()) {
            PackageUtils.install(context, saveFile.getAbsolutePath());
        }
    }
}
