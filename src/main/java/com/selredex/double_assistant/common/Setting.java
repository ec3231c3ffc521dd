/*
 * Sets up app-wide configuration at startup. init logs the debug flag, then passes it to
 * BdyxConfig, ConstantUrl and the analytics setup, in that order. The analytics step reads the
 * project and channel values from the application's manifest meta-data and stores them in
 * ChannelConfig. It then starts Piwik tracking and Umeng statistics with those values.
 * AssistantApplication's context must already exist when init runs, since both meta-data reads and
 * both trackers use it.
 */
package com.selredex.double_assistant.common;

import com.zensalio.analytics.biz.PiwikTrackUtil;
import com.selredex.double_assistant.bdyy.common.BdyxConfig;
import com.selredex.double_assistant.util.LogUtil;
import com.selredex.double_assistant.util.MetaDataUtil;
import com.selredex.gamecenter.common.ChannelConfig;
import com.selredex.umstatistics.UmStatisticsUtils;

public class Setting {
	/**
	 * Nothing in this class assigns LISTID_APP or LISTID_BDYX_SEARCH, so they stay null until
	 * other code sets them.
	 */
	public static String LISTID_APP = null;
	public static String LISTID_BDYX_SEARCH = null;
	private static final String TAG = Setting.class.getSimpleName();
	/**
	 * 初始化
	 * 
	 * @param isDebug
	 */
	public static void init(boolean isDebug) {
		LogUtil.i(TAG, "isDebug=" + isDebug);
		BdyxConfig.init(isDebug);
		ConstantUrl.init(isDebug);
		initPiwik(isDebug);
	}

	private static void initPiwik(boolean isDebug) {
		PiwikTrackUtil.setDebugMode(isDebug);
		// The meta-data keys are the constants at the end of this class; the channel is read
		// through a separate channel-specific lookup, not the generic meta reader.
		ChannelConfig.PPT_CURRENT_PROJECT_VALUE = MetaDataUtil.getApplicationMeta(AssistantApplication.getContext(), PPT_PROJECCT_KEY);
		ChannelConfig.PPT_CURRENT_CHANNEL_VALUE = MetaDataUtil.getApplicationChannelMeta(AssistantApplication.getContext(), PPT_CHANNEL_key);
		String site_id = ChannelConfig.PPT_CURRENT_PROJECT_VALUE;
		String channel = ChannelConfig.PPT_CURRENT_CHANNEL_VALUE;
		// Sets the analytics library's own Setting class, fully qualified because it shares this
		// class's simple name, before PiwikTrackUtil.init, so tracking starts with a dispatch
		// interval of 5000.
		com.zensalio.analytics.common.Setting.UPLOAD_DispatchInterval = 5000;
		PiwikTrackUtil.init((AssistantApplication) AssistantApplication.getContext(), site_id, channel, "PIWIK_TOKEN_PLACEHOLDER");
		// Only the Umeng app key depends on isDebug; the channel is the same value already passed
		// to Piwik.
		UmStatisticsUtils.initUmConfig(AssistantApplication.getContext(), isDebug ? "UMENG_DEBUG_APPKEY_PLACEHOLDER" : "UMENG_RELEASE_APPKEY_PLACEHOLDER",
			channel);
	}

	public static final String PPT_PROJECCT_KEY = "PPT_PROJECT";
	public static final String PPT_CHANNEL_key = "PPT_CHANNEL";
	public static final String APP_INIT_CONFIG = "APP_INIT_CONFIG";
}
