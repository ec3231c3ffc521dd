/*
 * Builds one recommendation request. The constructor fixes the URL, stamped with the client id and
 * a timestamp in seconds, and serializes the parameters to JSON. getSignedAndEncryptString then
 * signs that JSON with the same timestamp and AES-encodes it with Setting.SECRET, so for one
 * instance the signature and the URL's ts always agree. Setting.context must be set before
 * construction, since the device id is read from it.
 */
package com.zensalio.analytics.common.recommand;

import com.zensalio.analytics.biz.IAppInfo;
import com.zensalio.analytics.common.Setting;
import com.zensalio.analytics.tools.AESUtils;
import com.zensalio.analytics.tools.AppUtils;
import com.zensalio.analytics.tools.DeviceHelper;
import com.zensalio.analytics.tools.LogUtils;
import com.zensalio.analytics.tools.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecRequest {

    /**
     * Type for keyword searches; the keyword and reference app are sent only when the keyword is
     * non-empty.
     */
    public static int RECOMMAND_TYPE_SEARCH_APP = 1;

    /**
     * Type for apps related to a reference app, which is sent as app_id and app_package.
     */
    public static int RECOMMAND_TYPE_REFER_APP = 2;

    private static final String TAG = "RecRequest";

    private String url = "";

    private String strBody = "";

    /**
     * Seconds timestamp written by getRequestUrl and reused when signing, so it must be set before
     * getSignedAndEncryptString runs.
     */
    private String ts = "";

    public RecRequest(int rqType, String keyword, IAppInfo referAppInfo, int rqAppCount) {
        // Besides returning the URL, this sets ts as a side effect.
        url = getRequestUrl();
        JSONObject jsonRequest = new JSONObject();
        try {
            String uids = DeviceHelper.getUniqId(Setting.context, DeviceHelper.ID_TYPE_FULL);
            jsonRequest.put("uids", uids);

            jsonRequest.put("mode", "sdk");
            jsonRequest.put("sv", "r1.3.7");

            jsonRequest.put("count", rqAppCount);
            jsonRequest.put("type", rqType);

            // A search with a null or empty keyword sends neither keyword nor app fields, and a
            // reference app is added only alongside a keyword.
            if (RECOMMAND_TYPE_SEARCH_APP == rqType && keyword != null &&
                    !keyword.equals("")) {
                jsonRequest.put("keyword", keyword);
                if (referAppInfo != null) {
                    jsonRequest.put("app_id", referAppInfo.getAppId());
                    jsonRequest.put("app_package", referAppInfo.getPackage());
                }
            }

            if (RECOMMAND_TYPE_REFER_APP == rqType && referAppInfo != null) {
                jsonRequest.put("app_id", referAppInfo.getAppId());
                jsonRequest.put("app_package", referAppInfo.getPackage());
            }

            // Only Wi-Fi and mobile are mapped. Any other network type leaves net_type out.
            int nNetWorkType = AppUtils.getNetWorkType();
            if (nNetWorkType == AppUtils.NET_TYPE_WIFI) {
                jsonRequest.put("net_type", "wifi");
            } else if (nNetWorkType == AppUtils.NET_TYPE_MOBILE) {
                jsonRequest.put("net_type", "mobile");
            }

        } catch (JSONException e) {
            // A failed put stops adding fields, but whatever was added before it is still
            // serialized below.
            LogUtils.e(TAG, "", e);
        }
        strBody = jsonRequest.toString();
    }


    private String getRequestUrl() {
        // Milliseconds are divided down to whole seconds, so 12345678 ms gives ts "12345" and a
        // URL ending ?cid=<ClientID>&ts=12345.
        ts = String.valueOf(System.currentTimeMillis() / 1000);
        String url = Setting.getZensaLio_REC_CALL_URL();
        url = url + "?cid=" + Setting.ClientID + "&ts=" + ts;
        return url;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return strBody;
    }

    public String getSignedAndEncryptString() {
        // Nothing is cached, so each call signs the current body with ts and encrypts the result
        // afresh.
        String signedString = StringUtils.signature(strBody, ts);

        String encryptString = AESUtils.encode(Setting.SECRET, signedString);
        return encryptString;
    }
}
