/*
 * Tells whether a package is installed by asking the PackageManager for its info and treating a
 * lookup failure as absent.
 */
package com.selredex.double_assistant.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device queries shared by the assistant and the game center.
 */
public class CommonUtils {

    /**
     * True when the package is installed on the device.
     */
    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // Flags 0 asks for no extra data, because only whether the lookup throws matters here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
