/*
 * Blank activity that launches the app named by the "start_packageName" extra through CallDexCode,
 * once CallDexCode reports it is connected. A Timer checks that state every 100 ms, starting 100
 * ms after onCreate, and cancels itself after the launch. onStop cancels the timer and finishes
 * the activity, so leaving the screen stops the polling.
 */
package com.selredex.double_assistant.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.selredex.double_assistant.R;
import com.selredex.double_assistant.biz.CallDexCode;
import com.selredex.umstatistics.UmStatisticsUtils;

import java.util.Timer;
import java.util.TimerTask;

public class StartDBAppActivity extends Activity {
    String packageName;
    private Timer timer;
    CheckTask checkTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_none);
        packageName = getIntent().getStringExtra("start_packageName");
        // Without a package name there is nothing to launch, so the activity closes before any
        // timer is created. The timer field stays null, which onStop checks for.
        if(TextUtils.isEmpty(packageName)) {
            finish();
            return;
        }
        timer = new Timer();
        checkTask = new CheckTask(packageName);
        timer.scheduleAtFixedRate(checkTask, 100, 100);

    }

    @Override
    protected void onPause() {
        super.onPause();
        UmStatisticsUtils.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(timer != null) {
            timer.cancel();
        }
        finish();
    }

    // 启动双开app
    private void startDBApp(String packageName) {
        // 获取启动Intent
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(packageName);
        // Packages the PackageManager cannot launch get their Intent from CallDexCode instead.
        if (launchIntentForPackage == null) {
            launchIntentForPackage = CallDexCode.getIntent(packageName);
        }
        launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CallDexCode.startDB(launchIntentForPackage);
    }



    @Override
    protected void onResume() {
        super.onResume();
        UmStatisticsUtils.onResume(this);
    }

    class CheckTask extends TimerTask {
        private String packageName;

        public CheckTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void run() {
            // Runs on the Timer's background thread, so startDBApp is called off the main thread.
            // Until isConnected returns true, each tick does nothing.
            if(CallDexCode.isConnected()) {
                startDBApp(packageName);
                timer.cancel();
            }
        }
    }
}
