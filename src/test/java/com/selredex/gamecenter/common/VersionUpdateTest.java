/*
 * Robolectric tests for VersionUpdate, which compares an UpdateBean with this app. A newer
 * versionCode for the app's own package shows an UpdateCustomDialog; a forced update always shows,
 * while an optional one is held back for a day after a cancel. A newer innerVersion downloads and
 * unzips a pages zip into the update directory, which PathConfig then serves. setUp resets the
 * cancel time, and tearDown deletes the update directory and the downloaded apk, then re-reads
 * PathConfig, so that each test starts from the bundled pages.
 */
package com.selredex.gamecenter.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selredex.double_assistant.MainActivity;
import com.selredex.download.CacheFileManager;
import com.selredex.gamecenter.R;
import com.selredex.gamecenter.entity.UpdateBean;
import com.selredex.gamecenter.view.UpdateCustomDialog;
import com.selredex.testing.Stub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** App update dialog and inner-page update. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private Activity activity;

    @Before
    public void setUp() {
        Stub.up();
        // A cancel time of 0 lies far in the past, so the once-a-day rule does not hide an
        // optional update at the start of a test.
        BidToolsPreference.setUpdateCancleTime(RuntimeEnvironment.getApplication(), 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        File dir = new File(GameCacheFileManager.getInstance().getUpdateDir());
        // Sorting paths in reverse puts children before their parents, so every directory is
        // already empty when it is deleted.
        if (dir.exists()) Files.walk(dir.toPath()).sorted((a, b) -> b.compareTo(a)).map(java.nio.file.Path::toFile).forEach(File::delete);
        new File(CacheFileManager.getInstance().getDownloadDir(), "com.selredex.double_assistant.apk").delete();
        PathConfig.init();
    }

    private UpdateBean bean(String pkg, int versionCode, int enforce, int innerVersion) {
        UpdateBean b = new UpdateBean();
        b.packageName = pkg;
        b.versionCode = versionCode;
        b.versionName = "1.1";
        b.enforce = enforce;
        b.updateMsg = "msg";
        b.updateUrl = "http://store.example/apk/com.selredex.double_assistant.apk";
        b.innerVersion = innerVersion;
        b.innerUpdateUrl = "http://store.example/gamecenter/pages.zip";
        return b;
    }

    /**
     * Returns the number of dialogs shown so far in the test, a running total that is not reset
     * between calls.
     */
    private int check(UpdateBean b) {
        VersionUpdate.getInstance().getVersionInfo(activity, b);
        return ShadowDialog.getShownDialogs().size();
    }

    /** Idles the main looper for ms, so that a download wrongly started would have landed. */
    private static void quiet(long ms) {
        try {
            // A condition that never holds always times out with an AssertionError; the timeout is
            // the expected outcome here.
            Stub.until(() -> false, ms);
        } catch (AssertionError timedOut) {
            // nothing more arrived
        }
    }

    @Test
    public void stubAnswerShowsUpdateAndUpdateNowInstalls() {
        // The dialog is triggered here by the update check that MainActivity makes on launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stub.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateCustomDialog, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本V1.1", ((TextView) dialog.findViewById(R.id.common_custome_title)).getText().toString());
        dialog.findViewById(R.id.common_confirm_btn).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_progress).getVisibility());
        Intent[] install = new Intent[1];
        // The loop keeps the latest started activity and polls until it is the ACTION_VIEW
        // installer intent.
        Stub.until(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()), 15000);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded apk is exactly 1048576 bytes (1 MiB).
        assertEquals(1048576, new File(install[0].getData().getPath()).length());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void appUpdateShowsForOwnNewerVersionForcedOrOnceADay() {
        String own = activity.getPackageName();
        // A different package never shows a dialog, and a versionCode of 9 shows none where 10
        // does.
        assertEquals(0, check(bean("com.other.app", 10, 1, 1)));
        assertEquals(0, check(bean(own, 9, 1, 1)));

        // A cancel made just now holds back the optional update, but the forced one still shows
        // and cannot be cancelled.
        BidToolsPreference.setUpdateCancleTime(activity, System.currentTimeMillis());
        assertEquals(0, check(bean(own, 10, 0, 1)));
        assertEquals(1, check(bean(own, 10, 1, 1)));
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());

        // Once the cancel is a day old, the optional dialog shows, bringing the running total to
        // 2.
        BidToolsPreference.setUpdateCancleTime(activity, System.currentTimeMillis() - DAY);
        assertEquals(2, check(bean(own, 10, 0, 1)));
        Dialog optional = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(optional).isCancelable());
        optional.findViewById(R.id.common_cancel_btn).performClick();
        assertFalse(optional.isShowing());
        // After this cancel, the same check adds no dialog.
        assertEquals(2, check(bean(own, 10, 0, 1)));
    }

    @Test
    public void newerInnerVersionUnzipsPagesThatAreThenServed() throws Exception {
        File updateDir = new File(GameCacheFileManager.getInstance().getUpdateDir());
        File zip = new File(updateDir, "yxzx.zip");
        File version = new File(updateDir, "yxzx/version.txt");
        // An innerVersion of 1 downloads nothing, so no zip appears within the quiet second.
        check(bean(activity.getPackageName(), 9, 0, 1));
        quiet(1000);
        assertFalse(zip.exists());

        // An innerVersion of 2 downloads the zip and unzips it; version.txt then holds "2".
        check(bean(activity.getPackageName(), 9, 0, 2));
        Stub.until(version::exists, 10000);
        assertEquals("2", new String(Files.readAllBytes(version.toPath())).trim());
        // PathConfig.init now switches native_path to the update directory, where index.html lies.
        PathConfig.init();
        assertEquals("file://" + updateDir + "/", PathConfig.native_path);
        assertTrue(new File(updateDir, "yxzx/index.html").exists());

        // now compared with the unzipped version, not the bundled one
        zip.delete();
        // Asking again for innerVersion 2 starts no download because the unzipped version is
        // already 2, and versionCode 9 adds no dialog.
        check(bean(activity.getPackageName(), 9, 0, 2));
        quiet(1000);
        assertFalse(zip.exists());
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }
}
