// Stand-in for the XG push SDK's XGPushNotifactionCallback (com.tencent.android.tpush), which is not
// served here: the same one-method interface through which the app takes over showing a push
// notification.
package com.tencent.android.tpush;

/**
 * Declares the single handleNotify method.
 */
public interface XGPushNotifactionCallback {

    void handleNotify(XGNotifaction notifaction);
}
