/*
 * Robolectric tests for SearchActivity: hot-search tags, the search box, and searches handed to
 * the page's WebView as javascript:List.loadList calls. Tags come first from the cached JSON in
 * BidToolsPreference and are then replaced by a fetched answer, which is also stored. The first
 * test holds AQuery's only network thread during launch, so that the cached state can be observed
 * before the answer arrives.
 */
package com.selredex.gamecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.selredex.gamecenter.R;
import com.selredex.gamecenter.common.BidToolsPreference;
import com.selredex.gamecenter.view.FlowTagView;
import com.selredex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Game search (hot-search tags, searching through the page's List.loadList, the search box). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void cachedThenFetchedTagsAndSearchIntoPage() throws Exception {
        Stub.up();
        Context app = RuntimeEnvironment.getApplication();
        // The cached value is a JSON array of two names, which are shown as tags "c1" and "c2".
        BidToolsPreference.setHotSearch(app, "[{\"name\":\"c1\"},{\"name\":\"c2\"}]");
        // AQuery's single network thread is held, so the cached tags show before any answer
        CountDownLatch hold = new CountDownLatch(1);
        // With a limit of one thread and that thread blocked on the latch, the activity's fetch
        // waits in the queue until the latch is released.
        AjaxCallback.setNetworkLimit(1);
        AjaxCallback.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        SearchActivity a;
        try {
            a = launch("三国战记");
        } finally {
            hold.countDown();
            AjaxCallback.setNetworkLimit(4);
        }
        FlowTagView tags = a.findViewById(R.id.tagView);
        WebView web = a.findViewById(R.id.search_web);
        assertEquals("c1 c2", text(tags));
        assertEquals("file:///android_asset/yxzx/search.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("三国战记", ((EditText) a.findViewById(R.id.search_edit_text)).getText().toString());

        // The fetched tags replace the cached ones, and the raw answer is stored in their place.
        Stub.until(() -> tags.getChildCount() > 2, 5000);
        assertEquals("消除乐园 赛车传奇 三国战记 休闲 策略 礼包", text(tags));
        assertEquals(Stub.get("http://store.example/gamecenter/hot-search"), BidToolsPreference.getHotSearch(a));

        // Tapping a tag searches for it, puts its text in the box, shows the WebView and hides the
        // hot-search panel.
        tags.getChildAt(1).performClick();
        assertEquals("javascript:List.loadList(\"赛车传奇\")", shadowOf(web).getLastLoadedUrl());
        assertEquals("赛车传奇", ((EditText) a.findViewById(R.id.search_edit_text)).getText().toString());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_hot_search).getVisibility());
    }

    @Test
    public void searchBoxButtonEnterDeleteAndEmptyText() {
        Stub.up();
        SearchActivity a = launch(null);
        EditText box = a.findViewById(R.id.search_edit_text);
        View delete = a.findViewById(R.id.search_head_search_delete);
        WebView web = a.findViewById(R.id.search_web);
        assertEquals(View.INVISIBLE, delete.getVisibility());

        // Leading and trailing spaces are trimmed, and inner quotes are escaped as \" inside the
        // JavaScript string literal.
        box.setText(" 王者 \"荣耀\" ");
        assertEquals(View.VISIBLE, delete.getVisibility());
        a.findViewById(R.id.search_frame).performClick();
        assertEquals("javascript:List.loadList(\"王者 \\\"荣耀\\\"\")", shadowOf(web).getLastLoadedUrl());
        box.setText("消除");
        // The keyboard's search action runs the same search as the search button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("javascript:List.loadList(\"消除\")", shadowOf(web).getLastLoadedUrl());

        delete.performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.INVISIBLE, delete.getVisibility());
        // An empty box only shows a toast; the last loaded URL is still the previous search.
        a.findViewById(R.id.search_frame).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:List.loadList(\"消除\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void cachedTagsThatAreNoListGiveWayToFetchedOnes() {
        Stub.up();
        // A cached value that is a JSON object rather than an array yields no tags, so only the
        // fetched ones appear.
        BidToolsPreference.setHotSearch(RuntimeEnvironment.getApplication(), "{\"error\":\"busy\"}");
        FlowTagView tags = launch(null).findViewById(R.id.tagView);
        Stub.until(() -> tags.getChildCount() > 0, 5000);
        assertEquals("消除乐园 赛车传奇 三国战记 休闲 策略 礼包", text(tags));
    }

    @Test
    public void cancelledPermissionRequestShowsFailure() {
        Stub.up();
        SearchActivity a = launch(null);
        // Empty arrays, as a cancelled request delivers, produce the failure toast and start no
        // activity.
        a.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static SearchActivity launch(String hint) {
        // The hint extra may be null; when set, it appears as the text in the search box.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search_hint_key", hint);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static String text(FlowTagView tags) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tags.getChildCount(); i++) sb.append(i == 0 ? "" : " ").append(((TextView) tags.getChildAt(i)).getText());
        return sb.toString();
    }
}
