/*
 * Reports whether a permission is granted when checked against this process's pid and the uid
 * taken from the app's ApplicationInfo.
 */
package com.zensalio.analytics.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionTools {
	public static boolean has(Context context, String permission) {
		int pid = Process.myPid();
		int uid = context.getApplicationInfo().uid;
		return context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_GRANTED;
	}

}
