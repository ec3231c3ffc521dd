/*
 * Holds one app entry as Gson builds it from the store's JSON; the fields are filled by reflection
 * and only read through getters. A JSON key that does not match a field name is ignored. Only
 * package is renamed, through SerializedName, so every other field must keep the exact spelling of
 * its key.
 */
package com.selredex.double_assistant.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One app as the store's JSON describes it (the double_hot, double_common and get-game answers).
 * Gson fills the fields; a missing key leaves null, or 0 for id and size.
 */
public class DoubleInfo {
	/**
	 * Stays 0 when the key is missing, so 0 cannot be told apart from an absent id.
	 */
	private int id;
	private String downurl;
	private String icoUri;
	private String intro;
	private String name;
	/**
	 * "package" is a Java keyword, so the JSON key is mapped onto packageX.
	 */
	@SerializedName("package")
	private String packageX;
	private String recommendation_body;
	private long size;

	public int getId() {
		return id;
	}

	public String getDownurl() {
		return downurl;
	}

	public String getIcoUri() {
		return icoUri;
	}

	public String getIntro() {
		return intro;
	}

	public String getName() {
		return name;
	}

	public String getPackageX() {
		return packageX;
	}

	public String getRecommendation_body() {
		return recommendation_body;
	}

	/**
	 * Size of the package file in bytes.
	 */
	public long getSize() {
		return size;
	}
}
