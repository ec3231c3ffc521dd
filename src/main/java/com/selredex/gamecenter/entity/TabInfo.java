/*
 * Parsed form of the main screen's tab list: one TabInfo wraps the list, and each TabBean supplies
 * a tab's two icons, its title, page path and type.
 */
package com.selredex.gamecenter.entity;

import java.util.List;

/**
 * Tab configuration of the game center's main screen: {"tab": [ {imgNormal, imgSelect, url, name,
 * type}, ... ]}.
 */
public class TabInfo {

	private List<TabBean> tab;

	public List<TabBean> getTab() {
		return tab;
	}

	/**
	 * Declared static so it needs no enclosing TabInfo instance and can be created on its own.
	 */
	public static class TabBean {
		/**
		 * Icon URLs for the normal and the selected state.
		 */
		private String imgNormal;
		private String imgSelect;
		/**
		 * Page path relative to PathConfig.native_path, e.g. "yxzx/index.html".
		 */
		private String url;
		private String name;
		/**
		 * 1 home page, 3 gift page, others a plain web page.
		 */
		private int type;

		public String getImgNormal() {
			return imgNormal;
		}

		public String getImgSelect() {
			return imgSelect;
		}

		public String getUrl() {
			return url;
		}

		public String getName() {
			return name;
		}

		public int getType() {
			return type;
		}
	}
}
