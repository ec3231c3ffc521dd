/*
 * Rewrites each incoming push notification before it is shown: when its custom content passes the
 * application's check, the content becomes a payload, the payload becomes an intent, and that
 * intent becomes the notification's tap action. Every non-null notification is then handed back to
 * the application.
 */
package com.selredex.xgpush;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushNotifactionCallback;

/**
 * 信鸽推送消息回调
 */
class PushNotifyCallback implements XGPushNotifactionCallback {

    /**
     * Supplies the content check, payload parsing, intent building and receive hook, and also
     * serves as the Context for PendingIntent.
     */
    final PushApplication application;

    PushNotifyCallback(PushApplication application) {
        this.application = application;

    }

    @Override
    public void handleNotify(XGNotifaction notifaction) {
        Log.i("test","处理信鸽通知："+notifaction);
        if (notifaction != null) {
            String content = notifaction.getCustomContent();

            // 自定义内容可用时，替换通知的点击行为
            if (!application.isInvalidContent(content)) {
                PushPayload payload = application.getPayload(content);

                Intent intent = application.getIntent(payload);
                if (intent != null) {
                    // The content's hash as request code gives each payload its own PendingIntent,
                    // so an earlier notification still opens with its own extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(application, content.hashCode(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // Without an intent, the notification keeps the push SDK's default tap action.
                    notifaction.getNotifaction().contentIntent = pendingIntent;
                }
            }

            // Runs whether or not the tap action was replaced.
            application.receiveNotify(notifaction);
        }
    }

}
