/*
 * Mutable bean grouping a list of AppNaviInfo navigation entries with word-advertisement text and
 * its URL, a suggestion string and a search URL, all exposed through getters and setters.
 */
package com.selredex.double_assistant.entity;

import java.util.List;

public class NaviDataInfo {
	private String wordAdv;  
	private List<AppNaviInfo> navi; 
	private String wordAdvUrl;  
	private String suggestion; 
	private String searchUrl;
	public String getWordAdv() {
		return wordAdv;
	}
	public void setWordAdv(String wordAdv) {
		this.wordAdv = wordAdv;
	}
	/**
	 * Returns the stored list itself, so changes to it show in this object; it is null until
	 * setNavi is called.
	 */
	public List<AppNaviInfo> getNavi() {
		return navi;
	}
	public void setNavi(List<AppNaviInfo> navi) {
		this.navi = navi;
	}
	public String getWordAdvUrl() {
		return wordAdvUrl;
	}
	public void setWordAdvUrl(String wordAdvUrl) {
		this.wordAdvUrl = wordAdvUrl;
	}
	public String getSuggestion() {
		return suggestion;
	}
	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}
	public String getSearchUrl() {
		return searchUrl;
	}
	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}
	 
}
