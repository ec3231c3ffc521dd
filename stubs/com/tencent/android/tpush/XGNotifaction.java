// Stand-in for the XG push SDK's XGNotifaction (com.tencent.android.tpush), which is not served
// here: a plain holder of a notification about to be shown and the custom content (JSON text) of
// its push message, with the members the app calls.
package com.tencent.android.tpush;

import android.app.Notification;

/**
 * Returns the notification and custom content exactly as passed to the constructor; nothing is
 * parsed.
 */
public class XGNotifaction {

    private final Notification notifaction;
    private final String customContent;

    public XGNotifaction(Notification notifaction, String customContent) {
        this.notifaction = notifaction;
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }

    public Notification getNotifaction() {
        return notifaction;
    }

    @Override
    public String toString() {
        return "XGNotifaction{customContent=" + customContent + "}";
    }
}
