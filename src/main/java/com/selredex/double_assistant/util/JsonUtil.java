/*
 * Builds a JSON string that describes an installed app from up to four optional fields.
 */
package com.selredex.double_assistant.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil
{
	/**
	 * 生成安装的应用的json数据
	 * 
	 * @param appId
	 *            应用的id
	 * @param appName
	 *            应用名称
	 * @param pakageName
	 *            应用的包名
	 * @param label
	 *            应用的label
	 */
	public static String getAppJson(String appId, String appName, String pakageName, String label)
	{
		JSONObject object = new JSONObject();
		try
		{
			// Each field is written only when it is non-empty, so blank or null values are left
			// out rather than stored as empty strings.
			if (!TextUtils.isEmpty(appId))
				object.put("appid", appId);
			if (!TextUtils.isEmpty(pakageName))
				object.put("package", pakageName);
			if (!TextUtils.isEmpty(label))
				object.put("label", label);
			if (!TextUtils.isEmpty(appName))
				object.put("appname", appName);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// If every argument is empty, the result is the empty object {}.
		return object == null ? null : object.toString();
	}
}
