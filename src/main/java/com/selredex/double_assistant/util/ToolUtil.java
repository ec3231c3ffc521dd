/*
 * Collects stateless device and app helpers: memory figures from /proc/meminfo and
 * ActivityManager, storage state, toggling a launcher component, random offsets, megabyte size
 * text, screen metrics, telephony identifiers, build fields and the app's own version.
 */
package com.selredex.double_assistant.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigDecimal;
import java.util.Random;

/**
 * 提供一些工具方法
 */
public class ToolUtil {

    /**
     * 获取系统总内存
     */
    public static long getSystemTotalSize() {

        // -1 is returned whenever the file cannot be read or parsed.
        long memTotal = -1;

        String memInfoPath = "/proc/meminfo";
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(
                    fileReader, 1024);
            String line;

            // Only the first line is read. If it lacks "MemTotal:", indexOf returns -1 and
            // substring throws, so the result stays -1.
            if ((line = reader.readLine()) != null) {
                line = line.substring(line.indexOf("MemTotal:"));
                reader.close();

                // Stripping every non-digit turns "MemTotal: 3809012 kB" into 3809012, which is
                // the total in kB as /proc/meminfo reports it.
                memTotal = Integer.parseInt(line.replaceAll("\\D+", ""));
            }
        } catch (Exception e) {

        }

        return memTotal;
    }

    /**
     * 获取系统可用内存
     */
    public static long getAvailableSize(Context context) {
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(outInfo);
        // availMem is in bytes, unlike getSystemTotalSize, which returns kB.
        return outInfo.availMem;
    }

    /**
     * 判断手机是否拥有Sd卡
     */
    public static boolean haveSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 禁用应用市场icon
     */
    public static void disableMarketIcon(Context context, Class<?> mClass) {
        enableMarketIcon0(context, false, mClass);
    }

    /**
     * 启用应用市场icon
     */
    public static void enableMarketIcon(Context context, Class<?> mClass) {
        enableMarketIcon0(context, true, mClass);
    }

    // 启用和禁用应用市场快捷方式的入口
    private static void enableMarketIcon0(Context context, boolean enable, Class<?> mClass) {
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the app's process alive while the component's enabled state changes,
        // so showing or hiding the icon does not restart the app.
        pm.setComponentEnabledSetting(new ComponentName(
                        context.getApplicationContext(), mClass),
                enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * 产生一个随机数: baseNumber + [0, scope)
     */
    public static int getNumber(int baseNumber, int scope) {
        Random random = new Random();
        // nextInt throws IllegalArgumentException when scope is not positive.
        int offset = random.nextInt(scope);
        return baseNumber + offset;
    }

    /**
     * Formats a byte count as megabytes cut to one decimal place. For example, 1572864 bytes is
     * 1.5 MB and becomes "1.5M", while 3000000 bytes is 2.861... MB and becomes "2.8M". Any
     * negative size gives the fixed text "2.1M".
     */
    public static String getSize(long size) {
        String textSize;
        if (size < 0) {
            textSize = "2.1M";
        } else {
            // toPlainString avoids exponent notation, so 10 bytes reads as 0.0000095... and is cut
            // to "0.0M".
            String megabytes = BigDecimal.valueOf(size / (1024 * 1024.0)).toPlainString();
            int dot = megabytes.indexOf(".");
            if (dot == -1) {
                textSize = megabytes + "M";
            } else if (dot + 1 == megabytes.length()) {
                textSize = megabytes.substring(0, dot) + "M";
            } else {
                textSize = megabytes.substring(0, dot + 2) + "M";
            }
        }
        return textSize;
    }

    // 获取手机分辨率，分别放在num[0]与num[1]中
    public static int[] getWindWindAndHeight(Context context) {
        int[] num = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        // With a null context, dm keeps its default zero fields, so [0, 0] is returned.
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
        }
        num[0] = dm.widthPixels;
        num[1] = dm.heightPixels;
        return num;
    }

    /**
     * 返回设备Imei
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId requires the READ_PHONE_STATE permission, and the platform throws
        // SecurityException without it.
        return tm.getDeviceId();
    }

    /**
     * 返回设备Imsi
     */
    public static String getImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }

    /**
     * 返回手机型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 返回产品名
     */
    public static String getProduct() {
        return Build.PRODUCT;
    }

    /**
     * 返回系统版本号
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 返回PackageName
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 返回包的版本号
     */
    public static int getPackageVersion(Context context) {
        int versionCode = 0;
        try {
            // A NameNotFoundException leaves the version at 0.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(getPackageName(context), 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 返回设备屏幕密度
     */
    public static float getDensity(Context context) {
        // density is the scale factor against a 160 dpi baseline, for example 2.0 on a 320 dpi
        // screen.
        return context.getResources().getDisplayMetrics().density;
    }
}
