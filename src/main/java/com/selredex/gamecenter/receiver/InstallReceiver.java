/*
 * Keeps the local download records in step with package install and removal broadcasts. For an
 * added or replaced package, it marks a tracked app as installed, saves it and posts an
 * AppDownloadEvent on the default EventBus so listening screens can refresh. For a removed
 * package, it marks the app uninstalled, saves it and reports the uninstall to both statistics
 * trackers. Packages not found in the DAO are left unchanged, and the tracker queue is dispatched
 * after every broadcast.
 */
package com.selredex.gamecenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zensalio.analytics.biz.PiwikTrackUtil;
import com.selredex.download.dao.AppDaoImpl;
import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.common.MD5Runnable;
import com.selredex.double_assistant.common.threadpool.ThreadPoolProxyFactory;
import com.selredex.umstatistics.UMEvent;
import com.selredex.umstatistics.UmStatisticsUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class InstallReceiver extends BroadcastReceiver {

	private static final String TAG = "Install Receiver";
	private AppDaoImpl appDao;


	public InstallReceiver() {

		if (appDao == null) {
			appDao = new AppDaoImpl();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
				|| intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {   // 安装广播
			// The data URI has the form package:<name>, so the scheme-specific part is the bare
			// package name.
			String packageName = intent.getData().getSchemeSpecificPart();
			AppInfoBean infoBean = appDao.getAppByPackageName(packageName);
			if (infoBean != null) {
				infoBean.appStatus = AppInfoBean.APP_STATUS_INSTALL;
				appDao.saveApp(infoBean);
				EventBus.getDefault().post(new AppDownloadEvent().setDownloadId(infoBean.appPackageName).setBean(infoBean));
			}
			// Runs for every added or replaced package, whether tracked or not, and off the main
			// thread.
			ThreadPoolProxyFactory.createNormalThreadPoolProxy().execute(new MD5Runnable<>(context, packageName, this));

		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {  // 卸载广播
			String packageName = intent.getData().getSchemeSpecificPart();
			AppInfoBean infoBean = appDao.getAppByPackageName(packageName);
			if (infoBean != null) {
				infoBean.appStatus = AppInfoBean.APP_STATUS_UNINSTALL;
				appDao.saveApp(infoBean);
				Map<String, String> infoMap = new HashMap<>();
				infoMap.put(UMEvent.PACKAGE_NAME, packageName);
				UmStatisticsUtils.onEventValue(context, UMEvent.ID_UNINSTALL_APP, infoMap, 1);
				//统计插件-卸载
				PiwikTrackUtil.getAppTracker().trackEvent(this, "info", "unins", packageName);
			}

		}
		PiwikTrackUtil.getAppTracker().dispatch();
	}

}
