/*
 * Covers ImageBrowseActivity from both ends: opening it by tapping a screenshot strip, then the
 * page indicator, the pager's edge pages, deletion and the lifecycle. indicator reads the
 * "current/total" text the activity shows. shown scans the pager's children for a page whose
 * PhotoView is visible and already holds a drawable, and returns null until an image has loaded.
 * Browser tests build the activity straight from intents carrying EXTRA_IMAGE_URLS as a single
 * string or a list, optionally with EXTRA_DELETE.
 */
package com.selredex.double_assistant.imagebrowse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.bdyy.view.AppDetailHorizontalScrollView;
import com.selredex.double_assistant.entity.ImageInfo;
import com.selredex.double_assistant.imagebrowse.view.HackyViewPager;
import com.selredex.double_assistant.imagebrowse.view.TouchImageView;
import com.selredex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageBrowseActivityTest {
    private static final String IMG = "http://store.example/img/shot";

    /**
     * Returns the indicator exactly as displayed, for example "2/3" on the second of three images.
     */
    private static String indicator(Activity a) {
        return ((TextView) a.findViewById(R.id.common_indicator)).getText().toString();
    }

    @Test
    public void screenshotOpensBrowserShowingImage() {
        Stub.up();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppDetailHorizontalScrollView strip = new AppDetailHorizontalScrollView(host);
        host.setContentView(strip);
        // Gson's fromJson(String) parses leniently, so the unquoted keys and single-quoted values
        // are accepted as three ImageInfo entries.
        List<ImageInfo> shots = new Gson().fromJson("[{url:'" + IMG + "1.png',thumbUrl:'" + IMG + "1.png'},"
                + "{url:'" + IMG + "2.png',thumbUrl:'" + IMG + "2.png'},{url:'" + IMG + "3.png',thumbUrl:'" + IMG + "3.png'}]",
                new TypeToken<List<ImageInfo>>() { }.getType());
        strip.setImageList(shots);
        // The strip adds its thumbnails later, so the click waits until all three children exist.
        Stub.until(() -> strip.getChildCount() == 3, 5000);
        // Tapping the middle thumbnail, list index 1, must open the browser on the second image.
        strip.getChildAt(1).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ImageBrowseActivity.class.getName(), intent.getComponent().getClassName());

        ImageBrowseActivity a = Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup().get();
        HackyViewPager pager = a.findViewById(R.id.common_image_browse_viewpage);
        assertEquals("2/3", indicator(a));
        // Pager position 2 for the second image shows that real pages sit at positions 1 to n. The
        // bounce test below shows positions 0 and n+1 being moved back onto them.
        assertEquals(2, pager.getCurrentItem());
        Stub.until(() -> shown(pager) != null, 20000);
        assertTrue(((PhotoView) shown(pager).findViewById(R.id.common_image)).canZoom());
        // A tap on the displayed image closes the browser.
        shown(pager).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void indicatorBouncesDeletesAndEmptyFinishes() {
        // Without any URL extra the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(ImageBrowseActivity.class).setup().get().isFinishing());

        // A single string extra is accepted as well as a list. Without EXTRA_DELETE the delete
        // button stays hidden.
        Intent one = new Intent(RuntimeEnvironment.getApplication(), ImageBrowseActivity.class)
                .putExtra(ImageBrowseActivity.EXTRA_IMAGE_URLS, "/no/such.png");
        ImageBrowseActivity single = Robolectric.buildActivity(ImageBrowseActivity.class, one).setup().get();
        assertEquals("1/1", indicator(single));
        assertEquals(View.GONE, single.findViewById(R.id.common_image_delete).getVisibility());

        Intent list = new Intent(RuntimeEnvironment.getApplication(), ImageBrowseActivity.class)
                .putStringArrayListExtra(ImageBrowseActivity.EXTRA_IMAGE_URLS, new ArrayList<>(Arrays.asList("/a.png", "/b.png", "/c.png")))
                .putExtra(ImageBrowseActivity.EXTRA_DELETE, true);
        ImageBrowseActivity a = Robolectric.buildActivity(ImageBrowseActivity.class, list).setup().get();
        HackyViewPager pager = a.findViewById(R.id.common_image_browse_viewpage);
        assertEquals(View.VISIBLE, a.findViewById(R.id.common_image_delete).getVisibility());
        assertEquals("1/3", indicator(a));
        // Position 4 lies past the last real page of three, so the pager settles on 3 and the
        // indicator shows "3/3". Likewise, position 0 settles on 1.
        pager.setCurrentItem(4);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("3/3", indicator(a));
        pager.setCurrentItem(0);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // remove takes a zero-based list index. From page 2 it drops "/b.png", leaving two URLs
        // with "/c.png" in view as "2/2".
        a.remove(1);
        assertEquals(Arrays.asList("/a.png", "/c.png"), a.imageUrls);
        assertEquals("2/2", indicator(a));
        a.remove(1);
        // Removing down to one image keeps the browser open. Removing the last one finishes it.
        assertFalse(a.isFinishing());
        a.remove(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void rotatingAndClosingKeepTheProcess() {
        Intent one = new Intent(RuntimeEnvironment.getApplication(), ImageBrowseActivity.class)
                .putExtra(ImageBrowseActivity.EXTRA_IMAGE_URLS, "/a.png");
        // recreate simulates a configuration change before destroy. ShadowProcess records any
        // killProcess call, so the assert proves neither step kills this pid.
        Robolectric.buildActivity(ImageBrowseActivity.class, one).setup().recreate().destroy();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static TouchImageView shown(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof TouchImageView) {
                PhotoView photo = child.findViewById(R.id.common_image);
                if (photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null) {
                    return (TouchImageView) child;
                }
            }
        }
        return null;
    }
}
