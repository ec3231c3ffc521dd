/*
 * Read-only holder of one banner's image, title, link and type; it has no setters, so its private
 * fields are filled from outside its own code, and type decides how link is read.
 */
package com.selredex.gamecenter.entity;

/**
 * A banner of the home gallery or the guide ad.
 */
public class BannerInfo {
	private String image;
	/**
	 * A path relative to PathConfig.native_path for type 1, a full URL for type 2.
	 */
	private String link;
	private String title;
	/**
	 * 1 native page, 2 outside link, 3 the gift tab (guide ad only).
	 */
	private int type;

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}
}
