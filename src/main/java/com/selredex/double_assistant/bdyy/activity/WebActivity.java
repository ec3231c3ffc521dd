/*
 * Shows a web page in a WebView, loading the URL passed in the "keywords" extra, with toolbar
 * buttons for back, forward, home, refresh and a download screen. initWebView applies the page
 * settings, clients and download listener before the first load. WebClient reports page loads to
 * an analytics tracker and cancels loads that hit SSL errors. MyWebViewDownLoadListener hands APK
 * downloads to the system DownloadManager. Back steps through WebView history and closes the
 * screen once none is left, and onPause and onResume pass the lifecycle on to the WebView.
 */
package com.selredex.double_assistant.bdyy.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zensalio.analytics.biz.PiwikTrackUtil;
import com.selredex.double_assistant.R;
import com.selredex.gamecenter.activity.MustDownInstallActivity;
import com.selredex.umstatistics.UmStatisticsUtils;

public class WebActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "WebActivity";

    // WebView
    private WebView mWebView = null;
    // 回退键
    private ImageButton mBackButton = null;
    
    // 下载键
    private ImageButton mDownloadButton = null;

    // 前进键
    private ImageButton mForwardButton = null;
    // 主页键
    private ImageButton mHomeButton = null;
    // 刷新键
    private ImageButton mRefreshButton = null;
    private TextView web_download_text = null;
    // 浏览器下载管理
    private DownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.webview_activity);
        findViewById();
        // 下载管理
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

    }

    // 初始化
    private void findViewById() {
        mWebView = (WebView) findViewById(R.id.web_view);
        String url = "";
        if (this.getIntent() != null) {
            try {
                url = this.getIntent().getStringExtra("keywords");
            } catch (Exception e) {
            }
        }
        // This one map URL is replaced by another before loading; any other URL is loaded
        // unchanged.
        if ("http://wapmap.baidu.com/?from=YOUR_CHANNEL_ID".equals(url)) {
            url = "http://map.baidu.com/mobile/webapp/index/foo=bar/vt=map?from=YOUR_CHANNEL_ID";
        }
        // Settings, clients and the download listener are installed before loadUrl so they already
        // apply to the first page.
        initWebView();

        mWebView.loadUrl(url);

        mBackButton = (ImageButton) findViewById(R.id.menu_back);
        mBackButton.setOnClickListener(this);
        // 下载 
        mDownloadButton = (ImageButton) findViewById(R.id.menu_download);
        mDownloadButton.setOnClickListener(this);
        web_download_text = (TextView) findViewById(R.id.web_download_text);
        
        mForwardButton = (ImageButton) findViewById(R.id.menu_forward);
        mForwardButton.setOnClickListener(this);

        mHomeButton = (ImageButton) findViewById(R.id.menu_home);
        mHomeButton.setOnClickListener(this);

        mRefreshButton = (ImageButton) findViewById(R.id.menu_refresh);
        mRefreshButton.setOnClickListener(this);
    }

    // 初始化WebView设置
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        // 启用JS
        settings.setJavaScriptEnabled(true);
        // 启用DOM存储
        settings.setDomStorageEnabled(true);

        // Lets page scripts open new windows without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        // 禁用缓存
        settings.setAppCacheEnabled(false);
        settings.setDefaultTextEncodingName("UTF-8");
        // 启用插件
        settings.setPluginState(WebSettings.PluginState.ON);
        // 适应屏幕
        settings.setLoadWithOverviewMode(true);
        // Together with overview mode, pages are laid out at their viewport width and zoomed out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        // 设置WebViewClient
        mWebView.setWebViewClient(new WebClient());

        mWebView.setWebChromeClient(new WebChromeClient());
        
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
    }




    @Override
    protected void onPause() {
        super.onPause();
        UmStatisticsUtils.onPause(this);
        try {
            // WebView.onPause is called through reflection; if that fails, the error is logged and
            // the activity still pauses.
            mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
            Log.i(TAG, "暂停视频出现异常");
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmStatisticsUtils.onResume(this);
        try {
            // Resumes the WebView the same way; failures are only logged.
            mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
            Log.i(TAG, "回复视频出现异常");
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy and must not be used after this point.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_back:
                // The toolbar back button follows the same rule as the Back key.
                checkBackStatus();
                break;
            case R.id.menu_forward:
                if (null != mWebView && mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            case R.id.menu_home:
                // Home closes this screen, the same as running out of back history.
                goBackHome();
                break;
            case R.id.menu_refresh:
                 if (null != mWebView) {
                        mWebView.reload();
                    }
                break;
            case R.id.menu_download:
                // Opens the download screen on top of this one without closing the page.
                Intent intent = new Intent(WebActivity.this, MustDownInstallActivity.class);
                startActivity(intent);
                break;
            default:
                Log.e(TAG, "no view matched");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                onKeyDown = super.onKeyDown(keyCode, event);
            } else {
                // On key-down, Back walks WebView history and the event is consumed, so the
                // default finish does not run.
                checkBackStatus();
                onKeyDown = true;
            }
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    private void checkBackStatus() {
        if (null == mWebView) {
            Log.e(TAG, "WebView is null");
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                goBackHome();
            }
        }

    }

    private void goBackHome() {
        finish();
    }

    private class WebClient extends WebViewClient {

        /**
         * Returning false lets the WebView load every link itself, so links stay in this screen;
         * each one is tracked first.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            PiwikTrackUtil.getAppTracker().trackEvent(WebActivity.this, "page", "load", url);
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时拒绝加载
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i(TAG, url);
            PiwikTrackUtil.getAppTracker().trackEvent(WebActivity.this, "page", "PageStart", url);

        }

    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        /**
         * Marks the method as using Honeycomb-level DownloadManager calls such as
         * allowScanningByMediaScanner.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            Uri uri = Uri.parse(url);
    
            // Only downloads with the APK MIME type are queued, with a notification that stays
            // after completion; every other type is ignored.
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
