/*
 * Application entry point that runs at process start. It stores the application context and
 * initialises the download folder manager and the database helper used by the download and
 * notification code. The push callbacks inherited from PushApplication are left empty.
 */
package com.selredex.download;

import android.content.Context;

import com.selredex.xgpush.PushApplication;
import com.tencent.android.tpush.XGNotifaction;

public class DownLoadApplication extends PushApplication {

    private static Context mContext;

    public static Context getContext(){
        return mContext;
    }

    @Override
    public void receiveNotify(XGNotifaction xgNotifaction) {

    }

    @Override
    public void registerPush() {

    }

    @Override
    public void commondPush(String downloadPath) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }

    private void init(Context context){

        mContext = getApplicationContext();

        //初始化下载管理器
        CacheFileManager.getInstance(context);
        //初始化数据库管理器
        DbManager.getInstance().initDatabaseHelper(context, DownLoadDataBase.DBNAME, DownLoadDataBase.VERSION, new DownLoadDataBase());

    }
}
