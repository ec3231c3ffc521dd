/*
 * Passes an APK file to the system package installer through an ACTION_VIEW intent.
 */
package com.selredex.double_assistant.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Package operations shared by the assistant and the game center.
 */
public class PackageUtils {

    /**
     * Opens the system package installer for the APK at path. The new-task flag lets any context,
     * not only an Activity, start it.
     */
    public static void install(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type is what makes the system choose the package installer for this data.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
