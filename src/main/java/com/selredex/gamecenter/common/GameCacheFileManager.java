/*
 * Creates one process-wide instance on first use. It roots the game center's cache under the app's
 * files directory and returns the absolute paths of its subfolders, creating each one when asked.
 */
package com.selredex.gamecenter.common;

import android.content.Context;

import java.io.File;

/**
 * The game center's own cache directories under the app's files dir: "update" for the unzipped
 * inner pages and "pic" for cached images. Each directory is created when it is asked for.
 */
public class GameCacheFileManager {

	private static final String ROOT_DIR = "gamecenter";
	private static final String UPDATE_DIR = "update";
	private static final String PIC_DIR = "pic";

	private static GameCacheFileManager instance;

	private final File rootDir;

	private GameCacheFileManager(Context context) {
		// The application context's files directory is used, so the root does not depend on which
		// context asked first.
		rootDir = new File(context.getApplicationContext().getFilesDir(), ROOT_DIR);
	}

	public static synchronized GameCacheFileManager getInstance(Context context) {
		// The first call fixes the root; contexts given in later calls are ignored.
		if (instance == null) {
			instance = new GameCacheFileManager(context);
		}
		return instance;
	}

	/**
	 * Uses the application context when no caller has given one yet.
	 */
	public static GameCacheFileManager getInstance() {
		return getInstance(GameCenterApplication.getContext());
	}

	/**
	 * Where the inner-page zip is downloaded and unzipped.
	 */
	public String getUpdateDir() {
		return getDir(UPDATE_DIR);
	}

	/**
	 * Where AQuery caches images.
	 */
	public String getPicDir() {
		return getDir(PIC_DIR);
	}

	private String getDir(String name) {
		File dir = new File(rootDir, name);
		if (!dir.exists()) {
			// mkdirs also creates the gamecenter root folder the first time any subfolder is asked
			// for.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
