/*
 * End-to-end tests of the home screen against the stub server. Installed and saved apps fill a
 * paged grid; a channel answer and local apk files decide the bottom buttons and extra grid
 * entries; download events reshape the recommendation strip. The tracker's hits are counted on the
 * stub. Databases, the download directory and the stub keep their state across tests in one JVM.
 * For that reason each test calls reset() and compares hit counts with a baseline instead of
 * absolute numbers.
 */
package com.selredex.double_assistant;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.selredex.double_assistant.common.BidToolsPreference;
import com.selredex.double_assistant.dao.DBAssistantAppDao;
import com.selredex.double_assistant.dao.DBAssistantAppDaoImpl;
import com.selredex.double_assistant.dao.DBLocalAppDaoImpl;
import com.selredex.double_assistant.entity.LocalAppInfoBean;
import com.selredex.download.CacheFileManager;
import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.view.UpdateCustomDialog;
import com.selredex.testing.Stub;
import com.zensalio.analytics.biz.PiwikTrackUtil;
import com.zensalio.analytics.tools.DeviceHelper;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** WeChat, QQ, saved apps, "+" last over two pages with two dots; the update dialog; "active" once. */
    @Test
    public void appStart() throws Exception {
        Stub.up();
        reset();
        // Flags 0 sets no ApplicationInfo flags, so neither package carries FLAG_SYSTEM.
        install("com.tencent.mobileqq", "QQ", 0);
        install("com.tencent.mm", "微信", 0);
        List<String> expected = new ArrayList<>(Arrays.asList("com.tencent.mm", "com.tencent.mobileqq"));
        for (int i = 0; i < 11; i++) {
            LocalAppInfoBean b = bean("com.saved.app" + i, "Saved" + i);
            new DBAssistantAppDaoImpl().saveApp(b);
            expected.add(b.packageName);
        }
        // Two installed apps, eleven saved apps and the trailing "aaa" entry make fourteen grid
        // items, expected across two pages.
        expected.add("aaa");
        Application app = RuntimeEnvironment.getApplication();
        // This is the id the counted hits carry as _id.
        String me = DeviceHelper.getUniqId(app, DeviceHelper.ID_TYPE_SHORT);
        flush(me);
        // A baseline is needed because hits from earlier tests stay on the stub.
        int before = hits(me, "active");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup dots = main.findViewById(R.id.ll_bottom_point);
        // Waits for both asynchronous results: the second page's dot and the update dialog.
        Stub.until(() -> dots.getChildCount() == 2 && ShadowDialog.getLatestDialog() != null, 20000);
        assertEquals(expected, gridPackages(main));
        // The enabled dot marks the current page, so selecting page 1 must move it.
        assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());
        ((ViewPager) main.findViewById(R.id.home_viewpager)).setCurrentItem(1);
        assertTrue(!dots.getChildAt(0).isEnabled() && dots.getChildAt(1).isEnabled());
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateCustomDialog);

        flush(me);
        assertEquals(before + 1, hits(me, "active"));
        // A second launch in the same process must not send another active hit.
        Robolectric.buildActivity(MainActivity.class).setup();
        flush(me);
        assertEquals(before + 1, hits(me, "active"));
    }

    /** Channel "1" shows and stores the buttons; status 4 joins the grid; the strip goes five at a time. */
    @Test
    public void channelSwitchAndStrip() throws Exception {
        Stub.up();
        reset();
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(CacheFileManager.getInstance(app).getDownloadDir(), "com.example.chatmate.apk");
        // An empty apk file named after a package is enough for that package to join the grid and
        // be saved to the database.
        apk.createNewFile();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            GridView strip = main.findViewById(R.id.recomment_app_gv);
            Stub.until(() -> strip.getAdapter().getCount() == 5, 20000);
            assertEquals("1", BidToolsPreference.getShowGameCenter(app));
            assertEquals(View.VISIBLE, main.findViewById(R.id.rl_bottom_game).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.rl_bottom_gift).getVisibility());
            assertTrue(gridPackages(main).contains("com.example.chatmate"));
            assertTrue(new DBAssistantAppDaoImpl().getAppByPackageName("com.example.chatmate") != null);
            View change = main.findViewById(R.id.main_change_other);
            assertEquals(View.VISIBLE, change.getVisibility());
            // Eleven strip apps, 102 to 112, are shown five per click: 102-106, then 107-111, then
            // 112 alone, then back to the start.
            assertEquals(Arrays.asList(102, 103, 104, 105, 106), ids(strip));
            change.performClick();
            assertEquals(Arrays.asList(107, 108, 109, 110, 111), ids(strip));
            change.performClick();
            assertEquals(Arrays.asList(112), ids(strip));
            change.performClick();
            assertEquals(Arrays.asList(102, 103, 104, 105, 106), ids(strip));

            // Stored "1" (no channel request); six more hot apps already added leave five: no change button.
            for (String p : Arrays.asList("microblog", "musicbox", "videoplayer", "shopstreet", "headlines", "mapnav")) {
                new DBAssistantAppDaoImpl().saveApp(bean("com.example." + p, p));
            }
            // Built while the apk file still exists and the earlier rows remain, since reset() is
            // not called again.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            GridView strip2 = again.findViewById(R.id.recomment_app_gv);
            Stub.until(() -> strip2.getAdapter().getCount() == 5, 20000);
            assertEquals(Arrays.asList(108, 109, 110, 111, 112), ids(strip2));
            // With only five left, one page holds them all, so the change button is hidden but
            // keeps its space (INVISIBLE, not GONE).
            assertEquals(View.INVISIBLE, again.findViewById(R.id.main_change_other).getVisibility());
            assertEquals(View.VISIBLE, again.findViewById(R.id.rl_bottom_game).getVisibility());
        } finally {
            apk.delete();
        }
    }

    /** A downloaded strip app leaves the pool; the strip refills only from apps it does not show. */
    @Test
    public void stripAfterDownloads() throws Exception {
        Stub.up();
        reset();
        for (String p : Arrays.asList("microblog", "musicbox", "videoplayer", "shopstreet", "headlines")) {
            new DBAssistantAppDaoImpl().saveApp(bean("com.example." + p, p));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView strip = main.findViewById(R.id.recomment_app_gv);
        Stub.until(() -> strip.getAdapter().getCount() == 5, 20000);
        View change = main.findViewById(R.id.main_change_other);
        // Strip contents are read from the adapter, not from views, so no layout pass is needed.
        change.performClick();
        assertEquals(Arrays.asList(111, 112), ids(strip));
        downloaded("com.example.chatmate"); // first of the pool, after the cursor wrapped
        // The refill is appended after the apps already shown rather than restarting the strip.
        assertEquals(Arrays.asList(111, 112, 107), ids(strip));
        change.performClick();
        assertEquals(Arrays.asList(108, 109, 110, 111, 112), ids(strip));
        downloaded("com.example.mapnav"); // five left, all shown
        assertEquals(Arrays.asList(108, 109, 110, 111, 112), ids(strip));
    }

    private static void downloaded(String pkg) {
        AppInfoBean b = new AppInfoBean();
        b.appPackageName = pkg;
        b.appStatus = 4;
        // The assertions right after each call rely on the subscriber having run before post
        // returns.
        EventBus.getDefault().post(new AppDownloadEvent().setBean(b));
    }

    /** Empty dbApp, local list and download dir (static, so shared with earlier tests in this JVM). */
    public static void reset() {
        for (DBAssistantAppDao<LocalAppInfoBean> d : Arrays.<DBAssistantAppDao<LocalAppInfoBean>>asList(
                new DBAssistantAppDaoImpl(), new DBLocalAppDaoImpl())) {
            // Rows are deleted one by one by package, through the same DAO calls the app uses.
            for (LocalAppInfoBean b : d.getAllApp()) d.deleteAppByPackageName(b.packageName);
        }
        File dir = new File(CacheFileManager.getInstance(RuntimeEnvironment.getApplication()).getDownloadDir());
        // mkdirs comes first because listFiles returns null for a missing directory, and the loop
        // would then throw.
        dir.mkdirs();
        for (File f : dir.listFiles()) f.delete();
    }

    public static void install(String pkg, String label, int flags) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        p.applicationInfo.flags = flags;
        // sourceDir gives any code that reads the installed apk path a value under /data/app/.
        p.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    public static LocalAppInfoBean bean(String pkg, String name) {
        LocalAppInfoBean b = new LocalAppInfoBean();
        b.packageName = pkg;
        b.name = name;
        return b;
    }

    /** The grid's packages page by page (full pages first, the last page holds the rest). */
    public static List<String> gridPackages(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child is a page holding its own home_gridview; the adapter's items are
            // the LocalAppInfoBean rows shown on it.
            ListAdapter a = ((GridView) pager.getChildAt(i).findViewById(R.id.home_gridview)).getAdapter();
            List<String> page = new ArrayList<>();
            for (int j = 0; j < a.getCount(); j++) page.add(((LocalAppInfoBean) a.getItem(j)).packageName);
            pages.add(page);
        }
        // Pages are sorted by size, largest first; List.sort is stable, so pages of equal size
        // keep the pager's child order.
        pages.sort((x, y) -> y.size() - x.size());
        List<String> all = new ArrayList<>();
        for (List<String> p : pages) all.addAll(p);
        return all;
    }

    private static List<Integer> ids(GridView strip) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < strip.getAdapter().getCount(); i++) {
            // appId is kept as text, and Integer.valueOf throws NumberFormatException on a
            // non-numeric id.
            ids.add(Integer.valueOf(((AppInfoBean) strip.getAdapter().getItem(i)).appId));
        }
        return ids;
    }

    private static int hits(String id, String action) throws Exception {
        int n = 0;
        // Reads every recorded hit from the stub, one per line.
        for (String line : Stub.get("http://track.example/hits").split("\n")) {
            // The closing quote makes each match exact, so an action "act" would not count a line
            // with "active".
            if (line.contains("\"_id\":\"" + id + "\"") && line.contains("\"e_a\":\"" + action + "\"")) n++;
        }
        return n;
    }

    /** Sends a marker hit and waits until it is recorded: every hit queued before it is recorded too. */
    private static void flush(String id) {
        String mark = "mark" + System.nanoTime();
        // The marker becomes the hit's e_a value, which is what hits(id, mark) looks for.
        PiwikTrackUtil.getAppTracker().trackEvent("t", mark, null);
        PiwikTrackUtil.getAppTracker().dispatch();
        // Polls every 200ms until the marker appears exactly once; any exception, such as the stub
        // not answering yet, counts as not yet.
        Stub.until(() -> {
            try {
                Thread.sleep(200);
                return hits(id, mark) == 1;
            } catch (Exception e) {
                return false;
            }
        }, 30000);
    }
}
