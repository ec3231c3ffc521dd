/*
 * Creates launcher shortcuts and reports whether one already exists. createShortcut tries a pin
 * request first, falls back to the broadcast, and then records the name in the "shortcuts"
 * preferences. isShortCutExist checks that record first and, on 8.0 and later, the launcher's
 * pinned shortcuts. The recorded name is the shared state that links the two methods.
 */
package com.selredex.double_assistant.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

import java.util.List;

/**
 * Desktop shortcuts. Since Android 8.0 they are requested through ShortcutManager, with the name
 * as the shortcut id; before that through the launcher's INSTALL_SHORTCUT broadcast. Every name a
 * shortcut was created for is kept in SharedPreferences, so each name gets one shortcut.
 */
public class ShortcutUtils {

    private static final String SP_NAME = "shortcuts";
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * True when a shortcut with this name was created here, or is pinned with this name as id.
     */
    public static boolean isShortCutExist(Context context, String name, Intent intent) {
        // The record is written whenever a request is made, accepted or not, so a shortcut the
        // user declined or later removed still counts as existing here.
        if (getSp(context).contains(name)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                List<ShortcutInfo> pinned = shortcutManager.getPinnedShortcuts();
                if (pinned != null) {
                    for (ShortcutInfo info : pinned) {
                        // Pinned shortcuts are matched by id, which createShortcut sets to the
                        // name.
                        if (name.equals(info.getId())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Puts a shortcut with the given label and icon on the launcher; tapping it starts intent.
     */
    public static void createShortcut(Context context, String name, Intent intent, Bitmap bitmap) {
        boolean requested = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            // When the launcher cannot take pin requests, the broadcast path is used even on 8.0
            // and later.
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, name)
                        .setShortLabel(name)
                        .setIntent(intent);
                if (bitmap != null) {
                    builder.setIcon(Icon.createWithBitmap(bitmap));
                }
                // This only asks the launcher, which may show a confirmation to the user; true
                // means the request went through, not that the shortcut was placed.
                requested = shortcutManager.requestPinShortcut(builder.build(), null);
            }
        }
        // This runs below 8.0, or when the pin request was unsupported or refused.
        if (!requested) {
            Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            if (bitmap != null) {
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            }
            // "duplicate" set to false asks launchers that honor it not to add a second shortcut
            // with the same name.
            shortcut.putExtra("duplicate", false);
            context.sendBroadcast(shortcut);
        }
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // name, so an isShortCutExist call right after sees it.
        getSp(context).edit().putBoolean(name, true).apply();
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
