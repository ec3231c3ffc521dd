/*
 * Holds constants only: attribute keys and values, and the event ids passed as strings to the
 * statistics calls. Changing a value changes the name under which events are reported.
 */
package com.selredex.umstatistics;

/**
 * Umeng event ids (ID_*) and the keys / values of their attribute maps.
 */
public class UMEvent {

    // 事件属性
    public static final String APP_NAME = "app_name";
    /**
     * Keys in an event's attribute map, paired with values such as the app's name or package.
     */
    public static final String PACKAGE_NAME = "package_name";
    public static final String AD_TYPE = "ad_type";
    public static final String CLICK_EVENT = "click_event";
    public static final String CLICK = "click";

    // 事件ID
    /** 添加双开应用 */
    public static final String ID_DOUBLE_APP = "double_app";
    /** 点击下载管理 */
    public static final String ID_CLICK_DOWN_MANAGER = "click_down_manager";
    /** 点击游戏中心 */
    public static final String ID_CLICK_GAME = "click_game";
    /** 点击礼包 */
    public static final String ID_CLICK_GIFT = "click_gift";
    /** 点击广告 */
    public static final String ID_CLICK_AD = "click_ad";
    /** 点击搜索 */
    public static final String ID_CLICK_SEARCH = "click_search";
    /** 领取礼包 */
    public static final String ID_CLICK_GET_GIFT = "click_get_gift";
    /** 游戏中心下载完成 */
    public static final String ID_DOWN_APP = "down_app";
    /** 双开助手推荐应用下载完成 */
    public static final String ID_DOWN_APP_DABO = "down_app_dabo";
    /** 卸载应用 */
    public static final String ID_UNINSTALL_APP = "uninstall_app";
}
