/*
 * Shows a web page in a WebView beneath a search title bar, with a JavaScript bridge for the page.
 * onViewCreated registers with EventBus before building the view, and onDestroyView unregisters,
 * so download events reach the page only while the view exists. Each AppDownloadEvent is pushed to
 * the page as a JavaScript URL, and finished downloads that aren't installed are also reported.
 */
package com.selredex.gamecenter.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.R;
import com.selredex.gamecenter.adapter.LazyFragmentPagerAdapter;
import com.selredex.gamecenter.listener.SearchClickListener;
import com.selredex.gamecenter.util.ReportUtil;
import com.selredex.double_assistant.util.UIUtils;
import com.selredex.gamecenter.util.WebUtil;
import com.selredex.gamecenter.web.JavaScriptApi;
import com.selredex.gamecenter.web.JavaScriptInterface;

import de.greenrobot.event.EventBus;

public class WebFragment extends Fragment implements LazyFragmentPagerAdapter.Laziable {

	private View rootView;

	private WebView webView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_web,container,false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		EventBus.getDefault().register(this);
        initView();
	}

	private void initView() {
		View searchView = rootView.findViewById(R.id.search_title);
		RelativeLayout searchTitle = (RelativeLayout) searchView.findViewById(R.id.search_title_container);
		View transView = searchView.findViewById(R.id.trans_status_view);
		View webTransView = rootView.findViewById(R.id.web_status_view);
		// android系统版本判断，4.4及以上时设置状态栏占位高度
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			// On KitKat and later both the page spacer and the title-bar spacer are sized to the
			// status bar height; older versions hide both.
			webTransView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,UIUtils.getStatusBarHeight()));
			transView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.getStatusBarHeight()));
		}else {
			webTransView.setVisibility(View.GONE);
			transView.setVisibility(View.GONE);
		}
		webView = (WebView)rootView.findViewById(R.id.center_web);
		// The listener is constructed with the activity and the title container, and its reference
		// is not kept.
		new SearchClickListener(getActivity(),searchTitle);
		webView=WebUtil.initWebView(webView,new WebViewClient(),new WebChromeClient());
		webView.addJavascriptInterface(new JavaScriptInterface(getActivity()), "zensalio");
		webView.loadUrl(getArguments().getString("home_web_url_key"));
	}

	/**
	 * EventBus runs this on the main thread, as WebView.loadUrl requires. An APP_STATUS_UNINSTALL
	 * status is reported as a completed download before the state is forwarded to the page.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(AppDownloadEvent event){
		AppInfoBean appInfoBean = event.getBean();
		if (appInfoBean.appStatus == AppInfoBean.APP_STATUS_UNINSTALL){
			ReportUtil.DownloadCompleteReport(appInfoBean);
		}
		webView.loadUrl(JavaScriptApi.getJsLoadDownStatusUrl(appInfoBean.appId,appInfoBean.appStatus,event.getBytesWritten()));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering together with the view stops events from reaching a WebView that no longer
		// exists.
		EventBus.getDefault().unregister(this);
	}
}
