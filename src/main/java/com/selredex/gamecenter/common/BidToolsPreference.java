/*
 * Reads and writes the game center's saved values, all in one preferences file. Server answers
 * (tab config, guide ad, hot search, hint and banner) are kept as raw JSON strings through the
 * shared getString and setString pair. That pair defaults to "", so a value never stored reads as
 * an empty string, not null. The counter, the flag and the timestamp use typed getters with their
 * own defaults. Every access goes through getPreferences, which resolves the context, so a null
 * context is accepted.
 */
package com.selredex.gamecenter.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game center's stored values (cached server answers, counters and flags), kept in the
 * application's SharedPreferences.
 */
public class BidToolsPreference {

	/**
	 * Changing this name starts a new, empty file, and every saved value is lost.
	 */
	private static final String PREFERENCE_NAME = "gamecenter_preference";

	/**
	 * Each value is stored under its key name, so renaming a key loses the value already saved
	 * under the old name.
	 */
	private static final String KEY_TAB_CONFIG = "tab_config";
	private static final String KEY_GAME_GIFT_SHOW_TIMES = "game_gift_show_times";
	private static final String KEY_FIRST_OPEN_GAME_CENTER = "first_open_game_center";
	private static final String KEY_GUID_AD = "guid_ad";
	private static final String KEY_HOT_SEARCH = "hot_search";
	private static final String KEY_HOME_HINT = "home_hint";
	private static final String KEY_HOME_BANNER = "home_banner";
	private static final String KEY_UPDATE_CANCLE_TIME = "update_cancle_time";

	private static SharedPreferences getPreferences(Context context) {
		// Callbacks may arrive after their fragment has left its activity; the application is
		// used then.
		Context appContext = context != null ? context.getApplicationContext() : GameCenterApplication.getContext();
		return appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key) {
		// An absent key gives "", so a missing value and a stored "" read the same.
		return getPreferences(context).getString(key, "");
	}

	private static void setString(Context context, String key, String value) {
		// apply writes to disk in the background, but the value can be read from memory at once.
		getPreferences(context).edit().putString(key, value).apply();
	}

	/**
	 * The last tab configuration fetched, or "" when none has been stored.
	 */
	public static String getTabConfig(Context context) {
		return getString(context, KEY_TAB_CONFIG);
	}

	public static void setTabConfig(Context context, String tabConfig) {
		setString(context, KEY_TAB_CONFIG, tabConfig);
	}

	/**
	 * How many times the engine game's gift dialog has been shown; 0 at first.
	 */
	public static int getGameGiftShowTimes(Context context) {
		return getPreferences(context).getInt(KEY_GAME_GIFT_SHOW_TIMES, 0);
	}

	public static void setGameGiftShowTimes(Context context, int times) {
		// Stores the count as given and replaces the old one; counting up is left to the caller.
		getPreferences(context).edit().putInt(KEY_GAME_GIFT_SHOW_TIMES, times).apply();
	}

	/**
	 * True until setFirstOpenGameCenter(context, false) has been called.
	 */
	public static boolean isFirstOpenGameCenter(Context context) {
		return getPreferences(context).getBoolean(KEY_FIRST_OPEN_GAME_CENTER, true);
	}

	public static void setFirstOpenGameCenter(Context context, boolean isFirst) {
		getPreferences(context).edit().putBoolean(KEY_FIRST_OPEN_GAME_CENTER, isFirst).apply();
	}

	/**
	 * The last guide ad JSON fetched, or "".
	 */
	public static String getGuidAd(Context context) {
		return getString(context, KEY_GUID_AD);
	}

	public static void setGuidAd(Context context, String guidAd) {
		setString(context, KEY_GUID_AD, guidAd);
	}

	/**
	 * The last hot-search JSON fetched, or "".
	 */
	public static String getHotSearch(Context context) {
		return getString(context, KEY_HOT_SEARCH);
	}

	public static void setHotSearch(Context context, String hotSearch) {
		setString(context, KEY_HOT_SEARCH, hotSearch);
	}

	/**
	 * The last search hint fetched, or "".
	 */
	public static String getHomeHint(Context context) {
		return getString(context, KEY_HOME_HINT);
	}

	public static void setHomeHint(Context context, String homeHint) {
		setString(context, KEY_HOME_HINT, homeHint);
	}

	/**
	 * The last banner JSON fetched, or "".
	 */
	public static String getHomeBanner(Context context) {
		return getString(context, KEY_HOME_BANNER);
	}

	public static void setHomeBanner(Context context, String homeBanner) {
		setString(context, KEY_HOME_BANNER, homeBanner);
	}

	/**
	 * When the user last dismissed the optional update dialog, in milliseconds; 0 when never.
	 */
	public static long getUpdateCancleTime(Context context) {
		// A default of 0 means that, when the dialog was never dismissed, any elapsed time
		// measured from this value is the whole current time in milliseconds.
		return getPreferences(context).getLong(KEY_UPDATE_CANCLE_TIME, 0);
	}

	public static void setUpdateCancleTime(Context context, long time) {
		// Stored in the same millisecond unit that getUpdateCancleTime reads back.
		getPreferences(context).edit().putLong(KEY_UPDATE_CANCLE_TIME, time).apply();
	}
}
