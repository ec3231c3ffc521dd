/*
 * Checks for external storage write permission before a download and asks for it when it is
 * missing.
 */
package com.selredex.gamecenter.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

/**
 * For M
 */

public class PermissionUtil {

    /**
     * 请求外部存储权限的requestCode
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * 外部存储权限
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};


    /**
     * 判断是否拥有外存读写权限
     *
     * @param activity Activity
     * @return 是否拥有
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean verifyStoragePermissions(Activity activity) {

        // Only the write permission is checked, but read and write are requested together under
        // REQUEST_EXTERNAL_STORAGE, which the activity receives in onRequestPermissionsResult.
        boolean ret = true;

        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");

        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.i("PermissionUtil", "requestPermissions");
            // Activity.requestPermissions exists from API 23, so callers guard this with an SDK
            // check, as clickState does. The method returns false at once without waiting for the
            // user's answer.
            activity.requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            ret = false;
        }

        return ret;
    }




}
