/*
 * Hands out per-kind cache directories through a process-wide singleton that holds only the
 * application context. getCacheDir picks the root (external cache when mounted, otherwise
 * internal) and appends the enum constant's name, creating the directory on the way. Because the
 * root is picked on every call, two calls can return different parents if storage is mounted or
 * removed in between.
 */
package com.selredex.double_assistant.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 缓存文件管理类: one directory per CacheType.Cache, created on demand.
 * The directories lie in the app's external cache directory when external storage is mounted,
 * otherwise in its internal cache directory. The root is looked up on every call, so a storage
 * change is followed.
 */
public class CacheFileManager {

    private static CacheFileManager cacheFileManager;

    private Context mContext;

    private CacheFileManager(Context context) {
        Context appContext = context.getApplicationContext();
        // Holding the application context keeps the singleton from keeping an activity alive.
        this.mContext = appContext != null ? appContext : context;
    }

    /**
     * The first call must pass a context; later calls may pass any context, or null, and get the
     * same instance.
     */
    public static CacheFileManager getInstance(Context context) {
        if (cacheFileManager == null) {
            synchronized (CacheFileManager.class) {
                if (cacheFileManager == null) {
                    cacheFileManager = new CacheFileManager(context);
                }
            }
        }
        return cacheFileManager;
    }

    /**
     * @return the instance, or null before getInstance(Context) was first called
     */
    public static CacheFileManager getInstance() {
        return cacheFileManager;
    }

    /**
     * Path of the directory for this kind of cache, without a trailing separator. The directory
     * is created when missing.
     *
     * @throws IOException when the directory cannot be created
     */
    public String getCacheDir(CacheType.Cache cache) throws IOException {
        File dir = new File(getRootDir(), cache.name());
        // mkdirs fails when another thread created the directory first, so isDirectory is checked
        // before reporting failure.
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create cache directory " + dir.getAbsolutePath());
        }
        // For example Cache.images gives "<cache root>/images".
        return dir.getAbsolutePath();
    }

    private File getRootDir() {
        File root = null;
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            // getExternalCacheDir can still return null while storage is mounted, which is why the
            // fallback below checks for null instead of using else.
            root = mContext.getExternalCacheDir();
        }
        if (root == null) {
            root = mContext.getCacheDir();
        }
        return root;
    }
}
