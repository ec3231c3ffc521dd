/*
 * Shows one web page in a WebView under a title bar. The URL and title come from a clicked push
 * notification's custom JSON, or else from the launching intent's extras. onCreate registers with
 * EventBus and builds the WebView. onResume resolves the URL and title and loads the page when it
 * differs from the last one loaded. Download events from the bus are passed into the page through
 * loadUrl, and APK links the page opens are queued with the system DownloadManager; onDestroy
 * unregisters before destroying the WebView, so no event reaches a destroyed view.
 */
package com.selredex.gamecenter.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.MainActivity;
import com.selredex.gamecenter.R;
import com.selredex.gamecenter.util.ReportUtil;
import com.selredex.gamecenter.util.WebUtil;
import com.selredex.gamecenter.view.CustomProgressDialog;
import com.selredex.gamecenter.web.JavaScriptApi;
import com.selredex.gamecenter.web.JavaScriptInterface;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * title and url outlive a single resume; values from a push are set first, and the intent
     * extras only fill a field that is still empty.
     */
    private String title;
    private String url;
    private WebView webView;
    private CustomProgressDialog dialog;
    /**
     * When true, a progress dialog covers each page load; it is read from the launching intent
     * only once, in onCreate.
     */
    private boolean isBanner = false;
    private DownloadManager downloadManager;
    /**
     * The last URL handed to the WebView; onResume compares against it so that returning to the
     * activity does not reload the page.
     */
    private String loadedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks views up by id; registering here pairs with
        // the unregister in onDestroy, so every event posted in between reaches onEventMainThread.
        setContentView(R.layout.activity_web);
        // 注册事件
        EventBus.getDefault().register(this);
        // 是否广告
        isBanner = getIntent().getBooleanExtra("web_banner_key", false);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityStarted gives the clicked push result for this start, or null; its custom
        // content is parsed as a JSON object whose keys override the current fields.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            String result = click.getCustomContent();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A key's presence is tested by substring on the raw text; if getString then
                    // fails, the JSONException is caught and printed and the field keeps its
                    // earlier value.
                    if (result.contains("web_url_key")) {
                        this.url = jsonObject.getString("web_url_key");
                    }
                    if (result.contains("web_detail_title_key")) {
                        this.title = jsonObject.getString("web_detail_title_key");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // If neither the push nor the intent supplies a value, the field stays null or empty and
        // that is what gets shown and loaded.
        if (TextUtils.isEmpty(title)) {
            title = getIntent().getStringExtra("web_detail_title_key");
        }
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("web_url_key");
        }
        // Loads on the first resume and when a clicked push gives another URL; a return keeps the page.
        if (!TextUtils.equals(url, loadedUrl)) {
            // Recorded before loading, so a second resume with the same URL skips setWebViewUrl.
            loadedUrl = url;
            setWebViewUrl();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onActivityStarted in onResume for the push library's tracking of this
        // activity.
        XGPushManager.onActivityStoped(this);
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.down_manager_frame).setOnClickListener(this);
        // 初始化WebView
        webView = (WebView) findViewById(R.id.common_web);
        // initWebView returns the WebView to use, so the field is reassigned to its result before
        // the JavaScript interface and download listener are attached.
        webView = WebUtil.initWebView(webView, new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Only banner launches show the dialog; isFinishing keeps a dialog from being
                // shown on an activity that is closing.
                if (isBanner && !isFinishing()) {
                    dialog = CustomProgressDialog.createDialog(WebActivity.this);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTimeout(CustomProgressDialog.DEFAULTTIMEOUT);
                    dialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Dismisses the dialog held in the field, which is the one created by the latest
                // page start.
                if (isBanner && dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        }, new WebChromeClient());
        // 将js实例注入到h5页面中
        webView.addJavascriptInterface(new JavaScriptInterface(this), "zensalio");

        // 设置下载监听
        webView.setDownloadListener(new MyWebViewDownLoadListener());
    }


    /**
     * 设置标题并加载url
     */
    public void setWebViewUrl() {
        // 设置标题内容
        TextView webTitle = (TextView) findViewById(R.id.web_activity_title);
        // Reads the title and url fields, so onResume must resolve them before calling this.
        webTitle.setText(title);

        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            // The on-screen back button and the hardware back key both close this page and open
            // MainActivity.
            finish();
            startActivity(new Intent(this, MainActivity.class));
        } else if (id == R.id.down_manager_frame) {
            startActivity(new Intent(this, MustDownInstallActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the key-down action is consumed; any other action goes to the default
                // handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    finish();
                    startActivity(new Intent(this, MainActivity.class));
                    return true;
                } else
                    return super.onKeyDown(keyCode, event);
                default:
                    return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs on the main thread for each AppDownloadEvent posted while registered; an
     * APP_STATUS_UNINSTALL status is reported as a completed download, and every event is passed
     * to the page through the URL JavaScriptApi builds from app id, status and bytes written.
     */
    public void onEventMainThread(AppDownloadEvent event) {
        AppInfoBean appInfoBean = event.getBean();
        if (appInfoBean.appStatus == AppInfoBean.APP_STATUS_UNINSTALL) {
            ReportUtil.DownloadCompleteReport(appInfoBean);
        }
        webView.loadUrl(JavaScriptApi.getJsLoadDownStatusUrl(appInfoBean.appId, appInfoBean.appStatus, event.getBytesWritten()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解注册事件
        EventBus.getDefault().unregister(this);
        // The dialog is null when no banner page has started loading.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Runs after unregister, so no later download event can call loadUrl on the destroyed
        // view.
        webView.destroy();
    }

    //WebView自定义下载类
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Only the APK MIME type is queued, with a notification shown while it runs and after
            // it completes and an entry in the downloads UI; any other download is silently
            // ignored.
            Uri uri = Uri.parse(url);
            if ("application/vnd.android.package-archive".equals(mimetype)) {
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setMimeType("application/vnd.android.package-archive");
                request.allowScanningByMediaScanner();
                request.setVisibleInDownloadsUi(true);
                Toast.makeText(WebActivity.this, "正在下载", Toast.LENGTH_SHORT).show();
                downloadManager.enqueue(request);
            }
        }
    }
}
