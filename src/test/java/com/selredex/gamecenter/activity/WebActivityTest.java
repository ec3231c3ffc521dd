/*
 * Robolectric tests for WebActivity, which shows a page whose URL and title come from intent
 * extras or from a clicked push result. The tests cover the title bar, the download manager
 * button, APK links sent to the system DownloadManager, back navigation to MainActivity, and
 * keeping the page the user navigated to across a stop and restart.
 */
package com.selredex.gamecenter.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.selredex.gamecenter.MainActivity;
import com.selredex.gamecenter.R;
import com.selredex.testing.Stub;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game web page (title and URL from extras or a clicked push, back, download manager, APK links). */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void showsPageBackDownloadManagerAndQueuesApk() {
        Stub.up();
        WebActivity a = launch(page("file:///android_asset/yxzx/xinyou.html", "新游榜"));
        WebView web = a.findViewById(R.id.common_web);
        assertEquals("新游榜", ((TextView) a.findViewById(R.id.web_activity_title)).getText().toString());
        assertEquals("file:///android_asset/yxzx/xinyou.html", shadowOf(web).getLastLoadedUrl());

        // The download manager button opens MustDownInstallActivity.
        a.findViewById(R.id.down_manager_frame).performClick();
        assertEquals(MustDownInstallActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Of the two links, only the one with the APK MIME type is queued, which is why the
        // request count is 1.
        DownloadListener links = shadowOf(web).getDownloadListener();
        links.onDownloadStart("http://store.example/apk/com.example.reader.apk", "ua", "", "application/vnd.android.package-archive", 10);
        links.onDownloadStart("http://store.example/doc.zip", "ua", "", "application/zip", 10);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals("http://store.example/apk/com.example.reader.apk", shadowOf(downloads.getRequest(0)).getUri().toString());
        assertEquals("正在下载", ShadowToast.getTextOfLatestToast());

        // Back finishes this activity and starts MainActivity.
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clickedPushGivesUrlAndTitleBeforeExtras() {
        Stub.up();
        // With no extras on the intent, both the URL and the title come from the push result's
        // JSON.
        XGPushManager.setClickedResult(WebActivity.class, new XGPushClickedResult(
                "{\"web_url_key\":\"http://store.example/gamecenter/pages/yxzx/jingxuan.html\",\"web_detail_title_key\":\"精选\"}"));
        WebActivity pushed = launch(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class));
        assertEquals("精选", ((TextView) pushed.findViewById(R.id.web_activity_title)).getText().toString());
        assertEquals("http://store.example/gamecenter/pages/yxzx/jingxuan.html",
                shadowOf((WebView) pushed.findViewById(R.id.common_web)).getLastLoadedUrl());

        // When the push gives only a URL and the extras give both, the push URL wins while the
        // title comes from the extras.
        XGPushManager.setClickedResult(WebActivity.class, new XGPushClickedResult("{\"web_url_key\":\"http://store.example/p\"}"));
        WebActivity both = launch(page("file:///android_asset/yxzx/gift.html", "礼包"));
        assertEquals("礼包", ((TextView) both.findViewById(R.id.web_activity_title)).getText().toString());
        assertEquals("http://store.example/p", shadowOf((WebView) both.findViewById(R.id.common_web)).getLastLoadedUrl());

        // The hardware back key behaves like the back button.
        both.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(both.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(both).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returnFromDownloadManagerKeepsThePage() {
        Stub.up();
        ActivityController<WebActivity> c = Robolectric.buildActivity(WebActivity.class,
                page("file:///android_asset/yxzx/xinyou.html", "新游榜")).setup();
        WebView web = c.get().findViewById(R.id.common_web);
        // A history entry stands for a followed link, so the current URL differs from the one in
        // the extras.
        shadowOf(web).pushEntryToHistory("file:///android_asset/yxzx/gift.html"); // the user follows a link
        c.get().findViewById(R.id.down_manager_frame).performClick();
        // After the full lifecycle round trip, the followed page must still be current, which
        // means resuming must not reload the URL from the extras.
        c.pause().stop().restart().resume();
        assertEquals("file:///android_asset/yxzx/gift.html", web.getUrl());
    }

    private static Intent page(String url, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("web_url_key", url).putExtra("web_detail_title_key", title);
    }

    private static WebActivity launch(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }
}
