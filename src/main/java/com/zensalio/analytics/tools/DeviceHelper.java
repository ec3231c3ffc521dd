/*
 * Supplies the app version and a random per-install id. getUniqId loads the id from private
 * preferences once, creates and saves it on first use or if the stored value is not 32 characters,
 * and then serves it from memory. The tracker uses the 16-character form and the recommendation
 * requests the full 32.
 */
package com.zensalio.analytics.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * App version and a per-install device id.
 */
public class DeviceHelper {

    private static final String TAG = "DeviceHelper";

    private static final String PREF_NAME = "zensalio_device";
    private static final String KEY_UNIQ_ID = "uniq_id";

    /**
     * 16 hex chars, the visitor id form of the tracker.
     */
    public static final int ID_TYPE_SHORT = 1;

    /**
     * 32 hex chars, the full id sent with recommendation requests.
     */
    public static final int ID_TYPE_FULL = 2;

    /**
     * Cached after the first call, so later calls never read preferences again and their context
     * is not used.
     */
    private static String uniqId = null;

    /**
     * @return this app's versionName, or "" when it cannot be read
     */
    public static String getSoftwareVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG, "", e);
            return "";
        }
    }

    /**
     * A random id made on first use and kept in the SDK's preferences, so it stays the same for
     * this install and reveals nothing about the device.
     *
     * @param type ID_TYPE_FULL (2) gives all 32 lowercase hex chars; any other type gives the first
     *             16 (ID_TYPE_SHORT).
     */
    public static synchronized String getUniqId(Context context, int type) {
        // The context must not be null on the first call. After that the cached id is returned
        // without touching it.
        if (uniqId == null) {
            SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String id = pref.getString(KEY_UNIQ_ID, null);
            // A stored value of the wrong length is replaced, so the substring below always has 16
            // characters to take.
            if (id == null || id.length() != 32) {
                // A UUID string has 36 characters, and removing its 4 dashes leaves 32 lowercase
                // hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                // commit writes synchronously, so the id is on disk before it is first handed out.
                pref.edit().putString(KEY_UNIQ_ID, id).commit();
            }
            uniqId = id;
        }
        return type == ID_TYPE_FULL ? uniqId : uniqId.substring(0, 16);
    }
}
