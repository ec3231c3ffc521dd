/*
 * Exercises the home-screen grid pages built from dbApp. Apps are shown twelve to a page with the
 * "+" entry ("aaa") last. A tap launches an added app, adds an installed one to the engine, offers
 * to install a downloaded apk, or drops an entry whose apk is gone. A long press opens a menu to
 * make a shortcut, cancel or delete. Each test saves apps through home(), which opens MainActivity
 * and waits for the grid. Pages are reached through the pager adapter's pageViews list, and the
 * engine's connected flag is set, both by reflection.
 */
package com.selredex.double_assistant.assistant.view;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.selredex.double_another.pm.PluginManager;
import com.selredex.double_assistant.MainActivity;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.assistant.activity.AppListActivity;
import com.selredex.double_assistant.assistant.activity.StartDBAppActivity;
import com.selredex.double_assistant.dao.DBAssistantAppDaoImpl;
import com.selredex.double_assistant.dao.DBLocalAppDaoImpl;
import com.selredex.double_assistant.entity.LocalAppInfoBean;
import com.selredex.download.dao.AppDaoImpl;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.testing.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoublePageViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DBAssistantAppDaoImpl dbApp = new DBAssistantAppDaoImpl();
    private final DBLocalAppDaoImpl localApps = new DBLocalAppDaoImpl();
    private final AppDaoImpl downloads = new AppDaoImpl();
    /**
     * Set by home() and used by every page helper.
     */
    private ViewPager pager;

    @Before
    public void clean() {
        // Empties all three tables so rows left by other tests cannot change grid counts.
        for (LocalAppInfoBean b : dbApp.getAllApp()) dbApp.deleteAppByPackageName(b.packageName);
        for (LocalAppInfoBean b : localApps.getAllApp()) localApps.deleteAppByPackageName(b.packageName);
        for (AppInfoBean b : downloads.getAllApp()) downloads.deleteAppByPackageName(b.appPackageName);
    }

    @Test
    public void tapLaunchesEachKindOfApp() throws Exception {
        // p.added is installed with a plugin directory, p.local is installed only, p.downloaded
        // has an existing apk, and p.gone points at an apk never created.
        install("p.added");
        install("p.local");
        plugin("p.added").mkdirs();
        File apk = new File(app.getCacheDir(), "d.apk");
        apk.createNewFile();
        download("p.downloaded", apk.getPath());
        download("p.gone", new File(app.getCacheDir(), "gone.apk").getPath());
        // Four apps plus "+" give five items.
        home(5, "p.added", "p.local", "p.downloaded", "p.gone");

        // While disconnected, a tap only shows the wait toast and starts nothing.
        setConnected(false);
        tap(0, 0);
        assertEquals("正在初始化,请稍等...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        setConnected(true);

        tap(0, 0);
        assertEquals("p.added", started().getPackage());

        // Tapping an installed app that is not yet added creates its plugin directory and marks it
        // as installed in dbApp before launching it.
        tap(0, 1);
        assertEquals("p.local", started().getPackage());
        assertTrue(plugin("p.local").isDirectory());
        assertTrue(dbApp.getAppByPackageName("p.local").isDBInstalled);

        // A downloaded app shows a CustomDialog, and the common_cancel_btn is what starts the
        // installer for the saved apk.
        tap(0, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        dialog.findViewById(R.id.common_cancel_btn).performClick();
        Intent installer = started();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(apk.getPath(), installer.getData().getPath());

        // The missing apk removes the entry from the grid and from both dbApp and the download
        // table, so five items become four.
        tap(0, 3);
        assertEquals("安装包已经删除，请重新下载", ShadowToast.getTextOfLatestToast());
        assertEquals(4, grid(0).getCount());
        assertNull(dbApp.getAppByPackageName("p.gone"));
        assertNull(downloads.getAppByPackageName("p.gone"));

        // With p.gone gone, position 3 is now "+", which opens the picker.
        tap(0, 3);
        assertEquals(AppListActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void longPressMenu() throws Exception {
        install("p.a");
        plugin("p.a").mkdirs();
        // Two apps plus "+" make three items; long press on "+" at position 2 is not handled.
        home(3, "p.a", "p.b");
        assertFalse(longPress(0, 2));

        // With pinned shortcuts unsupported, the shortcut goes out as the launcher's
        // INSTALL_SHORTCUT broadcast.
        shadowOf(app.getSystemService(android.content.pm.ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        for (int i = 0; i < 2; i++) {
            assertTrue(longPress(0, 0));
            menu().findViewById(R.id.create_dest_icon).performClick();
        }
        List<Intent> shortcuts = new ArrayList<Intent>();
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction())) shortcuts.add(b);
        }
        // Two requests for the same app give only one broadcast.
        assertEquals(1, shortcuts.size());
        Intent target = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(StartDBAppActivity.class.getName(), target.getComponent().getClassName());
        // The shortcut opens StartDBAppActivity with the package in start_packageName.
        assertEquals("p.a", target.getStringExtra("start_packageName"));

        longPress(0, 0);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(popup.isShowing());
        // Cancel closes the menu and leaves all three items.
        assertEquals(3, grid(0).getCount());

        longPress(0, 0);
        menu().findViewById(R.id.delete).performClick();
        assertEquals(2, grid(0).getCount());
        assertEquals("p.b", item(0, 0).packageName);
        assertNull(dbApp.getAppByPackageName("p.a"));
        // Delete puts the app back in localApps, so it can be picked again, while removing it from
        // dbApp and deleting its plugin directory.
        assertNotNull(localApps.getAppByPackageName("p.a"));
        assertFalse(plugin("p.a").exists());
    }

    @Test
    public void gridPagesHoldTwelveWithPlusLast() throws Exception {
        String[] apps = new String[12];
        for (int i = 0; i < 12; i++) apps[i] = "p.n" + i;
        // p.n0 gets a download record whose apk does not exist, so tapping it removes it.
        download("p.n0", new File(app.getCacheDir(), "gone.apk").getPath());
        // Twelve apps plus "+" make thirteen items: twelve on page 0 and "+" alone on page 1, with
        // one dot per page.
        home(13, apps);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots());
        assertEquals(12, grid(0).getCount());
        assertEquals("aaa", item(1, 0).packageName);
        assertTrue(longPress(0, 11));
        // The "+" entry at the head of page 1 is not long-pressable, unlike the app at index 11 of
        // page 0.
        assertFalse(longPress(1, 0));

        tap(0, 0); // file gone: back to one page, "+" last
        assertEquals(1, pager.getChildCount());
        assertEquals(1, dots());
        // Eleven apps remain, so "+" moves to index 11 of the single page.
        assertEquals("aaa", item(0, 11).packageName);
    }

    @Test
    public void tapOnSystemAppReportsNotSupported() throws Exception {
        install("p.sys");
        // The system flag is set after install, directly on the package manager's stored info.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("p.sys").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        home(2, "p.sys");
        setConnected(true);
        tap(0, 0);
        Stub.until(() -> "该应用暂不支持双开".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A system app is never added to the engine, so no plugin directory appears.
        assertFalse(plugin("p.sys").exists());
    }

    /**
     * Counts the page dots under ll_bottom_point, one per page.
     */
    private int dots() {
        return ((ViewGroup) pager.getRootView().findViewById(R.id.ll_bottom_point)).getChildCount();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Gives the package a sourceDir path, which the other install helpers in these tests leave
        // unset.
        info.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The engine's per-package directory under the app's data dir; its presence marks a package as
     * added.
     */
    private File plugin(String pkg) {
        return new File(app.getApplicationInfo().dataDir + "/Plugin/" + pkg);
    }

    /**
     * Saves a download record with the given apk path and status 4.
     */
    private void download(String pkg, String path) {
        AppInfoBean bean = new AppInfoBean();
        bean.appPackageName = pkg;
        bean.appName = pkg;
        bean.savePath = path;
        bean.appStatus = 4;
        downloads.saveApp(bean);
    }

    /** Saves the apps to dbApp, opens the home screen and waits for a grid of size items. */
    private void home(int size, String... pkgs) {
        for (String pkg : pkgs) {
            LocalAppInfoBean bean = new LocalAppInfoBean();
            bean.packageName = pkg;
            bean.name = pkg;
            dbApp.saveApp(bean);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = activity.findViewById(R.id.home_viewpager);
        // Waits up to 5 s until the pager has pages and their grids hold size items in all.
        Stub.until(() -> pager.getAdapter().getCount() > 0 && total() == size, 5000);
    }

    private int total() {
        int n = 0;
        // Sums the item counts of every page's grid.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) n += grid(i).getCount();
        return n;
    }

    @SuppressWarnings("unchecked")
    private DoublePageView page(int i) {
        try {
            // pageViews is a private field of the pager adapter holding the DoublePageView for
            // each page.
            Field f = pager.getAdapter().getClass().getDeclaredField("pageViews");
            f.setAccessible(true);
            return ((List<DoublePageView>) f.get(pager.getAdapter())).get(i);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test instead of being thrown as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private GridView grid(int page) {
        return page(page).findViewById(R.id.home_gridview);
    }

    private LocalAppInfoBean item(int page, int pos) {
        return (LocalAppInfoBean) grid(page).getAdapter().getItem(pos);
    }

    private void tap(int page, int pos) {
        // Clicks the item directly, then lets Stub.until take one pass.
        grid(page).performItemClick(null, pos, pos);
        Stub.until(() -> true, 0);
    }

    private boolean longPress(int page, int pos) {
        GridView g = grid(page);
        // Calls the page's long-click handler with a freshly made item view; the result tells
        // whether it handled the press.
        return page(page).onItemLongClick(g, g.getAdapter().getView(pos, null, g), pos, pos);
    }

    private View menu() {
        // Fails unless the latest popup window is open, then returns its content view for the menu
        // buttons.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private Intent started() {
        Intent[] next = new Intent[1];
        // Waits up to 5 s for the next started activity and returns it.
        Stub.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000);
        return next[0];
    }

    private static void setConnected(boolean connected) throws Exception {
        // Forces the engine singleton's private connected flag.
        Field f = PluginManager.class.getDeclaredField("connected");
        f.setAccessible(true);
        f.set(PluginManager.getInstance(), connected);
    }
}
