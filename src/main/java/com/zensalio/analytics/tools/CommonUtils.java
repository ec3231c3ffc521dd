/*
 * Serializes an app's id, package and trace info to a JSON string, with an overload that also
 * records block and position. A null app gives an empty string rather than JSON.
 */
package com.zensalio.analytics.tools;

import com.zensalio.analytics.biz.IAppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    private static String TAG = "CommonUtils";

    public static String toString(IAppInfo appInfo){
        if (appInfo == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appInfo.getAppId());
            jsonObject.put("package", appInfo.getPackage());
            jsonObject.put("trackinfo", appInfo.getTraceInfo());
        }catch (JSONException e){
            // A failed put is only logged, so the output holds the fields added before it.
            LogUtils.e(TAG, "", e);
        }

        return jsonObject.toString();
    }

    public static String toString(IAppInfo appInfo, String block, int position){
        if (appInfo == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appInfo.getAppId());
            jsonObject.put("package", appInfo.getPackage());
            jsonObject.put("trackinfo", appInfo.getTraceInfo());
            // With block "top" and position 2, the result adds "position":2 and "block":"top" to
            // the three fields above.
            jsonObject.put("position", position);
            jsonObject.put("block", block);
        }catch (JSONException e){
            LogUtils.e(TAG, "", e);
        }

        return jsonObject.toString();
    }
}
