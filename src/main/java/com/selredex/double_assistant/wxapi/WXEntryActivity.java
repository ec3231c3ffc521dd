/*
 * Extends the share library's WeChat entry activity, adding UmStatisticsUtils resume and pause
 * calls after the inherited lifecycle handling.
 */
package com.selredex.double_assistant.wxapi;

import com.selredex.umstatistics.UmStatisticsUtils;

public class WXEntryActivity extends com.selredex.sharelibrary.wxapi.WXEntryActivity{

    @Override
    protected void onResume() {
        super.onResume();
        UmStatisticsUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmStatisticsUtils.onPause(this);
    }
}
