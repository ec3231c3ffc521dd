/*
 * Hosts ShareFragment in fl_share under the tag "分享". Before that, it gives the trans_title spacer
 * the status bar height on API 19 and above, or hides it with GONE below that.
 */
package com.selredex.double_assistant.assistant.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import com.selredex.double_assistant.R;
import com.selredex.double_assistant.assistant.fragment.ShareFragment;
import com.selredex.double_assistant.common.BaseFragmentActivity;
import com.selredex.double_assistant.util.UIUtils;

public class ShareActivity extends BaseFragmentActivity {

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        View statusview = findViewById(R.id.trans_title);
        // Same spacer rule as the main screen: the height comes from UIUtils.getStatusBarHeight,
        // and older versions get no spacer at all.
        if(Build.VERSION.SDK_INT >= 19) {
            LinearLayout.LayoutParams statusparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,UIUtils.getStatusBarHeight());
            statusview.setLayoutParams(statusparams);
        } else {
            statusview.setVisibility(View.GONE);
        }
        initFragment();
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // replace swaps out whatever fragment is already in fl_share instead of stacking another
        // on top.
        fm.beginTransaction().replace(R.id.fl_share, new ShareFragment(), "分享").commit();
    }
}
