/*
 * Robolectric tests for the home tab inside MainActivity: the banner gallery with its indicator
 * dots, the search hint, the search bar and the download badge. Banner and hint are shown first
 * from BidToolsPreference and then from a fetched answer, which is stored; the fetch is held on
 * AQuery's only network thread so that the cached state can be observed first. The badge follows
 * EventBus download events, even after the pager has destroyed and rebuilt the fragment's view,
 * and a banner answer that arrives after the activity is destroyed is still stored.
 */
package com.selredex.gamecenter.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.selredex.download.dao.AppDaoImpl;
import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.MainActivity;
import com.selredex.gamecenter.R;
import com.selredex.gamecenter.activity.SearchActivity;
import com.selredex.gamecenter.activity.WebActivity;
import com.selredex.gamecenter.common.BidToolsPreference;
import com.selredex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The game center's home tab (banner gallery and dots, hint, search bar, download badge). */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void cachedThenFetchedBannerAndHintSearchBarAndBadge() throws Exception {
        Stub.up();
        Context app = RuntimeEnvironment.getApplication();
        AppDaoImpl downloads = new AppDaoImpl();
        for (AppInfoBean b : downloads.getAllApp()) downloads.deleteAppByPackageName(b.appPackageName); // earlier tests' records
        // The cached banner has two entries: a relative link of type 1 and an http link of type 2.
        BidToolsPreference.setHomeBanner(app, "[{\"image\":\"http://store.example/img/c1.png\",\"link\":\"yxzx/c.html\",\"title\":\"C1\",\"type\":1},"
                + "{\"image\":\"http://store.example/img/c2.png\",\"link\":\"http://store.example/c\",\"title\":\"C2\",\"type\":2}]");
        BidToolsPreference.setHomeHint(app, "cached");
        // AQuery's single network thread is held, so the cached state shows before any answer
        CountDownLatch hold = new CountDownLatch(1);
        // One network thread, blocked until the latch is released, keeps the fetch queued until
        // the cached state has been checked.
        AjaxCallback.setNetworkLimit(1);
        AjaxCallback.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        MainActivity a;
        try {
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
        } finally {
            hold.countDown();
            AjaxCallback.setNetworkLimit(4);
        }
        Gallery gallery = a.findViewById(R.id.center_pic_auto_gallery);
        LinearLayout dots = a.findViewById(R.id.ll_point);
        TextView hint = a.findViewById(R.id.main_search_tv);
        // Two cached entries give two dots, with the first one lit.
        assertEquals("10", dots(dots));
        assertEquals("cached", hint.getText().toString());

        // The fetched answer brings three entries, so three dots, and the new hint.
        Stub.until(() -> dots.getChildCount() == 3 && "三国战记".contentEquals(hint.getText()), 5000);
        assertEquals(Stub.get("http://store.example/gamecenter/banner"), BidToolsPreference.getHomeBanner(a));
        assertEquals("三国战记", BidToolsPreference.getHomeHint(a));
        assertEquals("100", dots(dots));
        // Each 4 seconds of idling advances the lit dot by one and wraps after the last: 100, then
        // 010, 001 and back to 100.
        for (String expected : new String[]{"010", "001", "100"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            assertEquals(expected, dots(dots));
        }

        // Position 3 lies past the three entries; here it opens a bundled asset page with
        // web_banner_key false, while position 4 opens an http page with it true.
        gallery.performItemClick(null, 3, 3);
        Intent nativePage = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), nativePage.getComponent().getClassName());
        assertEquals("file:///android_asset/yxzx/xinyou.html", nativePage.getStringExtra("web_url_key"));
        assertEquals("消除乐园 新版上线", nativePage.getStringExtra("web_detail_title_key"));
        assertFalse(nativePage.getBooleanExtra("web_banner_key", false));
        gallery.performItemClick(null, 4, 4);
        Intent outside = shadowOf(a).getNextStartedActivity();
        assertEquals("http://store.example/gamecenter/pages/yxzx/jingxuan.html", outside.getStringExtra("web_url_key"));
        assertEquals(true, outside.getBooleanExtra("web_banner_key", false));

        // The search bar passes the current hint to SearchActivity as search_hint_key.
        a.findViewById(R.id.head_search_rl).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("三国战记", search.getStringExtra("search_hint_key"));

        TextView badge = a.findViewById(R.id.tv_red_number);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // A record with status 3 is not counted but one with status 4 is, so after the event the
        // badge reads 1.
        save("t5.running", 3);
        AppInfoBean done = save("t5.done", 4);
        EventBus.getDefault().post(new AppDownloadEvent().setBean(done));
        // Idling runs the work the event left on the main looper before the badge is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    /** The pager takes the home page's view down and builds it again; download events still reach the badge. */
    @Test
    public void viewRebuiltByPagerStillCountsDownloads() {
        Stub.up();
        AppDaoImpl downloads = new AppDaoImpl();
        for (AppInfoBean b : downloads.getAllApp()) downloads.deleteAppByPackageName(b.appPackageName);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager vp = a.findViewById(R.id.main_lzvp);
        PagerAdapter pages = vp.getAdapter();
        // The adapter calls are made in the same order the pager uses: the page is destroyed in
        // one update pass and rebuilt in the next.
        pages.startUpdate(vp);
        pages.destroyItem(vp, 0, a.fragments.get(0));
        pages.finishUpdate(vp);
        pages.startUpdate(vp);
        pages.instantiateItem(vp, 0);
        pages.finishUpdate(vp);
        EventBus.getDefault().post(new AppDownloadEvent().setBean(save("t5.rebuilt", 4)));
        // The badge is looked up on the fragment's current view, not the one that was destroyed.
        TextView badge = a.fragments.get(0).getView().findViewById(R.id.tv_red_number);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    /** The banner answer arrives after the user left the game center: it is stored for the next launch. */
    @Test
    public void bannerAnswerAfterLeavingIsStored() throws Exception {
        Stub.up();
        Context app = RuntimeEnvironment.getApplication();
        // An empty cache means that any stored value afterwards can only have come from the
        // fetched answer.
        BidToolsPreference.setHomeBanner(app, "");
        CountDownLatch hold = new CountDownLatch(1);
        AjaxCallback.setNetworkLimit(1);
        AjaxCallback.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        try {
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            // The activity is fully destroyed while its fetch is still held behind the latch.
            c.pause().stop().destroy();
        } finally {
            hold.countDown();
            AjaxCallback.setNetworkLimit(4);
        }
        Stub.until(() -> !BidToolsPreference.getHomeBanner(app).isEmpty(), 5000);
        assertEquals(Stub.get("http://store.example/gamecenter/banner"), BidToolsPreference.getHomeBanner(app));
    }

    /**
     * Records a download with the given status, whose savePath points at a file that does not
     * exist.
     */
    private static AppInfoBean save(String pkg, int status) {
        AppInfoBean b = new AppInfoBean();
        b.appPackageName = pkg;
        b.appId = pkg;
        b.appName = pkg;
        b.appStatus = status;
        b.savePath = "/nonexistent/" + pkg + ".apk";
        new AppDaoImpl().saveApp(b);
        return b;
    }

    /** "1" for the lit dot, "0" for the others. */
    private static String dots(LinearLayout dots) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dots.getChildCount(); i++) sb.append(dots.getChildAt(i).isEnabled() ? '1' : '0');
        return sb.toString();
    }
}
