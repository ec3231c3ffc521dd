/*
 * Read-only holder of one download request from a web page: the game's identity, display text,
 * size, download count and the URL to fetch. Every field is a string and there are no setters.
 */
package com.selredex.gamecenter.entity;

/**
 * A game a web page asks to download through the JS bridge.
 */
public class DownloadInfo {
	private String appId;
	private String packageName;
	private String name;
	/**
	 * Size in bytes, as a decimal string.
	 */
	private String appSize;
	private String picUrl;
	private String appBrief;
	/**
	 * Stored as text like appSize, so any numeric use has to parse it first.
	 */
	private String downloadCount;
	private String downloadUrl;

	public String getAppId() {
		return appId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getName() {
		return name;
	}

	public String getAppSize() {
		return appSize;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getAppBrief() {
		return appBrief;
	}

	public String getDownloadCount() {
		return downloadCount;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
