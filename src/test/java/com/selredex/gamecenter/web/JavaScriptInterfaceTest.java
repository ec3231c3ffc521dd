/*
 * Tests the JavaScript bridge that WebActivity registers as "zensalio", calling it by reflection
 * as a page would, and the download state machine behind download(json). setUp grants the
 * permissions, sets a device id, selects wifi and clears the user token before building the
 * activity. tearDown removes the DAO row and the files, so each test starts at status 1.
 * runService takes the service intent that download queued and runs it. status() polls
 * getAppStatus, and the tests steer the state through partial, complete and installed files,
 * network type and permissions.
 */
package com.selredex.gamecenter.web;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.selredex.download.CacheFileManager;
import com.selredex.download.PptDownLoadService;
import com.selredex.download.dao.AppDaoImpl;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.R;
import com.selredex.gamecenter.activity.WebActivity;
import com.selredex.gamecenter.common.PathConfig;
import com.selredex.gamecenter.common.Setting;
import com.selredex.testing.Stub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The "zensalio" bridge as a page in WebActivity calls it, and the download state machine behind download(json). */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest {
    /**
     * The %s takes the downloadUrl, and appSize 786432 is the exact file length that the first
     * test expects once the download is done.
     */
    private static final String GAME = "{\"appId\":\"201\",\"packageName\":\"com.example.game.match3\",\"name\":\"消除乐园\",\"appSize\":\"786432\","
            + "\"picUrl\":\"http://store.example/icon/com.example.game.match3.png\",\"appBrief\":\"b\",\"downloadCount\":\"1万\",\"downloadUrl\":\"%s\"}";
    private static final String STATUS = "{\"appId\":\"201\",\"packageName\":\"com.example.game.match3\"}";
    private WebActivity activity;
    /**
     * The instance registered under the JS name, held as Object and reached only through js().
     */
    private Object zensalio;
    private ServiceController<PptDownLoadService> service;

    @Before
    public void setUp() {
        Stub.up();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        network(ConnectivityManager.TYPE_WIFI);
        // With no user token, the tests expect getUserId to return the device id set just above.
        Setting.userToken = null;
        activity = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra("web_url_key", PathConfig.native_path + "yxzx/index.html")).setup().get();
        // setup() runs the activity through its lifecycle, so the WebView and its registered
        // interface exist before the lookup.
        zensalio = shadowOf((WebView) activity.findViewById(R.id.common_web)).getJavascriptInterface("zensalio");
    }

    @After
    public void tearDown() {
        // Stopping the service ends its work, and deleting the row and both the final and .tmp
        // files puts getAppStatus back to status 1 for the next test.
        if (service != null) service.destroy();
        new AppDaoImpl().deleteAppByPackageName("com.example.game.match3");
        for (String f : new String[]{".apk", ".apk.tmp"}) new File(dir(), "com.example.game.match3" + f).delete();
    }

    /** Calls a method the page can reach (annotated @JavascriptInterface) as the WebView would. */
    private Object js(String name, Object... args) throws Exception {
        // Only public methods carrying @JavascriptInterface count, as for a page. The first
        // annotated method with the name is invoked, so overloads are not told apart.
        for (Method m : JavaScriptInterface.class.getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) return m.invoke(zensalio, args);
        }
        throw new AssertionError(name + " not exposed");
    }

    private int status() {
        try {
            return new JSONObject((String) js("getAppStatus", STATUS)).getInt("status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String dir() {
        return CacheFileManager.getInstance().getDownloadDir();
    }

    /**
     * Marks the given type as connected and the other as disconnected, so passing -1 leaves both
     * wifi and mobile down.
     */
    private static void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo.State s = t == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(t == type ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, s));
        }
    }

    /** Runs the download service for the intent download(json) started, as the system would. */
    private void runService() {
        // getNextStartedService consumes the queued intent, and the assertion then checks that it
        // targets PptDownLoadService. startCommand(0, 1) uses flags 0 and start id 1.
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(PptDownLoadService.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(PptDownLoadService.class, intent).create().startCommand(0, 1);
    }

    /** showGiftDialog with a code, then the dialog's button; the dialog must show that code. */
    private void gift(String code) throws Exception {
        js("showGiftDialog", "{\"urlPath\":\"yxzx/gift.html\",\"title\":\"礼包\",\"packageName\":\"com.example.game.match3\","
                + "\"appName\":\"消除乐园\",\"activationCode\":\"" + code + "\"}");
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(gift.isShowing());
        // endsWith is used because the text can hold more than the code itself, as long as it ends
        // with it.
        assertTrue(((TextView) gift.findViewById(R.id.tv_activation_code)).getText().toString().endsWith(code));
        gift.findViewById(R.id.tv_button).performClick();
        assertFalse(gift.isShowing());
    }

    @Test
    public void pageCallsEachBridgeMethod() throws Exception {
        String id = (String) js("getUserId");
        assertEquals("860000000000001", id);
        JSONObject identity = new JSONObject((String) js("getIdentity"));
        // The identity's token is the same value as getUserId, and its packageName is the host
        // app's own.
        assertEquals(id, identity.getString("token"));
        assertEquals(activity.getPackageName(), identity.getString("packageName"));

        js("gotoWebView", "{\"urlPath\":\"yxzx/xinyou.html\",\"title\":\"新游\"}");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(PathConfig.native_path + "yxzx/xinyou.html", web.getStringExtra("web_url_key"));
        assertEquals("新游", web.getStringExtra("web_detail_title_key"));

        // The intent: URI names an explicit component, yet the assertions require that only its
        // data is kept, with no component and a BROWSABLE category.
        js("openWindow", "intent://x#Intent;scheme=http;component=com.evil/.A;end");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://x", open.getDataString());
        assertNull(open.getComponent());
        assertTrue(open.hasCategory(Intent.CATEGORY_BROWSABLE));

        gift("ABCD-1234");
        assertEquals("ABCD-1234", activity.getSystemService(ClipboardManager.class).getText().toString());
        assertEquals(PathConfig.native_path + "yxzx/gift.html", shadowOf(activity).getNextStartedActivity().getStringExtra("web_url_key"));

        // Before any download, with no row and no file, the status is 1 with percent 0.
        assertEquals("{\"appId\":\"201\",\"status\":1,\"percent\":0}", js("getAppStatus", STATUS));
        js("download", String.format(GAME, "http://store.example/apk/com.example.game.match3.apk"));
        runService();
        // The status poll reaches 4 once the file is complete, and the DAO row is polled
        // separately after that because it can be saved later than the file.
        Stub.until(() -> status() == 4, 15000);
        assertEquals(786432, new File(dir(), "com.example.game.match3.apk").length());
        Stub.until(() -> {
            AppInfoBean saved = new AppDaoImpl().getAppByPackageName("com.example.game.match3");
            return saved != null && saved.appStatus == 4;
        }, 5000);
    }

    @Test
    public void downloadAndGiftButtonActByStatus() throws Exception {
        // Port 0 picks a free port. Nothing ever reads from or answers this socket, so a download
        // started against it stays running and never finishes.
        ServerSocket silent = new ServerSocket(0);
        String json = String.format(GAME, "http://127.0.0.1:" + silent.getLocalPort() + "/never.apk");
        // A 1000-byte .tmp file alone makes the status 2, paused, and this test expects percent to
        // report 1000 for it.
        try (FileOutputStream tmp = new FileOutputStream(new File(dir(), "com.example.game.match3.apk.tmp"))) {
            tmp.write(new byte[1000]);
        }
        // 2 (paused with a partial file) resumes, 3 (running) pauses
        JSONObject paused = new JSONObject((String) js("getAppStatus", STATUS));
        assertEquals(2, paused.getInt("status"));
        assertEquals(1000, paused.getLong("percent"));
        // Each download call toggles the state: from 2 it resumes to 3, and from 3 it pauses back
        // to 2.
        js("download", json);
        runService();
        assertEquals(3, status());
        js("download", json);
        runService();
        assertEquals(2, status());
        silent.close();

        // 4 (downloaded) opens the installer
        new File(dir(), "com.example.game.match3.apk").createNewFile();
        js("download", json);
        gift("B-2");
        for (int i = 0; i < 2; i++) {
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        }
        assertNull(shadowOf(activity).getNextStartedService());

        // 5 (installed) opens the game
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.game.match3";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(activity.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pi.packageName, pi.packageName + ".Main");
        // The launcher activity plus its MAIN and LAUNCHER filter let the bridge resolve a launch
        // intent, so both calls below must start this exact component.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
        js("download", json);
        gift("C-3");
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void downloadWithoutWifiAsks() throws Exception {
        String json = String.format(GAME, "http://store.example/apk/com.example.game.match3.apk");
        // With no network, download shows a dialog and starts no service.
        network(-1);
        js("download", json);
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        network(ConnectivityManager.TYPE_MOBILE);
        js("download", json);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNull(shadowOf(activity).getNextStartedService());
        // On mobile data, the service starts only after the user confirms, and the bean it
        // receives has status 1.
        ask.findViewById(R.id.common_confirm_btn).performClick();
        assertEquals(1, ((AppInfoBean) shadowOf(activity).getNextStartedService()
                .getSerializableExtra("app_info")).appStatus);

        // Even on wifi, a missing storage permission blocks the start, and the permission that the
        // activity requests first is READ_EXTERNAL_STORAGE.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        network(ConnectivityManager.TYPE_WIFI);
        js("download", json);
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
