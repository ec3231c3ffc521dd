/*
 * Central place for endpoint URLs, tab zone ids and intent or bundle key strings used by the
 * browser and ad screens. Most values are final constants. URL_NAVI, CHANNEL_URL and ZONEID_MAP
 * are set only by init(boolean), so init must run before anything reads them. URL_SEARCH is a
 * non-final static with an initial value.
 */
package com.selredex.double_assistant.bdyy.common;

/**
 * All members are static; the class is used without instances.
 */
public class BdyxConfig {
    
    /**
     * 广告数据加载地址
     */
    public static final String URL_ADDR = "http://webapp.cbs.baidu.com/unav/wise";
    
    /**
     * 更新地址
     */
    public static final String URL_UPDATE = "http://config.example/bdyy/update.json";
    
    /**
     * 搜索的页面地址
     */
    public static final String URL_BAIDU = "http://m.baidu.com/su?from=1014375a&wd=";
    
    /**
     * navi的配置
     */
    public static String URL_NAVI;
    
    /**
     * tab数据的页面地址
     */
    public static String CHANNEL_URL;
    
    /**
     * 搜索记录
     */
    public static final String HISTORY_RECORDS = "history_records";
    
    /**
     * 导航条
     */
    public static final String URL_BAR = "http://wapp.baidu.com/?from=1014375a";
    
    /**
     * 首页-小说tab
     */
    public static final String URL_NOVEL = "http://duokoo.baidu.com/novel/?from=1014375a";
    
    /**
     * 首页-图片tab
     */
    public static final String URL_PIC = "http://m.baidu.com/img?from=1014375a";
    
    /**
     * 首页-音乐tab
     */
    public static final String URL_MUSIC = "http://mp3.baidu.com/?from=1014375a";
    
    /**
     * 首页-新闻tab
     */
    public static final String URL_NEWS = "http://m.baidu.com/news?from=1014375a";
    
    /**
     * 游戏tab
     */
    public static final String URL_GAME = "http://youxi.baidu.com/";
    
    /**
     * 地图city的tab
     */
    public static final String URL_MAP = "http://wapmap.baidu.com/?from=1014375a";
    
    /**
     * 地图city的tab 百度地图新接口
     */
    public static final String URL_MAP_NEW = "http://map.baidu.com/mobile/webapp/index/foo=bar/vt=map?from=1014375a";
    
    /**
     * 视频tab
     */
    public static final String URL_VIDEO = "http://m.baidu.com/video?from=1014375a";
    
    /**
     * 应用tab
     */
    public static final String URL_APP = "http://apps.example/bos/guess?u=baidu&key=assistant&zwyid=YOUR_ZWY_ID";
    
    /**
     * mainactivity的banner点击的地址
     */
    public static String URL_SEARCH = "http://m.baidu.com/s?from=1019458a&word=";
    
    /***********************************************************************************************************
     *       zoneid
     ***********************************************************************************************************/
    /** 该tab对应的位置Id */
    public static final int ZONEID_NOVEL = -1;
    /**
     * Every tab zone id except the map one is fixed at -1.
     */
    public static final int ZONEID_PIC = -1;
    public static final int ZONEID_MUSIC = -1;
    public static final int ZONEID_NEWS = -1;
    public static final int ZONEID_VIDEO = -1;
    public static final int ZONEID_BAR = -1;
    public static final int ZONEID_GAME = -1;
    public static final int ZONEID_ADDR = -1;
    /**
     * Not final and 0 until init() assigns it a value that differs between debug and release.
     */
    public static int ZONEID_MAP;
    
    /**
     * zoneid的key值
     */
    public static final String FIELD_ZONEID = "zoneid_key";
    
    /**
     * 关键字的key值
     */
    public static final String FIELD_KEYWORDS = "keywords";
    
    /**
     * Key string for passing search keywords, alongside FIELD_KEYWORDS.
     */
    public static final String SEARCH_KEYWORDS = "search";
    
    /**
     * Key string for a prompt value.
     */
    public static final String PROMPT = "prompt";
    
    /**
     * 用于下载界面中得到相关的bean
     */
    public static final String DOWNLOAD_APPBEAN = "download_appBean";

    /**
     * Key for the ad type passed to the download screen along with DOWNLOAD_APPBEAN.
     */
    public static final String DOWNLOAD_ADTYPE = "download_adtype";

    /**
     * Key for a binder passed to the download screen with the same extras.
     */
    public static final String DOWNLOAD_BINDER = "download_binder";
    
    
    
    /**
     * 用于tab的show-pager
     */
    public static final String TAB_SHOWPAGER = "pager";
    
    /**
     * 初始化地址
     * @param isDebug true使用demo的测试地址，flase使用api的正式地址
     */
    public static void init(boolean isDebug) {
    	// Before this runs, URL_NAVI and CHANNEL_URL are null and ZONEID_MAP is 0; calling it
    	// again overwrites all three.
    	if (isDebug) {
    		// Debug mode reads configuration from a local network host.
    		URL_NAVI = "http://192.168.1.222/baidu/ajson.json";
        	CHANNEL_URL = "http://192.168.1.222/baidu/channel.json";
        	ZONEID_MAP = 426;
		} else {
			// Release mode reads the same two JSON files from the configuration host.
			URL_NAVI = "http://config.example/bdyy/ajson.json";
        	CHANNEL_URL = "http://config.example/bdyy/channel.json";
        	ZONEID_MAP = 773;
		}
    }
    
    
}
