/*
 * Exercises the game center MainActivity. It checks which tabs it builds from the stored tab
 * config or the built-in defaults, and how the start tab comes from a "home_select_key" intent
 * extra or a push click payload. It also checks how often the engine gift dialog is shown, and
 * that pages rebuilt by the pager still get download states. tabs renders the pager position and
 * the labels with the highlighted one in brackets. url finds a fragment's WebView and reads its
 * last loaded URL through the shadow. noGame clears the static Setting game fields after each test
 * so the next launch does not inherit them.
 */
package com.selredex.gamecenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.common.BidToolsPreference;
import com.selredex.gamecenter.common.Setting;
import com.selredex.gamecenter.view.EngineGiftDialog;
import com.selredex.testing.Stub;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game center's main screen, its tab picking rules and the engine gift dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ASSET = "file:///android_asset/";

    @After
    public void noGame() {
        Setting.gameName = null;
        Setting.gamePackageName = null;
    }

    @Test
    public void tabsFromConfigSwitchAndFreshConfigIsStored() throws Exception {
        Stub.up();
        MainActivity a = launch(null);
        // The first launch, before any config has been fetched, shows the four built-in tabs on
        // page 0.
        assertEquals("0: [主页] 精选 新游榜 礼包", tabs(a));
        assertEquals(ASSET + "yxzx/index.html", url(a.fragments.get(0)));
        ViewPager vp = a.findViewById(R.id.main_lzvp); // a swipe to the left
        // Dragging left by 70% of the width is enough for the pager to settle on page 1 once the
        // looper is idled.
        vp.beginFakeDrag();
        vp.fakeDragBy(-vp.getWidth() * 0.7f);
        idle();
        vp.endFakeDrag();
        assertEquals("1: 主页 [精选] 新游榜 礼包", tabs(a));
        assertEquals(ASSET + "yxzx/jingxuan.html", url(a.fragments.get(1)));
        ((ViewGroup) a.findViewById(R.id.rg_center_tab)).getChildAt(3).performClick();
        idle();
        assertEquals("3: 主页 精选 新游榜 [礼包]", tabs(a));
        assertEquals(ASSET + "yxzx/gift.html", url(a.fragments.get(3)));

        Stub.until(() -> !BidToolsPreference.getTabConfig(a).isEmpty(), 5000);
        // The fetched config is stored exactly as served. The two-tab config written next appears
        // only on a new launch, so a stored config takes effect at the next start.
        assertEquals(Stub.get("http://store.example/gamecenter/tab-config"), BidToolsPreference.getTabConfig(a));
        BidToolsPreference.setTabConfig(a, "{\"tab\":[{\"url\":\"yxzx/a.html\",\"name\":\"A\",\"type\":2},"
                + "{\"imgNormal\":\"http://store.tabhost.example/upload/tab/img/g.png\",\"url\":\"yxzx/gift.html\",\"name\":\"G\",\"type\":3}]}");
        MainActivity b = launch(null);
        assertEquals("0: [A] G", tabs(b));
        assertEquals(ASSET + "yxzx/a.html", url(b.fragments.get(0)));
    }

    @Test
    public void selectKeyFromExtraOrPushPicksTabInRangeOnly() {
        Stub.up();
        ActivityController<MainActivity> gift = Robolectric.buildActivity(MainActivity.class, key(3)).setup();
        assertEquals("3: 主页 精选 新游榜 [礼包]", tabs(gift.get()));
        ((ViewGroup) gift.get().findViewById(R.id.rg_center_tab)).getChildAt(1).performClick();
        // After the user picks tab 1, pause and resume keep it, so the start key is not applied
        // again on resume.
        gift.pause().resume();
        assertEquals("1: 主页 [精选] 新游榜 礼包", tabs(gift.get()));
        // Key 4 is past the last tab index 3, so the first tab is used.
        assertEquals("0: [主页] 精选 新游榜 礼包", tabs(launch(key(4))));

        assertEquals("2: 主页 精选 [新游榜] 礼包", tabs(pushed("{\"home_select_key\":2}")));
        // Out-of-range (9) and non-numeric ("x") push keys both fall back to page 0. A valid key
        // of 2 is obeyed.
        assertEquals("0: [主页] 精选 新游榜 礼包", tabs(pushed("{\"home_select_key\":9}")));
        assertEquals("0: [主页] 精选 新游榜 礼包", tabs(pushed("{\"home_select_key\":\"x\"}")));
    }

    @Test
    public void engineGiftDialogAtMostTwiceAndOpensGiftTab() throws Exception {
        Stub.up();
        Setting.gameName = "三国战记";
        Setting.gamePackageName = "com.example.sanguo";
        MainActivity a = launch(null);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof EngineGiftDialog && first.isShowing());
        assertEquals("获得《三国战记》大礼包", ((TextView) first.findViewById(R.id.tv_gift_text)).getText().toString());
        first.findViewById(R.id.rl_engine_gift).performClick();
        idle();
        assertFalse(first.isShowing());
        assertEquals("3: 主页 精选 新游榜 [礼包]", tabs(a));
        // The game name reaches the gift page as a UTF-8 URL-encoded "name" query parameter.
        assertEquals(ASSET + "yxzx/gift.html?name=" + URLEncoder.encode("三国战记", "UTF-8"), url(a.fragments.get(3)));

        launch(null);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        launch(null);
        // The third launch shows no dialog, because the latest dialog is still the second
        // launch's. That sets the limit at two.
        assertSame(second, ShadowDialog.getLatestDialog());

        BidToolsPreference.setGameGiftShowTimes(a, 0);
        launch(null);
        Dialog closed = ShadowDialog.getLatestDialog();
        closed.findViewById(R.id.iv_gift_delete).performClick();
        assertFalse(closed.isShowing());
        launch(null);
        // After the show count is reset to zero, one shown-and-deleted dialog still keeps the next
        // launch from showing another.
        assertSame(closed, ShadowDialog.getLatestDialog());
    }

    @Test
    public void unusableStoredConfigGivesBuiltInTabs() throws Exception {
        Stub.up();
        // A stored body that is not tab JSON, and later an empty tab array, both give the built-in
        // tabs. The fetch still replaces the stored body with the served one.
        BidToolsPreference.setTabConfig(RuntimeEnvironment.getApplication(), "<html>502 Bad Gateway</html>");
        String served = Stub.get("http://store.example/gamecenter/tab-config");
        MainActivity a = launch(null);
        assertEquals("0: [主页] 精选 新游榜 礼包", tabs(a));
        Stub.until(() -> served.equals(BidToolsPreference.getTabConfig(a)), 5000);
        BidToolsPreference.setTabConfig(a, "{\"tab\":[]}");
        assertEquals("0: [主页] 精选 新游榜 礼包", tabs(launch(null)));
    }

    /** The pager takes the web and gift pages' views down and builds them again; download states still reach them. */
    @Test
    public void pageViewsRebuiltByPagerStillGetDownloadStates() {
        Stub.up();
        MainActivity a = launch(key(3));
        ((ViewGroup) a.findViewById(R.id.rg_center_tab)).getChildAt(1).performClick();
        idle();
        ViewPager vp = a.findViewById(R.id.main_lzvp);
        PagerAdapter pages = vp.getAdapter();
        for (int i : new int[]{1, 3}) {
            // Each page is destroyed and instantiated again inside start/finish update calls, as
            // the pager does when pages leave and come back. The posted download event must still
            // make both rebuilt WebViews load javascript:loadDownStatus(...).
            pages.startUpdate(vp);
            pages.destroyItem(vp, i, a.fragments.get(i));
            pages.finishUpdate(vp);
            pages.startUpdate(vp);
            pages.instantiateItem(vp, i);
            pages.finishUpdate(vp);
        }
        AppInfoBean game = new AppInfoBean();
        game.appId = "7";
        game.appStatus = 2;
        EventBus.getDefault().post(new AppDownloadEvent().setBean(game));
        assertTrue(url(a.fragments.get(1)).startsWith("javascript:loadDownStatus("));
        assertTrue(url(a.fragments.get(3)).startsWith("javascript:loadDownStatus("));
    }

    private static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Intent key(int select) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("home_select_key", select);
    }

    private static MainActivity pushed(String customContent) {
        // Registers a push-click result carrying customContent for MainActivity. The launch has no
        // intent, so the start key can only come from that payload.
        XGPushManager.setClickedResult(MainActivity.class, new XGPushClickedResult(customContent));
        return launch(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "current page: labels", the highlighted label in brackets. */
    private static String tabs(MainActivity a) {
        ViewGroup bar = a.findViewById(R.id.rg_center_tab);
        StringBuilder sb = new StringBuilder().append(((ViewPager) a.findViewById(R.id.main_lzvp)).getCurrentItem()).append(':');
        int on = a.getResources().getColor(R.color.main_home_tab_text_color_y);
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView t = (TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(1);
            sb.append(t.getCurrentTextColor() == on ? " [" + t.getText() + "]" : " " + t.getText());
        }
        return sb.toString();
    }

    private static String url(Fragment page) {
        return shadowOf(web(page.getView())).getLastLoadedUrl();
    }

    /**
     * Searches depth-first and returns the first WebView found, or null when the view holds none.
     */
    private static WebView web(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
