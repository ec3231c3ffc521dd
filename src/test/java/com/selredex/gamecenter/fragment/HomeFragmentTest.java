package com.selredex.gamecenter.fragment;

import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selredex.download.dao.AppDaoImpl;
import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.MainActivity;
import com.selredex.gamecenter.R;
import com.selredex.gamecenter.common.BidToolsPreference;
import com.selredex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void explore() throws Exception {
        Stub.up();
        android.content.Context app = RuntimeEnvironment.getApplication();
        BidToolsPreference.setHomeBanner(app, "[{\"image\":\"http://store.example/img/c1.png\",\"link\":\"yxzx/c.html\",\"title\":\"C1\",\"type\":1},{\"image\":\"http://store.example/img/c2.png\",\"link\":\"http://x.example/\",\"title\":\"C2\",\"type\":2}]");
        BidToolsPreference.setHomeHint(app, "cached hint");
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        com.androidquery.callback.AjaxCallback.setNetworkLimit(1);
        com.androidquery.callback.AjaxCallback.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Gallery g = a.findViewById(R.id.center_pic_auto_gallery);
        LinearLayout dots = a.findViewById(R.id.ll_point);
        TextView hint = a.findViewById(R.id.main_search_tv);
        TextView red = a.findViewById(R.id.tv_red_number);
        System.out.println("start dots " + dots.getChildCount() + " hint " + hint.getText() + " red " + red.getVisibility() + " sel " + g.getSelectedItemPosition());
        hold.countDown();
        com.androidquery.callback.AjaxCallback.setNetworkLimit(4);
        try { Stub.until(() -> dots.getChildCount() == 3 && "三国战记".contentEquals(hint.getText()), 5000); } catch (AssertionError e) { System.out.println("FAIL dots " + dots.getChildCount() + " hint [" + hint.getText() + "] pref " + BidToolsPreference.getHomeBanner(app)); }
        Stub.until(() -> dots.getChildCount() == 3 && "三国战记".contentEquals(hint.getText()), 5000);
        System.out.println("fetched dots " + dots.getChildCount() + " hint " + hint.getText() + " en " + dots.getChildAt(0).isEnabled() + dots.getChildAt(1).isEnabled());
        System.out.println("children " + g.getChildCount() + " attached " + g.isAttachedToWindow() + " shown " + g.isShown() + " w " + g.getWidth() + " c0 " + g.getChildAt(0).getWidth() + " sched " + shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        System.out.println("uptime " + android.os.SystemClock.uptimeMillis());
        android.widget.AdapterView.OnItemSelectedListener l = g.getOnItemSelectedListener();
        g.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> p, android.view.View v, int pos, long id) { System.out.println("selected " + pos + " at " + android.os.SystemClock.uptimeMillis() + " " + new Throwable().getStackTrace()[1] + " " + new Throwable().getStackTrace()[2]); l.onItemSelected(p, v, pos, id); }
            public void onNothingSelected(android.widget.AdapterView<?> p) {}
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        System.out.println("uptime " + android.os.SystemClock.uptimeMillis() + " sel " + g.getSelectedItemPosition() + " children " + g.getChildCount() + " layoutReq " + g.isLayoutRequested());
        System.out.println("after 4s sel " + g.getSelectedItemPosition() + " en " + dots.getChildAt(0).isEnabled() + dots.getChildAt(1).isEnabled()+ dots.getChildAt(2).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        System.out.println("after 8s sel " + g.getSelectedItemPosition() + " en " + dots.getChildAt(0).isEnabled() + dots.getChildAt(1).isEnabled()+ dots.getChildAt(2).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        System.out.println("after 12s sel " + g.getSelectedItemPosition() + " en " + dots.getChildAt(0).isEnabled() + dots.getChildAt(1).isEnabled()+ dots.getChildAt(2).isEnabled());
        for (int p = 0; p < 3; p++) {
            g.performItemClick(g.getSelectedView(), p, p);
            Intent i = shadowOf(a).getNextStartedActivity();
            System.out.println("click " + p + " " + i.getComponent().getClassName() + " " + i.getExtras());
        }
        a.findViewById(R.id.head_search_rl).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        System.out.println("search " + i.getComponent().getClassName() + " " + i.getExtras());
        AppInfoBean b = new AppInfoBean();
        b.appPackageName = "x.y"; b.appId = "9"; b.appName = "XY"; b.appStatus = 4; b.savePath = "/nonexist.apk";
        new AppDaoImpl().saveApp(b);
        EventBus.getDefault().post(new AppDownloadEvent().setBean(b));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("red " + red.getVisibility() + " " + red.getText());
    }
}
