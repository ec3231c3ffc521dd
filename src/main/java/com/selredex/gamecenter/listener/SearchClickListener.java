/*
 * Wires the clicks of a search title bar. The constructor finds the search box, the
 * download-manager icon and the back arrow inside the given title view and registers itself on all
 * three, and onClick routes each click by view id. A search tap opens SearchActivity with the hint
 * currently shown in the box. The download icon records a statistics event before opening
 * MustDownInstallActivity, and back finishes the hosting activity.
 */
package com.selredex.gamecenter.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selredex.gamecenter.R;
import com.selredex.gamecenter.activity.MustDownInstallActivity;
import com.selredex.gamecenter.activity.SearchActivity;
import com.selredex.umstatistics.UMEvent;
import com.selredex.umstatistics.UmStatisticsUtils;

import java.util.HashMap;
import java.util.Map;

public class SearchClickListener implements View.OnClickListener {


    private static final String TAG = "SearchScrollListener";
    private TextView hintTop;
    private Activity activity;
    private View titleView;
    private int lastScrollY = 0;
    boolean isVisible = true;
    private int changeHeight = 20;


    /**
     * title_search must contain all four ids used here; the back ImageView is used at once, so a
     * layout without common_back fails inside the constructor.
     */
    public SearchClickListener(Activity activity, View title_search) {
        this.titleView = title_search;
        this.activity = activity;
        title_search.findViewById(R.id.head_search_rl).setOnClickListener(this);
        title_search.findViewById(R.id.iv_down_manager).setOnClickListener(this);
        hintTop = (TextView) title_search.findViewById(R.id.main_search_tv);
        ImageView back = (ImageView) title_search.findViewById(R.id.common_back);
        back.setImageResource(R.drawable.common_left_back_black);
        back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int tempId = v.getId();
        if (tempId == R.id.head_search_rl) {
            Intent intent = new Intent(activity, SearchActivity.class);
            // The hint is read at click time, so any later change to the box text is what
            // SearchActivity receives.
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
