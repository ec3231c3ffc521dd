// Stand-in for the Umeng common SDK's UMConfigure (com.umeng.commonsdk.UMConfigure), which is not
// served here: a plain replacement with only the members com.selredex.umstatistics calls. init
// registers nothing and sends nothing; it only logs its arguments.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * init logs appkey, channel and deviceType only, and pushSecret is ignored.
 */
public class UMConfigure {

    private static final String TAG = "UMConfigure";

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        Log.i(TAG, "init appkey=" + appkey + " channel=" + channel + " deviceType=" + deviceType);
    }
}
