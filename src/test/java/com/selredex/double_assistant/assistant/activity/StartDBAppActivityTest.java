/*
 * Tests the screen a home-screen shortcut opens: with a start_packageName extra it launches that
 * app only after the plugin engine is connected, and exactly once; with no extra it finishes at
 * once. The WeChat callback screen is checked to finish straight away too.
 */
package com.selredex.double_assistant.assistant.activity;

import android.app.Application;
import android.content.Intent;

import com.selredex.double_another.pm.PluginManager;
import com.selredex.double_assistant.wxapi.WXEntryActivity;
import com.selredex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartDBAppActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shortcutStartsTheAppOnceTheEngineIsConnected() throws Exception {
        // A directory for the package under Plugin marks p.app as already added to the engine.
        new File(app.getApplicationInfo().dataDir + "/Plugin/p.app").mkdirs();
        Field connected = PluginManager.class.getDeclaredField("connected");
        connected.setAccessible(true);
        // Forces the engine to read as disconnected so the activity has to wait for it.
        connected.set(PluginManager.getInstance(), false);
        Intent shortcut = new Intent().putExtra("start_packageName", "p.app");
        Robolectric.buildActivity(StartDBAppActivity.class, shortcut).setup();
        idle(400);
        // After 400 ms of idling nothing has launched while the engine is disconnected.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Initialising the engine is what connects it and lets the held launch go ahead.
        PluginManager.getInstance().init(app);
        Intent[] next = new Intent[1];
        Stub.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000);
        assertEquals("p.app", next[0].getPackage());
        idle(400);
        // A second idle period shows the launch is not repeated.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutPackageItFinishes() {
        assertTrue(Robolectric.buildActivity(StartDBAppActivity.class).setup().get().isFinishing());
    }

    @Test
    public void weChatCallbackStartsAndFinishes() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    /**
     * Sleeps so background work can go on, then lets Stub.until take one pass with a condition
     * that is already true.
     */
    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        Stub.until(() -> true, 0);
    }
}
