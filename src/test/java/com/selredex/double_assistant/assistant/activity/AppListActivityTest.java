/*
 * Robolectric tests that drive the app picker end to end: fake packages are installed, the home
 * screen's "+" opens AppListActivity, the picker's adapters are read back, and a picked row
 * returns to the home screen as an activity result. The first test checks what the picker leaves
 * out, how it sorts and where it puts letter headers, then follows a pick into the grid and the
 * engine. The second holds the background scan behind an open database transaction so the cached
 * list can be seen first and then replaced. Both tests share database state, so each starts with
 * Stub.up() and reset() before installing anything.
 */
package com.selredex.double_assistant.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selredex.double_assistant.MainActivity;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.biz.CallDexCode;
import com.selredex.double_assistant.common.db.AssitantDataBase;
import com.selredex.double_assistant.common.db.DbManager;
import com.selredex.double_assistant.dao.DBAssistantAppDaoImpl;
import com.selredex.double_assistant.dao.DBLocalAppDaoImpl;
import com.selredex.double_assistant.entity.LocalAppInfoBean;
import com.selredex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static com.selredex.double_assistant.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    /** "+" lists the not-yet-added user apps by first letter, common apps apart; a pick joins grid and dbApp. */
    @Test
    public void addApp() {
        Stub.up();
        reset();
        install("com.example.chatmate", "聊天助手", 0);
        install("com.a.wangwang", "阿里旺旺", 0);
        install("com.b.baidu", "百度", 0);
        install("com.b.bili", "bilibili", 0);
        install("com.z.zebra", "Zebra", 0);
        install("com.n.pass", "1Password", 0);
        // Flagged as a system app, so it must not be counted among the user apps.
        install("com.sys.app", "System", ApplicationInfo.FLAG_SYSTEM);
        install("com.added.app", "Added", 0);
        // Already in dbApp, so the picker leaves it out and the home grid starts with it plus the
        // trailing "+" entry, which is why the wait below is for two items.
        new DBAssistantAppDaoImpl().saveApp(bean("com.added.app", "Added"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stub.until(() -> gridPackages(main).size() == 2, 20000);
        main.findViewById(R.id.iv_main_add).performClick();
        // The request intent is kept so the same request can be answered later through
        // receiveResult.
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppListActivity.class.getName(), req.intent.getComponent().getClassName());

        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, req.intent).setup().get();
        TextView count = list.findViewById(R.id.app_count);
        View common = list.findViewById(R.id.ll_app_list_common);
        // Eight packages are installed; the system app and the already added app drop out, and the
        // common app moves to its own grid: 8 - 1 - 1 - 1 = 5 rows.
        Stub.until(() -> "所有应用(5)".equals(count.getText().toString()) && common.getVisibility() == View.VISIBLE, 20000);
        ListAdapter commonAdapter = ((GridView) list.findViewById(R.id.gv_app_common)).getAdapter();
        assertEquals(1, commonAdapter.getCount());
        assertEquals("com.example.chatmate", ((LocalAppInfoBean) commonAdapter.getItem(0)).packageName);

        ListView lv = list.findViewById(R.id.app_list_lv);
        // The ListView has a header view, so its own adapter wraps the row adapter; rows are read
        // from the wrapped one.
        ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        List<String> letters = new ArrayList<>(), headers = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            letters.add(((LocalAppInfoBean) rows.getItem(i)).sortLetters);
            // A fresh row view is built for each position; tv_pinyin is visible only on the first
            // row of each letter, so the second "B" row gives an empty header.
            TextView h = rows.getView(i, null, lv).findViewById(R.id.tv_pinyin);
            headers.add(h.getVisibility() == View.VISIBLE ? h.getText().toString() : "");
        }
        // Latin names sort under their first letter, the Chinese names under the letter of their
        // pinyin, and "1Password", starting with a digit, goes last under "#".
        assertEquals(Arrays.asList("A", "B", "B", "Z", "#"), letters);
        assertEquals(Arrays.asList("A", "B", "", "Z", "#"), headers);
        assertEquals("com.z.zebra", ((LocalAppInfoBean) rows.getItem(3)).packageName);
        assertNotNull(new DBLocalAppDaoImpl().getAppByPackageName("com.z.zebra"));

        // With one header view, list position 4 is wrapped row 3, the Zebra row.
        lv.performItemClick(null, 4, 4);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The pick removes only that app from the local table; the other rows stay.
        assertNull(new DBLocalAppDaoImpl().getAppByPackageName("com.z.zebra"));
        assertNotNull(new DBLocalAppDaoImpl().getAppByPackageName("com.b.baidu"));

        // Hands the picker's result intent to the home screen as if the picker had returned.
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // The new app goes in before the "+" entry, which always stays last.
        Stub.until(() -> gridPackages(main).equals(Arrays.asList("com.added.app", "com.z.zebra", "aaa")), 20000);
        assertTrue(new DBAssistantAppDaoImpl().getAppByPackageName("com.z.zebra").isDBInstalled);
        // A non-null launch intent shows the engine registered the package.
        assertNotNull(CallDexCode.getIntent("com.z.zebra"));

        // A pick the engine can't take (no longer installed): a toast, the grid stays.
        Intent gone = new Intent().putExtra(AppListActivity.ADD_APP, bean("com.gone.app", "Gone"));
        main.findViewById(R.id.iv_main_add).performClick();
        // A fresh "+" click is needed so there is a pending request to answer.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, gone);
        Stub.until(() -> "该应用暂不支持双开".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // Still the added app, Zebra and "+", so the failed pick left the grid as it was.
        assertEquals(3, gridPackages(main).size());
        assertNull(new DBAssistantAppDaoImpl().getAppByPackageName("com.gone.app"));
    }

    /** From a cached list: the common apps arrive while the fresh scan is held; the scan replaces the list only when posted. */
    @Test
    public void freshScanReplacesCachedListWhenPosted() throws Exception {
        Stub.up();
        reset();
        install("com.example.chatmate", "聊天助手", 0);
        install("com.b.baidu", "百度", 0);
        install("com.z.zebra", "Zebra", 0);
        install("com.n.pass", "1Password", 0);
        install("com.added.app", "Added", 0);
        new DBAssistantAppDaoImpl().saveApp(bean("com.added.app", "Added"));
        // The local table doubles as the picker's cache; Yak and Cod are not installed, so seeing
        // them proves the first list comes from the table and not from the package manager.
        new DBLocalAppDaoImpl().saveApps(Arrays.asList(
                bean("com.example.chatmate", "聊天助手"), bean("com.y.yak", "Yak"), bean("com.c.cod", "Cod")));

        // An open transaction on dbApp holds the scan at its first lookup in removeAddedApps.
        SQLiteDatabase db = DbManager.getInstance().getDatabaseHelper(AssitantDataBase.DBNAME).getWritableDatabase();
        db.beginTransaction();
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // Blocks until the scan thread is seen parked in removeAddedApps, which is also what makes
        // it safe to set its handler afterwards.
        Thread worker = threadIn("removeAddedApps");
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // An exception on the worker thread would otherwise be lost; capturing it lets the check
        // after the join fail the test.
        worker.setUncaughtExceptionHandler((t, e) -> failure.set(e));
        TextView count = list.findViewById(R.id.app_count);
        View common = list.findViewById(R.id.ll_app_list_common);
        ListView lv = list.findViewById(R.id.app_list_lv);
        ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        Stub.until(() -> common.getVisibility() == View.VISIBLE, 20000);
        // Three cached rows, with the common app moved out, leave two rows, sorted C before Y.
        assertEquals("所有应用(2)", count.getText().toString());
        assertEquals(Arrays.asList("com.c.cod", "com.y.yak"), packages(rows));

        db.endTransaction();
        // Once the transaction ends the scan runs to completion and posts its result to the main
        // thread.
        worker.join(20000);
        assertNull(failure.get());
        // The scan is posted, not yet shown: a tap still gives the row on screen.
        lv.performItemClick(null, 1, 1);
        // The picked bean travels back in the ADD_APP extra of the result intent.
        LocalAppInfoBean picked = (LocalAppInfoBean) shadowOf(list).getResultIntent().getSerializableExtra(AppListActivity.ADD_APP);
        assertEquals("com.c.cod", picked.packageName);

        // Only when the posted result runs does the list change: five installs, less the added app
        // and the common app, leave three rows sorted B, Z, #.
        Stub.until(() -> "所有应用(3)".equals(count.getText().toString()), 20000);
        assertEquals(Arrays.asList("com.b.baidu", "com.z.zebra", "com.n.pass"), packages(rows));
    }

    /**
     * Collects the package names of the rows in adapter order.
     */
    private static List<String> packages(ListAdapter rows) {
        List<String> p = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) p.add(((LocalAppInfoBean) rows.getItem(i)).packageName);
        return p;
    }

    /** The thread whose stack passes through the given method, once one does. */
    private static Thread threadIn(String method) throws InterruptedException {
        // Polls every 10 ms for up to 20 s; matching is by method name alone, and the first thread
        // found wins.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement f : e.getValue()) {
                    if (f.getMethodName().equals(method)) return e.getKey();
                }
            }
        }
        throw new AssertionError(method + " not reached");
    }
}
