/*
 * Lets the user type a search term, shows suggestion words fetched over HTTP in a popup under the
 * input box, and keeps recent submitted terms as history. onCreate starts a navigation-data
 * request that may replace the shared search URL prefix, binds the views and lists stored history.
 * Every text change goes through AutoTextWatcher to setTextChanged, which either hides history and
 * requests suggestions through getKeywords or shows history again when the box is empty. History
 * lives in shared preferences as one string with terms joined by "$", written by saveHistory and
 * read by checkHistoryList and setTextChanged. Submitting a term records it, opens WebActivity
 * with the encoded search URL and finishes this screen.
 */
package com.selredex.double_assistant.bdyy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zensalio.analytics.biz.PiwikTrackUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.bdyy.adpter.SearchDropAdapter;
import com.selredex.double_assistant.bdyy.common.BdyxConfig;
import com.selredex.double_assistant.bdyy.view.DropdownPupWindow;
import com.selredex.double_assistant.biz.AppNaviInfoBizImpl;
import com.selredex.double_assistant.common.BaseFragmentActivity;
import com.selredex.double_assistant.common.CacheFileManager;
import com.selredex.double_assistant.common.CacheType;
import com.selredex.double_assistant.common.Setting;
import com.selredex.double_assistant.common.threadpool.ThreadPoolProxy;
import com.selredex.double_assistant.common.threadpool.ThreadPoolProxyFactory;
import com.selredex.double_assistant.entity.NaviDataInfo;
import com.selredex.double_assistant.util.SpUtils;
import com.selredex.double_assistant.util.StringUtil;
import com.selredex.double_assistant.util.UIUtils;
import com.selredex.download.entity.AppInfoBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = "MainActivity";

    public static final String LISTID = Setting.LISTID_BDYX_SEARCH;

    private String appPath;
    /**
     * 主页面下拉列表适配
     */
    SearchDropAdapter mAdapter = null;

    /**
     * Raw adapter holding history terms newest first; it is built only in checkHistoryList and
     * only when stored records are non-empty.
     */
    ArrayAdapter histAdapter = null;

    private AQuery aq;

    /**
     * Filled by the getNaviData callback, so it stays null until a 200 response has been parsed.
     */
    private NaviDataInfo naviData;

    // 搜索按钮
    private Button mSearchButton = null;
    // 输入框
    private AutoCompleteTextView mKeywords = null;
    // 清空按钮
    private Button mClearButton = null;
    // 历史列表
    private ListView mListView = null;
    // 历史列表容器
    private LinearLayout mHistoryLayout = null;
    /**
     * 下拉列表容器
     */
    DropdownPupWindow dropdownPupWindow;

    /**
     * 线程池
     */
    private ThreadPoolProxy poolProxy;

    // 联想词请求地址前缀
    private String suggestion = null;

    // 监听事件
    AutoTextWatcher textWatcher = new AutoTextWatcher();

    // UI更新
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        // On KitKat and later the placeholder view is sized to the status bar height so content
        // starts below the status bar area; on older versions it is hidden.
        View statusview = findViewById(R.id.trans_title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.getStatusBarHeight()));
        } else {
            statusview.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // This is the prefix for suggestion requests. The encoded typed text is appended to it
            // directly, so it must end where a query value is expected. Without the extra,
            // getKeywords uses a fixed suggestion URL.
            suggestion = intent.getStringExtra(BdyxConfig.PROMPT);
        }

        // If the cache directory lookup throws, appPath stays null and the screen still opens.
        try {
            appPath = CacheFileManager.getInstance(this).getCacheDir(CacheType.Cache.apps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // findViewById must run before checkHistoryList, which uses mClearButton and mListView;
        // getNaviData only starts a request, so its result arrives later.
        getNaviData();

        findViewById();

        checkHistoryList();
    }

    /**
     * 获取导航信息
     */
    private void getNaviData() {

        AppNaviInfoBizImpl naviBiz = new AppNaviInfoBizImpl(this);
        naviBiz.getNetNaviInfo(new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);
                // Only a 200 response changes the search prefix; otherwise BdyxConfig.URL_SEARCH
                // keeps whatever value it already had, and onClick builds the search URL from
                // that.
                if (status.getCode() == 200) {

                    Type type = new TypeToken<NaviDataInfo>() {
                    }.getType();

                    Gson gson = new Gson();
                    naviData = gson.fromJson(object, type);

                    // URL_SEARCH is read through the class, so the new prefix also applies to
                    // later searches made by any other screen reading it.
                    BdyxConfig.URL_SEARCH = naviData.getSearchUrl();
                }
            }
        });
    }

    private void findViewById() {
        // aq is created only when null, so calling this again reuses the existing instance.
        if (aq == null) {
            aq = new AQuery(getApplicationContext());
        }
        mSearchButton = (Button) findViewById(R.id.search_button);
        mSearchButton.setOnClickListener(this);
        mKeywords = (AutoCompleteTextView) findViewById(R.id.text_input);
        // 大于多少个字符时即可显示下拉框
        mKeywords.setThreshold(1);
        mKeywords.setDropDownWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // 输入框内容改变的回调
        mKeywords.addTextChangedListener(textWatcher);

        // The popup is anchored to the input box; getKeywords fills and shows it, and onDestroy
        // dismisses it.
        if (dropdownPupWindow == null) {
            dropdownPupWindow = new DropdownPupWindow(SearchActivity.this, mKeywords);
        }

        if (poolProxy == null) {
            poolProxy = ThreadPoolProxyFactory.createNormalThreadPoolProxy();
        }

        mClearButton = (Button) findViewById(R.id.clear_button);
        mClearButton.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.history_list);
        mListView.setOnItemClickListener(this);
        mHistoryLayout = (LinearLayout) findViewById(R.id.history_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button:
                String keywords = mKeywords.getText().toString();
                // Whitespace-only input counts as empty and only shows a hint toast; otherwise the
                // untrimmed text is saved, encoded and searched.
                if (keywords == null || keywords.trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.input_keywords, Toast.LENGTH_LONG).show();

                } else {
                    // 记录历史信息
                    saveHistory(keywords);
                    // The keyword is URL-encoded and appended to the search URL. WebActivity reads
                    // the full URL from the "keywords" extra.
                    loadUrl(BdyxConfig.URL_SEARCH + Uri.encode(keywords));

                    // loadUrl has already called finish(), but finish only schedules the close, so
                    // this tracking call still runs.
                    PiwikTrackUtil.getAppTracker().trackSearch(this, keywords);
                }
                break;
            case R.id.clear_button:
                SpUtils.clear(getApplicationContext());
                // setTextChanged shows the history area again only if stored records are
                // non-blank.
                mHistoryLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                Log.e(TAG, "no view matched");
                break;
        }
    }

    /**
     * Passes the complete URL in the extra named keywords and finishes this screen, so going back
     * from WebActivity does not return here.
     */
    private void loadUrl(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("keywords", url);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        // Back on key-down closes the screen with a fade transition; key-up events and other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                onKeyDown = super.onKeyDown(keyCode, event);
            } else {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                onKeyDown = true;
            }

        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    @Override
    protected void onDestroy() {
        // dropdownPupWindow is created in findViewById during onCreate, so it exists by the time
        // the screen is destroyed.
        dropdownPupWindow.dismiss();
        super.onDestroy();
    }

    // 获取对应用户输入的目标文字等
    private void getKeywords() {
        // Each call sends a new request for the current text, so several replies can be in flight
        // and each 200 reply rebuilds the popup.
        String url;
        if (suggestion != null) {
            // The request URL is prefix + URL-encoded text + "&ie=utf-8". For example, a prefix
            // ending in "wd=" and the text "a b" give "...wd=a%20b&ie=utf-8".
            url = suggestion + Uri.encode(mKeywords.getText().toString()) + "&ie=utf-8";
        } else {
            // Fallback when the intent gave no prefix; the text is encoded and the suffix added
            // the same way as above.
            url = "http://m.baidu.com/su?from=YOUR_CHANNEL_ID&wd=" + Uri.encode(mKeywords.getText().toString()) + "&ie=utf-8";
        }
        // aq is set in findViewById; while it is null, no request is sent and the popup is left as
        // it is.
        if (aq != null) {
            aq.ajax(url, String.class, new AjaxCallback<String>() {

                @Override
                public void callback(String url, final String data, AjaxStatus status) {
                    super.callback(url, data, status);
                    // An answer that arrives after the screen has finished is dropped.
                    if (status.getCode() == 200 && !isFinishing()) {
                        String keywords = null;
                        try {
                            // Takes the text between the first '[' and the first ']'; a reply of
                            // x(["ab","abc"]) gives "ab","abc". With no ']', or a ']' before the
                            // '[', substring throws and keywords stays null; with no '[' the slice
                            // starts at index 0.
                            keywords = data.substring(data.indexOf("[") + 1, data.indexOf("]"));
                        } catch (StringIndexOutOfBoundsException e) {
                            Log.e(TAG, e.toString());
                        }
                        if (keywords == null) {
                            Log.e(TAG, "keywords is null");
                        } else {

                            // Quotes are stripped and the rest is split on commas, so "ab","abc"
                            // becomes the two words ab and abc.
                            String[] keyArray = keywords.replace("\"", "").split(",");
                            // Empty bracket content means no suggestions, so only the built-in
                            // dropdown is closed and the custom popup keeps its current state.
                            if (keywords.length() == 0) {
                                mKeywords.dismissDropDown();

                            } else {
                                // The AutoCompleteTextView's own dropdown is closed because
                                // suggestions are shown in dropdownPupWindow.
                                mKeywords.dismissDropDown();
                                List<AppInfoBean> showData = new ArrayList<AppInfoBean>();

                                for (int num = 0; num < keyArray.length; num++) {
                                    // Only appName is set, and the click handler below treats an
                                    // item with an empty appPackageName as a suggestion word.
                                    AppInfoBean appInfoBean = new AppInfoBean();
                                    appInfoBean.appName = keyArray[num];
                                    showData.add(appInfoBean);
                                }
                                mAdapter = new SearchDropAdapter(SearchActivity.this, showData, R.layout.search_drop_item);
                                mAdapter.setPopupClick(new DropdownPupWindow.PopupClick() {

                                    @Override
                                    public void onItemClick(View view, AppInfoBean infoBean) {
                                        // Choosing a word puts it in the box and requests
                                        // suggestions for it. The watcher is detached around
                                        // setText so that change does not also run setTextChanged,
                                        // then getKeywords is called directly, once.
                                        if (infoBean != null && StringUtil.isEmpty(infoBean.appPackageName)) {
                                            if (dropdownPupWindow.isShowing()) {
                                                dropdownPupWindow.dismiss();
                                            }
                                            mKeywords.removeTextChangedListener(textWatcher);
                                            mKeywords.setText(infoBean.appName);
                                            mKeywords.setSelection(mKeywords.getText().length());
                                            mKeywords.addTextChangedListener(textWatcher);
                                            getKeywords();
                                        }

                                    }
                                });
                                // A new adapter is attached on every successful reply before the
                                // popup is shown under the input box.
                                dropdownPupWindow.setAdapter(mAdapter);
                                dropdownPupWindow.showAsDropDown(mKeywords);
                                mAdapter.notifyDataSetChanged();

                            }
                        }
                    }
                }
            });
        }
    }

    // 记录历史记录的关键词
    private void saveHistory(String keywords) {

        Log.e(TAG, "saveHistory");
        // 首先判断SP中有无标记的数据，有的话取出，并将新的数据保存起来
        String records = (String) SpUtils.get(getApplicationContext(), BdyxConfig.HISTORY_RECORDS, "");
        StringBuffer stringBuffer;
        if (records == null || records.length() == 0) {
            // 直接保存
            records = keywords;
        } else {
            // 已有记录，将新关键词追加到末尾
            String[] recdatas = records.split("\\$");
            ArrayList<String> data = new ArrayList<String>();
            Collections.addAll(data, recdatas);
            // A repeated term is moved to the end rather than stored twice, which keeps the newest
            // term last.
            if (data.contains(keywords)) {
                data.remove(keywords);
            }

            data.add(keywords);
            // 删除多余的数据
            if (data.size() > 10) {
                data.remove(0);
            }
            // 重新拼接记录
            stringBuffer = new StringBuffer();
            // Joins with '$' between entries and none after the last, so [a, b, c] becomes a$b$c.
            for (int num = 0; num < data.size(); num++) {
                if (num == data.size() - 1) {
                    stringBuffer.append(data.get(num));
                } else {
                    stringBuffer.append(data.get(num)).append("$");
                }

            }

            records = stringBuffer.toString();
        }
        SpUtils.put(this, BdyxConfig.HISTORY_RECORDS, records);

    }

    // 从SP中获取历史记录并在界面上展示
    private void checkHistoryList() {

        String records = (String) SpUtils.get(getApplicationContext(), BdyxConfig.HISTORY_RECORDS, "");
        if (records == null || records.length() == 0) {
            Log.i(TAG, "records is empty");

        } else {
            // Entries are listed in reverse stored order so the newest is first: a$b$c shows c, b,
            // a.
            String[] hotDatas = records.split("\\$");
            // The clear button is made visible only when some history exists.
            mClearButton.setVisibility(View.VISIBLE);
            ArrayList<String> list = new ArrayList<String>();
            for (int i = hotDatas.length; i >= 1; i--) {
                list.add(String.valueOf(hotDatas[i - 1]));
            }
            histAdapter = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.item_view, list);
            mListView.setAdapter(histAdapter);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Setting the text fires AutoTextWatcher, which hides history and requests suggestions for
        // the chosen term; the search itself runs only when the button is pressed.
        mKeywords.setText((String) parent.getItemAtPosition(position));
    }

    /**
     * 输入框改变时的响应
     */
    private void setTextChanged() {
        if (mKeywords != null) {
            if (mKeywords.getText().toString().length() > 0) {
                // 输入框有内容时隐藏历史记录并获取联想词
                mHistoryLayout.setVisibility(View.INVISIBLE);

                getKeywords();
            } else {
                // With an empty box both the built-in dropdown and the custom popup are closed,
                // and history is shown only if the stored string is non-blank after trimming.
                mKeywords.dismissDropDown();
                dropdownPupWindow.dismiss();
                String records = (String) SpUtils.get(getApplicationContext(), BdyxConfig.HISTORY_RECORDS, "");
                if (records.trim().length() == 0) {
                    Log.d(TAG, "no history records");
                } else {
                    mHistoryLayout.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * 输入监听
     */
    private class AutoTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged reacts, so each edit, including setText while the watcher is
            // attached, runs setTextChanged once.
            setTextChanged();
        }
    }
}
