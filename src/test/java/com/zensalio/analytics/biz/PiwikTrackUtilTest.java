/*
 * Tests that hits tracked through PiwikTrackUtil reach the stub tracking host with page paths
 * taken from ActivityCache. Two activities are built in order, so Search is recorded as the
 * activity before Result. A search, a click and an event are then tagged with a unique mark,
 * dispatched, and read back in recorded order. The test checks the site id, channel, device id,
 * time, the keyword carried into the click, and the referrer built from the previous activity.
 */
package com.zensalio.analytics.biz;

import android.app.Activity;
import android.content.Context;

import com.selredex.testing.Stub;
import com.zensalio.analytics.common.cache.ActivityCache;
import com.zensalio.analytics.tools.DeviceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.selredex.gamecenter.receiver.InstallReceiverTest.hits;
import static org.junit.Assert.*;

/** Hits tracked through PiwikTrackUtil reach the tracking host with the activity path from ActivityCache. */
@RunWith(RobolectricTestRunner.class)
public class PiwikTrackUtilTest {
    /**
     * Empty activities that exist only to give the tracked url and action_name distinct class
     * names.
     */
    public static class Search extends Activity {
    }

    public static class Result extends Activity {
    }

    @Test
    public void tracksSearchClickAndEvent() throws Exception {
        Stub.up();
        Context app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        Activity search = Robolectric.buildActivity(Search.class).setup().get();
        ActivityController<Result> resultController = Robolectric.buildActivity(Result.class).setup();
        Result result = resultController.get();
        // Built after Search, Result has Search as its previous activity in the cache.
        assertSame(search, ActivityCache.sharedInstance().getPreActivity(result));

        String mark = "mark" + System.nanoTime();
        Tracker tracker = PiwikTrackUtil.getAppTracker();
        tracker.trackSearch(search, mark + " word");
        tracker.trackEventAppClick(result, "page", "ck", mark + "-click");
        tracker.trackEvent(result, "page", mark, null);
        // dispatch sends the queued hits, and until then waits for all three to be recorded.
        tracker.dispatch();
        Stub.until(() -> hits(mark).size() == 3, 15000);

        List<JSONObject> hits = hits(mark);
        // The indexes rely on hits() returning hits oldest first and on dispatch keeping the order
        // in which they were tracked.
        JSONObject s = hits.get(0), click = hits.get(1), event = hits.get(2);
        assertEquals(mark + " word", s.getString("search"));
        assertFalse(s.has("e_c"));
        assertEquals("12", s.getString("idsite"));
        assertEquals("shuangkai_1003", s.getString("channel"));
        assertEquals(DeviceHelper.getUniqId(app, DeviceHelper.ID_TYPE_SHORT), s.getString("_id"));
        assertEquals("app://" + pkg + "/" + Search.class.getName(), s.getString("url"));
        // cdt is in seconds and must fall within 60 seconds of the test clock.
        assertTrue(Math.abs(Long.parseLong(s.getString("cdt")) - System.currentTimeMillis() / 1000) < 60);

        assertEquals(mark + "-click", click.getString("e_n"));
        // The click carries the last search word as kw. Its urlref and action_name are built from
        // the previous activity, Search.
        assertEquals(mark + " word", click.getString("kw"));
        assertEquals("app://" + pkg + "/" + Result.class.getName(), click.getString("url"));
        assertTrue(click.getString("urlref").endsWith("app://" + pkg + "/" + Search.class.getName()));
        assertTrue(click.getString("action_name").endsWith(Search.class.getName() + "/" + Result.class.getName()));

        assertEquals("page", event.getString("e_c"));
        // A null name leaves e_n out of the event hit.
        assertFalse(event.has("e_n"));

        resultController.pause().stop().destroy();
        // Destroying Result removes it from ActivityCache, so it has no previous activity any
        // more.
        assertNull(ActivityCache.sharedInstance().getPreActivity(result));
    }
}
