/*
 * Builds a JSON string describing an app, including only the fields that are neither null nor
 * empty.
 */
package com.selredex.gamecenter.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static String getAppJson(String appId, String appName, String packageName, String label){
		JSONObject jsonObject = new JSONObject();
		try {
			// Example: ("12", null, "com.a", "") gives an object with just appid and package, and
			// four empty arguments give "{}".
			if (!TextUtils.isEmpty(appId)) {
				jsonObject.put("appid", appId);
			}
			if (!TextUtils.isEmpty(packageName)) {
				jsonObject.put("package", packageName);
			}
			if (!TextUtils.isEmpty(label)) {
				jsonObject.put("label", label);
			}
			if (!TextUtils.isEmpty(appName)){
				jsonObject.put("appname", appName);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject == null ? null : jsonObject.toString();
	}
}
