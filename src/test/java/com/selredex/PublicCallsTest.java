/*
 * Drives the app's dialogs, progress views, list views and helper utilities through their public
 * calls and checks what a user or caller would see. Results are read back through Robolectric
 * shadows: the latest dialog, and the next started activity or service. Drawn text is captured by
 * a Canvas subclass instead of inspecting pixels.
 */
package com.selredex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.j256.ormlite.dao.Dao;
import com.selredex.double_assistant.MainActivity;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.assistant.view.CustomDialog;
import com.selredex.double_assistant.assistant.view.CustomDialogView;
import com.selredex.double_assistant.assistant.view.CustomProgressDialog;
import com.selredex.double_assistant.assistant.view.MyListView;
import com.selredex.double_assistant.bdyy.common.BdyxConfig;
import com.selredex.double_assistant.bdyy.common.TaskManager;
import com.selredex.double_assistant.biz.AppNaviInfoBizImpl;
import com.selredex.double_assistant.common.db.DbManager;
import com.selredex.double_assistant.common.db.DefaultBuildDataBase;
import com.selredex.double_assistant.common.query.FileLoadQuery;
import com.selredex.double_assistant.entity.AppNaviInfo;
import com.selredex.double_assistant.util.DialogUtil;
import com.selredex.double_assistant.util.InstallApkUtils;
import com.selredex.double_assistant.util.MetaDataUtil;
import com.selredex.double_assistant.util.ToolUtil;
import com.selredex.download.PptDownLoadService;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.util.NetWorkConnectionUtils;
import com.selredex.testing.Stub;
import com.zensalio.analytics.tools.PermissionTools;
import com.zensalio.analytics.tools.PrefereUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Other public utilities, views and dialogs, called as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogs() {
        CustomDialog first = DialogUtil.getCustomDialog(activity);
        first.show();
        CustomDialog dialog = DialogUtil.getCustomDialog(activity);
        // Handing out a second dialog must have closed the first one, which was showing.
        assertFalse(first.isShowing());
        List<Object> clicked = new ArrayList<>();
        dialog.setTitle("T");
        dialog.setContext("P");
        dialog.setModel(CustomDialog.DIALOG_ALERT);
        dialog.setPositiveButtonListener(clicked::add);
        dialog.show();
        assertEquals("T", text(dialog, R.id.common_custome_title));
        assertEquals("P", text(dialog, R.id.common_custome_context));
        assertEquals(View.GONE, dialog.findViewById(R.id.common_cancel_btn).getVisibility());
        dialog.findViewById(R.id.common_confirm_btn).performClick();
        // Confirm both dismisses the dialog and passes the dialog itself to the listener.
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList(dialog), clicked);

        CustomDialogView view = new CustomDialogView(activity);
        view.setPositiveButtonListener(clicked::add);
        view.show();
        view.findViewById(R.id.common_confirm_btn).performClick();
        // Unlike CustomDialog, this view stays open after confirm. Its listener entry is at index
        // 1 because index 0 holds the earlier dialog.
        assertTrue(view.isShowing());
        assertSame(view, clicked.get(1));

        // The gamecenter module has its own R class, so its ids must be taken from there and not
        // from the app's R.
        int gcCancel = com.selredex.gamecenter.R.id.common_cancel_btn;
        NetWorkConnectionUtils.showNetworkConnectionDialog(activity);
        Dialog net = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(com.selredex.gamecenter.R.string.no_network_remind),
                text(net, com.selredex.gamecenter.R.id.common_custome_context));
        net.findViewById(gcCancel).performClick();
        // The network dialog's cancel button opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        AppInfoBean bean = new AppInfoBean();
        bean.appPackageName = "com.example.reader";
        NetWorkConnectionUtils.showWifiConnectionDialog(activity, bean);
        // Confirming the wifi dialog starts the download service with the bean under the app_info
        // extra.
        ShadowDialog.getLatestDialog().findViewById(com.selredex.gamecenter.R.id.common_confirm_btn).performClick();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(PptDownLoadService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.example.reader", ((AppInfoBean) service.getSerializableExtra("app_info")).appPackageName);
    }

    /** The text a progress view draws over its bar. */
    private static String drawn(ProgressBar bar, int progress) {
        // A max of 200 makes each progress step half a percent: 37 gives 18.5%, drawn as "18%",
        // and 30 gives "15%".
        bar.setMax(200);
        bar.setProgress(progress);
        // Raw 200 and 40 carry no mode bits, so they act as unspecified specs; the layout call
        // then sets the real 200 by 40 bounds.
        bar.measure(200, 40);
        bar.layout(0, 0, 200, 40);
        StringBuilder out = new StringBuilder();
        // Overriding drawText collects every string the view draws, in order.
        bar.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.append(text);
            }
        });
        return out.toString();
    }

    @Test
    public void progressViews() {
        assertEquals("18%", drawn(new com.selredex.double_assistant.assistant.view.UpdateProgress(activity), 37));
        // At full progress this view draws only a single space; at zero, the gamecenter
        // ItemProgress draws a label instead of a percentage.
        assertEquals(" ", drawn(new com.selredex.gamecenter.view.UpdateProgress(activity), 200));
        assertEquals("15%", drawn(new com.selredex.double_assistant.assistant.view.ItemProgress(activity), 30));
        assertEquals("安装", drawn(new com.selredex.gamecenter.view.ItemProgress(activity), 0));
    }

    /** Built in code with only a context, the progress views draw their text at 12.5sp. */
    @Test
    public void progressTextSize() {
        float[] size = new float[1];
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only the size of the last drawText call is kept.
                size[0] = paint.getTextSize();
            }
        };
        for (ProgressBar bar : new ProgressBar[] {new com.selredex.double_assistant.assistant.view.ItemProgress(activity),
                new com.selredex.double_assistant.assistant.view.UpdateProgress(activity)}) {
            // There is no setMax call here, so the default maximum of 100 applies.
            bar.setProgress(30);
            bar.layout(0, 0, 200, 40);
            bar.draw(canvas);
            // With Robolectric's default mdpi scaledDensity of 1, the expected value is
            // Math.round(12.5) = 13, and the 0.5 delta accepts 12.5 through 13.5.
            assertEquals(Math.round(12.5f * activity.getResources().getDisplayMetrics().scaledDensity), size[0], 0.5f);
        }
    }

    /** A progress dialog built either way shows its own message and animation. */
    @Test
    public void progressDialog() {
        CustomProgressDialog made = CustomProgressDialog.createDialog(activity);
        CustomProgressDialog own = new CustomProgressDialog(activity);
        // setMessage returns the dialog itself, so calls can be chained.
        assertSame(own, own.setMessage("M"));
        assertEquals("M", text(own, R.id.id_tv_loadingmsg));
        assertEquals("加载中…", text(made, R.id.id_tv_loadingmsg));
        // Gaining window focus is what starts the loading animation.
        own.onWindowFocusChanged(true);
        assertTrue(((AnimationDrawable) own.findViewById(R.id.loadingImageView).getBackground()).isRunning());
    }

    /** Six 100px rows, scrolled so row 3 is first with 40px hidden. */
    private ListView rows(ListView list) {
        // String[6] only supplies six null items; getView is overridden, so resource 0 is never
        // inflated.
        list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[6]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(activity);
                row.setLayoutParams(new AbsListView.LayoutParams(200, 100));
                return row;
            }
        });
        // Row 3 starts 40px above the top, so the content is scrolled 3 x 100 + 40 = 340px.
        list.setSelectionFromTop(3, -40);
        list.measure(1073742024, 1073742074); // EXACTLY 200 x 250
        list.layout(0, 0, 200, 250);
        // A release at (10,10), followed by 20ms of main-looper time, so anything the list posted
        // from the touch runs before the caller reads it.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list;
    }

    @Test
    public void myListViews() {
        List<Integer> seen = new ArrayList<>();
        MyListView da = new MyListView(activity);
        da.setOnScrollListener(seen::add);
        assertEquals(View.OVER_SCROLL_NEVER, rows(da).getOverScrollMode());
        com.selredex.gamecenter.view.MyListView gc = new com.selredex.gamecenter.view.MyListView(activity);
        gc.setOnScrollListener(seen::add);
        rows(gc);
        // Both list classes report the 340px offset worked out in rows().
        assertEquals(340, da.getMyScrollY());
        assertEquals(340, gc.getMyScrollY());
        // There are four reports across the two lists, all equal to 340.
        assertEquals(4, seen.size());
        assertTrue(seen.stream().allMatch(y -> y == 340));
    }

    @Test
    public void toolAndMetaDataUtils() {
        Context ctx = activity.getApplicationContext();
        PackageManager pm = ctx.getPackageManager();
        ComponentName main = new ComponentName(ctx, MainActivity.class);
        ToolUtil.disableMarketIcon(ctx, MainActivity.class);
        // Both setters act on the same package manager, so the two ToolUtil classes can flip each
        // other's setting.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(main));
        com.selredex.gamecenter.util.ToolUtil.enableMarketIcon(ctx, MainActivity.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(main));
        // 1572864 is exactly 1.5 x 1048576.
        assertEquals("1.5M", ToolUtil.getSize(1572864));
        assertEquals("2.1M", ToolUtil.getSize(-1));
        // 2086666 / 1048576 is about 1.99 yet shows as "1.9M", so this version cuts to one decimal
        // rather than rounding.
        assertEquals("1.9M", com.selredex.gamecenter.util.ToolUtil.getSize(2086666));
        assertEquals(9, com.selredex.gamecenter.util.ToolUtil.getPackageVersion(ctx));
        // A package that is not installed still gets a path built from /data/app/ and its name.
        assertEquals("/data/app/com.example.none", InstallApkUtils.getInstallApkPath("com.example.none"));

        assertEquals("12", MetaDataUtil.getApplicationMeta(ctx, "PPT_PROJECT"));
        // The same metadata value reads as the string "12" through one helper and as the int 12
        // through the other.
        assertEquals(12, com.selredex.gamecenter.util.MetaDataUtil.getIntMeta(ctx, "PPT_PROJECT"));
        assertEquals("shuangkai_1003", com.selredex.gamecenter.util.MetaDataUtil.getApplicationChannelMeta(ctx, "PPT_CHANNEL"));
        assertFalse(MetaDataUtil.getApplicationConfigMeta(ctx, "NO_SUCH_KEY"));
    }

    @Test
    public void prefsAndPermissions() {
        Context ctx = activity.getApplicationContext();
        // A nanoTime suffix keeps the key unused, so preferences stored by other tests cannot
        // decide the first read.
        String name = "testevent" + System.nanoTime();
        assertFalse(PrefereUtil.getSetEventPref(ctx, name));
        // getSetEventPref reports the stored flag and then stores true, so the first call sees
        // false and the second sees true.
        assertTrue(PrefereUtil.getSetEventPref(ctx, name));
        PrefereUtil.setEventPref(ctx, name, false);
        assertFalse(PrefereUtil.getEventPref(ctx, name));
        PrefereUtil.setLastTimeInit(ctx, name, 1234L);
        assertEquals(1234L, PrefereUtil.getLastTimeInit(ctx, name));
        // Granted through the application shadow. CAMERA is never granted, so it must report
        // false.
        shadowOf((android.app.Application) ctx).grantPermissions(Manifest.permission.INTERNET);
        assertTrue(PermissionTools.has(ctx, Manifest.permission.INTERNET));
        assertFalse(PermissionTools.has(ctx, Manifest.permission.CAMERA));
    }

    @Test
    public void dataTasksAndFiles() throws Exception {
        Stub.up();
        Context ctx = activity.getApplicationContext();
        CountDownLatch ran = new CountDownLatch(1);
        // The latch is awaited only at the end, so the fixed-time task may run while the rest of
        // the test works.
        TaskManager.getInstance().submitTaskFixTime(ran::countDown);
        FileLoadQuery query = new FileLoadQuery(new AQuery(ctx));
        String dir = ctx.getCacheDir() + "/testfiles", url = "http://store.example/icon/com.example.reader.png";
        File[] got = new File[2];
        query.downFile(url, dir, f -> got[0] = f);
        Stub.until(() -> got[0] != null, 10000);
        assertTrue(got[0].length() > 0);
        query.downFile(url, dir, f -> got[1] = f);
        // There is no wait here: a second request for a URL already on disk must call back with
        // the same File before downFile returns.
        assertEquals(got[0], got[1]);

        List<AppNaviInfo> navi = new AppNaviInfoBizImpl(ctx).loadNativeData(true);
        // The native list holds ten entries, with the map item second.
        assertEquals(10, navi.size());
        assertEquals(ctx.getString(R.string.item_map), navi.get(1).getName());
        assertEquals(BdyxConfig.ZONEID_MAP, navi.get(1).getZoneid());

        // Registers AppInfoBean as the only table of test.db at version 1, before its DAO is
        // fetched under the same name.
        DbManager.getInstance().initDatabaseHelper(ctx, "test.db", 1,
                new DefaultBuildDataBase(Collections.<Class<?>>singletonList(AppInfoBean.class)));
        AppInfoBean bean = new AppInfoBean();
        bean.appPackageName = "com.example.reader";
        Dao<AppInfoBean, ?> dao = DbManager.getInstance().getDatabaseHelper("test.db").getDao(AppInfoBean.class);
        dao.create(bean);
        assertEquals(1, dao.countOf());

        assertTrue(ran.await(8, TimeUnit.SECONDS));
        TaskManager old = TaskManager.getInstance();
        old.cancle();
        // cancle drops the singleton, so the next getInstance builds a new manager.
        assertNotSame(old, TaskManager.getInstance());
    }
}
