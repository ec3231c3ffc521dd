/*
 * Builds the home tab: a search title bar with a hint, an auto-scrolling banner gallery with one
 * indicator dot per banner, a WebView page, and a red badge counting apps whose download finished
 * but which aren't installed. The hint and the banner JSON are cached in BidToolsPreference.
 * initView shows the cached copies at once, then initData fetches fresh ones and updates both the
 * view and the cache. parseBannerData turns the JSON array into BannerInfo objects for initPic,
 * which wires up the gallery, the dots and the click handling. Download events, received between
 * onViewCreated and onDestroyView, update the badge, the statistics and the page.
 */
package com.selredex.gamecenter.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zensalio.analytics.biz.PiwikTrackUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.selredex.download.dao.AppDaoImpl;
import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.R;
import com.selredex.gamecenter.activity.WebActivity;
import com.selredex.gamecenter.adapter.GalleryIndicatorAdapter;
import com.selredex.gamecenter.adapter.LazyFragmentPagerAdapter;
import com.selredex.gamecenter.biz.HomeDataBiz;
import com.selredex.gamecenter.common.BidToolsPreference;
import com.selredex.gamecenter.common.PathConfig;
import com.selredex.gamecenter.entity.BannerInfo;
import com.selredex.gamecenter.listener.SearchScrollListener;
import com.selredex.gamecenter.util.JsonUtil;
import com.selredex.gamecenter.util.ReportUtil;
import com.selredex.double_assistant.util.UIUtils;
import com.selredex.gamecenter.util.WebUtil;
import com.selredex.gamecenter.view.AutoGallery;
import com.selredex.gamecenter.view.MyNestedScrollView;
import com.selredex.gamecenter.web.JavaScriptApi;
import com.selredex.gamecenter.web.JavaScriptInterface;
import com.selredex.umstatistics.UMEvent;
import com.selredex.umstatistics.UmStatisticsUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements LazyFragmentPagerAdapter.Laziable {

	/**
	 * 首页广告位
	 */
	private AutoGallery autoGallery;
	/**
	 * Index of the lit dot, kept as a list index (gallery position modulo the banner count) rather
	 * than a raw gallery position.
	 */
	private int previousEnabledPosition = 0;
	private LinearLayout ll_point;
	private TextView hintTop;
	private View rootView;
	private WebView webView;
	/**
	 * 显示下载完成数量的小红点
	 */
	private TextView redText;

	/**
	 * 下载数据库操作类
	 */
	private AppDaoImpl appDao;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.fragment_home,container,false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		EventBus.getDefault().register(this);
		// initView must run first: it assigns hintTop, autoGallery and ll_point, which the
		// callbacks from initData use.
		initView();
		initData();
	}

	private void initView() {
		autoGallery = (AutoGallery)rootView.findViewById(R.id.center_pic_auto_gallery);
		MyNestedScrollView myNestedScrollView = (MyNestedScrollView) rootView.findViewById(R.id.center_home_mns);
		View searchView = rootView.findViewById(R.id.search_title);
		redText = (TextView) searchView.findViewById(R.id.tv_red_number);
		RelativeLayout searchTitle = (RelativeLayout) searchView.findViewById(R.id.search_title_container);
		View transView = searchView.findViewById(R.id.trans_status_view);
		hintTop = (TextView) searchView.findViewById(R.id.main_search_tv);
		hintTop.setText(BidToolsPreference.getHomeHint(getActivity()));
		// android系统版本判断，4.4及以上时设置状态栏占位高度
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			transView.setVisibility(View.VISIBLE);
			transView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.getStatusBarHeight()));
		}else {
			transView.setVisibility(View.GONE);
		}
		myNestedScrollView.setOnScrollListener(new SearchScrollListener(getActivity(), searchTitle, transView));
		ll_point = (LinearLayout) rootView.findViewById(R.id.ll_point);
		webView = (WebView)rootView.findViewById(R.id.center_home_web);
		webView=WebUtil.initWebView(webView,new WebViewClient(),new WebChromeClient());
		webView.addJavascriptInterface(new JavaScriptInterface(getActivity()), "zensalio");
		webView.loadUrl(getArguments().getString("home_web_url_key"));
		String cacheBanner = BidToolsPreference.getHomeBanner(getActivity());
		// A banner string cached by an earlier run is shown immediately, so the gallery isn't
		// empty while initData fetches again.
		if (!TextUtils.isEmpty(cacheBanner)){
			parseBannerData(cacheBanner);
		}
	}

	public void initData(){
		new HomeDataBiz().getTopHint(getActivity().getApplicationContext(), new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				// Only an HTTP 200 with a non-empty body replaces the hint; otherwise the cached
				// hint set in initView stays.
				if (status.getCode() == 200 && !TextUtils.isEmpty(object)){
					// The body arrives as a quoted JSON string, and stripping every double quote
					// turns a body of "Find games" into Find games before it is shown and cached.
					String hint = object.replace("\"", "");
					hintTop.setText(hint);
					BidToolsPreference.setHomeHint(getActivity(), hint);
				}
			}
		});
		new HomeDataBiz().getBanner(getActivity().getApplicationContext(), new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				if (status.getCode() == 200 && !TextUtils.isEmpty(object)){
					// After the fragment has left its activity the banner is only stored.
					if (getActivity() != null) {
						parseBannerData(object);
					}
					BidToolsPreference.setHomeBanner(getActivity(), object);
				}
			}
		});
	}

	/**
	 * 解析banner数据
	 */
	private void parseBannerData(String result){
		// The response must be a JSON array. Each element is mapped to a BannerInfo in order, and
		// that order fixes both the gallery slots and the dot indices.
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		//使用Gson解析服务器返回的json串
		JsonArray jsonArray = parser.parse(result).getAsJsonArray();
		final List<BannerInfo> bannerList = new ArrayList<BannerInfo>();
		for(JsonElement element : jsonArray ){
			BannerInfo bannerInfo  = gson.fromJson( element, BannerInfo.class);
			bannerList.add(bannerInfo);
		}
		initPic(bannerList);
	}

	private void initPic(final List<BannerInfo> bannerList) {
		// The gallery is given the banner count so that positions can be folded back with modulo;
		// with 3 banners, position 7 maps to banner 1.
		int topSize = bannerList.size();
		// 给gallery设置循环的长度
		autoGallery.setLength(topSize);
		autoGallery.setAdapter(new GalleryIndicatorAdapter(getActivity(),bannerList));
		autoGallery.setSelection(previousEnabledPosition);
		autoGallery.start();
		// Old dots are removed first, so a refresh after the cached banner doesn't double them.
		ll_point.removeAllViews();
		int pointSize = (int) getActivity().getResources().getDimension(R.dimen.point_size);
		for (int i = 0; i < topSize; i++) {
			View view = new View(getActivity());
			view.setBackgroundResource(R.drawable.point_bg);
			view.setEnabled(false);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pointSize, pointSize);
			// Every dot after the first gets a left margin, so the row has no leading gap.
			if (i != 0)
				lp.leftMargin = (int) getActivity().getResources().getDimension(R.dimen.point_left_margin);
			view.setLayoutParams(lp);
			ll_point.addView(view);
		}
		// After a rebuild the first dot is lit; the child-count guard skips this for an empty
		// list.
		previousEnabledPosition = 0;
		if (ll_point.getChildCount() > 0) {
			ll_point.getChildAt(previousEnabledPosition).setEnabled(true);
		}
		autoGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Acts only when the folded index changes: the new dot is enabled, the old one
				// disabled, and the new index is remembered.
				if (position % autoGallery.getLength() != previousEnabledPosition){
					int newPosition = position % autoGallery.getLength();
					ll_point.getChildAt(newPosition).setEnabled(true);
					ll_point.getChildAt(previousEnabledPosition).setEnabled(false);
					previousEnabledPosition = newPosition;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		autoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 根据list容量模
				int index = position%autoGallery.getLength();
				BannerInfo bannerInfo = bannerList.get(index);
				Intent intent = new Intent(getActivity(), WebActivity.class);
				// Type 1 links are relative and get PathConfig.native_path put in front; any other
				// type is opened as a full URL and flagged with web_banner_key. The title is
				// passed in both cases.
				if (bannerInfo.getType()==1){
					intent.putExtra("web_url_key", PathConfig.native_path + bannerInfo.getLink());
				}else{
					intent.putExtra("web_url_key", bannerInfo.getLink());
					intent.putExtra("web_banner_key", true);
				}
				intent.putExtra("web_detail_title_key", bannerInfo.getTitle());
				getActivity().startActivity(intent);
			}
		});
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(AppDownloadEvent event){
		AppInfoBean appInfoBean = event.getBean();
		// APP_STATUS_UNINSTALL marks a finished download not yet installed. The badge is
		// recounted, the completion is reported, and Piwik and UM events record the app, the UM
		// event with a value of 1.
		if (appInfoBean.appStatus == AppInfoBean.APP_STATUS_UNINSTALL){
			setRedPoint();
			ReportUtil.DownloadCompleteReport(appInfoBean);
			PiwikTrackUtil.getAppTracker().trackEvent(getActivity(),
					"app",
					"app_doinst",
					JsonUtil.getAppJson(appInfoBean.appId,appInfoBean.appName,appInfoBean.appPackageName,null));
			Map<String, String> adMap = new HashMap<String, String>();
			adMap.put(UMEvent.APP_NAME,event.getBean().appName);
			adMap.put(UMEvent.PACKAGE_NAME,event.getBean().appPackageName);
			UmStatisticsUtils.onEventValue(getActivity(),UMEvent.ID_DOWN_APP,adMap,1);
		}
		// Every event, whatever its status, is forwarded to the page as a JavaScript URL with the
		// event's byte count.
		webView.loadUrl(JavaScriptApi.getJsLoadDownStatusUrl(appInfoBean.appId,appInfoBean.appStatus,event.getBytesWritten()));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recounted on every resume, so changes to the download table made while the fragment was
		// paused show up.
		setRedPoint();
	}

	/**
	 * 增加小红点，显示有多少下载完成
	 */
	private void setRedPoint(){
		// redText is null until initView runs, so an earlier call does nothing. The DAO is created
		// on first use and then reused.
		if (redText!=null){
			if (appDao == null){
				appDao = new AppDaoImpl();
			}
			int redNumber = appDao.getAppNumByStatus(AppInfoBean.APP_STATUS_UNINSTALL);
			// A count of 0 hides the badge with INVISIBLE, which keeps its layout space.
			if (redNumber>0){
				redText.setVisibility(View.VISIBLE);
				redText.setText(""+redNumber);
			}else{
				redText.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with the register call in onViewCreated, so events never reach a destroyed
		// WebView.
		EventBus.getDefault().unregister(this);
	}
}
