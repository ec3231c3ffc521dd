/*
 * Drives a title bar that fades as a MyNestedScrollView scrolls, and handles the same search,
 * download-manager and back clicks as SearchClickListener. onScroll remembers the largest scroll
 * offset seen so far and scales the title's white background against it. Near the top the bar is
 * fully white with a dark back arrow, a black status strip and a visible divider. Once the scroll
 * passes 100, it switches to a white arrow, a transparent strip and no divider. The constructor
 * needs a title view containing every id it looks up, plus a separate status-bar view.
 */
package com.selredex.gamecenter.listener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selredex.gamecenter.R;
import com.selredex.gamecenter.activity.MustDownInstallActivity;
import com.selredex.gamecenter.activity.SearchActivity;
import com.selredex.gamecenter.view.MyNestedScrollView;
import com.selredex.umstatistics.UMEvent;
import com.selredex.umstatistics.UmStatisticsUtils;

import java.util.HashMap;
import java.util.Map;

public class SearchScrollListener implements MyNestedScrollView.OnScrollListener, View.OnClickListener {

    private static final String TAG = "SearchScrollListener";
    private TextView hintTop;
    private ImageView back;
    private Activity activity;
    private View titleView;
    private View line;
    private View transStatus;
    private int changeHeight = 20;
    private int maxScroll = 0;

    public SearchScrollListener(Activity activity, View title_search, View transStatus) {
        this.titleView = title_search;
        this.activity = activity;
        title_search.findViewById(R.id.head_search_rl).setOnClickListener(this);
        title_search.findViewById(R.id.iv_down_manager).setOnClickListener(this);
        hintTop = (TextView) title_search.findViewById(R.id.main_search_tv);
        back = (ImageView) title_search.findViewById(R.id.common_back);
        back.setOnClickListener(this);
        line = title_search.findViewById(R.id.line);
        this.transStatus = transStatus;
    }

    public void setChangeHeight(int changeHeight) {
        this.changeHeight = changeHeight;
    }


    @Override
    public void onScroll(int scrollY) {
        // maxScroll only grows, so the fade is measured against the deepest point reached during
        // this listener's life, not against the content height.
        if (maxScroll < scrollY){
            maxScroll = scrollY;
        }
        Log.i(TAG, "scrllY=" + scrollY);
        if (scrollY <= 100){
            titleView.setBackgroundColor(activity.getResources().getColor(R.color.white));
            transStatus.setBackgroundColor(Color.BLACK);
            line.setVisibility(View.VISIBLE);
            back.setImageResource(R.drawable.common_left_back_black);
        }else {
            back.setImageResource(R.drawable.common_left_back_white);
            transStatus.setBackgroundColor(0);
            line.setVisibility(View.GONE);
            // Past 100, maxScroll is at least scrollY and so above 100, which keeps the division
            // below from dividing by zero. Example: with maxScroll 1000, scrollY 300 is under 500
            // and gives alpha 100 - 30 = 70, while scrollY 500 or more clears the background.
            // Drawable alpha runs from 0 to 255, so this branch is never more than partly opaque.
            if (scrollY < maxScroll / 2){
                titleView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                titleView.getBackground().setAlpha((100 - scrollY * 100 / maxScroll));
            }else {
                titleView.setBackgroundColor(0);
            }
        }

    }


    @Override
    public void onClick(View v) {
        int tempId = v.getId();
        if (tempId == R.id.head_search_rl) {
            Intent intent = new Intent(activity, SearchActivity.class);
            intent.putExtra("search_hint_key", hintTop.getText().toString().trim());
            activity.startActivity(intent);
        } else if (tempId == R.id.iv_down_manager) {
            Map<String, String> infoMap = new HashMap<>();
            infoMap.put(UMEvent.CLICK_EVENT, UMEvent.CLICK);
            UmStatisticsUtils.onEventValue(activity, UMEvent.ID_CLICK_DOWN_MANAGER, infoMap, 1);
            activity.startActivity(new Intent(activity, MustDownInstallActivity.class));
        } else if (tempId == R.id.common_back) {
            activity.finish();
        }
    }
}
