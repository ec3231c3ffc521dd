/*
 * Works out an app's status and writes it into the given bean, returning that same bean, or null
 * when the download directory can't be resolved. The checks run in priority order: a queued or
 * running download first, then an installed package, then files in the download directory.
 */
package com.selredex.gamecenter.util;

import com.coolerfall.download.DownloadRequest;
import com.selredex.download.CacheFileManager;
import com.selredex.download.PptDownLoadService;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.double_assistant.util.CommonUtils;
import com.selredex.double_assistant.util.UIUtils;

import java.io.File;

public class AppStatueUtil {

	public static AppInfoBean initAppStatue(AppInfoBean appInfoBean) {
		DownloadRequest.DownloadState state = PptDownLoadService.getDownloadStatus(appInfoBean.appPackageName);
		if (state == DownloadRequest.DownloadState.PENDING || state == DownloadRequest.DownloadState.RUNNING) {
			appInfoBean.appStatus = AppInfoBean.APP_STATUS_DOWNLOADING;
		} else if (CommonUtils.isInstalled(UIUtils.getContext(), appInfoBean.appPackageName)) {
			appInfoBean.appStatus = AppInfoBean.APP_STATUS_INSTALL;
		} else {
			String dir;
			try {
				dir = CacheFileManager.getInstance(UIUtils.getContext()).getDownloadDir();
			} catch (Exception e) {
				return null;
			}
			// For package com.a, a finished com.a.apk means downloaded but not installed, a
			// leftover com.a.apk.tmp means paused, and neither means not downloaded. In this
			// branch savePath is set to the .apk path even when no file exists.
			String name = appInfoBean.appPackageName + ".apk";
			File saveFile = new File(dir, name);
			appInfoBean.savePath = saveFile.getAbsolutePath();
			if (saveFile.exists()) {
				appInfoBean.appStatus = AppInfoBean.APP_STATUS_UNINSTALL;
				appInfoBean.savePath = saveFile.getAbsolutePath();
			} else {
				name = name + ".tmp";
				File tmpFile = new File(dir, name);
				if (tmpFile.exists()) {
					appInfoBean.appStatus = AppInfoBean.APP_STATUS_PAUSE;
				} else {
					appInfoBean.appStatus = AppInfoBean.APP_STATUS_UNLOADER;
				}
			}
		}

		return appInfoBean;
	}
}
