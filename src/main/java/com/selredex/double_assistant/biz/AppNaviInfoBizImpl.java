/*
 * Builds a fixed list of navigation entries from string resources and hard-coded URLs, and
 * separately asks the server for navigation data through AQuery. The constructor sets both the
 * AQuery instance and the Context, and both methods rely on them. When context is null,
 * loadNativeData returns null instead of a list, so callers must check for that.
 */
package com.selredex.double_assistant.biz;

import android.content.Context;
import android.content.res.Resources;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.bdyy.common.BdyxConfig;
import com.selredex.double_assistant.entity.AppNaviInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Description: 读取本地资源文件实现类，导航栏目接口
 */

public class AppNaviInfoBizImpl implements AppNaviInfoBiz {

	AQuery aq;

	public AppNaviInfoBizImpl(Context context) {
		aq = new AQuery(context);
		this.context = context;
	}

	/**
	 * Declared after the constructor but assigned inside it; Java allows the assignment before the
	 * declaration's text.
	 */
	Context context;

	/**
	 * 
	 * Description: 生成本地AppNaviInfo列表
	 */
	@Override
	public List<AppNaviInfo> loadNativeData(boolean currIsWebTab) {
		// 本地数据，带有ID
		if (context == null)
			return null;
		Resources resources = context.getResources();
		// Entries are added in the order they should appear. The variable suffixes do not match
		// positions: appNavi10 comes first and appNavi5 comes last.
		List<AppNaviInfo> appNavis = new ArrayList<AppNaviInfo>();
		AppNaviInfo appNavi10 = new AppNaviInfo();
		// This is the only entry whose name is a literal string and not a resource, so it does not
		// change with the locale.
		appNavi10.setName("\u7f51\u9875");
		appNavi10.setJmpUrl("http://webapp.cbs.baidu.com/unav/wise");
		// Each entry pairs a display name, a target URL and a zone id from BdyxConfig.
		appNavi10.setZoneid(BdyxConfig.ZONEID_ADDR);
		appNavis.add(appNavi10);

		AppNaviInfo appNavi8 = new AppNaviInfo();
		appNavi8.setName(resources.getString(R.string.item_map));
		appNavi8.setJmpUrl("http://wapmap.baidu.com/?from=YOUR_FROM_ID");
		appNavi8.setZoneid(BdyxConfig.ZONEID_MAP);
		appNavis.add(appNavi8);

		AppNaviInfo appNavi6 = new AppNaviInfo();
		appNavi6.setName(resources.getString(R.string.item_bar));
		appNavi6.setJmpUrl("http://wapp.baidu.com/?from=YOUR_FROM_ID");
		appNavi6.setZoneid(BdyxConfig.ZONEID_BAR);
		appNavis.add(appNavi6);

		AppNaviInfo appNavi1 = new AppNaviInfo();
		// This entry is the only one with no setZoneid call, so its zone id stays at the default
		// that AppNaviInfo gives it.
		appNavi1.setName(resources.getString(R.string.item_app));
		appNavi1
				.setJmpUrl("http://app.iwalnuts.com/bos/guess?u=baidu&key=assistant&zwyid=YOUR_ZWY_ID");
		appNavis.add(appNavi1);

		AppNaviInfo appNavi2 = new AppNaviInfo();
		appNavi2.setName(resources.getString(R.string.item_game));
		appNavi2.setJmpUrl("http://youxi.baidu.com/");
		appNavi2.setZoneid(BdyxConfig.ZONEID_GAME);
		appNavis.add(appNavi2);

		AppNaviInfo appNavi4 = new AppNaviInfo();
		appNavi4.setName(resources.getString(R.string.item_novel));
		appNavi4.setJmpUrl("http://duokoo.baidu.com/novel/?from=YOUR_FROM_ID");
		appNavi4.setZoneid(BdyxConfig.ZONEID_NOVEL);
		appNavis.add(appNavi4);

		AppNaviInfo appNavi3 = new AppNaviInfo();
		appNavi3.setName(resources.getString(R.string.item_news));
		appNavi3.setJmpUrl("http://m.baidu.com/news?from=YOUR_FROM_ID");
		appNavi3.setZoneid(BdyxConfig.ZONEID_NEWS);
		appNavis.add(appNavi3);

		AppNaviInfo appNavi7 = new AppNaviInfo();
		appNavi7.setName(resources.getString(R.string.item_pic));
		appNavi7.setJmpUrl("http://m.baidu.com/img?from=YOUR_FROM_ID");
		appNavi7.setZoneid(BdyxConfig.ZONEID_PIC);
		appNavis.add(appNavi7);

		AppNaviInfo appNavi9 = new AppNaviInfo();
		appNavi9.setName(resources.getString(R.string.item_music));
		appNavi9.setJmpUrl("http://mp3.baidu.com/?from=YOUR_FROM_ID");
		appNavi9.setZoneid(BdyxConfig.ZONEID_MUSIC);
		appNavis.add(appNavi9);

		AppNaviInfo appNavi5 = new AppNaviInfo();
		appNavi5.setName(resources.getString(R.string.item_video));
		appNavi5.setJmpUrl("http://m.baidu.com/video?from=YOUR_FROM_ID");
		appNavi5.setZoneid(BdyxConfig.ZONEID_VIDEO);
		appNavis.add(appNavi5);

		return appNavis;
	}

	/**
	 * 
	 * Description: ajax 形式返回服务器数据
	 */
	@Override
	public void getNetNaviInfo(AjaxCallback callback) {
		// When aq is null, no request is sent and callback is never invoked.
		if (null != aq) {
			// The response is requested as a raw String, so parsing is left to the caller's
			// callback.
			aq.ajax(BdyxConfig.URL_NAVI, String.class, callback);
		}
	}
}
