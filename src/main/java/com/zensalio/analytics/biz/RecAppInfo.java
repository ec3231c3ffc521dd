/*
 * Immutable IAppInfo parsed from one JSON entry of the recommendation reply. The constructor reads
 * all three fields at once, so a bad entry fails there rather than later.
 */
package com.zensalio.analytics.biz;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the recommendation reply: "app_id" and "app_package" (both required) and
 * "trace_info" (optional).
 */
public class RecAppInfo implements IAppInfo {

    private final String appId;
    private final String packageName;
    private final String traceInfo;

    /**
     * @throws JSONException when app_id or app_package is missing
     */
    public RecAppInfo(JSONObject json) throws JSONException {
        // getString throws on a missing key, which stops the whole object from being built.
        appId = json.getString("app_id");
        packageName = json.getString("app_package");
        // An absent trace_info yields "", matching the promise in IAppInfo.
        traceInfo = json.optString("trace_info", "");
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getPackage() {
        return packageName;
    }

    @Override
    public String getTraceInfo() {
        return traceInfo;
    }
}
