/*
 * Drives PptDownLoadService in two ways: through taps on the recommended-app grid of MainActivity,
 * and by sending AppInfoBean intents directly. Robolectric only records startService, so each
 * command is delivered by building the service and calling startCommand by hand. tap forwards the
 * intent the activity tried to start. Progress is observed through the .apk and .apk.tmp files in
 * the download dir, AppDaoImpl records, AppStatusUtil and the AppDownloadEvents that Recorder
 * collects from the EventBus. In the second test, the appStatus values sent are the commands: 1
 * start, 3 pause, 2 resume.
 */
package com.selredex.download;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.coolerfall.download.DownloadRequest;
import com.selredex.double_assistant.MainActivity;
import com.selredex.double_assistant.R;
import com.selredex.download.dao.AppDaoImpl;
import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.download.entity.AppStatusBean;
import com.selredex.testing.Stub;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PptDownLoadServiceTest {

    private Application app;

    /**
     * Runs before each test: grants WRITE_EXTERNAL_STORAGE and gives the shadow
     * ConnectivityManager a connected Wi-Fi NetworkInfo.
     */
    @Before
    public void setUp() {
        Stub.up();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void tapOnStripDownloadsPausesAndCompletesIntoGrid() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        GridView strip = activity.findViewById(R.id.recomment_app_gv);
        // The grid fills in later, so the first item is read only once a child exists.
        Stub.until(() -> strip.getChildCount() > 0, 10000);
        AppInfoBean bean = (AppInfoBean) strip.getAdapter().getItem(0);
        File apk = file(bean.appPackageName + ".apk");
        File tmp = file(bean.appPackageName + ".apk.tmp");
        View item = strip.getChildAt(0);

        // The first tap starts the download: the progress view shows, the stop icon hides, and
        // bytes must reach the .tmp file.
        tap(item);
        assertEquals(View.VISIBLE, item.findViewById(R.id.home_recomment_app_ppv).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.home_recomment_app_stop_icon).getVisibility());
        Stub.until(() -> tmp.length() > 0, 5000);

        tap(item); // pauses
        assertEquals(View.VISIBLE, item.findViewById(R.id.home_recomment_app_stop_icon).getVisibility());
        // After a pause the service reports INVALID, meaning no live request for the package.
        assertEquals(DownloadRequest.DownloadState.INVALID, PptDownLoadService.getDownloadStatus(bean.appPackageName));

        tap(item); // resumes
        // Resume runs until the final .apk matches the size carried in the grid's bean.
        Stub.until(() -> apk.length() == bean.appSize, 15000);
        // A finished app appears under home_app_name somewhere in the window, and the loop below
        // checks it has left the strip.
        Stub.until(() -> findText(activity.getWindow().getDecorView(), bean.appName, R.id.home_app_name), 3000);
        for (int i = 0; i < strip.getAdapter().getCount(); i++) { // left the strip
            assertTrue(!bean.appPackageName.equals(((AppInfoBean) strip.getAdapter().getItem(i)).appPackageName));
        }
        TextView red = activity.findViewById(R.id.tv_red_number);
        assertEquals(View.VISIBLE, red.getVisibility());
        // The red badge shows how many records the DAO holds with status 4.
        assertEquals(String.valueOf(new AppDaoImpl().getAppNumByStatus(4)), red.getText().toString());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        controller.destroy();
    }

    @Test
    public void serviceAndAppStatusFollowStartPauseResumeCompleteAndFail() throws Exception {
        String pkg = "com.example.game.birdrun";
        File apk = file(pkg + ".apk");
        File tmp = file(pkg + ".apk.tmp");
        // Clearing the DAO record and the files makes both status queries start from 1, whether
        // the context is null or the application.
        new AppDaoImpl().deleteAppByPackageName(pkg);
        Recorder recorder = new Recorder();
        List<AppInfoBean> events = recorder.events;
        EventBus.getDefault().register(recorder);
        try {
            assertEquals(1, status(null, pkg).getStatus());
            assertEquals(1, status(app, pkg).getStatus());

            AppInfoBean bean = bean(pkg);
            send(bean, 1); // start
            // Starting posts status 3 first. The DAO record then stores 655360, the size the stub
            // serves.
            assertEquals(3, events.get(0).appStatus);
            assertEquals(3, status(app, pkg).getStatus());
            Stub.until(() -> tmp.length() > 0 && new AppDaoImpl().getAppByPackageName(pkg) != null, 5000);
            assertEquals(655360, new AppDaoImpl().getAppByPackageName(pkg).appSize);

            send(bean, 3); // pause
            assertEquals(2, events.get(events.size() - 1).appStatus);
            assertEquals(DownloadRequest.DownloadState.INVALID, PptDownLoadService.getDownloadStatus(pkg));
            // The pause lets any write already under way reach the .tmp file before its length is
            // compared.
            Thread.sleep(200);
            AppStatusBean paused = status(app, pkg);
            assertEquals(2, paused.getStatus());
            // For a paused download, getPercent holds the bytes on disk rather than a percentage,
            // so it equals the .tmp length and stays below the full 655360.
            assertEquals(tmp.length(), paused.getPercent());
            assertTrue(paused.getPercent() < 655360);

            send(bean, 2); // resume, continues the .tmp
            // Resuming continues the .tmp file. Completion posts status 4, leaves the full .apk,
            // removes the .tmp and records the .apk's absolute path as savePath.
            Stub.until(() -> events.get(events.size() - 1).appStatus == 4, 10000);
            assertEquals(655360, apk.length());
            assertTrue(!tmp.exists());
            assertEquals(4, new AppDaoImpl().getAppByPackageName(pkg).appStatus);
            assertEquals(apk.getAbsolutePath(), events.get(events.size() - 1).savePath);
            assertEquals(4, status(app, pkg).getStatus());
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // Once the package manager lists the package as installed, AppStatusUtil reports 5 in
            // place of 4.
            shadowOf(app.getPackageManager()).installPackage(info);
            assertEquals(5, status(app, pkg).getStatus());

            // a download the server doesn't have fails after its retries: paused, nothing on disk
            AppInfoBean missing = bean("com.example.missing");
            send(missing, 1);
            // The identity check works because the event carries the very bean that was sent.
            // After the retries give up it ends with status 2, while AppStatusUtil reports the
            // package as unknown (1).
            Stub.until(() -> events.get(events.size() - 1) == missing && missing.appStatus == 2, 10000);
            assertEquals(1, status(app, "com.example.missing").getStatus());

            // no package name, or a file name leaving the download dir: nothing starts
            int before = events.size();
            send(bean(""), 1);
            send(bean("../escape"), 1);
            // Neither an empty package name nor "../escape" posts any event, so no download
            // starts.
            assertEquals(before, events.size());
        } finally {
            EventBus.getDefault().unregister(recorder);
        }
    }

    /**
     * Collects beans from AppDownloadEvents in arrival order. EventBus finds the handler by its
     * onEventMainThread name, so renaming the method silently stops delivery.
     */
    public static class Recorder {
        final List<AppInfoBean> events = new ArrayList<AppInfoBean>();

        public void onEventMainThread(AppDownloadEvent event) {
            events.add(event.getBean());
        }
    }

    /**
     * The context may be null, as the first status query shows.
     */
    private static AppStatusBean status(Application context, String pkg) {
        return AppStatusUtil.getAppStatus(context, new AppStatusBean(pkg));
    }

    /**
     * The download URL is built from the package name, so odd names reach the URL as well as the
     * file name.
     */
    private static AppInfoBean bean(String pkg) {
        AppInfoBean bean = new AppInfoBean();
        bean.appPackageName = pkg;
        bean.appDownloadUrl = "http://store.example/apk/" + pkg + ".apk";
        return bean;
    }

    /**
     * appStatus carries the command. Flags 0 and start id 1 are passed to onStartCommand.
     */
    private static void send(AppInfoBean bean, int status) {
        bean.appStatus = status;
        Intent intent = new Intent().putExtra(PptDownLoadService.APP_INFO, bean);
        Robolectric.buildService(PptDownLoadService.class, intent).create().startCommand(0, 1);
    }

    private void tap(View item) {
        item.findViewById(R.id.home_recomment_app_container).performClick();
        // getNextStartedService consumes the intent the click produced. A click that started no
        // service would fail here when the null intent is used.
        Robolectric.buildService(PptDownLoadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * Deletes any leftover file so length checks start from zero. Only the path is returned.
     */
    private static File file(String name) {
        File f = new File(CacheFileManager.getInstance().getDownloadDir(), name);
        f.delete();
        return f;
    }

    /**
     * Searches depth-first. Any view carrying the id is cast to TextView before its text is
     * compared.
     */
    private static boolean findText(View view, String text, int id) {
        if (view.getId() == id && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text, id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
