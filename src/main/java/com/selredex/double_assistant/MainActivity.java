/*
 * Main screen activity that sets up the status-bar spacer and the AQuery helper, then starts an
 * asynchronous version check through UpdateBiz. It also reports a one-time activation event and
 * finally places HomeFragment in fl_main. The update callback parses the JSON reply into an
 * UpdateBean and hands it, together with this activity, to VersionUpdate. The activation report
 * depends on a first-open flag in BidToolsPreference, which it clears after sending so later
 * launches skip it.
 */
package com.selredex.double_assistant;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zensalio.analytics.biz.PiwikTrackUtil;
import com.zensalio.analytics.common.Setting;
import com.zensalio.analytics.tools.DeviceHelper;
import com.selredex.double_assistant.assistant.fragment.HomeFragment;
import com.selredex.double_assistant.common.BaseFragmentActivity;
import com.selredex.double_assistant.util.UIUtils;
import com.selredex.gamecenter.biz.UpdateBiz;
import com.selredex.gamecenter.common.BidToolsPreference;
import com.selredex.gamecenter.common.GameCenterApplication;
import com.selredex.gamecenter.common.VersionUpdate;
import com.selredex.gamecenter.entity.UpdateBean;

import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

    private AQuery aq;
    private UpdateBiz updateBiz;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        View statusview = findViewById(R.id.trans_title);
        // On API 19 and above the trans_title view is resized to the status bar height reported by
        // UIUtils, so content starts below it. On older versions the spacer is taken out of the
        // layout with GONE.
        if(Build.VERSION.SDK_INT >= 19) {
            LinearLayout.LayoutParams statusparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,UIUtils.getStatusBarHeight());
            statusview.setLayoutParams(statusparams);
        } else {
            statusview.setVisibility(View.GONE);
        }
        initView();
        initData();
        updateGame();
        uploadAct();
        initFragment();
    }

    /**
     * Sends the "ads"/"active" event with the software version only while the first-open flag is
     * set, then sets the flag to false. The event therefore goes out once until that preference is
     * reset.
     */
    private static void uploadAct() {
        if(BidToolsPreference.isFirstOpenGameCenter(GameCenterApplication.getContext())) {
            PiwikTrackUtil.getAppTracker().trackEvent((Application)GameCenterApplication.getContext(),"ads","active", DeviceHelper.getSoftwareVersion(Setting.context));
            BidToolsPreference.setFirstOpenGameCenter(GameCenterApplication.getContext(), false);
        }
    }

    /**
     * 检查版本更新
     */
    private void updateGame() {
        // The UpdateBiz instance is created lazily and reused if this method runs again.
        if(updateBiz == null){
            updateBiz = new UpdateBiz();
        }
        updateBiz.update(this,new AjaxCallback<Object>() {
            @Override
            public void callback(String url, Object object, AjaxStatus status) {
                super.callback(url, object, status);
                // Only an HTTP 200 reply with a non-empty body is parsed. Any failure inside the
                // try lands in the catch and no update is offered. Examples are a body that is not
                // a String, a missing key, or a numeric field such as "enforce" that
                // Integer.valueOf cannot parse.
                if(status.getCode() == 200) {
                    try {
                        String jsonStr = (String) object;
                        if(jsonStr != null && jsonStr.length() > 0) {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            UpdateBean updateBean = new UpdateBean();
                            updateBean.versionCode = Integer.valueOf(jsonObject.getString("versionCode"));
                            updateBean.packageName = jsonObject.getString("packageName");
                            updateBean.versionName = jsonObject.getString("versionName");
                            updateBean.updateUrl = jsonObject.getString("file");
                            updateBean.updateMsg = jsonObject.getString("updateMsg");
                            updateBean.enforce = Integer.valueOf(jsonObject.getString("enforce"));
                            updateBean.innerVersion = Integer.valueOf(jsonObject.getString("innerVersion"));
                            updateBean.innerUpdate = Integer.valueOf(jsonObject.getString("innerIsUpdate"));
                            updateBean.innerUpdateUrl = jsonObject.getString("innerUpdateUrl");
                            VersionUpdate.getInstance().getVersionInfo(MainActivity.this, updateBean);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initView() {

    }

    private void initData() {
        if(aq == null){
            aq = new AQuery(this);
        }
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fl_main, new HomeFragment(), "双开").commit();
    }

}
