/*
 * Fetches app listings from the store server with AQuery. Each DoubleInfo from the JSON is
 * converted into an AppInfoBean, given its install state, and apps that are not yet installed are
 * saved through AppDao before the results go to a BizCallback. getDoubleHot and getDoubleCommon
 * share getNetData and differ only in URL. getGameInfo does the same for a single object, and
 * getDoubleTabConfig hands the raw response to the caller's AjaxCallback.
 */
package com.selredex.double_assistant.biz;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.google.gson.reflect.TypeToken;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.common.AjaxJsonArrayCallBack;
import com.selredex.double_assistant.common.BizCallback;
import com.selredex.double_assistant.entity.DoubleInfo;
import com.selredex.download.dao.AppDao;
import com.selredex.download.dao.AppDaoImpl;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.common.ChannelConfig;
import com.selredex.gamecenter.util.AppStatueUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DoubleAppInfoBizImpl {
	private AQuery aq;
	private Context context;

	public DoubleAppInfoBizImpl(Context context) {
		// In a new instance aq is always null at this point, so the check always passes.
		if (aq == null) {
			aq = new AQuery(context);
		}

		this.context = context;
	}

	/**
	 * 
	 * Description: 获取“双核热点”应用数据
	 */
	public void getDoubleHot(BizCallback<List<AppInfoBean>> callback) {
		getNetData(callback,"http://store.example/site/setting/double_hot");
	}

	private void getNetData(BizCallback<List<AppInfoBean>> callback,String url){
		// The anonymous TypeToken subclass keeps the generic List<DoubleInfo> type at run time so
		// the callback can deserialize the JSON into it.
		Type type = new TypeToken<List<DoubleInfo>>() {}.getType();
		if (null != aq) {
			aq.ajax(url, String.class, new AjaxJsonArrayCallBack<String, List<DoubleInfo>, List<AppInfoBean>>(callback, type) {
				@Override
				public List<AppInfoBean> correctCallback(List<DoubleInfo> response)throws Exception {
					List<AppInfoBean> apps = new ArrayList<AppInfoBean>();
					AppDao<AppInfoBean> appDao = new AppDaoImpl();
					// Output order follows the response order, and an empty response gives an
					// empty list.
					for (int i = 0; i < response.size(); i++) {
						AppInfoBean appInfo = changeBean(response.get(i));
						appInfo = AppStatueUtil.initAppStatue(appInfo);
						// Only apps marked uninstalled are saved to the DAO, but every app is
						// still returned.
						if (appInfo.appStatus == AppInfoBean.APP_STATUS_UNINSTALL){
							appDao.saveApp(appInfo);
						}
						apps.add(appInfo);
					}
					return apps;
				}
			});
		}
	}

	public void getDoubleTabConfig(AjaxCallback callback) {
		// The channel value and this app's package name are appended as they are, without URL
		// encoding.
		String url = "http://store.example/site/channel?code=" + ChannelConfig.PPT_CURRENT_CHANNEL_VALUE
				+ "&package="+context.getPackageName();
		// Unlike getNetData, aq is used without a null check here; the constructor always sets it.
		aq.ajax(url, String.class, callback);
	}

	public void getGameInfo(final BizCallback<AppInfoBean> callback) {
		// The game name comes from resources, so it can differ between locales, and it is appended
		// without encoding.
		String url = "http://store.example/site/get-game?name=" +context.getResources().getString(R.string.game_name);
		Type type = new TypeToken<DoubleInfo>() {}.getType();
		aq.ajax(url, String.class, new AjaxJsonArrayCallBack<String, DoubleInfo, AppInfoBean>(callback, type) {
			@Override
			public AppInfoBean correctCallback(DoubleInfo response)throws Exception {
				AppDao<AppInfoBean> appDao = new AppDaoImpl();
				AppInfoBean appInfo = changeBean(response);
				appInfo = AppStatueUtil.initAppStatue(appInfo);
				if (appInfo.appStatus == AppInfoBean.APP_STATUS_UNINSTALL){
					appDao.saveApp(appInfo);
				}
				return appInfo;
			}

		});
	}

	/**
	 * 
	 * Description: 获取“双核常用”应用数据
	 */
	public void getDoubleCommon(BizCallback<List<AppInfoBean>> callback) {
		getNetData(callback,"http://store.example/site/setting/double_common");
	}

	/**
	 * Copies fields one to one, with two changes: intro goes into downNumber, and the numeric id
	 * becomes a string (id 42 becomes "42"). appStatus is left for initAppStatue to set.
	 */
	private AppInfoBean changeBean(DoubleInfo info){
		AppInfoBean bean = new AppInfoBean();
		bean.appId = String.valueOf(info.getId());
		bean.appDownloadUrl = info.getDownurl();
		bean.appIconUrl = info.getIcoUri();
		bean.downNumber = info.getIntro();
		bean.appName = info.getName();
		bean.appPackageName = info.getPackageX();
		bean.appComment = info.getRecommendation_body();
		bean.appSize = info.getSize();
		return bean;
	}
}
