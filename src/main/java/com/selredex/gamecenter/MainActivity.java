/*
 * Game-center home screen: builds a bottom tab bar and a LazyViewPager of fragments from a JSON
 * tab config and keeps the highlighted tab in step with the visible page. It also jumps to a page
 * named by the launch intent or a push payload. onCreate runs in a fixed order. PathConfig is
 * initialised first because fragment URLs use native_path. Views and the page listener exist
 * before tabs are built. The engine-gift dialog comes last so it can switch pages. The config is
 * read from preferences or built in. A background fetch refreshes the stored copy.
 */
package com.selredex.gamecenter;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zensalio.analytics.biz.PiwikTrackUtil;
import com.zensalio.analytics.tools.DeviceHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selredex.gamecenter.activity.BaseActivity;
import com.selredex.gamecenter.adapter.HomeAdapter;
import com.selredex.gamecenter.biz.TabConfigBiz;
import com.selredex.gamecenter.common.BidToolsPreference;
import com.selredex.gamecenter.common.GameCenterApplication;
import com.selredex.gamecenter.common.PathConfig;
import com.selredex.gamecenter.common.Setting;
import com.selredex.gamecenter.entity.TabInfo;
import com.selredex.gamecenter.fragment.GiftFragment;
import com.selredex.gamecenter.fragment.HomeFragment;
import com.selredex.gamecenter.fragment.WebFragment;
import com.selredex.gamecenter.view.EngineGiftDialog;
import com.selredex.gamecenter.view.LazyViewPager;
import com.selredex.umstatistics.UmStatisticsUtils;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private LinearLayout rg_center_tab;
    private LazyViewPager vp;

    /**
     * Filled by initFragmentAndTab; index i is both the page position and the id of tab view i.
     */
    public List<Fragment> fragments = new ArrayList<>();

    private long mExitTime = 0;
    /**
     * Page to open, set from the launch intent on first resume, from a push payload, or to 3 by
     * the gift dialog.
     */
    private int select = 0;//默认为首页
    private int currentSelect = 0;
    /**
     * currentSelect is the tab to highlight and oldSelect the one highlighted before it; -1 means
     * none has been highlighted yet.
     */
    private int oldSelect = -1;
    /**
     * Makes the intent extra apply only on the first onResume, not each time the screen returns to
     * the foreground.
     */
    private boolean firstStart = true;

    AQuery aq;
    public boolean showSort = false;
    /**
     * True when the built-in config is used; tab icons then come from bundled drawables via setImg
     * instead of the URLs in the config.
     */
    private boolean isNative = false;
    List<TabInfo.TabBean> tabBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_center_main);
        // android 4.4 开启状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        aq = new AQuery(this);
        PathConfig.init();
        initView();
        getTabConfig();
        uploadAct();//添加上传

        checkGameEgine();
    }

    /**
     * Uses the config saved by the last successful fetch, or the built-in four-tab config when
     * none with at least one tab is saved. The fetch below only stores the response, so a new
     * config takes effect on the next launch.
     */
    private void getTabConfig() {
        String tabConfig = BidToolsPreference.getTabConfig(this);
        if(!hasTabs(tabConfig)){
            // Must be set before initFragmentAndTab, which reads it to pick the icon source.
            isNative = true;
            tabConfig = "{\n" +
                    "    \"tab\": [\n" +
                    "        {\n" +
                    "            \"imgNormal\": \"http://store.tabhost.example/upload/tab/img/tab1_n1.png\",\n" +
                    "            \"imgSelect\": \"http://store.tabhost.example/upload/tab/img/tab1_s1.png\",\n" +
                    "            \"url\": \"yxzx/index.html\",\n" +
                    "            \"name\": \"主页\",\n" +
                    "\t    \"type\": 1\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"imgNormal\": \"http://store.tabhost.example/upload/tab/img/tab2_n1.png\",\n" +
                    "            \"imgSelect\": \"http://store.tabhost.example/upload/tab/img/tab2_s1.png\",\n" +
                    "            \"url\": \"yxzx/jingxuan.html\",\n" +
                    "            \"name\": \"精选\",\n" +
                    "\t    \"type\": 2\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"imgNormal\": \"http://store.tabhost.example/upload/tab/img/tab3_n1.png\",\n" +
                    "            \"imgSelect\": \"http://store.tabhost.example/upload/tab/img/tab3_s1.png\",\n" +
                    "            \"url\": \"yxzx/xinyou.html\",\n" +
                    "            \"name\": \"新游榜\",\n" +
                    "\t    \"type\": 2\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"imgNormal\": \"http://store.tabhost.example/upload/tab/img/tab4_n1.png\",\n" +
                    "            \"imgSelect\": \"http://store.tabhost.example/upload/tab/img/tab4_s1.png\",\n" +
                    "            \"url\": \"yxzx/gift.html\",\n" +
                    "            \"name\": \"礼包\",\n" +
                    "\t    \"type\": 3\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}";
            TabInfo tabInfo = (new Gson()).fromJson(tabConfig, TabInfo.class);
            tabBeans = tabInfo.getTab();
            initFragmentAndTab();
        }else {
            TabInfo tabInfo = (new Gson()).fromJson(tabConfig, TabInfo.class);
            tabBeans = tabInfo.getTab();
            initFragmentAndTab();
        }
        new TabConfigBiz().getTabConfig(getApplicationContext(), new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);
                // Only a 200 whose body is a config with at least one tab replaces the stored
                // config; any other response keeps the previous one.
                if(status.getCode() == 200 && hasTabs(object)){
                    BidToolsPreference.setTabConfig(MainActivity.this, object);
                }
            }
        });
    }

    /**
     * Gson returns null for null input, so a never-saved config also counts as having no tabs;
     * JsonSyntaxException covers malformed text.
     */
    private static boolean hasTabs(String tabConfig) {
        try {
            TabInfo tabInfo = (new Gson()).fromJson(tabConfig, TabInfo.class);
            return tabInfo != null && tabInfo.getTab() != null && !tabInfo.getTab().isEmpty();
        } catch (JsonSyntaxException e) {
            return false;
        }
    }

    private void checkGameEgine() {
        if(!TextUtils.isEmpty(Setting.gameName) && !TextUtils.isEmpty(Setting.gamePackageName)){//说明引擎传过来了，弹出引擎游戏礼包弹窗.判断引擎游戏礼包弹窗是否显示过两次
            int showTimes = BidToolsPreference.getGameGiftShowTimes(this);
            if(showTimes < 2){//显示过两次不显示
                EngineGiftDialog engineGiftDialog = new EngineGiftDialog(this);
                engineGiftDialog.setEngineGiftClickListener(new EngineGiftDialog.EngineGiftClickListener() {
                    @Override
                    public void onEngineGiftClickListener() {
                        if(vp != null){
                            // Targets the fourth page; the size check skips the jump when the
                            // config has fewer than four tabs.
                            select = 3;
                            if (fragments != null && select<fragments.size()) {
                                vp.setCurrentItem(3);
                            }
                        }
                    }
                });
                engineGiftDialog.show();
                // The count rises when the dialog is shown, not when it is tapped, so it appears
                // on at most two creations that carry engine game data.
                BidToolsPreference.setGameGiftShowTimes(this, showTimes+1);
                showSort = true;
            }
        }
    }


    /**
     * Sends the "active" event only while the first-open flag is set, then clears it, so it fires
     * once until that stored flag is reset.
     */
    private static void uploadAct() {
        if (BidToolsPreference.isFirstOpenGameCenter(GameCenterApplication.getContext())){
            PiwikTrackUtil.getAppTracker().trackEvent((Application) GameCenterApplication.getContext(), "ads", "active",DeviceHelper.getSoftwareVersion(com.zensalio.analytics.common.Setting.context));
            BidToolsPreference.setFirstOpenGameCenter(GameCenterApplication.getContext(), false);
        }
    }

    private void initView() {
        vp = (LazyViewPager) findViewById(R.id.main_lzvp);
        rg_center_tab = (LinearLayout) findViewById(R.id.rg_center_tab);
        initEvent();
    }

    /**
     * 动态生成fragment 和 tab
     */
    private void initFragmentAndTab() {
        if(tabBeans != null){
            int imgSize = (int) getResources().getDimension(R.dimen.img_size);

            for(int i=0;i<tabBeans.size();i++){
                TabInfo.TabBean tabBean = tabBeans.get(i);
                Fragment fragment;
                // Type 1 gets a HomeFragment, type 3 a GiftFragment, and every other type a
                // WebFragment. Each one receives PathConfig.native_path plus the tab's url under
                // "home_web_url_key".
                if (tabBean.getType() == 1) {
                    fragment = new HomeFragment();
                } else if (tabBean.getType() == 1) {
                    fragment = new WebFragment();
                } else if(tabBean.getType() == 3){
                    fragment = new GiftFragment();
                } else {
                    fragment = new WebFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putString("home_web_url_key", PathConfig.native_path + tabBean.getUrl());
                fragment.setArguments(bundle);
                fragments.add(fragment);

                //创建tab
                LinearLayout tabView = new LinearLayout(this);
                // Width 0 with weight 1 splits the bar's width evenly between all tabs.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                ll.weight = 1;
                ImageView img = new ImageView(this);
                LinearLayout.LayoutParams ll_img = new LinearLayout.LayoutParams(imgSize, imgSize);
                img.setLayoutParams(ll_img);
                if(isNative){
                    setImg(i, img, false);
                }else {
                    // AQuery loads the normal-state icon from the config's URL with memory and
                    // file caching turned on.
                    aq.id(img).image(tabBean.getImgNormal(), true, true, img.getWidth(), 0, null, 0);
                }
                tabView.addView(img);

                TextView textView = new TextView(this);
                LinearLayout.LayoutParams ll_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_text.setMargins(0, 6, 0, 0);
                textView.setLayoutParams(ll_text);
                textView.setText(tabBean.getName());
                textView.setTextSize(11);
                textView.setTextColor(this.getResources().getColor(R.color.main_home_tab_text_color_n));
                // The image is added first and the text second; changeTab depends on child 0 being
                // the ImageView and child 1 the TextView.
                tabView.addView(textView);
                tabView.setGravity(Gravity.CENTER);
                // The view id doubles as the page index that the click listener reads back.
                tabView.setId(i);
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentSelect = v.getId();
                        if (currentSelect < fragments.size()) {
                            vp.setCurrentItem(currentSelect);
                        }
                    }
                });
                tabView.setLayoutParams(ll);
                tabView.setOrientation(LinearLayout.VERTICAL);
                rg_center_tab.addView(tabView, i);
            }

            HomeAdapter adapter = new HomeAdapter(getSupportFragmentManager(), fragments);
            vp.setAdapter(adapter);
            // A limit of size - 1 keeps every page alive once created, so switching tabs never
            // rebuilds a fragment; with four tabs the limit is 3.
            vp.setOffscreenPageLimit(fragments.size() - 1);
            vp.setCurrentItem(select);
            // ViewPager notifies listeners only when the current item changes, and a new pager
            // already sits on page 0, so the first tab is highlighted here by hand.
            if(select == 0){
                changeTab();
            }
        }
    }

    private void setImg(int i, ImageView img, boolean isSelect) {
        // Only positions 0 to 3 have bundled drawables; other positions leave the image unchanged,
        // which covers the four-tab built-in config.
        switch(i){
            case 0:
                img.setImageResource(isSelect ? R.drawable.tab1_s1 : R.drawable.tab1_n1);
                break;
            case 1:
                img.setImageResource(isSelect ? R.drawable.tab2_s1 : R.drawable.tab2_n1);
                break;
            case 2:
                img.setImageResource(isSelect ? R.drawable.tab3_s1 : R.drawable.tab3_n1);
                break;
            case 3:
                img.setImageResource(isSelect ? R.drawable.tab4_s1 : R.drawable.tab4_n1);
                break;
        }
    }

    private void initEvent() {
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentSelect = position;
                changeTab();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void changeTab() {
        // Highlights the new tab, resets the previous one to its normal icon and text colour, then
        // records the new tab as previous. Example: moving from page 0 to page 2 marks tab 2
        // selected and tab 0 normal, and leaves oldSelect at 2.
        LinearLayout childView = (LinearLayout) rg_center_tab.getChildAt(currentSelect);
        ImageView img = (ImageView)childView.getChildAt(0);
        if(isNative){
            setImg(currentSelect, img, true);
        }else {
            // With a remote config, the tab's selected-state icon URL is loaded instead.
            aq.id(img).image(tabBeans.get(currentSelect).getImgSelect(), true, true, img.getWidth(), 0, null, 0);
        }
        TextView textView = (TextView)childView.getChildAt(1);
        textView.setTextColor(this.getResources().getColor(R.color.main_home_tab_text_color_y));
        if (oldSelect != -1) {
            LinearLayout childViewOld = (LinearLayout) rg_center_tab.getChildAt(oldSelect);
            ImageView imgOld = (ImageView)childViewOld.getChildAt(0);
            if(isNative){
                setImg(oldSelect, imgOld, false);
            }else {
                aq.id(imgOld).image(tabBeans.get(oldSelect).getImgNormal(), true, true, imgOld.getWidth(), 0, null, 0);
            }
            TextView textViewOld = (TextView)childViewOld.getChildAt(1);
            textViewOld.setTextColor(this.getResources().getColor(R.color.main_home_tab_text_color_n));
        }
        oldSelect = currentSelect;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmStatisticsUtils.onResume(this);
        if (firstStart) {
            Intent intent = getIntent();
            // Defaults to page 0 when no extra is given; the size check ignores an index past the
            // last tab.
            select = intent.getIntExtra("home_select_key", 0);
            if (fragments != null && select<fragments.size()) {
                vp.setCurrentItem(select);
            }
            firstStart = false;
        }
        //推送
        XGPushClickedResult xgPushClickedResult = XGPushManager.onActivityStarted(this);
        // A non-null result carries the custom content of a clicked push, parsed here as JSON to
        // pick a page.
        if (xgPushClickedResult != null) {
            String result = xgPushClickedResult.getCustomContent();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The substring test only gates the lookup; getInt still throws JSONException
                    // when the value is not a number, and that is caught below.
                    if (result.contains("home_select_key")) {
                        select = object.getInt("home_select_key");
                        if (fragments != null && select<fragments.size()) {
                            vp.setCurrentItem(select);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the onActivityStarted call in onResume.
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the UmStatisticsUtils.onResume call in onResume.
        UmStatisticsUtils.onPause(this);
    }
}
