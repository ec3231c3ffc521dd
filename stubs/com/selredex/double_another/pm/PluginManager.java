// Stand-in for the dual-launch engine's PluginManager (the engine is a host program, not rebuilt
// here): a plain replacement. init(Context) connects it; an installed package is recorded as the
// directory <app data dir>/Plugin/<package> holding a marker file with the source APK path; a
// recorded package's launch intent is the system one (else ACTION_MAIN for the package); starting
// starts the given intent as a new task; deleting forgets the package.
package com.selredex.double_another.pm;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.selredex.double_another.client.IActivityCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PluginManager {

    private static final String TAG = "PluginManager";

    /** Directory, under the app's data directory, holding one directory per recorded package. */
    private static final String PLUGIN_DIR = "Plugin";

    /** Marker file in a package's directory; it holds the path of the package's source APK. */
    private static final String SOURCE_FILE = "source";

    private static final PluginManager INSTANCE = new PluginManager();

    private volatile Context context;

    private volatile boolean connected;

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the context given at attach time; the manager is not connected yet.
     */
    public synchronized void attach(Context context) {
        if (context != null && this.context == null) {
            this.context = context;
        }
    }

    /**
     * Keeps the context (its application context when it has one) and connects.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Records an installed app's package and reports the result to the callback: onFinished(package,
     * true), or onFinished(package or null, false) when there is no package name, the manager is not
     * connected or the record can't be written.
     */
    public void installPackageFromSys(PackageInfo packageInfo, IPackageInstallCallback callback) {
        String packageName = packageInfo != null ? packageInfo.packageName : null;
        if (callback != null) {
            callback.onStarted(packageName);
        }
        boolean success = false;
        File dir = getPackageDir(packageName);
        if (connected && dir != null) {
            String source = packageInfo.applicationInfo != null
                    ? packageInfo.applicationInfo.sourceDir : null;
            success = writeRecord(dir, source != null ? source : "");
        }
        if (callback != null) {
            if (success) {
                callback.onProgress(packageName, 100);
            }
            callback.onFinished(packageName, success);
        }
    }

    /**
     * The launch intent of a recorded package, or null when the package is not recorded.
     */
    public Intent getLaunchIntentForPackage(String packageName) {
        File dir = getPackageDir(packageName);
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        Intent intent = null;
        try {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (RuntimeException e) {
            Log.w(TAG, "no launch intent from the package manager for " + packageName, e);
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageName);
        }
        return intent;
    }

    /**
     * Starts the given intent as a new task, on the main thread.
     */
    public void startMainActivityByService(Intent intent, IBinder resultTo, int requestCode,
                                           Bundle options, IActivityCallback callback) {
        final Context ctx = context;
        if (intent == null || ctx == null) {
            return;
        }
        final Intent start = new Intent(intent);
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    ctx.startActivity(start);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "can't start " + start, e);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * Forgets a recorded package (deletes its directory) and reports to the callback, if any, whether
     * it is gone.
     */
    public void deletePackage(String packageName, int flags, IPackageInstallCallback callback) {
        File dir = getPackageDir(packageName);
        boolean success = dir != null && (!dir.exists() || deleteDir(dir));
        if (callback != null) {
            callback.onFinished(packageName, success);
        }
    }

    /**
     * <app data dir>/Plugin/<packageName>, or null without a context or a plain package name.
     */
    private File getPackageDir(String packageName) {
        Context ctx = context;
        if (ctx == null || packageName == null || packageName.length() == 0
                || packageName.contains("/") || packageName.contains("\\")
                || packageName.startsWith(".")) {
            return null;
        }
        File dataDir = ctx.getFilesDir().getParentFile();
        return new File(new File(dataDir, PLUGIN_DIR), packageName);
    }

    private static boolean writeRecord(File dir, String source) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, SOURCE_FILE));
            out.write(source.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Log.w(TAG, "can't record " + dir, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }
}
