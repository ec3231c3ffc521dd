/*
 * Lists the app records kept by AppDaoImpl, with download tasks first and installed or uninstalled
 * entries after them. On every onResume the same AsynGetCacheApp runs on a pool thread. It deletes
 * records whose files are gone and whose package is not installed, splits the rest by appStatus
 * and posts the list to the main thread. There the list replaces mDatas, goes to the adapter and
 * decides whether the empty view shows. The adapter is registered with EventBus in init and
 * unregistered in onDestroy, and both the back button and the empty-page button just finish.
 */
package com.selredex.gamecenter.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensalio.analytics.biz.PiwikTrackUtil;
import com.selredex.download.CacheFileManager;
import com.selredex.download.dao.AppDaoImpl;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.R;
import com.selredex.gamecenter.adapter.AdInstallAdapter;
import com.selredex.double_assistant.common.threadpool.ThreadPoolProxyFactory;
import com.selredex.double_assistant.util.CommonUtils;
import com.selredex.double_assistant.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MustDownInstallActivity extends BaseActivity implements View.OnClickListener {

    private ListView mustDownListView;
    private AdInstallAdapter adAdapter;
    private AppDaoImpl appDao;
    /**
     * Replaced by a new list on each refresh rather than changed in place.
     */
    private List<AppInfoBean> mDatas = new ArrayList<>();
    private AsynGetCacheApp asynGetCacheApp;
    private Handler handler = new Handler();

    /**
     * Passed to the adapter and toggled by setEmptyView; it is visible only when the last refresh
     * produced no records.
     */
    RelativeLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_center_must_down);
        //修改状态栏颜色
        View statusview =findViewById(R.id.trans_status_view);
        // From KITKAT on the status bar is translucent, and the spacer view gets the status bar
        // height so the content starts below it; older versions hide the spacer.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusview.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutPrams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    UIUtils.getStatusBarHeight());
            statusview.setLayoutParams(layoutPrams);
        }else{
            statusview.setVisibility(View.GONE);
        }
        init();
    }

    private void init() {

        mustDownListView = (ListView) findViewById(R.id.must_down_listview);
        findViewById(R.id.down_manager_back).setOnClickListener(this);
        appDao = new AppDaoImpl();
        //设置空页面
        emptyView=(RelativeLayout)findViewById(R.id.down_install_empty).findViewById(R.id.rl_down_Install_empty);
        TextView emptyRemind = (TextView) findViewById(R.id.down_install_empty).findViewById(R.id.empty_remind);
        Button emptyButton = (Button) findViewById(R.id.down_install_empty).findViewById(R.id.down_empty_btn);
        emptyRemind.setText(getResources().getString(R.string.down_tv_empty));
        emptyButton.setVisibility(View.VISIBLE);
        emptyButton.setOnClickListener(this);
        adAdapter = new AdInstallAdapter(MustDownInstallActivity.this, R.layout.gamecenter_item_must_install_list, emptyView);
        mustDownListView.setAdapter(adAdapter);

        // One Runnable is built here and executed again on each onResume, so coming back to the
        // page reloads the list.
        if (asynGetCacheApp == null) {
            asynGetCacheApp = new AsynGetCacheApp();
        }
        if (adAdapter != null){
            //注册EB事件
            EventBus.getDefault().register(adAdapter);
            adAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //异步获取缓存应用数据
        ThreadPoolProxyFactory.createNormalThreadPoolProxy().execute(asynGetCacheApp);
    }

    @Override
    public void onClick(View v) {
        int tempId = v.getId();
        switch (tempId) {
            case R.id.down_manager_back:
                PiwikTrackUtil.getAppTracker().trackEvent(this, "page", "ck", "下载管理回退");
                finish();
                break;
            case R.id.down_empty_btn:
                finish();
                break;
            default:
                break;
        }
    }

    class AsynGetCacheApp implements Runnable {
        @Override
        public void run() {
            // Runs on a pool thread; each run fills its own cacheApps and datas, and mDatas and the
            // views are only touched through the handler post below.
            Map<String, List<AppInfoBean>> cacheApps = new HashMap<>();
            final List<AppInfoBean> datas = new ArrayList<>();
            List<AppInfoBean> infoBeans = appDao.getAllApp();
            // With no records, datas stays empty and the empty view shows.
            if (infoBeans.size() > 0) {
                cacheApps.clear();
                cacheApps.put("downloadTask", new ArrayList<AppInfoBean>());
                cacheApps.put("downloaded", new ArrayList<AppInfoBean>());
                String dir = null;
                try {
                    // If the lookup fails, the error is logged, dir stays null and no record is deleted.
                    dir = CacheFileManager.getInstance(UIUtils.getContext()).getDownloadDir();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < infoBeans.size(); i++) {
                    AppInfoBean bean = infoBeans.get(i);
                    File tmpFile;
                    File apkFile;
                    // Example: for package com.example.game the dir is checked for
                    // com.example.game.apk.tmp and com.example.game.apk.
                    String name = bean.appPackageName + ".apk.tmp";
                    String filename = bean.appPackageName + ".apk";
                    tmpFile = new File(dir, name);
                    apkFile = new File(dir, filename);

                    // A record is deleted only when the dir is known, neither file exists and the
                    // package is not installed; if any of these fails, the record is kept and
                    // listed.
                    if (dir != null && !tmpFile.exists() && !apkFile.exists() && !CommonUtils.isInstalled(MustDownInstallActivity.this, bean.appPackageName)) {
                        appDao.deleteAppByPackageName(bean.appPackageName);
                    } else {
                        // Any status other than APP_STATUS_UNINSTALL and APP_STATUS_INSTALL counts
                        // as a download task.
                        if (bean.appStatus != AppInfoBean.APP_STATUS_UNINSTALL && bean.appStatus != AppInfoBean.APP_STATUS_INSTALL) {
                            cacheApps.get("downloadTask").add(bean);
                        } else {
                            cacheApps.get("downloaded").add(bean);
                        }
                    }
                }
                // Tasks come first, then the other entries, each group in the order getAllApp
                // returned them.
                datas.addAll(cacheApps.get("downloadTask"));
                datas.addAll(cacheApps.get("downloaded"));
            }

            //更新UI
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread, so the swap of mDatas and the adapter update happen
                    // there and not on the pool thread.
                    mDatas = datas;
                    if (mDatas != null) {
                        // Both branches pass the list to the adapter, so an empty result also
                        // clears the rows left from a previous refresh.
                        if(mDatas.size() > 0){
                            setEmptyView(false);
                            adAdapter.setDatas(mDatas);
                        }else{
                            setEmptyView(true);
                            adAdapter.setDatas(mDatas);
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置空界面
     * @param isEmpty
     */
    private void setEmptyView(boolean isEmpty) {
        // Only visibility changes here; the adapter also holds emptyView from its constructor.
        emptyView.setVisibility(isEmpty?View.VISIBLE:View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adAdapter != null) {
            // Pairs with the register call in init; without it EventBus would keep delivering to
            // the adapter after the page is gone.
            EventBus.getDefault().unregister(adAdapter);
        }
    }
}
