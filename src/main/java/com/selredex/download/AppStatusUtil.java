/*
 * Works out where an app stands in the install-and-download cycle and writes that into an
 * AppStatusBean. The checks run in a fixed order: installed package first, then a finished APK in
 * the download directory, then an active or leftover partial download. File paths come from
 * CacheFileManager.getInstance(), so CacheFileManager.getInstance(Context) must have run first.
 * Live task state comes from PptDownLoadService.getDownloadStatus, and partial progress is the
 * byte length of the packageName.apk.tmp file.
 */
package com.selredex.download;

import android.content.Context;
import android.content.pm.PackageManager;

import com.coolerfall.download.DownloadRequest;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.download.entity.AppStatusBean;

import java.io.File;

public class AppStatusUtil {

    /**
     * 获取应用状态
     * @param context
     * @param statusBean 需要状态检测的对象
     * @return
     */
    public static AppStatusBean getAppStatus(Context context, AppStatusBean statusBean) {
        String packageName = statusBean.getPackageName();
        if (context != null) {
            // Installed wins over any files left in the download directory.
            if (isInstalled(context, packageName)) {
                statusBean.setStatus(AppInfoBean.APP_STATUS_INSTALL);
            } else {
                String appPath = CacheFileManager.getInstance().getDownloadDir();
                File appFile = new File(appPath, packageName + ".apk");
                // A complete packageName.apk means the app is downloaded but not installed.
                if (appFile.exists()) {
                    statusBean.setStatus(AppInfoBean.APP_STATUS_UNINSTALL);
                } else {
                    File temAppFile = new File(appPath, packageName + ".apk.tmp");
                    DownloadRequest.DownloadState state = PptDownLoadService.getDownloadStatus(packageName);
                    // A queued or running task counts as downloading even before the .tmp file
                    // exists; in that case percent is left unchanged.
                    if (state == DownloadRequest.DownloadState.PENDING || state == DownloadRequest.DownloadState.RUNNING) {
                        statusBean.setStatus(AppInfoBean.APP_STATUS_DOWNLOADING);
                        if (temAppFile.exists()) {
                            statusBean.setPercent(temAppFile.length());
                        }
                    } else {
                        // No live task but a leftover .tmp file reads as a paused download.
                        if (temAppFile.exists()) {
                            statusBean.setStatus(AppInfoBean.APP_STATUS_PAUSE);
                            statusBean.setPercent(temAppFile.length());
                        } else {
                            statusBean.setStatus(AppInfoBean.APP_STATUS_UNLOADER);
                        }
                    }
                }
            }
        } else {
            statusBean.setStatus(AppInfoBean.APP_STATUS_UNLOADER);
        }
        return statusBean;
    }

    /**
     * 是否安装
     * @return
     */
    public static boolean isInstalled(Context context, String packageName) {
        boolean installed = false;
        PackageManager packageManager = context.getPackageManager();
        // getPackageInfo throws when the package is absent, so reaching the next line means the
        // app is installed; any exception reads as not installed.
        try {
            packageManager.getPackageInfo(packageName, 0);
            installed = true;
        } catch (Exception e) {
        }
        return installed;
    }

    /**
     * Returns the .tmp file length, or 0 when no partial download exists; it seeds progress in the
     * service's start and pause events.
     */
    public static long getBytesWritten(String packageName){
        String appPath = CacheFileManager.getInstance().getDownloadDir();
        File temAppFile = new File(appPath, packageName+".apk.tmp");
        if(temAppFile.exists()){
            return temAppFile.length();
        }else{
            return 0;
        }
    }
}
