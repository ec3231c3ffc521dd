/*
 * Plain static fields with no synchronization and no persistence: they live as long as the
 * process, and readers must cope with null.
 */
package com.selredex.gamecenter.common;

import android.content.Context;

/**
 * Game center state shared across screens.
 */
public class Setting {
	/**
	 * The application context, set when the application starts.
	 */
	public static Context context;
	/**
	 * Name and package of the game handed over to the game center; null until a caller sets them.
	 */
	public static String gameName;
	/**
	 * Set together with gameName; the two describe the same game.
	 */
	public static String gamePackageName;
	/**
	 * The user id given to web pages; the device id when nothing else has set it.
	 */
	public static String userToken;
}
