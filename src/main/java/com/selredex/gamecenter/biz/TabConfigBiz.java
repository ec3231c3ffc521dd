/*
 * Requests the tab configuration asynchronously through AQuery and leaves parsing and caching to
 * the caller.
 */
package com.selredex.gamecenter.biz;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

/**
 * Fetches the game center's tab configuration (the JSON that MainActivity reads into TabInfo).
 */
public class TabConfigBiz {

	private static final String TAB_CONFIG_URL = "http://store.example/gamecenter/tab-config";

	/**
	 * The body is handed to the callback as a String.
	 */
	public void getTabConfig(Context context, AjaxCallback<String> callback) {
		// Each call makes a new AQuery, which binds the request to this context.
		new AQuery(context).ajax(TAB_CONFIG_URL, String.class, callback);
	}
}
