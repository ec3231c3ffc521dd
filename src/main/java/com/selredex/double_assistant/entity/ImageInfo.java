/*
 * Holds the two URLs of one screenshot, filled by Gson.
 */
package com.selredex.double_assistant.entity;

/**
 * One screenshot: the full image's URL and its thumbnail's URL, as the JSON keys "url" and
 * "thumbUrl" give them.
 */
public class ImageInfo {
	private String url;
	private String thumbUrl;

	public String getUrl() {
		return url;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}
}
