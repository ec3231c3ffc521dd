/*
 * Tests the push callback that the application registers, which replaces a notification's click
 * intent according to the JSON custom content. clickIntent delivers a notification carrying a
 * known PendingIntent and returns the intent saved in the new one, or null when the callback left
 * the original PendingIntent in place. The cases cover an activity target, a bare url, a key and
 * value, and inputs that must leave the click action alone.
 */
package com.selredex.xgpush;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The manifest's application registers PushNotifyCallback, which gives custom-content notifications a click intent. */
@RunWith(RobolectricTestRunner.class)
public class PushApplicationTest {

    private static Intent clickIntent(String customContent) {
        Notification n = new Notification();
        PendingIntent own = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 9, new Intent("own"), PendingIntent.FLAG_IMMUTABLE);
        n.contentIntent = own;
        // deliverNotifaction must return true even when the content is unusable.
        assertTrue(XGPushManager.deliverNotifaction(new XGNotifaction(n, customContent)));
        return n.contentIntent == own ? null : shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationClickIntents() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PushApplication);
        String pkg = app.getPackageName();

        Intent activity = clickIntent("{\"activity\":\".bdyy.activity.WebActivity\",\"url\":\"http://m.baidu.com/x\",\"key\":\"k\",\"value\":\"v\"}");
        // A leading dot in activity is resolved against the app's package. The url becomes the
        // data, key and value become one extra, and NEW_TASK is set.
        assertEquals(pkg + ".bdyy.activity.WebActivity", activity.getComponent().getClassName());
        assertEquals("http://m.baidu.com/x", activity.getDataString());
        assertEquals("v", activity.getStringExtra("k"));
        assertTrue((activity.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Intent url = clickIntent("{\"url\":\"http://store.example/a\"}");
        // With only a url, the click becomes an ACTION_VIEW of that url.
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("http://store.example/a", url.getDataString());

        Intent key = clickIntent("{\"key\":\"home_select_key\",\"value\":\"2\"}");
        // A key and value without an activity open MainActivity with that extra.
        assertEquals(pkg + ".MainActivity", key.getComponent().getClassName());
        assertEquals("2", key.getStringExtra("home_select_key"));

        // no usable target, no JSON object, or nothing: the notification keeps its own click action
        assertNull(clickIntent("{\"title\":\"t\"}"));
        assertNull(clickIntent("[1]"));
        assertNull(clickIntent("not json"));
        assertNull(clickIntent(null));
    }

    @Test
    public void olderNotificationKeepsItsOwnPayload() {
        Notification older = new Notification();
        assertTrue(XGPushManager.deliverNotifaction(new XGNotifaction(older, "{\"key\":\"home_select_key\",\"value\":\"1\"}")));
        assertEquals("2", clickIntent("{\"key\":\"home_select_key\",\"value\":\"2\"}").getStringExtra("home_select_key"));
        // After a second delivery, the first notification must still carry its own value 1, so the
        // two notifications do not share one payload.
        assertEquals("1", shadowOf(older.contentIntent).getSavedIntent().getStringExtra("home_select_key"));
    }
}
