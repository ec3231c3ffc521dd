/*
 * Holds one keyword; FlowTagView.datas drops entries whose name is null or empty.
 */
package com.selredex.gamecenter.entity;

/**
 * A hot-search keyword shown as a tag on the search page.
 */
public class HotSearchInfo {
	private String name;

	public String getName() {
		return name;
	}
}
