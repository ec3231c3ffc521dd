/*
 * Makes the status bar of every assistant activity translucent from KitKat on. Earlier versions
 * keep the normal status bar.
 */
package com.selredex.double_assistant.common;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

/**
 * Base of the assistant's activities. From API 19 the status bar is made translucent, which is
 * why the screens size their trans_title spacer to the status bar height there.
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KITKAT is API 19; FLAG_TRANSLUCENT_STATUS does not exist before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
