/*
 * Methods called by page scripts through a WebView bridge, each taking or returning JSON strings.
 * Incoming JSON is parsed with Gson into entity classes and turned into a download click, a status
 * lookup, a new WebActivity, a gift dialog or a browsable intent. Results go back to the page as
 * JSON strings. The context passed in is used for all of these, and download needs it to be an
 * Activity. One GiftDialog is created on first use and reused, and the user token is kept in the
 * shared Setting field.
 */
package com.selredex.gamecenter.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.selredex.download.AppStatusUtil;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.download.entity.AppStatusBean;
import com.selredex.gamecenter.activity.WebActivity;
import com.selredex.gamecenter.common.PathConfig;
import com.selredex.gamecenter.common.Setting;
import com.selredex.gamecenter.entity.DownloadInfo;
import com.selredex.gamecenter.entity.ToWebInfo;
import com.selredex.gamecenter.util.ClickDownloadProgressUtil;
import com.selredex.gamecenter.util.ToolUtil;
import com.selredex.gamecenter.view.GiftDialog;
import com.selredex.umstatistics.UMEvent;
import com.selredex.umstatistics.UmStatisticsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * android 与web页面交互的桥梁
 */
public class JavaScriptInterface {
    private Context context;
    /**
     * Created on the first showGiftDialog call and reused afterwards, so earlier settings are
     * overwritten each time.
     */
    private GiftDialog giftDialog;

    public JavaScriptInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void download(String json) {

        Log.e("JavaScriptInterface", String.valueOf(json));
        // Null or empty JSON does nothing.
        if (!TextUtils.isEmpty(json)) {
            DownloadInfo bean = new Gson().fromJson(json, DownloadInfo.class);
            if (bean != null) {
                // The context is cast to Activity, so a bridge built with another context type
                // fails here.
                ClickDownloadProgressUtil.clickState(changeBean(bean), (Activity) context);
            }
        }
    }

    /**
     * Copies fields one to one; appSize must be a decimal integer string, or parseInt throws
     * NumberFormatException.
     */
    public static AppInfoBean changeBean(DownloadInfo bean) {
        AppInfoBean appInfoBean = new AppInfoBean();
        appInfoBean.appPackageName = bean.getPackageName();
        appInfoBean.appName = bean.getName();
        appInfoBean.appId = bean.getAppId();
        appInfoBean.appSize = Integer.parseInt(bean.getAppSize());
        appInfoBean.appIconUrl = bean.getPicUrl();
        appInfoBean.appComment = bean.getAppBrief();
        appInfoBean.downNumber = bean.getDownloadCount();
        appInfoBean.appDownloadUrl = bean.getDownloadUrl();
        return appInfoBean;
    }

    /**
     * 获取游戏的下载状态
     */
    @JavascriptInterface
    public String getAppStatus(String json) {
        Log.e("JavaScriptInterface", "getAppStatus=" + json);
        // java层将应用的id和状态信息返回js层
        AppStatusBean bean = new Gson().fromJson(json, AppStatusBean.class);
        String statusStr = null;
        if (bean != null) {
            // The parsed request is replaced by the looked-up status, which supplies the three
            // reported fields.
            bean = AppStatusUtil.getAppStatus(context, bean);
            JSONObject object = new JSONObject();
            try {
                object.put("appId", bean.getAppId());
                object.put("status", bean.getStatus());
                object.put("percent", bean.getPercent());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("JavaScriptInterface", "object.toString()=" + object.toString());
            // If a put fails, the keys added before it are still returned.
            statusStr = object.toString();

        }
        // Null goes back to the page when the JSON could not be parsed into a bean.
        return statusStr;
    }

    /**
     * 进入游戏落地页
     */
    @JavascriptInterface
    public void gotoWebView(String json) {
        Log.e("JavaScriptInterface", "gotoWebView=" + json);
        if (!TextUtils.isEmpty(json)) {
            ToWebInfo bean = new Gson().fromJson(json, ToWebInfo.class);
            if (bean != null) {
                Intent intent = new Intent(context, WebActivity.class);
                // The page supplies only the path; it is appended to PathConfig.native_path.
                intent.putExtra("web_url_key", PathConfig.native_path + bean.getUrlPath());
                intent.putExtra("web_detail_title_key", bean.getTitle());
                context.startActivity(intent);

            }
        }
    }

    /**
     * 获得用户id
     */
    @JavascriptInterface
    public String getUserId() {
        if (TextUtils.isEmpty(Setting.userToken)) {
            // Fills the token with the device IMEI the first time and caches it in Setting, so
            // later calls and getIdentity see it.
            Setting.userToken = ToolUtil.getImei(context);
        }
        Log.i("JavaScriptInterface", "getUserId");
        return Setting.userToken;
    }

    /**
     * 显示礼品对话框
     */
    @JavascriptInterface
    public void showGiftDialog(String json) {
        Log.i("JavaScriptInterface", "showGiftDialog=" + json);
        if (!TextUtils.isEmpty(json)) {
            ToWebInfo giftInfo = new Gson().fromJson(json, ToWebInfo.class);
            if (giftInfo != null) {
                if (giftDialog == null) {
                    giftDialog = new GiftDialog(context);
                }
                // Each call overwrites the code and content on the shared dialog before showing
                // it.
                giftDialog.setCanceledOnTouchOutside(false);
                giftDialog.setCode(giftInfo.getActivationCode());
                giftDialog.setContent(giftInfo.getPackageName(), giftInfo.getAppName(), PathConfig.native_path
                        + giftInfo.getUrlPath(), giftInfo.getTitle());
                giftDialog.show();
                Map<String, String> map = new HashMap<String, String>();
                map.put(UMEvent.PACKAGE_NAME, giftInfo.getPackageName());
                // Records a gift-click event carrying the package name, with value 1.
                UmStatisticsUtils.onEventValue(context, UMEvent.ID_CLICK_GET_GIFT, map, 1);
            }
        }
    }

    @JavascriptInterface
    public void openWindow(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // A malformed URI throws here and is caught below, so nothing is started.
                Intent intent = Intent.parseUri(url, 0);
                // Adding BROWSABLE and clearing component and selector means only activities that
                // accept browsable links can handle the intent.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // Clears all URI permission-grant flags the parsed URI may have set.
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回设备和应用的身份信息
     */
    @JavascriptInterface
    public String getIdentity() {
        // Returned unchanged when building the JSON fails, so the page gets an empty string.
        String result = "";
        try {
            JSONObject json = new JSONObject();

            // Null or empty until getUserId has run, since only that method fills it.
            json.put("token", Setting.userToken);

            json.put("a_id", ToolUtil.getAndroidId(context));

            json.put("imei", ToolUtil.getImei(context));

            json.put("packageName", context.getPackageName());

            result = json.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
