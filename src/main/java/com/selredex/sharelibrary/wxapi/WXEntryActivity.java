/*
 * Gives WeChat an activity to return to after a share and closes at once, so the user lands back
 * on the screen they shared from.
 */
package com.selredex.sharelibrary.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * Callback screen WeChat opens after a share; it has nothing to show and finishes once created.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
