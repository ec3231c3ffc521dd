/*
 * Tests the search screen. Blank input gives a toast. Typing fetches suggestions into a dropdown
 * popup and updates BdyxConfig.URL_SEARCH, and picking one fills the input. A search starts
 * WebActivity with that URL plus the percent-encoded keywords and finishes the screen. History
 * persists across screen instances, newest first and at most ten, with a repeated search moved to
 * the front; clearing hides it. Suggestions that answer after the screen has finished never show a
 * popup.
 */
package com.selredex.double_assistant.bdyy.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selredex.double_assistant.R;
import com.selredex.double_assistant.bdyy.common.BdyxConfig;
import com.selredex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Each call builds a fresh activity, so state seen across calls must have been persisted.
     */
    private static SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /**
     * Fills the input and presses the search button.
     */
    private static void search(SearchActivity a, String keywords) {
        ((TextView) a.findViewById(R.id.text_input)).setText(keywords);
        a.findViewById(R.id.search_button).performClick();
    }

    @Test
    public void suggestionPickedAndSearched() {
        Stub.up();
        // Seeds an old search URL so the wait below can tell when the screen has replaced it.
        BdyxConfig.URL_SEARCH = "http://old.example/s?q=";
        SearchActivity a = open();
        // Input of spaces only counts as empty: a toast, and nothing started.
        search(a, "  ");
        assertEquals(a.getString(R.string.input_keywords), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        ((TextView) a.findViewById(R.id.text_input)).setText("wea");
        Stub.until(() -> a.dropdownPupWindow.isShowing() && a.mAdapter != null
                && !BdyxConfig.URL_SEARCH.startsWith("http://old"), 30000);
        assertEquals("http://m.baidu.com/s?from=1019458a&word=", BdyxConfig.URL_SEARCH);
        ListView list = a.dropdownPupWindow.getContentView().findViewById(R.id.search_list);
        ListAdapter drop = list.getAdapter();
        // Two suggestions come back; row 1 is "weather today".
        assertEquals(2, drop.getCount());
        View row = drop.getView(1, null, list);
        assertEquals("weather today", ((TextView) row.findViewById(R.id.search_bd_text)).getText().toString());
        row.findViewById(R.id.search_bd_ll).performClick();
        assertEquals("weather today", ((TextView) a.findViewById(R.id.text_input)).getText().toString());

        a.findViewById(R.id.search_button).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The space is encoded as %20, not "+", and the search finishes the screen.
        assertEquals("http://m.baidu.com/s?from=1019458a&word=weather%20today", web.getStringExtra("keywords"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void historyNewestFirstAtMostTenRepeatMovesClearHides() {
        SearchActivity a = open();
        for (int i = 1; i <= 12; i++) {
            search(a, "k" + i);
        }
        // After twelve searches the history is k12 to k3; repeating k5 moves it to the front
        // without a second entry, and k2 and k1 have already dropped out.
        search(a, "k5");
        SearchActivity b = open();
        ListAdapter hist = ((ListView) b.findViewById(R.id.history_list)).getAdapter();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < hist.getCount(); i++) {
            shown.add(hist.getItem(i));
        }
        assertEquals(Arrays.asList("k5", "k12", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3"), shown);
        assertEquals(View.VISIBLE, b.findViewById(R.id.history_view).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.clear_button).getVisibility());

        b.findViewById(R.id.clear_button).performClick();
        // After clearing, the history view is INVISIBLE on this screen, while a new screen has no
        // adapter at all and hides the clear button with GONE.
        assertEquals(View.INVISIBLE, b.findViewById(R.id.history_view).getVisibility());
        SearchActivity c = open();
        assertNull(((ListView) c.findViewById(R.id.history_list)).getAdapter());
        assertEquals(View.GONE, c.findViewById(R.id.clear_button).getVisibility());
    }

    /** Runs the main looper for 3 s or until the suggestion popup shows; true if it shows. */
    private static boolean popupWithin3s(SearchActivity a) {
        long end = System.currentTimeMillis() + 3000;
        // The condition gives up by itself after 3 s; the 10 s limit only bounds Stub.until.
        Stub.until(() -> a.dropdownPupWindow.isShowing() || System.currentTimeMillis() > end, 10000);
        return a.dropdownPupWindow.isShowing();
    }

    @Test
    public void typedTextIsEncodedInSuggestionAndSearchUrls() {
        Stub.up();
        SearchActivity a = open();
        ((TextView) a.findViewById(R.id.text_input)).setText("wea&x"); // no word starts with it
        assertFalse(popupWithin3s(a));

        search(a, "R&B #1 天气");
        // "&", space and "#" become %26, %20 and %23, and the Chinese text is percent-encoded as
        // UTF-8 bytes.
        assertEquals(BdyxConfig.URL_SEARCH + "R%26B%20%231%20%E5%A4%A9%E6%B0%94",
                shadowOf(a).getNextStartedActivity().getStringExtra("keywords"));
    }

    @Test
    public void noSuggestionPopupOnFinishedSearch() {
        Stub.up();
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity a = c.get();
        ((TextView) a.findViewById(R.id.text_input)).setText("wea");
        Stub.until(() -> a.dropdownPupWindow.isShowing(), 10000);
        a.findViewById(R.id.search_button).performClick();
        c.destroy();
        // Destroying the screen takes the open popup down with it.
        assertFalse(a.dropdownPupWindow.isShowing());

        SearchActivity b = open();
        search(b, "wea"); // the suggestions answer after the screen has finished
        assertFalse(popupWithin3s(b));
    }
}
