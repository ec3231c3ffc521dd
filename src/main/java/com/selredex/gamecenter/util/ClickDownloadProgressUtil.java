/*
 * Handles a tap on an app's download button. It first refreshes the bean's status from
 * AppStatusUtil. Depending on that status, it then starts or resumes a download, installs the
 * downloaded package, or opens the installed app. Downloads pass a storage-permission check on
 * Android M and above and then a network check, and they reach PptDownLoadService directly only on
 * Wi-Fi.
 */
package com.selredex.gamecenter.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.selredex.download.AppStatusUtil;
import com.selredex.download.CacheFileManager;
import com.selredex.download.PptDownLoadService;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.download.entity.AppStatusBean;
import com.selredex.double_assistant.util.PackageUtils;
import com.selredex.double_assistant.util.UIUtils;

import java.io.File;

public class ClickDownloadProgressUtil {

    public static void clickState(AppInfoBean appInfoBean, Activity context) {

        // The stored status is overwritten first, so the action always follows the live state
        // rather than whatever the list last displayed.
        appInfoBean.appStatus = AppStatusUtil.getAppStatus(context, new AppStatusBean(appInfoBean.appPackageName)).getStatus();
        switch (appInfoBean.appStatus) {
            case AppInfoBean.APP_STATUS_UNLOADER:
            case AppInfoBean.APP_STATUS_PAUSE:
            case AppInfoBean.APP_STATUS_DOWNLOADING:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When the permission is missing, the request is shown and false is returned,
                    // so this tap downloads nothing; the user has to tap again after granting.
                    if (PermissionUtil.verifyStoragePermissions(context)) {
                        download(appInfoBean, context);
                    }
                } else {
                    download(appInfoBean, context);
                }
                break;
            case AppInfoBean.APP_STATUS_UNINSTALL:
                String dir = null;
                try {
                    dir = CacheFileManager.getInstance(UIUtils.getContext()).getDownloadDir();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uses the same naming as AppStatueUtil: <package>.apk in the download directory.
                String filename = appInfoBean.appPackageName + ".apk";
                File saveFile = new File(dir, filename);
                if (saveFile.exists()) {
                    PackageUtils.install(context, saveFile.getAbsolutePath());
                }
                break;
            case AppInfoBean.APP_STATUS_INSTALL:
                Intent intent = UIUtils.getContext().getPackageManager().getLaunchIntentForPackage(appInfoBean.appPackageName);
                // A package with no launcher activity gives a null intent, and then the tap does
                // nothing.
                if (intent != null) {
                    context.startActivity(intent);
                }
                break;
        }
    }

    private static void download(AppInfoBean appInfoBean, Context context) {
        // On Wi-Fi the download starts at once, on mobile data the user is asked to confirm first,
        // and with no connection a dialog points to settings.
        if (NetWorkConnectionUtils.isWifiConnected(context)) {
            startDownloadService(context, appInfoBean);
        } else if (NetWorkConnectionUtils.isMobileConnection(context)) {
            NetWorkConnectionUtils.showWifiConnectionDialog(context, appInfoBean);
        } else {
            NetWorkConnectionUtils.showNetworkConnectionDialog(context);
        }
    }

    private static void startDownloadService(Context context, AppInfoBean appInfoBean) {
        Log.i("click", "startDownloadService");
        Intent intent = new Intent(context, PptDownLoadService.class);
        intent.putExtra("app_info", appInfoBean);
        context.startService(intent);
    }
}
