/*
 * Exercises WebActivity under Robolectric by opening it with a search URL in the "keywords" extra.
 * The tests then drive the toolbar buttons, the WebView's download listener and the back key, and
 * check what the shadows recorded: WebView navigation calls, started activities, DownloadManager
 * requests and toasts. The receiver test starts no activity. It enqueues a download, sends the
 * completion and notification-click broadcasts to the application so the manifest-registered
 * receivers handle them, and idles the main looper before each check.
 */
package com.selredex.double_assistant.bdyy.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.selredex.double_assistant.R;
import com.selredex.gamecenter.activity.MustDownInstallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String PAGE = "http://m.baidu.com/s?from=1019458a&word=weather";
    private static final String APK = "application/vnd.android.package-archive";

    /**
     * setup() runs create, start and resume, so the page has already loaded on return. The extra
     * holds the whole URL, and the first test expects it back unchanged as the last loaded URL.
     */
    private static WebActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("keywords", PAGE);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void browseAndQueueApk() {
        WebActivity a = open();
        WebView web = a.findViewById(R.id.web_view);
        ShadowWebView sw = shadowOf(web);
        assertEquals(PAGE, sw.getLastLoadedUrl());
        // Two history entries give both the back and the forward button a target before the
        // toolbar clicks are counted.
        sw.pushEntryToHistory(PAGE);
        sw.pushEntryToHistory(PAGE + "2");
        a.findViewById(R.id.menu_back).performClick();
        a.findViewById(R.id.menu_forward).performClick();
        a.findViewById(R.id.menu_refresh).performClick();
        assertEquals(1, sw.getGoBackInvocations());
        assertEquals(1, sw.getGoForwardInvocations());
        assertEquals(1, sw.getReloadInvocations());
        // The download button starts MustDownInstallActivity rather than queuing anything itself.
        a.findViewById(R.id.menu_download).performClick();
        assertEquals(MustDownInstallActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        // The baseline keeps the check independent of any request queued during setup.
        int before = dm.getRequestCount();
        // A zip offered to the same listener adds no request, while the package-archive MIME type
        // below adds exactly one, so only APKs are queued.
        sw.getDownloadListener().onDownloadStart("http://store.example/a.zip", "", "", "application/zip", 10);
        assertEquals(before, dm.getRequestCount());
        sw.getDownloadListener().onDownloadStart("http://store.example/a.apk", "", "", APK, 10);
        assertEquals(before + 1, dm.getRequestCount());
        assertEquals("正在下载", ShadowToast.getTextOfLatestToast());

        assertFalse(a.isFinishing());
        // Home finishes the activity instead of navigating the WebView.
        a.findViewById(R.id.menu_home).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backKeyWalksHistoryThenCloses() {
        WebActivity a = open();
        ShadowWebView sw = shadowOf((WebView) a.findViewById(R.id.web_view));
        sw.pushEntryToHistory(PAGE);
        sw.pushEntryToHistory(PAGE + "2");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With two history entries the first back key goes back inside the WebView and keeps the
        // activity open. Once the WebView is at its first entry, the second back key finishes the
        // activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    /** The manifest's download receivers get the broadcasts, as on the host: one installer, one removal. */
    @Test
    public void receiverInstallsCompletedAndRemovesClicked() {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id returned by enqueue is what links both broadcasts to this request.
        long id = dm.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://store.example/a.apk")));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Broadcast delivery is posted to the main looper, so it must be idled before the started
        // activity can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        assertEquals("file", install.getData().getScheme());
        // NEW_TASK is required because the install screen is started from the receiver's
        // non-activity context.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Reading the next started activity consumes it, so a null here proves exactly one install
        // was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The baseline lets the check demand exactly one new toast from the click.
        int toasts = ShadowToast.shownToastCount();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[]{id}));
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the notification removes the request, taking the count from one to zero.
        assertEquals(0, shadowOf(dm).getRequestCount());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("已取消下载", ShadowToast.getTextOfLatestToast());
    }
}
