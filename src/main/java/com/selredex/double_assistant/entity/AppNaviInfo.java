/*
 * Mutable bean for one navigation entry holding a zone id, a position, jump and picture URLs, a
 * display name and a native image value, each read and written through plain getters and setters.
 */
package com.selredex.double_assistant.entity;

public class AppNaviInfo {
	public int getZoneid() {
		return zoneid;
	}
	public void setZoneid(int zoneid) {
		this.zoneid = zoneid;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getJmpUrl() {
		return jmpUrl;
	}
	public void setJmpUrl(String jmpUrl) {
		this.jmpUrl = jmpUrl;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getNativeImage() {
		return nativeImage;
	}
	public void setNativeImage(int nativeImage) {
		this.nativeImage = nativeImage;
	}
	/**
	 * zoneid and nativeImage default to -1 when never set, while position defaults to 0.
	 */
	private int zoneid = -1; 
	private int position; 
	private String jmpUrl; 
	private String picUrl; 
	private String name; 
	private int nativeImage = -1;

}
