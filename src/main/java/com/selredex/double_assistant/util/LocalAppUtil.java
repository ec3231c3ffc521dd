/*
 * Looks up an installed package through PackageManager and copies its label, icon path, APK size,
 * storage and system flags, and version into a LocalAppInfoBean. The icon is first saved through
 * IconUtils, so the bean holds a file path rather than a Drawable. Any exception, including a
 * package that is not installed, gives null.
 */
package com.selredex.double_assistant.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.selredex.double_assistant.entity.LocalAppInfoBean;

import java.io.File;

public class LocalAppUtil
{
	/**
	 * 刚刚安装完应用，判断传递进来的包名是否在手机已经安装
	 */
	public static LocalAppInfoBean isInstalled(Context context, String packageName)
	{
		LocalAppInfoBean localAppInfoBean = null;
		PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			ApplicationInfo applicationInfo = info.applicationInfo;
			String name = applicationInfo.loadLabel(pm).toString(); //应用名
			Drawable icon = applicationInfo.loadIcon(pm);//应用icon
			String apkPath = applicationInfo.sourceDir; //获取apk文件
			File apkFile = new File(apkPath);
			// File.length() returns 0 when the file is missing or unreadable, so size is either
			// the APK's byte count or 0.
			long size = apkFile.length(); //应用大小
			boolean isInstallSD = false;
			// The flag is tested by masking, so other bits in flags do not change the result.
			if ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE)
			{
				isInstallSD = true;
			}
			boolean isSystem = false;
			if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
			{
				isSystem = true;
			}

			localAppInfoBean = new LocalAppInfoBean();
			IconUtils.saveIcon(context, icon, info.packageName);
			localAppInfoBean.iconPath = IconUtils.getIconPath(context, info.packageName);
			localAppInfoBean.name = name;
			localAppInfoBean.size = size;
			localAppInfoBean.isInstallSD = isInstallSD;
			localAppInfoBean.isSystem = isSystem;
			localAppInfoBean.packageName = info.packageName;

			localAppInfoBean.versionName = info.versionName;
			localAppInfoBean.versionCode = info.versionCode;

		}
		catch (Exception e)
		{
			localAppInfoBean = null;
		}
		return localAppInfoBean;
	}
}
