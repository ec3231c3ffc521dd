/*
 * Tests GuideActivity, the ad splash. The ad shown comes from the BidToolsPreference cache, while
 * a fetch from the stub server refreshes that cache for the next start. A tap opens MainActivity
 * on the gift tab or WebActivity, depending on the ad. Without a tap, MainActivity opens after
 * three seconds. After a tap or a back press, that timer must start nothing more. start sets the
 * cache and waits for the fetch, and tap returns whatever the click started, or null.
 */
package com.selredex.gamecenter.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.selredex.gamecenter.MainActivity;
import com.selredex.gamecenter.R;
import com.selredex.gamecenter.common.BidToolsPreference;
import com.selredex.gamecenter.common.PathConfig;
import com.selredex.testing.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The guide ad page. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private String served;

    @Before
    public void setUp() throws Exception {
        Stub.up();
        served = Stub.get("http://store.example/gamecenter/guide-ad");
        // Empties the cache so each test chooses its own cached ad. served is kept to recognise
        // when the fetch has stored its body.
        BidToolsPreference.setGuidAd(RuntimeEnvironment.getApplication(), "");
    }

    private GuideActivity start(String cached) {
        BidToolsPreference.setGuidAd(RuntimeEnvironment.getApplication(), cached);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // the fetched ad only refreshes the cache for the next start
        Stub.until(() -> served.equals(BidToolsPreference.getGuidAd(guide)), 10000);
        return guide;
    }

    private static Intent tap(GuideActivity guide) {
        guide.findViewById(R.id.game_center_guide_img).performClick();
        return shadowOf(guide).getNextStartedActivity();
    }

    @Test
    public void showsFetchedAdAndTapOpensGiftTab() {
        // With an empty cache, the image comes from the fetched ad, and a tap opens the gift tab
        // with key 3.
        GuideActivity guide = start("");
        ImageView ad = guide.findViewById(R.id.game_center_guide_img);
        Stub.until(() -> ad.getDrawable() != null, 10000);
        Intent gift = tap(guide);
        assertEquals(MainActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals(3, gift.getIntExtra("home_select_key", 0));
        assertTrue(guide.isFinishing());
        // Four seconds covers the three-second timer, and nothing more is started after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void cachedAdTapOpensPageByType() {
        // A type 1 link is relative and gets PathConfig.native_path in front. The title is passed
        // along, and the banner flag is true.
        Intent nativePage = tap(start("[{\"image\":\"http://store.example/img/a.png\",\"link\":\"yxzx/jingxuan.html\",\"title\":\"精选\",\"type\":1}]"));
        assertEquals(WebActivity.class.getName(), nativePage.getComponent().getClassName());
        assertEquals(PathConfig.native_path + "yxzx/jingxuan.html", nativePage.getStringExtra("web_url_key"));
        assertEquals("精选", nativePage.getStringExtra("web_detail_title_key"));
        assertTrue(nativePage.getBooleanExtra("web_banner_key", false));

        GuideActivity outside = start("[{\"image\":\"http://store.example/img/a.png\",\"link\":\"http://store.example/x\",\"type\":2}]");
        // A type 2 link is passed to WebActivity unchanged.
        assertEquals("http://store.example/x", tap(outside).getStringExtra("web_url_key"));
        assertTrue(outside.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(outside).getNextStartedActivity());
    }

    @Test
    public void untappedOrImagelessAdOpensMainAfterThreeSeconds() {
        GuideActivity guide = start("[{\"image\":\"\",\"link\":\"yxzx/jingxuan.html\",\"type\":1}]");
        assertNull(tap(guide));
        // With an empty image the tap starts nothing, and MainActivity opens between 2.9 and 3.1
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(guide).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void backWithinThreeSecondsOpensNothingLater() {
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        // Back followed by teardown must cancel the pending start, so nothing appears after four
        // seconds.
        guide.get().onBackPressed();
        guide.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(guide.get()).getNextStartedActivity());
    }

    @Test
    public void cachedBodyThatIsNoListShowsNoAd() {
        // A cached object instead of a list shows no tappable ad, but the timer still opens
        // MainActivity.
        GuideActivity guide = start("{\"code\":500,\"msg\":\"error\"}");
        assertNull(tap(guide));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
