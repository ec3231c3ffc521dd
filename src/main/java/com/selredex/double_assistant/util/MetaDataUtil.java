/*
 * Reads manifest meta-data either from the calling activity's entry or from the application's.
 * Each reader returns a fallback value when the context is null or the lookup throws, and logs the
 * exception through LogUtil.
 */
package com.selredex.double_assistant.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtil
{
	private static String TAG = MetaDataUtil.class.getSimpleName();
	
	public static String getActivityMeta(Activity ac, String key)
	{
		String value = null;
		if (null != ac)
		{
			try
			{
				ActivityInfo ai = ac.getPackageManager().getActivityInfo(ac.getComponentName(), PackageManager.GET_META_DATA);
				// metaData is null when the activity declares no meta-data. The resulting
				// exception is caught, and value stays null.
				value = ai.metaData.getString(key);
			}
			catch (Exception e)
			{
				LogUtil.e(TAG, e, "获取activity meta出现异常");
			}
		}
		return value;
	}

	public static String getApplicationMeta(Context context, String key)
	{
		// The value is read as an int and then turned into text, so a missing key or a failed
		// lookup gives "0".
		int value = 0;
		if (null != context)
		{
			try
			{
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				value = ai.metaData.getInt(key);
			}
			catch (Exception e)
			{
				LogUtil.e(TAG, e, "获取application meta出现异常");
			}
		}
		return String.valueOf(value);
	}

	/**
	 * 获取应用当前channel
	 */
	public static String getApplicationChannelMeta(Context context, String key)
	{
		String value = "";
		if (null != context)
		{
			try
			{
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				// getString returns null for a missing key, so the empty-string default is kept
				// only for a null context or an exception.
				value = ai.metaData.getString(key);
			}
			catch (Exception e)
			{
				LogUtil.e(TAG, e, "获取application meta出现异常");
			}
		}
		return value;
	}

	/**
	 * 获取开关配置
	 */
	public static boolean getApplicationConfigMeta(Context context, String key)
	{
		// The default of true holds only for a null context or an exception. A Bundle that lacks
		// the key gives false.
		boolean value = true;
		if (null != context)
		{
			try
			{
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				value = ai.metaData.getBoolean(key);
			}
			catch (Exception e)
			{
				LogUtil.e(TAG, e, "获取application meta出现异常");
			}
		}
		return value;
	}
}
