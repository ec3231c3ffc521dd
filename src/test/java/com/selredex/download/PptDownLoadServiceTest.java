package com.selredex.download;

import android.app.Application;
import android.content.Intent;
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
import com.selredex.download.entity.AppInfoBean;
import com.selredex.testing.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PptDownLoadServiceTest {

    private Application app;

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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView strip = activity.findViewById(R.id.recomment_app_gv);
        Stub.until(() -> strip.getChildCount() > 0, 10000);
        AppInfoBean bean = (AppInfoBean) strip.getAdapter().getItem(0);
        File apk = file(bean.appPackageName + ".apk");
        File tmp = file(bean.appPackageName + ".apk.tmp");
        View item = strip.getChildAt(0);

        tap(item);
        assertEquals(View.VISIBLE, item.findViewById(R.id.home_recomment_app_ppv).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.home_recomment_app_stop_icon).getVisibility());
        Stub.until(() -> tmp.length() > 0, 5000);

        tap(item); // pauses
        assertEquals(View.VISIBLE, item.findViewById(R.id.home_recomment_app_stop_icon).getVisibility());
        assertEquals(DownloadRequest.DownloadState.INVALID, PptDownLoadService.getDownloadStatus(bean.appPackageName));
        long paused = tmp.length();
        Thread.sleep(300);
        assertEquals(paused, tmp.length());

        tap(item); // resumes
        Stub.until(() -> apk.length() == bean.appSize, 15000);
        Stub.until(() -> findText(activity.getWindow().getDecorView(), bean.appName, R.id.home_app_name), 3000);
        for (int i = 0; i < strip.getAdapter().getCount(); i++) {
            assertTrue(!bean.appPackageName.equals(((AppInfoBean) strip.getAdapter().getItem(i)).appPackageName));
        }
        TextView red = activity.findViewById(R.id.tv_red_number);
        assertEquals(View.VISIBLE, red.getVisibility());
        assertEquals(String.valueOf(new AppDaoImpl().getAppNumByStatus(4)), red.getText().toString());
        assertEquals(4, new AppDaoImpl().getAppByPackageName(bean.appPackageName).appStatus);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    private void tap(View item) {
        item.findViewById(R.id.home_recomment_app_container).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(PptDownLoadService.class, service).create().startCommand(0, 1);
    }

    private static File file(String name) {
        File f = new File(CacheFileManager.getInstance().getDownloadDir(), name);
        f.delete();
        return f;
    }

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
