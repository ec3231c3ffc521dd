/*
 * Thin static wrappers over the Umeng SDK, each passing its arguments unchanged to UMConfigure or
 * MobclickAgent. The init call is expected to run first, from the Application. onResume and
 * onPause are called in pairs from each activity's matching lifecycle methods.
 */
package com.selredex.umstatistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

/**
 * Umeng statistics calls of the apps, handed on to the Umeng SDK.
 */
public class UmStatisticsUtils {

    /**
     * 初始化友盟统计
     */
    public static void initUmConfig(Context context, String appKey, String channel) {
        // The last argument, null, is Umeng's push secret, which is left unset here.
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * 计算事件
     *
     * @param eventId UMEvent.ID_*
     * @param map     attributes, keys from UMEvent
     * @param value   the event's count value
     */
    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        MobclickAgent.onEventValue(context, eventId, map, value);
    }
}
