/*
 * Shows a guide image for three seconds and then opens MainActivity, unless a click on the image
 * leaves first. initData shows the guide JSON cached by BidToolsPreference right away and requests
 * a fresh copy that is only stored for the next launch; with no cache, the reply is both shown and
 * stored. parseData sets showInfo, and onClick and startWebActivity read it to pick the target.
 * Each exit through a click removes the pending CloseRunnable before finish(), and onDestroy
 * removes it too.
 */
package com.selredex.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zensalio.analytics.common.Setting;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.selredex.gamecenter.MainActivity;
import com.selredex.gamecenter.R;
import com.selredex.gamecenter.biz.HomeDataBiz;
import com.selredex.gamecenter.common.BidToolsPreference;
import com.selredex.gamecenter.common.PathConfig;
import com.selredex.gamecenter.entity.BannerInfo;
import com.selredex.umstatistics.UMEvent;
import com.selredex.umstatistics.UmStatisticsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 引导页
 */
public class GuideActivity extends Activity implements View.OnClickListener{
    private ImageView adImg;
    private AQuery aq;
    /**
     * Null until parseData reads an array with at least one element; each later successful parse
     * replaces it.
     */
    private BannerInfo showInfo; // 图片信息

    /**
     * Created on the main thread while the activity is built, so CloseRunnable runs there and can
     * start an activity and finish.
     */
    private Handler handler=new Handler();
    private CloseRunnable closeRunnable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_center_guide);
        adImg = (ImageView) findViewById(R.id.game_center_guide_img);
        adImg.setOnClickListener(this);
        aq = new AQuery(this);
        initData();
        closeRunnable = new CloseRunnable();
        // The guide closes itself after 3000 ms through CloseRunnable unless a click on the ad
        // leaves the page first or the page is destroyed.
        handler.postDelayed(closeRunnable, 3000);
    }

    private void initData() {
        String jsonStr = BidToolsPreference.getGuidAd(this);
        if(!TextUtils.isEmpty(jsonStr)) {
            parseData(jsonStr);
            // The cached ad is already on screen, so this reply only refreshes the cache and
            // appears on the next launch.
            getNetGuidAd(false);
        } else {
            getNetGuidAd(true);
        }
    }

    private void getNetGuidAd(final boolean needShow) {
        HomeDataBiz biz = new HomeDataBiz();
        biz.getGuidAd(GuideActivity.this, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);
                // A non-200 status or an empty body leaves both the image and the stored cache
                // untouched.
                if(status.getCode() !=200 ||TextUtils.isEmpty(object)) return;
                if (needShow) parseData(object);
                // The body is stored even if parseData could not read it as an array, so the next
                // launch parses it again and finds nothing to show.
                BidToolsPreference.setGuidAd(GuideActivity.this, object);
            }
        });
    }

    /**
     * Expects a JSON array of BannerInfo and shows only the first element; an empty array, or a
     * body that is no such array, leaves showInfo and the image as they were.
     */
    private void parseData(String json) {
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonArray jsonArray;
        try {
            jsonArray = parser.parse(json).getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            return;
        }
        List<BannerInfo> bannerList = new ArrayList<BannerInfo>();
        for(JsonElement element : jsonArray){
            BannerInfo bannerInfo = gson.fromJson( element , BannerInfo.class);
            bannerList.add(bannerInfo);
        }
        // Example: an array of two banners shows only the first; an element with no image URL gets
        // the ad_holder drawable instead of a download.
        if (bannerList != null && bannerList.size() >= 1) {
            showInfo = bannerList.get(0);
            if(TextUtils.isEmpty(showInfo.getImage())){
                adImg.setImageResource(R.drawable.ad_holder);
            }else{
                // The target width is the view's width at this moment, which is 0 if the view has
                // not been laid out yet.
                aq.id(adImg).image(showInfo.getImage(), true, true,adImg.getWidth(), 0, null, 0);
            }
        }
    }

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(closeRunnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.game_center_guide_img:
                // Clicks do nothing until a banner with an image URL has been parsed, so the
                // placeholder image does not react.
                if (showInfo == null || TextUtils.isEmpty(showInfo.getImage())) return;
                Map<String, String> infoMap = new HashMap<String, String>();
                infoMap.put(UMEvent.AD_TYPE, showInfo.getType() + "");
                UmStatisticsUtils.onEventValue(Setting.context, UMEvent.ID_CLICK_AD, infoMap, 1);
                // Type 1 links get PathConfig.native_path in front, type 2 links are used as
                // given, and type 3 opens MainActivity with home_select_key 3. Any other type only
                // records the event and leaves the close timer running.
                if (showInfo.getType() == 1) {
                    startWebActivity(PathConfig.native_path + showInfo.getLink());
                }else if(showInfo.getType() == 2){
                    startWebActivity(showInfo.getLink());
                }else if(showInfo.getType() == 3){
                    Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                    intent.putExtra("home_select_key", 3);
                    startActivity(intent);
                    if(closeRunnable != null) {
                        handler.removeCallbacks(closeRunnable);
                    }
                    finish();
                }
                break;
        }
    }

    /**
     * 跳转到WebActivity
     */
    private void startWebActivity(String url) {
        // Passes the link, a true banner flag and the banner title to WebActivity; showInfo is not
        // null here because onClick checks it first.
        Intent intent = new Intent(GuideActivity.this, WebActivity.class);
        intent.putExtra("web_url_key", url);
        intent.putExtra("web_banner_key", true);
        intent.putExtra("web_detail_title_key", showInfo.getTitle());
        startActivity(intent);
        if(closeRunnable != null) {
            handler.removeCallbacks(closeRunnable);
        }
        finish();
    }

    /**
     * Posted once from onCreate; it opens MainActivity without the home_select_key extra that a
     * type 3 click adds.
     */
    public class CloseRunnable implements Runnable {
        @Override
        public void run() {
            startActivity(new Intent(GuideActivity.this, MainActivity.class));
            finish();
        }
    }
}
