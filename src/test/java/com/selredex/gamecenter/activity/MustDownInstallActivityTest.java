/*
 * Robolectric tests for the download manager screen and its progress notification. Each screen
 * test first deletes every recorded app through the DAO, then writes records with chosen status
 * codes next to matching files in the download directory, launches MustDownInstallActivity and
 * polls until the ListView has laid out the expected rows. The first test checks the empty state,
 * then row order, section titles and what each row's bar does: pause or resume through
 * PptDownLoadService, install, or open. Later tests check that a reload on resume swaps the shown
 * list only on the main looper, and that EventBus download events add rows without throwing. The
 * last test drives ProgressNotifyManager through create, update, pause, finish and cancel on one
 * notification id.
 */
package com.selredex.gamecenter.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.coolerfall.download.DownloadRequest;
import com.selredex.download.CacheFileManager;
import com.selredex.download.ProgressNotifyManager;
import com.selredex.download.PptDownLoadService;
import com.selredex.download.dao.AppDaoImpl;
import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.R;
import com.selredex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen gives the ListView room to lay out every row, since getChildCount counts only
 * rows that fit on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MustDownInstallActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records saved through this DAO are the ones the activity lists and prunes, as the assertNull
     * on the missing app below shows.
     */
    private final AppDaoImpl dao = new AppDaoImpl();

    @Test
    public void listsTasksThenDownloadedAndEachRowActs() throws Exception {
        Stub.up();
        // Granted up front, so that no permission request stands between launch and the list.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // A connected Wi-Fi network is reported, so the resume tap below runs with a network
        // present.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Records left by earlier tests would add rows, so all of them are deleted before each
        // scenario.
        for (AppInfoBean old : dao.getAllApp()) {
            dao.deleteAppByPackageName(old.appPackageName);
        }

        // nothing recorded: the empty view with its button, which closes the manager
        Activity empty = Robolectric.buildActivity(MustDownInstallActivity.class).setup().get();
        View emptyView = empty.findViewById(R.id.rl_down_Install_empty);
        // The empty view is shown asynchronously, so it is polled for up to 5 seconds rather than
        // checked right after setup.
        Stub.until(() -> emptyView.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.down_empty_btn).getVisibility());
        empty.findViewById(R.id.down_empty_btn).performClick();
        assertTrue(empty.isFinishing());

        File dir = new File(CacheFileManager.getInstance().getDownloadDir());
        // Status 4 with a complete apk file present becomes a "已下载" row whose bar reads "安装".
        record("com.example.weather", 4);
        Files.write(new File(dir, "com.example.weather.apk").toPath(), new byte[10]);
        // Status 2 with only a .tmp file is a paused task; its 16384 bytes against the appSize of
        // 163840 are 10 percent, which is why the bar shows a percentage once resumed.
        record("com.example.ledger", 2);
        new File(dir, "com.example.ledger.apk").delete();
        Files.write(new File(dir, "com.example.ledger.apk.tmp").toPath(), new byte[16384]);
        // Status 4 with no apk file on disk: the activity drops this record, and the assertNull
        // below checks that.
        record("com.example.gone", 4);
        // Status 5 with the package installed and given a launcher entry becomes an "打开" row.
        record("com.example.installed", 5);
        install("com.example.installed");

        Activity activity = Robolectric.buildActivity(MustDownInstallActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.must_down_listview);
        // Four records go in, but only three rows come out, because the record with no file has
        // been removed.
        Stub.until(() -> list.getChildCount() == 3, 5000);
        assertNull(dao.getAppByPackageName("com.example.gone"));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_down_Install_empty).getVisibility());
        // Each entry holds a package, a section title and a bar label; a null title means the
        // row's ll_title header is hidden. Tasks come first, then downloaded apps, then installed
        // apps.
        String[][] rows = {{"com.example.ledger", "下载任务", "继续"}, {"com.example.weather", "已下载", "安装"},
                {"com.example.installed", null, "打开"}};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i][0], ((AppInfoBean) list.getAdapter().getItem(i)).appPackageName);
            assertEquals(rows[i][1] == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.ll_title).getVisibility());
            if (rows[i][1] != null) {
                assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            }
            // The bar's label is read by reflection, because it sits in a private field rather
            // than in a TextView.
            assertEquals(rows[i][2], barText(row));
        }

        // paused row: a tap resumes, a second tap pauses again
        View paused = list.getChildAt(0);
        tap(paused);
        // Any state other than INVALID means the service picked the task up again.
        assertTrue(PptDownLoadService.getDownloadStatus("com.example.ledger") != DownloadRequest.DownloadState.INVALID);
        assertTrue(barText(paused).endsWith("%"));
        tap(paused);
        // A second tap pauses the task, which puts the status back to INVALID and the label back
        // to "继续".
        assertEquals(DownloadRequest.DownloadState.INVALID, PptDownLoadService.getDownloadStatus("com.example.ledger"));
        assertEquals("继续", barText(paused));

        // downloaded row installs, installed row opens
        list.getChildAt(1).findViewById(R.id.bar).performClick();
        // The installer intent is recorded on the application's shadow, and its data path points
        // at the apk in the download directory.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertTrue(installer.getData().getPath().endsWith("/com.example.weather.apk"));
        list.getChildAt(2).findViewById(R.id.bar).performClick();
        // Open launches the package through the launcher ResolveInfo that install() registered.
        assertEquals("com.example.installed", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    /** A reload on resume builds its own list; the list the rows show changes only on the main thread. */
    @Test
    public void reloadOnResumeReplacesShownListOnMainThread() throws Exception {
        // This test clears the records itself, so no other test's order matters.
        for (AppInfoBean old : dao.getAllApp()) {
            dao.deleteAppByPackageName(old.appPackageName);
        }
        File dir = new File(CacheFileManager.getInstance(app).getDownloadDir());
        for (String p : new String[]{"com.example.weather", "com.example.map"}) {
            record(p, 4);
            Files.write(new File(dir, p + ".apk").toPath(), new byte[10]);
        }
        ActivityController<MustDownInstallActivity> c = Robolectric.buildActivity(MustDownInstallActivity.class).setup();
        ListView list = c.get().findViewById(R.id.must_down_listview);
        Stub.until(() -> list.getChildCount() == 2, 5000);

        // Deleting one apk and cycling pause then resume triggers a reload that should now find
        // only one downloaded app.
        new File(dir, "com.example.map.apk").delete();
        c.pause().resume();
        // the reload is done when its result waits on the main looper
        for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // While the reload's result still waits on the looper, the adapter keeps its old two
        // items: the reload built its own list instead of changing the shown one.
        assertEquals(2, list.getAdapter().getCount());
        // Polling lets the main looper run the queued result, after which only the app whose apk
        // remains is shown.
        Stub.until(() -> list.getChildCount() == 1, 5000);
        assertEquals("com.example.weather", ((AppInfoBean) list.getAdapter().getItem(0)).appPackageName);
    }

    /** A download of an app not listed yet: finished, it gets its row when no downloaded app is listed; in progress, events before its row is bound throw nothing. */
    @Test
    public void finishedDownloadAddsRowWithNoDownloadedRow() throws Exception {
        for (AppInfoBean old : dao.getAllApp()) {
            dao.deleteAppByPackageName(old.appPackageName);
        }
        File dir = new File(CacheFileManager.getInstance(app).getDownloadDir());
        // A paused task and an apk with no record produce a single row, because an apk file alone
        // is not listed.
        record("com.example.ledger", 2);
        Files.write(new File(dir, "com.example.ledger.apk.tmp").toPath(), new byte[16384]);
        Files.write(new File(dir, "com.example.chess.apk").toPath(), new byte[10]);
        Activity activity = Robolectric.buildActivity(MustDownInstallActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.must_down_listview);
        Stub.until(() -> list.getChildCount() == 1, 5000);

        // A finished event (status 4) for the unlisted app appends it as row 1 with its own "已下载"
        // header, because no downloaded section existed before.
        EventBus.getDefault().post(new AppDownloadEvent().setBean(bean("com.example.chess", 4)));
        Stub.until(() -> list.getChildCount() == 2, 5000);
        assertEquals("com.example.chess", ((AppInfoBean) list.getAdapter().getItem(1)).appPackageName);
        assertEquals("已下载", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

        // a second progress event for a new app before its row is bound
        Thrown thrown = new Thrown();
        // Greenrobot EventBus posts a SubscriberExceptionEvent when a subscriber throws, so a
        // count of zero proves that neither progress event failed in the activity.
        EventBus.getDefault().register(thrown);
        // Two status-2 progress events arrive for a package that has no bound row yet.
        EventBus.getDefault().post(new AppDownloadEvent().setBean(bean("com.example.cards", 2)).setProgress(10));
        EventBus.getDefault().post(new AppDownloadEvent().setBean(bean("com.example.cards", 2)).setProgress(20));
        assertEquals(0, thrown.count);
    }

    /**
     * EventBus 2 finds public methods named onEvent by reflection, so the class and its handler
     * must stay public.
     */
    public static class Thrown {
        int count;

        public void onEvent(SubscriberExceptionEvent e) {
            count++;
        }
    }

    @Test
    public void progressNotificationLifecycle() {
        ProgressNotifyManager manager = ProgressNotifyManager.getInstance();
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        AppInfoBean bean = new AppInfoBean();
        bean.appName = "天气";
        int desc = com.selredex.download.R.id.download_notification_desc;
        // Every call below uses notification id 7; create posts the notification and points its
        // content intent at MustDownInstallActivity.
        Notification n = manager.createNotification(7, bean);
        assertEquals(n, shadowOf(nm).getNotification(7));
        assertEquals(MustDownInstallActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("天气", text(n, com.selredex.download.R.id.download_notification_appname));

        // After update, the description shows the third and fourth arguments as formatted file
        // sizes joined by a slash.
        manager.update(7, n, 50, 1000, 2000, 500);
        assertEquals(Formatter.formatFileSize(app, 1000) + "/" + Formatter.formatFileSize(app, 2000), text(n, desc));
        manager.pause(7, n);
        assertEquals("暂停下载，点击继续", text(n, desc));
        // Finish replaces the description, sets the flags to exactly FLAG_AUTO_CANCEL and points
        // the content intent at the given apk file.
        manager.finish(7, n, new File("/x/a.apk"));
        assertEquals("下载完成,点击安装", text(n, desc));
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
        assertEquals("/x/a.apk", shadowOf(n.contentIntent).getSavedIntent().getData().getPath());
        // Cancel removes the posted notification under id 7.
        manager.cancel(7);
        assertNull(shadowOf(nm).getNotification(7));
    }

    private void record(String packageName, int status) {
        dao.saveApp(bean(packageName, status));
    }

    /**
     * Every bean has an appSize of 163840 bytes and a download URL built from its package name.
     */
    private static AppInfoBean bean(String packageName, int status) {
        AppInfoBean bean = new AppInfoBean();
        bean.appPackageName = packageName;
        bean.appName = packageName;
        bean.appStatus = status;
        bean.appSize = 163840;
        bean.appDownloadUrl = "http://store.example/apk/" + packageName + ".apk";
        return bean;
    }

    /**
     * Registers the package and a MAIN/LAUNCHER ResolveInfo for it, so the activity can build a
     * launch intent for the "打开" row.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    /**
     * Robolectric only records startService calls, so the service is built from the recorded
     * intent, and onStartCommand is run with flags 0 and startId 1 for the tap to take effect.
     */
    private void tap(View row) {
        row.findViewById(R.id.bar).performClick();
        Robolectric.buildService(PptDownLoadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private static String barText(View row) throws Exception {
        // getDeclaredField looks only at the bar's own runtime class and throws
        // NoSuchFieldException if "text" is declared on a superclass.
        Field text = row.findViewById(R.id.bar).getClass().getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(row.findViewById(R.id.bar));
    }

    private String text(Notification n, int id) {
        // The notification's RemoteViews are inflated into a fresh FrameLayout so that its
        // TextViews can be read.
        View view = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
