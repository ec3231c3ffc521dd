/*
 * Adds the help fragment to a plain FragmentActivity and checks that its WebView loads the bundled
 * help page from assets, that this asset exists and is not empty, and that the fragment's back
 * button finishes the host activity.
 */
package com.selredex.double_assistant.assistant.fragment;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.selredex.double_assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterFragmentTest {

    @Test
    public void loadsHelpAssetAndBackFinishesHost() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HelpCenterFragment()).commitNow();
        WebView web = host.findViewById(R.id.help_web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/help.html", url);
        // Stripping the asset URL prefix leaves the asset path, here "help.html".
        try (InputStream in = host.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // read() returns -1 only at end of stream, so this proves the file holds at least one
            // byte.
            assertTrue(in.read() >= 0);
        }
        assertFalse(host.isFinishing());
        host.findViewById(R.id.help_back).performClick();
        assertTrue(host.isFinishing());
    }
}
