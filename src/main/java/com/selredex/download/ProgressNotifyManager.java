/*
 * Draws download progress in a custom RemoteViews notification per download and moves it through
 * progress, pause and finished states. createNotification builds and posts the Notification. The
 * caller keeps it and passes it back to update, pause or finish, which edit the same content view
 * and re-post it under the same id. onEventMainThread maps an AppDownloadEvent to one of those
 * calls by the bean's status, using the notification and id the event carries. The system service
 * is looked up through DownLoadApplication.getContext(), so the application must have been created
 * first.
 */
package com.selredex.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RemoteViews;

import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgressNotifyManager {

    private static ProgressNotifyManager instance;
    private NotificationManager mNotifyManager;

    private final String DOWN_MANAGER_ACTION = "android.ppt.download";
    private final String DOWN_MANAGER_CLASS = "com.selredex.gamecenter.activity.MustDownInstallActivity";

    private ProgressNotifyManager() {
        mNotifyManager = (NotificationManager) DownLoadApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static ProgressNotifyManager getInstance() {
        if (instance == null) {
            synchronized (ProgressNotifyManager.class) {
                if (instance == null) {
                    instance = new ProgressNotifyManager();
                }
            }
        }
        return instance;
    }

    public Notification createNotification(int notificationId, AppInfoBean bean) {

        final String pkgName = DownLoadApplication.getContext().getPackageName();

        Notification builder = new Notification();
        builder.icon = R.drawable.yxzx_icon;// 设置图标
        builder.tickerText = "正在下载";// 设置显示在状态条上面的文本
        // 定制 Notification 的效果
        builder.contentView = new RemoteViews(pkgName, R.layout.download_notification);
        // The bar has a fixed maximum of 100, so progress values are percentages; it starts at 0
        // and is determinate.
        builder.contentView.setProgressBar(R.id.download_notification_pb, 100, 0, false);
        // 应用名
        builder.contentView.setTextViewText(R.id.download_notification_appname, bean.appName);
        // 时间
        builder.contentView.setTextViewText(R.id.download_notification_time, getTime());
        builder.contentView.setImageViewResource(R.id.download_notification_icon, R.drawable.yxzx_icon);
        builder.contentView.setTextViewText(R.id.download_notification_speed, "0kb/s");
        builder.contentView.setTextViewText(R.id.download_notification_desc, "正在下载");
        // 点击后不自动取消
        builder.flags &= ~Notification.FLAG_AUTO_CANCEL;

        Intent resultIntent = new Intent(DOWN_MANAGER_ACTION);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        resultIntent.setPackage(pkgName);
        // A tap opens an activity named by class within this app's own package. NEW_TASK is needed
        // because the activity starts from outside any activity.
        resultIntent.setClassName(pkgName, DOWN_MANAGER_CLASS);

        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent with request code 0 and refreshes
        // its extras.
        PendingIntent pIntent = PendingIntent.getActivity(DownLoadApplication.getContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.contentIntent = pIntent;

        // 发动通知
        mNotifyManager.notify(notificationId, builder);

        return builder;
    }

    /**
     * Formats the current clock time as 24-hour hours and minutes for the time field.
     */
    private String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        return sdf.format(date);
    }

    private String formatSize(long size) {
        return Formatter.formatFileSize(DownLoadApplication.getContext(), size);
    }

    public void update(int notificationId, Notification builder, int progress, long downloadedSize, long totalSize, long speed) {
        // A zero total means the size is not yet known, so generic text replaces the
        // downloaded/total pair; otherwise both sizes go through Formatter.formatFileSize.
        if (totalSize == 0) {
            builder.contentView.setTextViewText(R.id.download_notification_desc, "正在下载中");
        } else {
            builder.contentView.setTextViewText(R.id.download_notification_desc, formatSize(downloadedSize) + "/" + formatSize(totalSize));
        }
        builder.contentView.setProgressBar(R.id.download_notification_pb, 100, progress, false);
        // Speed is made visible again here because pause hides it; the byte count is formatted
        // with a per-second suffix.
        builder.contentView.setViewVisibility(R.id.download_notification_speed, View.VISIBLE);
        builder.contentView.setTextViewText(R.id.download_notification_speed, formatSize(speed) + "/s");
        // 更新
        mNotifyManager.notify(notificationId, builder);

    }

    public void pause(int notificationId, Notification builder) {
        builder.contentView.setTextViewText(R.id.download_notification_desc, "暂停下载，点击继续");
        builder.contentView.setViewVisibility(R.id.download_notification_speed, View.GONE);
        mNotifyManager.notify(notificationId, builder);
    }

    public Notification finish(int notificationId, Notification builder, File apkFile) {

        builder.contentView.setTextViewText(R.id.download_notification_desc, "下载完成,点击安装");
        builder.contentView.setViewVisibility(R.id.download_notification_pb, View.GONE);
        builder.contentView.setViewVisibility(R.id.download_notification_speed, View.GONE);

        // Assigning the flag instead of or-ing it replaces all earlier flags, so only auto-cancel
        // remains and the finished notification disappears on tap.
        builder.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动消失

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = "application/vnd.android.package-archive";
        // A file: URI with the APK MIME type hands the downloaded file to whichever app handles
        // package archives.
        intent.setDataAndType(Uri.fromFile(apkFile), type);

        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent, so the new install target
        // is used.
        PendingIntent pIntent = PendingIntent.getActivity(DownLoadApplication.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.contentIntent = pIntent;

        // 发动通知
        mNotifyManager.notify(notificationId, builder);

        return builder;

    }

    public void cancel(int id) {
        mNotifyManager.cancel(id);
    }

    /**
     * EventBus calls this on the main thread for each posted AppDownloadEvent once this object is
     * registered; statuses other than the three below are ignored.
     */
    public void onEventMainThread(AppDownloadEvent event) {
        switch (event.getBean().appStatus) {
            case AppInfoBean.APP_STATUS_UNINSTALL:
                // savePath is set when the download is queued, so it points at packageName.apk in
                // the download directory.
                finish(event.getNotificationId(), event.getNotification(), new File(event.getBean().savePath));
                break;
            case AppInfoBean.APP_STATUS_PAUSE:
                pause(event.getNotificationId(), event.getNotification());
                break;
            case AppInfoBean.APP_STATUS_DOWNLOADING:
                update(event.getNotificationId(), event.getNotification(), event.getProgress(), event.getBytesWritten(), event.getTotalBytes(), event.getSpeed());
                break;
        }
    }
}
