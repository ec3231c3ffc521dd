/*
 * Decides whether local pages load from the bundled assets or from an unzipped update, and keeps
 * the base URL and the search page URL in static fields. search_js_path is derived from
 * native_path, so init() must run again after the update dir changes or the two go stale.
 */
package com.selredex.gamecenter.common;

import java.io.File;

/**
 * Base of the game center's native (local) pages. Page URLs are native_path plus a path that
 * starts with the pages' dir, e.g. native_path + "yxzx/index.html".
 */
public class PathConfig {

	/**
	 * The pages' dir, in the assets and in the update dir alike.
	 */
	private static final String PAGES_DIR = "yxzx";
	private static final String ASSET_PATH = "file:///android_asset/";

	public static String native_path = ASSET_PATH;
	/**
	 * Set once at class load from the asset base, and it keeps pointing at the assets until init()
	 * runs.
	 */
	public static String search_js_path = native_path + PAGES_DIR + "/search.html";

	/**
	 * Serves the pages from the update dir once VersionUpdate has unzipped a newer set there
	 * (marked by its yxzx/version.txt), else from the bundled assets.
	 */
	public static void init() {
		String updateDir = GameCacheFileManager.getInstance().getUpdateDir();
		File version = new File(updateDir + File.separator + PAGES_DIR, "version.txt");
		if (version.exists()) {
			native_path = "file://" + updateDir + "/";
		} else {
			native_path = ASSET_PATH;
		}
		// Rebuilt here because its field initializer ran only once, against the old base.
		search_js_path = native_path + PAGES_DIR + "/search.html";
	}
}
