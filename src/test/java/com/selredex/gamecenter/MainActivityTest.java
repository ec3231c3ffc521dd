package com.selredex.gamecenter;

import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.selredex.gamecenter.common.BidToolsPreference;
import com.selredex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void explore() throws Exception {
        Stub.up();
        MainActivity a0 = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stub.until(() -> !BidToolsPreference.getHomeBanner(a0).isEmpty(), 5000);
        Thread.sleep(1000);
        Stub.until(() -> true, 0);
        Gallery g = a0.findViewById(R.id.center_pic_auto_gallery);
        System.out.println("gallery " + g);
        for (int i = 0; i < g.getChildCount(); i++) System.out.println("child " + g.getChildAt(i) + " " + ((ImageView) g.getChildAt(i).findViewById(R.id.headline_gallery_imageview)).getDrawable());
        View v = g.getAdapter().getView(0, null, g);
        v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
        ImageView iv = v.findViewById(R.id.headline_gallery_imageview);
        System.out.println("w " + v.getMeasuredWidth() + " d " + iv.getDrawable() + " iw " + (iv.getDrawable() == null ? -1 : iv.getDrawable().getIntrinsicWidth()));
    }
}
