/*
 * Checks the share screen: on opening it copies the icon.png asset into the images cache as
 * share_icon.png, unless a file is already there. Each of the four share targets starts a chooser
 * wrapping an ACTION_SEND aimed at the WeChat or QQ package, with the subject, the text plus link,
 * and a FileProvider URI to that icon, and the tapped item is disabled for 1.5 s. The back button
 * finishes the screen.
 */
package com.selredex.double_assistant.assistant.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.selredex.double_assistant.R;
import com.selredex.double_assistant.assistant.activity.ShareActivity;
import com.selredex.double_assistant.common.CacheFileManager;
import com.selredex.double_assistant.common.CacheType;
import com.selredex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

    @Test
    public void eachTargetSharesContentAndIconThenBackFinishes() throws Exception {
        Stub.up();
        install("com.tencent.mm");
        // Both target packages must be installed for the send intents to name them.
        install("com.tencent.mobileqq");
        // the cache singleton may hold an earlier test's application, whose dirs the provider doesn't serve
        Field single = CacheFileManager.class.getDeclaredField("cacheFileManager");
        single.setAccessible(true);
        single.set(null, null);
        File icon = new File(CacheFileManager.getInstance(RuntimeEnvironment.getApplication())
                .getCacheDir(CacheType.Cache.images), "share_icon.png");
        // Deleting the icon first makes sure the copy checked below happens in this test.
        icon.delete();
        byte[] asset = readAsset();

        Activity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The copy is waited for by file length, since the activity does not write it
        // synchronously.
        Stub.until(() -> icon.length() == asset.length, 5000);
        assertArrayEquals(asset, Files.readAllBytes(icon.toPath()));

        int[] ids = {R.id.share_wechat, R.id.share_wechatmoments, R.id.share_qq, R.id.share_qzone};
        // Moments shares through the same package as WeChat chat, and Qzone through the same
        // package as QQ.
        String[] packages = {"com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq", "com.tencent.mobileqq"};
        for (int i = 0; i < ids.length; i++) {
            View item = activity.findViewById(ids[i]);
            item.performClick();
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The chooser carries the real send intent in EXTRA_INTENT.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals(activity.getString(R.string.assistant_share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(activity.getString(R.string.assistant_share_text) + "\n"
                    + activity.getString(R.string.assistant_share_link_url), send.getStringExtra(Intent.EXTRA_TEXT));
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.selredex.double_assistant.fileprovider", stream.getAuthority());
            assertTrue(stream.getPath().endsWith("/share_icon.png"));
            // disabled for 1.5 s
            assertFalse(item.isEnabled());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
            assertFalse(item.isEnabled());
            // 1400 ms plus 100 ms brings the item exactly to the 1.5 s mark where it becomes
            // enabled again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(item.isEnabled());
        }

        // copied once: an icon already in the cache stays as it is
        Files.write(icon.toPath(), new byte[]{1, 2, 3});
        Robolectric.buildActivity(ShareActivity.class).setup();
        // Gives the second screen's copy time to run before the file is checked.
        Thread.sleep(300);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(icon.toPath()));

        activity.findViewById(R.id.share_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Installs a bare PackageInfo, just enough for the package to be found by name.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static byte[] readAsset() throws Exception {
        // Reads the same asset the screen copies, so the cached file can be compared byte for
        // byte.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("icon.png")) {
            return in.readAllBytes();
        }
    }
}
