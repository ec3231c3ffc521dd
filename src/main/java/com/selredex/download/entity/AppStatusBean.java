/*
 * Carries one app's download state between a caller and the download code. The package name and
 * app id identify the app, while status and percent are the only fields with setters.
 */
package com.selredex.download.entity;

/**
 * Download/install state of one app, as asked by a web page or a dialog: status takes
 * AppInfoBean's APP_STATUS_* values, percent holds the bytes downloaded so far.
 */
public class AppStatusBean {
    private String appId;
    private String packageName;
    private int status;
    private long percent;

    /**
     * For Gson, which fills the fields from a page's JSON.
     */
    public AppStatusBean() {
    }

    /**
     * appId stays null when an object is built this way; it has no setter, so only Gson fills it.
     */
    public AppStatusBean(String packageName) {
        this.packageName = packageName;
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getPercent() {
        return percent;
    }

    public void setPercent(long percent) {
        this.percent = percent;
    }
}
