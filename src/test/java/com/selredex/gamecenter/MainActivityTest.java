package com.selredex.gamecenter;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selredex.gamecenter.common.BidToolsPreference;
import com.selredex.gamecenter.common.Setting;
import com.selredex.testing.Stub;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void explore() throws Exception {
        Stub.up();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        dump(a);
        ((LinearLayout) a.findViewById(R.id.rg_center_tab)).getChildAt(2).performClick();
        Stub.until(() -> true, 0);
        dump(a);
        Stub.until(() -> !BidToolsPreference.getTabConfig(a).isEmpty(), 5000);
        Stub.until(() -> !BidToolsPreference.getHomeBanner(a).isEmpty(), 5000);
        Thread.sleep(500);
        Stub.until(() -> true, 0);
        BidToolsPreference.setTabConfig(a, "{\"tab\":[{\"imgNormal\":\"http://store.tabhost.example/upload/tab/img/tab1_n1.png\",\"url\":\"yxzx/gift.html\",\"name\":\"G\",\"type\":3},{\"url\":\"yxzx/a.html\",\"name\":\"A\",\"type\":7}]}");
        MainActivity b = Robolectric.buildActivity(MainActivity.class, new Intent(a, MainActivity.class).putExtra("home_select_key", 1)).setup().get();
        dump(b);
        Stub.until(() -> BidToolsPreference.getTabConfig(a).length() > 500, 5000);
        XGPushManager.setClickedResult(MainActivity.class, new XGPushClickedResult("{\"home_select_key\":2}"));
        Setting.gameName = "Game"; Setting.gamePackageName = "a.b";
        MainActivity c = Robolectric.buildActivity(MainActivity.class).setup().get();
        dump(c);
        System.out.println("dialog " + ShadowDialog.getLatestDialog() + " times " + BidToolsPreference.getGameGiftShowTimes(c));
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_engine_gift).performClick();
        Stub.until(() -> true, 0);
        dump(c);
        MainActivity d = Robolectric.buildActivity(MainActivity.class, new Intent(a, MainActivity.class).putExtra("home_select_key", 7)).setup().get();
        dump(d);
        System.out.println("dialog " + ShadowDialog.getLatestDialog() + " times " + BidToolsPreference.getGameGiftShowTimes(c));
        MainActivity e = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("dialog " + ShadowDialog.getLatestDialog() + " times " + BidToolsPreference.getGameGiftShowTimes(c));
    }

    static void dump(MainActivity a) {
        LinearLayout bar = a.findViewById(R.id.rg_center_tab);
        ViewPager vp = a.findViewById(R.id.main_lzvp);
        StringBuilder sb = new StringBuilder("cur " + vp.getCurrentItem() + ":");
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView t = (TextView) ((LinearLayout) bar.getChildAt(i)).getChildAt(1);
            sb.append(" " + t.getText() + "=" + Integer.toHexString(t.getCurrentTextColor()));
            View v = a.fragments.get(i).getView();
            sb.append(v == null ? " -" : " " + shadowOf(findWeb(v)).getLastLoadedUrl());
        }
        System.out.println(sb);
    }

    static WebView findWeb(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWeb(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
