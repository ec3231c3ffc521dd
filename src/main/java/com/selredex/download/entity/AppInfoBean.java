/*
 * Describes one app as an ORMLite row in table app_info, plus a few fields kept only in memory.
 * The status constants are the values stored in appStatus. The field-name constants let DAO
 * queries name columns. appPackageName is the unique, non-null key the DAO uses for lookups and
 * upserts, and id is generated by the database on insert.
 */
package com.selredex.download.entity;

import android.graphics.drawable.Drawable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * app 应用实体bean
 */
@DatabaseTable(tableName = "app_info")
public class AppInfoBean implements Serializable {

    public static final String PACKAGENAME_FIELD = "appPackageName";
    public static final String APP_STATUS_FIELD = "appStatus";

    /**
     * Stored as a plain int; nothing keeps appStatus within 1 to 5.
     */
    public static final int APP_STATUS_UNLOADER = 1;//未下载
    public static final int APP_STATUS_PAUSE = 2;//暂停下载
    public static final int APP_STATUS_DOWNLOADING = 3;//下载中
    public static final int APP_STATUS_UNINSTALL = 4;//未安装
    public static final int APP_STATUS_INSTALL = 5;//已安装

    @DatabaseField(generatedId = true)
    public int id;//数据库ID（主键）

    @DatabaseField
    public String appId; //应用id

    @DatabaseField
    public long appSize = 0;// 应用程序大小

    @DatabaseField
    public String md5;// apk包的md5

    @DatabaseField
    public String appName;// 应用名

    @DatabaseField
    public String downNumber;//下载次数

    @DatabaseField
    public String savePath;//存储路径

    @DatabaseField
    public String appIconUrl;// 图标url

    @DatabaseField(unique = true, canBeNull = false)
    public String appPackageName;// 包名

    @DatabaseField
    public int appStatus;//app应用状态，取值为上面的APP_STATUS_*

    @DatabaseField
    public String appComment;//应用提示信息

    @DatabaseField
    public String appDownloadUrl;//应用下载url

    @DatabaseField
    public int appVersionCode;//当前包版本号

    @DatabaseField(defaultValue = "0")
    public int isOpened;//是否已经打开该app

    public boolean isChoose = true;//是否选中

    public Drawable appIcon; //icon实体

    public int appIconId;//icon 资源id

    @Override
    public String toString() {
        return "AppInfoBean{" +
                "id=" + id +
                ", appId='" + appId + '\'' +
                ", appSize=" + appSize +
                ", md5='" + md5 + '\'' +
                ", appName='" + appName + '\'' +
                ", downNumber='" + downNumber + '\'' +
                ", savePath='" + savePath + '\'' +
                ", appIconUrl='" + appIconUrl + '\'' +
                ", appPackageName='" + appPackageName + '\'' +
                ", appStatus=" + appStatus +
                ", appComment='" + appComment + '\'' +
                ", appDownloadUrl='" + appDownloadUrl + '\'' +
                ", appVersionCode=" + appVersionCode +
                ", isOpened=" + isOpened +
                ", isChoose=" + isChoose +
                ", appIcon=" + appIcon +
                ", appIconId=" + appIconId +
                '}';
    }
}
