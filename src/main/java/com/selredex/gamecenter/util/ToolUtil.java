/*
 * Static helpers that read device and app facts: memory totals from /proc/meminfo and
 * ActivityManager, external storage state, screen size and density, telephony and Wi-Fi
 * identifiers, build strings, and the app's own package name and version code. It also switches a
 * given component class of this package on or off, and formats byte counts as megabyte strings.
 * The methods share no state and can be called in any order. Several of them return a fallback
 * such as -1, 0 or an empty string when a lookup fails.
 */
package com.selredex.gamecenter.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigDecimal;
import java.util.Random;

public class ToolUtil {
	
	/**
	 * Returns MemTotal from the first line of /proc/meminfo, which the kernel reports in kB, or -1
	 * when the file cannot be read or parsed.
	 */
	public static long getSystemTotalSize() {
		  long amount = -1;
		  try {
		   FileReader sysfile = new FileReader("/proc/meminfo");
		   BufferedReader br = new BufferedReader(sysfile, 1024);
		   String line = br.readLine();
		   // When MemTotal: is absent from that line, indexOf gives -1 and substring throws; the
		   // catch turns that into the -1 result.
		   String memLine = line.substring(line.indexOf("MemTotal:"));
		   br.close();
		   // Stripping every non-digit leaves only the number, e.g. "MemTotal:  3825716 kB"
		   // becomes 3825716. A value beyond int range makes parseInt throw, which also yields -1.
		   amount = Integer.parseInt(memLine.replaceAll("\\D+", ""));
		  } catch (Exception e) {
		   // The metrics could not be read
		  }
		  return amount;
		 }
	
	/**
	 * Asks ActivityManager for the system's currently available memory in bytes; the Context must
	 * be non-null.
	 */
	public static long getAvailableSize(Context c) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager  am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(mi);
		return mi.availMem;
	}
	
	/**
	 * @return true 有sd卡， false 无sd卡
	 */
	public static boolean haveSdcard() {
		// True only when the external storage state is exactly MEDIA_MOUNTED, so a read-only
		// mount, which reports a different state, gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static void disableMarketIcon(Context context, Class<?> mClass) {
		enableMarketIcon0(context, false, mClass);
	}
	
	public static void enableMarketIcon(Context context, Class<?> mClass) {
		enableMarketIcon0(context, true, mClass);
	}
	
	/**
	 * Sets the enabled state of the mClass component inside this app's package; DONT_KILL_APP
	 * keeps the app's process running after the change.
	 */
	private static void enableMarketIcon0(Context context, boolean enable, Class<?> mClass) {
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(
				new ComponentName(
						context.getApplicationContext(), mClass), 
						enable == true ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : 
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Returns a value in [baseNumber, baseNumber + scope), e.g. getNumber(10, 5) gives 10 to 14.
	 * scope must be positive or nextInt throws IllegalArgumentException.
	 */
	public static int getNumber(int baseNumber, int scope){
		Random random = new Random();
		int result = random.nextInt(scope);
		return baseNumber + result;
	}
	
	/**
	 * Formats a byte count as megabytes truncated, not rounded, to one decimal; a negative size
	 * returns the 2.1M fallback.
	 */
	public static String getSize(long size){
		String fileSizeString = "2.1M";
		if (size >= 0) {
			// Example: 1572864 bytes is 1.5 and gives 1.5M, while 2086666 bytes is about 1.99 and
			// gives 1.9M. Large values can print without a dot, and the pos == -1 branch handles
			// that by appending M directly.
			fileSizeString = BigDecimal.valueOf(size / 1048576.0).toPlainString();
			int pos = fileSizeString.indexOf(".");
			if (pos == -1) {
				fileSizeString += "M";
			} else {
				if (pos + 1 == fileSizeString.length()) {
					fileSizeString = fileSizeString.substring(0, pos) + "M";
				} else {
					// Keeps the integer part plus one digit after the dot.
					fileSizeString = fileSizeString.substring(0, pos + 2)
							+ "M";
				}
			}
		}
		return fileSizeString;
	}
	
	/**
	 * Returns {width, height} of the default display in pixels; a null Context leaves both at 0
	 * from the fresh DisplayMetrics.
	 */
	public static int[] getWindWindAndHeight (Context c) {
		int[] num = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		if (c != null) {
			WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE); 
		    Display display = wm.getDefaultDisplay();
		    display.getMetrics(dm);
		}
		num[0] = dm.widthPixels;
		num[1] = dm.heightPixels;
		return num;
	}
	
	/**
	 * 获取手机的imei
	 * 
	 * @return
	 */
	public static String getImei(Context context) {
		// The empty string is kept only when the lookup throws; otherwise the result is whatever
		// getDeviceId returns.
		String imei = "";

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return imei;
	}
	
	/**
	 * 获取手机的IMSI
	 * 
	 * @param context
	 */
	public static String getImsi(Context context) {
		String imsi = "";
		// Unlike getImei there is no try block, so any exception from the telephony lookup reaches
		// the caller.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		imsi = tm.getSubscriberId();
		return imsi;
	}
	
	/**
	 * 获取Android ID
	 * 
	 * @return
	 */
	public static String getAndroidId(Context context) {
		String android_id ="";
		android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Turns a missing setting into an empty string, so callers never get null here.
		if (null == android_id) {
			android_id = "";
		}
		return android_id;
	}
	
	/**
	 * 获取Mac的地址
	 * 
	 * @return
	 */
	public static String getMac(Context context) {
		String macAddress = "";
		// Any exception, such as from a null WifiManager or WifiInfo, yields an empty string.
		try {
			WifiManager wifiMgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
		} catch (Exception e) {
			macAddress = "";
		}
		return macAddress;
	}
	
	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	public static String getModel() {
		return Build.MODEL;
	}
	
	/**
	 * 获取ro.product.name,如K860
	 * @return
	 */
	public static String getProduct() {
		return Build.PRODUCT;
	}
	
	/**
	 * 获取OS版本
	 * 
	 * @return
	 */
	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * 获取应用包名
	 * @param context 
	 * @return
	 */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
	
	/**
	 * 获取app版本
	 * @param context
	 * @return
	 */
	public static int getPackageVersion(Context context) {
		// Stays 0 when the package lookup throws NameNotFoundException.
		int version = 0;
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(getPackageName(context), 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * 获取手机的dpi
	 * @param context
	 * @return
	 */
	public static float getDensity(Context context) {
		// Logical density factor from the app's resources, e.g. 2.0 on a 320 dpi screen.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.density;
	}
}
