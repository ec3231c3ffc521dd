/*
 * Shows the installed apps that can be added to the dual-open assistant and returns the one the
 * user picks to the caller. Cached apps from DBLocalAppDaoImpl are shown first while a background
 * thread rescans the device, drops apps the assistant already holds, saves the result and shows
 * it. A separately fetched common-app list is matched against that list: matches move out of
 * mDatas into a header grid, and the rest are tagged with a first letter and sorted with
 * PinyinComparator.
 */
package com.selredex.double_assistant.assistant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zensalio.analytics.biz.PiwikTrackUtil;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.assistant.adapter.AppCommonAdapter;
import com.selredex.double_assistant.assistant.adapter.AppListAdapter;
import com.selredex.double_assistant.assistant.view.CustomProgressDialog;
import com.selredex.double_assistant.biz.AppProvider;
import com.selredex.double_assistant.biz.DoubleAppInfoBizImpl;
import com.selredex.double_assistant.common.BaseFragmentActivity;
import com.selredex.double_assistant.common.BizCallback;
import com.selredex.double_assistant.common.CharacterParser;
import com.selredex.double_assistant.common.PinyinComparator;
import com.selredex.double_assistant.dao.DBAssistantAppDao;
import com.selredex.double_assistant.dao.DBAssistantAppDaoImpl;
import com.selredex.double_assistant.dao.DBLocalAppDaoImpl;
import com.selredex.double_assistant.entity.LocalAppInfoBean;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.umstatistics.UMEvent;
import com.selredex.umstatistics.UmStatisticsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppListActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "AppListActivity";

    /**
     * Extra key under which the chosen LocalAppInfoBean is returned in the result Intent; callers
     * read it with the same key.
     */
    public static final String ADD_APP = "add_app";
    private ListView appLv;
    /**
     * Created along with the activity on the main thread, so runnables posted to it from the scan
     * thread run on the main thread.
     */
    private Handler mHandler = new Handler();
    private AppListAdapter mAdapter;
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    /**
     * The list shown in appLv. Each fresh scan replaces it and matchCommon shrinks it, so after
     * matching it holds only apps not shown in the common grid.
     */
    private List<LocalAppInfoBean> mDatas;
    private CustomProgressDialog customProgressDialog;
    private DBLocalAppDaoImpl localAppDao;
    private DBAssistantAppDao assistantAppDao;//双开助手已加入app
    private TextView appCount;//所有应用数量
    private AppCommonAdapter appCommonAdapter;
    private GridView appCommonGv;
    private List<AppInfoBean> commonList = new ArrayList<>();
    private LinearLayout ll_common;
    /**
     * Set once setNewData has matched common apps, so a late common-app callback does not run
     * setNewData a second time.
     */
    private boolean hasShowCommon = false;
    /**
     * Local apps that matched commonList; the grid shows them and its click positions index into
     * them.
     */
    private List<LocalAppInfoBean> resultCommon = new ArrayList<>();

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_list_activity);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        View headView = View.inflate(this, R.layout.app_list_head, null);
        appCount = (TextView) headView.findViewById(R.id.app_count);
        appCommonGv = (GridView) headView.findViewById(R.id.gv_app_common);
        ll_common = (LinearLayout) headView.findViewById(R.id.ll_app_list_common);

        appLv = (ListView) findViewById(R.id.app_list_lv);
        // The head view carries the count label and the common grid. Adding it as a list header
        // shifts list positions by one, which initEvent accounts for.
        appLv.addHeaderView(headView);

        appCommonAdapter = new AppCommonAdapter(this, R.layout.app_list_common_gridview_item);
        appCommonGv.setAdapter(appCommonAdapter);

        findViewById(R.id.add_back).setOnClickListener(this);
        customProgressDialog=CustomProgressDialog.createDialog(this);
        customProgressDialog.setMessage("正在搜索...");


    }

    private void initData() {
        getCommonApp();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        assistantAppDao = new DBAssistantAppDaoImpl();
        localAppDao = new DBLocalAppDaoImpl();
        mDatas = new ArrayList<LocalAppInfoBean>();
        mAdapter = new AppListAdapter(this, R.layout.app_list_item);
        appLv.setAdapter(mAdapter);
        //检测数据库是否有应用信息
        mDatas = localAppDao.getAllApp();
        // With cached apps the list shows at once and a rescan refreshes it quietly. With a null
        // or empty cache, the progress dialog covers the first scan.
        if (mDatas != null && mDatas.size() >= 1) {
            //数据库有应用信息,刷新列表
            setNewData();
            getAppList();
        } else {
            //加载数据
            customProgressDialog.show();
            getAppList();
        }
    }

    /**
     * 获取常用应用
     */
    private void getCommonApp(){
        new DoubleAppInfoBizImpl(this).getDoubleCommon(new BizCallback<List<AppInfoBean>>(){
            @Override
            public void callback(int status,String errorCode,String msg,List<AppInfoBean> result){
                // The common list can arrive before or after the app list. If it arrives after and
                // matching has not run yet, setNewData runs again to pull the common apps out. If
                // it arrives before, the next setNewData picks up commonList itself.
                if(result != null && result.size() > 0){
                    commonList = result;
                    if(!hasShowCommon && mDatas != null && mDatas.size() > 0){
                        setNewData();
                    }
                }
            }
        });
    }

    /**
     * 获取应用列表
     */
    private void getAppList(){
        // AppProvider.getAllApps and the per-app database lookups in removeAddedApps run off the
        // main thread; results come back through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //加载数据

                final List<LocalAppInfoBean> apps = AppProvider.getAllApps(AppListActivity.this);
                removeAddedApps(apps);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (customProgressDialog.isShowing()) {
                            customProgressDialog.dismiss();
                        }
                        // The fresh scan replaces the shown list only here, on the main thread. Saving
                        // happens before setNewData, which removes common apps from mDatas.
                        mDatas = apps;
                        localAppDao.saveApps(mDatas);
                        setNewData();

                    }
                });
            }
        }).start();
    }

    /**
     * 剔除双开助手已添加的应用
     */
    private void removeAddedApps(List<LocalAppInfoBean> apps) {
        // Iterator.remove deletes entries during the walk without skipping any. An app is dropped
        // when the assistant DAO finds a record for its package name.
        Iterator<LocalAppInfoBean> iterator = apps.iterator();
        while (iterator.hasNext()) {
            LocalAppInfoBean next = iterator.next();
            if (assistantAppDao.getAppByPackageName(next.packageName) != null) {
                iterator.remove();
            }
        }
    }

    /**
     * 列表设置新的数据源
     */
    private void setNewData() {
        // Common apps leave mDatas before sorting and counting, so the header count covers only
        // the main list. For example, 30 apps with 4 matched shows "所有应用(26)".
        if(commonList.size() > 0){
            hasShowCommon = true;
            matchCommon();
        }
        mDatas = filledData(mDatas);
        Collections.sort(mDatas, pinyinComparator);
        mAdapter.setDatas(mDatas);
        appCount.setText("所有应用(" + mDatas.size() + ")");
    }

    /**
     * 从mDatas中剔除匹配上commonList中list
     */
    private void matchCommon(){
        resultCommon = new ArrayList<LocalAppInfoBean>();
        // After a match is removed at index i, i is decremented so the element that slid into that
        // slot is checked next. With [A, B, C] and B common, B is removed at i = 1, i drops to 0,
        // and the loop's increment lands on C at index 1.
        for (int i = 0; i < mDatas.size(); i++) {
            LocalAppInfoBean localBean = mDatas.get(i);
            for (int j = 0; j < commonList.size(); j++){
                AppInfoBean appInfoBean = commonList.get(j);
                if (TextUtils.equals(localBean.packageName, appInfoBean.appPackageName)){
                    resultCommon.add(localBean);
                    mDatas.remove(localBean);
                    i--;
                    break;
                }
            }
        }
        // The common section is shown only when at least one installed app matches; otherwise it
        // is hidden.
        if(resultCommon.size() > 0) {
            ll_common.setVisibility(View.VISIBLE);
            appCommonAdapter.setDatas(resultCommon);
        }else {
            ll_common.setVisibility(View.GONE);
        }
    }

    private List<LocalAppInfoBean> filledData(List<LocalAppInfoBean> apps) {
        for (int i = 0; i < apps.size(); i++) {
            LocalAppInfoBean tempBean = apps.get(i);
            // The first character of getSelling's result for the app name, upper-cased, becomes
            // the section letter. A letter from A to Z is kept, and anything else, such as a
            // digit, becomes "#".
            String sortString = characterParser.getSelling(tempBean.name).substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                tempBean.sortLetters = sortString.toUpperCase();
            } else {
                tempBean.sortLetters = "#";
            }
            Log.i(TAG, "pingyin=" + tempBean.sortLetters);
        }
        return apps;
    }

    private void initEvent() {
        appLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so list position p maps to mDatas index p - 1.
                if(position > 0) {
                    setDoubleAssistant(mDatas.get(position - 1));
                }
            }
        });

        appCommonGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions index resultCommon directly because the grid has no header.
                setDoubleAssistant(resultCommon.get(position));
            }
        });
    }

    /**
     * 添加双开助手
     * @param localAppInfoBean
     */
    private void setDoubleAssistant(LocalAppInfoBean localAppInfoBean) {
        // The chosen bean travels back in the result Intent, so LocalAppInfoBean must be
        // Serializable or Parcelable for putExtra. It is also deleted from the local app cache so
        // the next cached display does not offer it, and the activity finishes right after setting
        // RESULT_OK.
        Intent data = new Intent();
        data.putExtra(ADD_APP, localAppInfoBean);
        setResult(Activity.RESULT_OK, data);
        PiwikTrackUtil.getAppTracker().trackEventAppClick(this,"page","ck",localAppInfoBean.name+"添加双开:"+localAppInfoBean.packageName);
        Map<String,String> infoMap = new HashMap<String,String>();
        infoMap.put(UMEvent.APP_NAME,localAppInfoBean.name);
        infoMap.put(UMEvent.PACKAGE_NAME, localAppInfoBean.packageName);
        UmStatisticsUtils.onEventValue(this, UMEvent.ID_DOUBLE_APP,infoMap,1);
        localAppDao.deleteAppByPackageName(localAppInfoBean.packageName);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_back:
                finish();
                break;
            default:
                break;
        }

    }
}
