/*
 * Drives package-change and wifi-state broadcasts into the app's receivers, then checks the stored
 * app status, the EventBus events and the tracking hits that the stub server records. The install
 * test stores a DAO row and registers a fake installed package. Its APK holds the package name's
 * bytes, and the row's md5 is the MD5 of those same bytes. The test then delivers added, replaced
 * and removed broadcasts in turn. Recorded hits are read back by hits and count, filtered on a
 * marker unique to the run, so hits left by earlier tests or runs never match.
 */
package com.selredex.gamecenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.selredex.download.dao.AppDaoImpl;
import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.testing.Stub;
import com.zensalio.analytics.tools.DeviceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The manifest's package receivers (gamecenter InstallReceiver, zensalio AppInstallReceiver) and AppReceiver. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    /**
     * Filled by onEvent only while this test is registered on the default EventBus, which is
     * during the ADDED broadcast alone.
     */
    private final List<AppDownloadEvent> events = new ArrayList<>();

    /**
     * EventBus finds this subscriber by its onEvent name and AppDownloadEvent parameter type, so
     * renaming it silently stops delivery.
     */
    public void onEvent(AppDownloadEvent e) {
        events.add(e);
    }

    /** Params of the recorded tracking hits whose line contains marker, oldest first. */
    public static List<JSONObject> hits(String marker) {
        // Each line of the hits body is read as one JSON hit holding a params object, and a
        // matching line that is not JSON throws. The checked exception is wrapped so that hits can
        // be called inside the lambdas passed to Stub.until.
        List<JSONObject> out = new ArrayList<>();
        try {
            for (String line : Stub.get("http://track.example/hits").split("\n")) {
                if (line.contains(marker)) out.add(new JSONObject(line).getJSONObject("params"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    /**
     * optString gives an empty string for a missing key, so a hit lacking e_c or e_a never matches
     * the non-empty values passed here. The name only has to contain n, which lets callers match
     * on the package or on a quoted word.
     */
    private static int count(String marker, String c, String a, String n) {
        int count = 0;
        for (JSONObject h : hits(marker)) {
            if (c.equals(h.optString("e_c")) && a.equals(h.optString("e_a")) && h.optString("e_n").contains(n)) count++;
        }
        return count;
    }

    /** Delivers to the receivers the manifest declares for it (Robolectric's sendBroadcast matches actions only). */
    private static void send(Context app, String action, String pkg) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly two receivers must resolve for a package: URI, so a manifest filter that drops
        // or adds one fails here first.
        assertEquals(2, receivers.size());
        for (ResolveInfo r : receivers) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // Runs the work that the receivers posted to the main looper before the caller checks the
        // DAO or the events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installReplaceAndRemove() throws Exception {
        Stub.up();
        Context app = RuntimeEnvironment.getApplication();
        // The nanoTime suffix keeps the package, and so its DAO row and its hits, apart from every
        // earlier run.
        String pkg = "com.example.game" + System.nanoTime();
        File apk = File.createTempFile("testgame", ".apk");
        Files.write(apk.toPath(), pkg.getBytes("UTF-8"));
        AppDaoImpl dao = new AppDaoImpl();
        AppInfoBean bean = new AppInfoBean();
        bean.appPackageName = pkg;
        bean.appStatus = AppInfoBean.APP_STATUS_UNINSTALL;
        // The %032x format keeps leading zeros, so the stored md5 is always 32 hex digits. It is
        // taken over the same bytes that were written to the APK, so the check should report a
        // match.
        bean.md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(pkg.getBytes("UTF-8"))));
        dao.saveApp(bean);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        // The package manager now knows the package, with its sourceDir pointing at the temp APK
        // that the receivers read.
        shadowOf(app.getPackageManager()).installPackage(info);
        EventBus.getDefault().register(this);
        try {
            send(app, Intent.ACTION_PACKAGE_ADDED, pkg);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Status 5 is the installed state that the ADDED broadcast must set on the row saved above
        // as APP_STATUS_UNINSTALL.
        assertEquals(5, dao.getAppByPackageName(pkg).appStatus);
        assertEquals(pkg, events.get(0).getBean().appPackageName);
        // The quotes in "\"match\"" keep "mismatch" from counting as a match, and the wait
        // requires exactly one md5_check hit and one inst hit.
        Stub.until(() -> count(pkg, "app", "md5_check", "\"match\"") == 1 && count(pkg, "app", "inst", pkg) == 1, 15000);

        send(app, Intent.ACTION_PACKAGE_REPLACED, pkg);
        send(app, Intent.ACTION_PACKAGE_REMOVED, pkg);
        // After REMOVED, the row goes back to 4, the downloaded state, rather than being deleted.
        assertEquals(4, dao.getAppByPackageName(pkg).appStatus);
        Stub.until(() -> count(pkg, "app", "updt", pkg) == 1 && count(pkg, "app", "unins", pkg) == 1
                && count(pkg, "info", "unins", pkg) == 1, 15000);
        assertEquals(0, count(pkg, "app", "md5_check", "mismatch"));
        for (JSONObject h : hits(pkg)) {
            if ("info".equals(h.getString("e_c"))) {
                assertEquals("app://" + app.getPackageName() + "/" + InstallReceiver.class.getName(), h.getString("url"));
            }
        }
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").toString().contains("uninstall_app"));
    }

    @Test
    public void wifiConnectSendsNetInfoOnce() {
        Stub.up();
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        String id = DeviceHelper.getUniqId(app, 1);
        // The hits list persists across tests on the shared server, so the count is taken relative
        // to what was already recorded for this device id.
        int before = count(id, "info", "net", "wifi");
        Intent off = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        off.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // A disconnect followed by a connect must produce exactly one net hit with wifi.
        app.sendBroadcast(off);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        Stub.until(() -> count(id, "info", "net", "wifi") > before, 15000);
        // A zero timeout idles the looper once more and checks once, so a duplicate hit that is
        // already queued gets sent before the exact count below.
        Stub.until(() -> true, 0);
        assertEquals(before + 1, count(id, "info", "net", "wifi"));
    }
}
