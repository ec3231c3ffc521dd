/*
 * Reads installed packages from PackageManager and turns the non-system ones, apart from this app
 * itself, into LocalAppInfoBean records. Each record holds the label, APK size, storage location,
 * version and the path of a saved icon. getAllApps scans every package. getAppByPackageName
 * applies the same filters to one package and returns null for any package that is excluded or
 * missing. getPackageInfo only does the lookup. In both builders the icon is written out through
 * IconUtils.saveIcon before getIconPath reads its path back.
 */
package com.selredex.double_assistant.biz;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.selredex.double_assistant.R;
import com.selredex.double_assistant.entity.LocalAppInfoBean;
import com.selredex.double_assistant.util.IconUtils;
import com.selredex.double_assistant.util.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppProvider {

	/**
	 * 获取手机中已安装的非系统应用
	 */
	public static List<LocalAppInfoBean> getAllApps(Context context) {

		PackageManager packageManager = context.getPackageManager();

		// Flags 0 asks for basic package data only, which still includes applicationInfo,
		// packageName and the version fields used below.
		List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(0);
		List<LocalAppInfoBean> apps = new ArrayList<LocalAppInfoBean>();
		for (PackageInfo packageInfo : packageInfos) {
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			// The label and icon are loaded for every package before filtering, including system
			// packages that are dropped afterwards.
			String name = applicationInfo.loadLabel(packageManager).toString();
			Drawable icon = applicationInfo.loadIcon(packageManager);
			String sourceDir = applicationInfo.sourceDir;

			// The size is the length of the APK at sourceDir; File.length gives 0 if that file is
			// missing or cannot be read.
			File apkFile = new File(sourceDir);
			// This app's own package is always skipped.
			if (!packageInfo.packageName.equals(context.getPackageName())) {
				// Each flag test masks one bit: if flags has FLAG_EXTERNAL_STORAGE set, the AND
				// equals that constant and isInstallSD is true.
				boolean isInstallSD = (applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
				boolean isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
				if (!isSystem) {
					LocalAppInfoBean localAppInfoBean = new LocalAppInfoBean();
					IconUtils.combinationBitmap(context, icon, UIUtils.getResources().getDrawable(R.mipmap.mk_icon));
					// The icon must be saved first, because getIconPath is then asked for the
					// stored location of this package's icon.
					IconUtils.saveIcon(context,icon,packageInfo.packageName);
					localAppInfoBean.iconPath = IconUtils.getIconPath(context,packageInfo.packageName);
					localAppInfoBean.name = name;
					localAppInfoBean.size = apkFile.length();
					localAppInfoBean.isInstallSD = isInstallSD;
					// Always false here, because system packages were filtered out above.
					localAppInfoBean.isSystem = isSystem;
					localAppInfoBean.packageName = packageInfo.packageName;
					localAppInfoBean.versionName = packageInfo.versionName;
					localAppInfoBean.versionCode = packageInfo.versionCode;
					apps.add(localAppInfoBean);
				}
			}
		}
		return apps;
	}

	/**
	 * 根据包名获取版本信息
	 */
	public static PackageInfo getPackageInfo(Context context,String packageName){
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// When the package is not found, the stack trace is printed and null is returned, so
			// callers must check for null.
			packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

	/**
	 * 根据包名获取该apk
	 */
	public static LocalAppInfoBean getAppByPackageName(Context context,String packageName) {
		// Starts as an empty bean and becomes null on each excluded path: this app, a system app,
		// or an unknown package name.
		LocalAppInfoBean localAppInfoBean = new LocalAppInfoBean();
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName,PackageManager.GET_CONFIGURATIONS);
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			String name = applicationInfo.loadLabel(packageManager).toString();
			Drawable icon = applicationInfo.loadIcon(packageManager);
			String sourceDir = applicationInfo.sourceDir;

			File apkFile = new File(sourceDir);
			if (!packageInfo.packageName.equals(context.getPackageName())) {
				boolean isInstallSD = (applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
				boolean isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
				if (!isSystem) {
					// Unlike getAllApps, the icon is saved here without a combinationBitmap call
					// first.
					IconUtils.saveIcon(context, icon, packageInfo.packageName);
					localAppInfoBean.iconPath = IconUtils.getIconPath(context,packageInfo.packageName);
					localAppInfoBean.name = name;
					localAppInfoBean.size = apkFile.length();
					localAppInfoBean.isInstallSD = isInstallSD;
					localAppInfoBean.isSystem = isSystem;
					localAppInfoBean.packageName = packageInfo.packageName;
					localAppInfoBean.versionName = packageInfo.versionName;
					localAppInfoBean.versionCode = packageInfo.versionCode;
				}else{//系统应用为null
					localAppInfoBean = null;
				}
			}else{//自己无法安装自己为null
				localAppInfoBean = null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			localAppInfoBean = null;
		}
		return localAppInfoBean;
	}
}
