package com.selredex.gamecenter.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.selredex.gamecenter.R;
import com.selredex.testing.Stub;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void explore() throws Exception {
        Stub.up();
        Context app = RuntimeEnvironment.getApplication();
        WebActivity a = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("web_url_key", "file:///android_asset/yxzx/xinyou.html").putExtra("web_detail_title_key", "T1")).setup().get();
        WebView web = a.findViewById(R.id.common_web);
        System.out.println("title " + ((TextView) a.findViewById(R.id.web_activity_title)).getText() + " url " + shadowOf(web).getLastLoadedUrl());
        a.findViewById(R.id.down_manager_frame).performClick();
        System.out.println("dm " + shadowOf(a).getNextStartedActivity());
        shadowOf(web).getDownloadListener().onDownloadStart("http://store.example/apk/com.example.reader.apk", "ua", "", "application/vnd.android.package-archive", 100);
        shadowOf(web).getDownloadListener().onDownloadStart("http://store.example/x.zip", "ua", "", "application/zip", 100);
        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        System.out.println("queued " + dm.getRequestCount() + " " + shadowOf(dm.getRequest(0)).getUri() + " toast " + ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.back).performClick();
        System.out.println("back " + a.isFinishing() + " " + shadowOf(a).getNextStartedActivity());
        XGPushManager.setClickedResult(WebActivity.class, new XGPushClickedResult("{\"web_url_key\":\"http://store.example/p\",\"web_detail_title_key\":\"PT\"}"));
        WebActivity b = Robolectric.buildActivity(WebActivity.class).setup().get();
        System.out.println("title " + ((TextView) b.findViewById(R.id.web_activity_title)).getText() + " url " + shadowOf((WebView) b.findViewById(R.id.common_web)).getLastLoadedUrl());
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        System.out.println("key back " + b.isFinishing() + " " + shadowOf(b).getNextStartedActivity());
        WebActivity c = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("web_url_key", "http://store.example/gamecenter/pages/yxzx/jingxuan.html").putExtra("web_banner_key", true)).setup().get();
        WebView cw = c.findViewById(R.id.common_web);
        shadowOf(cw).getWebViewClient().onPageStarted(cw, "u", null);
        System.out.println("dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " showing " + org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        shadowOf(cw).getWebViewClient().onPageFinished(cw, "u");
        System.out.println("dialog showing " + org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
