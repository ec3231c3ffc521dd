/*
 * Hashes an installed APK and compares the hash with the value stored in its download record, then
 * sends one tracking event with the outcome. run() moves through three steps in order: load the
 * record by package name, resolve the APK path through the PackageManager, then hash that file
 * with fileMd5. A check that cannot finish at any step returns with no event, so the tracker only
 * ever receives a real match or mismatch.
 */
package com.selredex.gamecenter.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.selredex.download.dao.AppDaoImpl;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.util.JsonUtil;
import com.zensalio.analytics.biz.PiwikTrackUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Run off the main thread after a package is installed: compares the MD5 of the installed APK
 * (its ApplicationInfo.sourceDir) with the MD5 recorded for that package's download, and tracks
 * the result as an "app"/"md5_check" event from the receiver that saw the install, labelled
 * "match" or "mismatch". Packages with no download record, or no MD5 recorded, are not checked.
 */
public class MD5Runnable<T extends BroadcastReceiver> implements Runnable {

	private static final String TAG = "MD5Runnable";

	private final Context context;
	private final String packageName;
	private final T receiver;

	/**
	 * Only the application context is kept, so a short-lived caller context is not held while the
	 * runnable waits or runs.
	 */
	public MD5Runnable(Context context, String packageName, T receiver) {
		this.context = context.getApplicationContext();
		this.packageName = packageName;
		this.receiver = receiver;
	}

	@Override
	public void run() {
		// With no stored md5 there is nothing to compare, so the method returns before touching
		// the APK file.
		AppInfoBean infoBean = new AppDaoImpl().getAppByPackageName(packageName);
		if (infoBean == null || TextUtils.isEmpty(infoBean.md5)) {
			return;
		}
		String installedMd5;
		// Any failure here, such as the package being removed before this runs or the file being
		// unreadable, is logged and ends the check with no event.
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
			installedMd5 = fileMd5(info.sourceDir);
		} catch (Exception e) {
			Log.e(TAG, "cannot read the installed apk of " + packageName, e);
			return;
		}
		// The stored value is trimmed and compared ignoring case, because fileMd5 always yields
		// lower-case hex but the record may hold spaces or capitals.
		boolean match = infoBean.md5.trim().equalsIgnoreCase(installedMd5);
		Log.i(TAG, packageName + " md5 " + (match ? "match" : "mismatch"));
		// The event's value is the JSON that JsonUtil.getAppJson builds from the record's id and
		// name, the package and the same label that was logged.
		PiwikTrackUtil.getAppTracker().trackEvent(receiver, "app", "md5_check",
				JsonUtil.getAppJson(infoBean.appId, infoBean.appName, packageName, match ? "match" : "mismatch"));
	}

	/**
	 * Lower-case hex MD5 of a file.
	 */
	private static String fileMd5(String path) throws Exception {
		// The file is read in 8 KB blocks, so a large APK is never held in memory whole.
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			// Closing in finally releases the file even when a read throws.
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// The mask b & 0xff maps the signed byte to 0..255 so that %02x prints exactly two
			// digits; e.g. byte -1 becomes "ff". The 16 digest bytes give 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
