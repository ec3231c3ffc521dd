/*
 * Read-only holder of a page-open request from a web page; for gift pages it also carries the
 * game's package, name and activation code. It has no setters.
 */
package com.selredex.gamecenter.entity;

/**
 * A page (and for gifts, the game and its code) a web page asks to open through the JS bridge.
 */
public class ToWebInfo {
	/**
	 * Path relative to PathConfig.native_path.
	 */
	private String urlPath;
	private String title;
	private String packageName;
	private String appName;
	private String activationCode;

	public String getUrlPath() {
		return urlPath;
	}

	public String getTitle() {
		return title;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppName() {
		return appName;
	}

	public String getActivationCode() {
		return activationCode;
	}
}
