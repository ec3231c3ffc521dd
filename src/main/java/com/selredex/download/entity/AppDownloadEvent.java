/*
 * A mutable holder for one download's state: the app record, a download id, total and written byte
 * counts, speed, progress, and the Android notification with its id. Setters return this, so an
 * event can be filled in one chained expression, and nothing checks that the numbers agree with
 * each other.
 */
package com.selredex.download.entity;

import android.app.Notification;

public class AppDownloadEvent {
    private Notification notification;
    private int notificationId;
    private long totalBytes;
    private AppInfoBean bean;
    private String downloadId;
    private long speed;//速度
    private long bytesWritten;//写入bytes
    /**
     * Stored exactly as set; no getter derives progress from bytesWritten and totalBytes.
     */
    private int progress;//当前进度

    public int getNotificationId() {
        return notificationId;
    }

    public AppDownloadEvent setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public Notification getNotification() {
        return notification;
    }

    public AppDownloadEvent setNotification(Notification notification) {
        this.notification = notification;
        return this;
    }

    /**
     * Each chaining setter assigns one field and returns the same instance, e.g. new
     * AppDownloadEvent().setBean(b).setProgress(50).
     */
    public AppDownloadEvent setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
        return this;
    }

    public AppDownloadEvent setBean(AppInfoBean bean) {
        this.bean = bean;
        return this;
    }

    public AppDownloadEvent setDownloadId(String downloadId) {
        this.downloadId = downloadId;
        return this;
    }

    public AppDownloadEvent setSpeed(long speed) {
        this.speed = speed;
        return this;
    }

    public AppDownloadEvent setBytesWritten(long bytesWritten) {
        this.bytesWritten = bytesWritten;
        return this;
    }

    public AppDownloadEvent setProgress(int progress) {
        this.progress = progress;
        return this;
    }


    public int getProgress() {
        return progress;
    }

    public AppInfoBean getBean() {
        return bean;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public long getSpeed() {
        return speed;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
