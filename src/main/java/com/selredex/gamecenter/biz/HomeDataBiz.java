/*
 * Starts asynchronous GET requests for the game center home screen, each on a new AQuery bound to
 * the given context. The raw body goes to the caller's AjaxCallback, which parses it. The four
 * methods are independent and can be called in any order.
 */
package com.selredex.gamecenter.biz;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

/**
 * Game center home data: the search hint, the banner list, the guide ad and the hot searches.
 * Each body is handed to the callback as a String.
 */
public class HomeDataBiz {

	private static final String TOP_HINT_URL = "http://store.example/gamecenter/top-hint";
	private static final String BANNER_URL = "http://store.example/gamecenter/banner";
	private static final String GUIDE_AD_URL = "http://store.example/gamecenter/guide-ad";
	private static final String HOT_SEARCH_URL = "http://store.example/gamecenter/hot-search";

	/**
	 * A JSON string: the search bar's hint.
	 */
	public void getTopHint(Context context, AjaxCallback<String> callback) {
		// Asking for String.class makes AQuery hand over the body text unparsed.
		new AQuery(context).ajax(TOP_HINT_URL, String.class, callback);
	}

	/**
	 * A JSON array of BannerInfo for the home gallery.
	 */
	public void getBanner(Context context, AjaxCallback<String> callback) {
		new AQuery(context).ajax(BANNER_URL, String.class, callback);
	}

	/**
	 * A JSON array of BannerInfo; the guide page shows the first.
	 */
	public void getGuidAd(Context context, AjaxCallback<String> callback) {
		new AQuery(context).ajax(GUIDE_AD_URL, String.class, callback);
	}

	/**
	 * A JSON array of HotSearchInfo for the search page's tags.
	 */
	public void getSearchRecommend(Context context, AjaxCallback<String> callback) {
		new AQuery(context).ajax(HOT_SEARCH_URL, String.class, callback);
	}
}
