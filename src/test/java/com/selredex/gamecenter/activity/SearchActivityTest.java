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

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void explore() throws Exception {
        Stub.up();
        Context app = RuntimeEnvironment.getApplication();
        BidToolsPreference.setHotSearch(app, "[{\"name\":\"c1\"},{\"name\":\"c2\"}]");
        CountDownLatch hold = new CountDownLatch(1);
        AjaxCallback.setNetworkLimit(1);
        AjaxCallback.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("search_hint_key", "三国战记")).setup().get();
        FlowTagView tags = a.findViewById(R.id.tagView);
        WebView web = a.findViewById(R.id.search_web);
        EditText box = a.findViewById(R.id.search_edit_text);
        View del = a.findViewById(R.id.search_head_search_delete);
        System.out.println("tags " + tags.getChildCount() + " url " + shadowOf(web).getLastLoadedUrl() + " box " + box.getText() + " del " + del.getVisibility() + " web vis " + web.getVisibility());
        hold.countDown();
        AjaxCallback.setNetworkLimit(4);
        Stub.until(() -> tags.getChildCount() == 6, 5000);
        System.out.println("tags " + tags.getChildCount() + " " + ((TextView) tags.getChildAt(1)).getText() + " pref " + BidToolsPreference.getHotSearch(a));
        tags.getChildAt(1).performClick();
        System.out.println("tag click url " + shadowOf(web).getLastLoadedUrl() + " box " + box.getText() + " web vis " + web.getVisibility() + " hot " + a.findViewById(R.id.ll_hot_search).getVisibility());
        box.setText("王者 \"x\"");
        a.findViewById(R.id.search_frame).performClick();
        System.out.println("btn url " + shadowOf(web).getLastLoadedUrl());
        del.performClick();
        System.out.println("del box [" + box.getText() + "] del " + del.getVisibility());
        a.findViewById(R.id.search_frame).performClick();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " url " + shadowOf(web).getLastLoadedUrl());
        box.setText("ime");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        System.out.println("ime url " + shadowOf(web).getLastLoadedUrl());
    }
}
