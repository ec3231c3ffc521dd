/*
 * Builds javascript: URLs that, when loaded into a WebView, call page functions: loadDownStatus
 * with a JSON object of app id, status and percent, and List.loadList with a quoted keyword.
 */
package com.selredex.gamecenter.web;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptApi {

	public final static String LOAD_LIST_METHOD_NAME = "loadList";
	public final static String LOAD_DOWN_STATUS_METHOD_NAME="loadDownStatus";
	/**
	 * 生成通知网页下载状态的js地址
	 */
	public static String getJsLoadDownStatusUrl(String appId,int status,long percent) {
		JSONObject object=new JSONObject();
		try {
			object.put("appId", appId);
			object.put("status", status);
			object.put("percent", percent);
		} catch (JSONException e) {
			// On a JSONException the remaining keys are skipped and the partial object is still
			// sent.
			e.printStackTrace();
		}
		Log.i("JavaScriptApi", object.toString());
		return "javascript:" + LOAD_DOWN_STATUS_METHOD_NAME + "(" + object.toString()
				+ ")";
		
	}
	/**
	 * 生成按关键词加载列表的js地址
	 */
	public static String getJsLoadListUrl(String key) {
		// 关键词作为转义后的js字符串传入
		return "javascript:List." + LOAD_LIST_METHOD_NAME + "(" + JSONObject.quote(key) + ")";
	}

	
	

}
