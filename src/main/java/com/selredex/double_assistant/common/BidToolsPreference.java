/*
 * Reads and writes one string, the game-center flag, in a private SharedPreferences file that all
 * calls share. The value lasts between launches.
 */
package com.selredex.double_assistant.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the assistant keeps between launches, in its own SharedPreferences file.
 */
public class BidToolsPreference {

    private static final String PREFERENCE_NAME = "double_assistant_preference";

    /**
     * The channel host's answer on whether the game center entries show (shown when it holds "1").
     */
    private static final String KEY_SHOW_GAME_CENTER = "show_game_center";

    private static SharedPreferences getPreferences(Context context) {
        // Every call looks the file up by the same name, so reads always see the latest value
        // written.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored answer, or "" when none was stored yet
     */
    public static String getShowGameCenter(Context context) {
        return getPreferences(context).getString(KEY_SHOW_GAME_CENTER, "");
    }

    public static void setShowGameCenter(Context context, String showGameCenter) {
        // apply writes to disk in the background, but the new value is visible to reads straight
        // away.
        getPreferences(context).edit().putString(KEY_SHOW_GAME_CENTER, showGameCenter).apply();
    }
}
