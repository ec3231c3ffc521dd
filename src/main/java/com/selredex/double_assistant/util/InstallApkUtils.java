/*
 * Finds where a package's APK is likely to sit under /data/app by checking the filesystem. It
 * first looks for packageName.apk, then for packageName-1.apk through packageName-99.apk, and
 * finally for a packageName-N directory holding base.apk.
 */
package com.selredex.double_assistant.util;

import java.io.File;

public class InstallApkUtils {
    public static String getInstallApkPath(String packageName) {
        String apkPath = "/data/app/" + packageName;
        if (!new File(apkPath+".apk").exists()){
            for (int i = 1; i < 100; i++) {
                if (new File(apkPath+"-"+i+".apk").exists()){
                    apkPath = apkPath+"-"+i+".apk";
                    break;
                }
            }
        }else {
            apkPath = apkPath+".apk";
        }

        // The path is unchanged only when no flat APK file was found. If no numbered directory
        // matches either, the bare prefix is returned without any .apk suffix.
        if (apkPath.equals("/data/app/" + packageName)) {
            for (int i = 1; i < 100; i++) {
                if (new File(apkPath+"-"+i).exists()){
                    apkPath = apkPath+"-"+i+"/base.apk";
                    break;
                }
            }
        }
        return apkPath;
    }
}
