/*
 * Search page with hot-search tags and a WebView that shows results. initData shows tags cached by
 * BidToolsPreference, then asks HomeDataBiz for a fresh list that replaces both the tags and the
 * cache. A keyword from the keyboard action, the search button or a tapped tag reaches doSearch.
 * doSearch hides the tags, shows the WebView and loads a script URL from JavaScriptApi into the
 * page that initWeb loaded. The activity is registered with EventBus from onCreate to onDestroy,
 * and each AppDownloadEvent is handed to the page as a download status.
 */
package com.selredex.gamecenter.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zensalio.analytics.biz.PiwikTrackUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.R;
import com.selredex.gamecenter.biz.HomeDataBiz;
import com.selredex.gamecenter.common.BidToolsPreference;
import com.selredex.gamecenter.common.PathConfig;
import com.selredex.gamecenter.entity.HotSearchInfo;
import com.selredex.gamecenter.util.ReportUtil;
import com.selredex.gamecenter.util.WebUtil;
import com.selredex.gamecenter.view.FlowTagView;
import com.selredex.gamecenter.web.JavaScriptApi;
import com.selredex.gamecenter.web.JavaScriptInterface;
import com.selredex.umstatistics.UMEvent;
import com.selredex.umstatistics.UmStatisticsUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private EditText mEtWord;
    private ImageView mIvDelete;
    private LinearLayout llHotSearch;
    private FlowTagView tagView;
    private String content;

    /**
     * Created on the main thread, so the delayed keyboard task runs there.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        EventBus.getDefault().register(this);

        initView();
        initData();
        // Half a second after creation the soft keyboard is forced open with SHOW_FORCED; search()
        // hides it again, but the keyboard action path does not.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtWord.setFocusable(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        }, 500);
    }

    private void initData() {
        String searchStr = BidToolsPreference.getHotSearch(this);
        if(!TextUtils.isEmpty(searchStr)) {
            // Cached tags show at once, before the request answers.
            tagView.datas(parceHotSearch(searchStr));
        }

        HomeDataBiz biz = new HomeDataBiz();
        biz.getSearchRecommend(getApplicationContext(), new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);
                // A non-200 reply, or a body that is no tag array, keeps the current tags and the
                // cache.
                if(status.getCode() != 200 || TextUtils.isEmpty(object) || parceHotSearch(object) == null) return;
                    // The body is parsed twice, once for the null check above and once here, and
                    // the cache is written only after the tags take the new list.
                    tagView.datas(parceHotSearch(object)).commit();
                BidToolsPreference.setHotSearch(SearchActivity.this, object);
            }
        });
    }

    /**
     * Expects a JSON array; each element becomes a HotSearchInfo in order, and an empty array
     * gives an empty list. Anything else gives null, which shows no tags.
     */
    private List<HotSearchInfo> parceHotSearch(String json) {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonArray jsonArray;
            try {
                jsonArray = parser.parse(json).getAsJsonArray();
            } catch (JsonParseException | IllegalStateException e) {
                return null;
            }
            List<HotSearchInfo> hotSearchList = new ArrayList<HotSearchInfo>();
            for(JsonElement element : jsonArray){
                HotSearchInfo hotSearchInfo = gson.fromJson( element , HotSearchInfo.class);
                hotSearchList.add(hotSearchInfo);
            }
        return hotSearchList;
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.search_web);
        llHotSearch = (LinearLayout) findViewById(R.id.ll_hot_search);
        initWeb();
        tagView = (FlowTagView) findViewById(R.id.tagView);
        initTagView();
        findViewById(R.id.back).setOnClickListener(this);
        mEtWord = (EditText) findViewById(R.id.search_edit_text);
        // The search_hint_key extra prefills the box with the cursor at its end, e.g. a
        // five-character hint puts the cursor at 5; without the extra the box is empty and the
        // cursor is at 0.
        content = getIntent().getStringExtra("search_hint_key");
        mEtWord.setText(content);
        mEtWord.setSelection(content == null ? 0 : content.length());
        mIvDelete = (ImageView) findViewById(R.id.search_head_search_delete);
        // The delete icon starts visible only with a prefilled word; after that onTextChanged
        // keeps it in step with the text.
        if(!TextUtils.isEmpty(content)){
            mIvDelete.setVisibility(View.VISIBLE);
        }
        mIvDelete.setOnClickListener(this);
        findViewById(R.id.search_frame).setOnClickListener(this);

        mEtWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isConsume = false;
                String searchStr = mEtWord.getText().toString().trim();
                // Both the keyboard search action and an Enter key event trigger this, and the
                // event is consumed even when the text is empty. This path calls doSearch
                // directly, so unlike search() it records no analytics events and leaves the
                // keyboard open.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (searchStr != null && !"".equals(searchStr)) {
                        doSearch(searchStr);
                    } else {
                        Toast.makeText(SearchActivity.this, R.string.app_key_empty, Toast.LENGTH_SHORT).show();
                    }
                    isConsume = true;
                }
                return isConsume;
            }
        });
        mEtWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout.
                if(TextUtils.isEmpty(s)) {
                    mIvDelete.setVisibility(View.INVISIBLE);
                } else {
                    mIvDelete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initWeb() {
        // WebUtil.initWebView returns the view kept in the field; the clients given here only log
        // page start and finish.
        webView = WebUtil.initWebView(webView, new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("SearchActivity", "onPageFinished");
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("SearchActivity", "onPageStarted");
                super.onPageStarted(view, url, favicon);
            }
        },new WebChromeClient());
        // Scripts in the page reach JavaScriptInterface under the name "zensalio".
        webView.addJavascriptInterface(new JavaScriptInterface(this), "zensalio");
        // doSearch and onEventMainThread later load their script URLs into this same view.
        webView.loadUrl(PathConfig.search_js_path);
    }

    /**
     * 初始化TagView, 设置标签样式
     */
    private void initTagView() {
        // Tags get black text, a darker_gray and white background pair and sizes from the
        // search_tag dimens; resources and getResources() return the same object.
        Resources resources = getResources();
        int textPadding = getResources().getDimensionPixelSize(R.dimen.search_tag_text_padding);
        int viewPadding = getResources().getDimensionPixelSize(R.dimen.search_tag_view_padding);
        tagView.textColor(resources.getColor(android.R.color.black), resources.getColor(android.R.color.black))
                .textSize(getResources().getDimensionPixelSize(R.dimen.search_tag_text_size))
                .backgroundColor(resources.getColor(android.R.color.darker_gray), resources.getColor(android.R.color.white))
                .itemHeight(getResources().getDimensionPixelSize(R.dimen.search_tag_text_height))
                .padding(viewPadding, viewPadding, textPadding)
                .roundRadius(resources.getDimensionPixelOffset(R.dimen.search_tag_text_radius))
                .listener(new FlowTagView.OnTagSelectedListener() {
                    @Override
                    public void onTagSelected(FlowTagView view, int position, String item) {
                        // The tag text goes into the box first because search() reads the word
                        // from mEtWord, so a tapped tag gets the same checks and analytics as the
                        // search button.
                        mEtWord.setText(item);
                        search();
                    }
                });
    }

    private void doSearch(String keyWord) {
        // The tag panel becomes INVISIBLE rather than GONE, and each search replaces the results
        // through a new script URL in the same page.
        webView.setVisibility(View.VISIBLE);
        llHotSearch.setVisibility(View.INVISIBLE);
        webView.loadUrl(JavaScriptApi.getJsLoadListUrl(keyWord));
    }

    private void search() {
        // The keyboard is hidden before the word is checked, so it also closes when the word is
        // empty and the toast shows.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtWord.getWindowToken(), 0);
        String word = mEtWord.getText().toString().trim();
        if (!TextUtils.isEmpty(word)) {
            Map<String, String> infoMap = new HashMap<String, String>();
            infoMap.put(UMEvent.CLICK_EVENT, UMEvent.CLICK);
            UmStatisticsUtils.onEventValue(this, UMEvent.ID_CLICK_SEARCH, infoMap, 1);
            // The tracked label carries the keyword itself, so each distinct word becomes its own
            // event label.
            PiwikTrackUtil.getAppTracker().trackEvent(this, "page", "ck", "搜索关键字_"+word);
            doSearch(word);
        } else {
            Toast.makeText(this, R.string.app_key_empty, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            case R.id.search_frame:
                search();
                break;
            case R.id.search_head_search_delete:
                // Clearing the text fires onTextChanged, which hides the delete icon.
                mEtWord.setText("");
                break;
            default:
                break;
        }
    }

    /**
    *  =========================   下载相关   =========================
    **/
    public void onEventMainThread(AppDownloadEvent event) {
        // EventBus calls this method on the main thread because of its name, which is why it can
        // touch webView.
        AppInfoBean appInfoBean = event.getBean();
        // Only the UNINSTALL status sends the completion report, while every event, whatever its
        // status, is forwarded to the page.
        if(appInfoBean.appStatus == AppInfoBean.APP_STATUS_UNINSTALL) {
            ReportUtil.DownloadCompleteReport(appInfoBean);
        }
        // Passes appId, the status and the bytes written from the event into the page as a script
        // URL.
        webView.loadUrl(JavaScriptApi.getJsLoadDownStatusUrl(appInfoBean.appId, appInfoBean.appStatus, event.getBytesWritten()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so EventBus stops delivering to this activity
        // and its WebView once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
