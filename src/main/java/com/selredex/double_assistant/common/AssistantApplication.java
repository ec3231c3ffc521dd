/*
 * Starts up the app process: attachBaseContext runs the CallDexCode attach hooks as soon as a base
 * context exists. onCreate then publishes the static context and sets up the rest: the CallDexCode
 * create hooks, the cache manager singleton, two database helpers and the Setting configuration.
 * Code run later can rely on all of these being ready.
 */
package com.selredex.double_assistant.common;

import android.content.Context;

import com.selredex.double_assistant.BuildConfig;
import com.selredex.double_assistant.biz.CallDexCode;
import com.selredex.double_assistant.common.db.AssitantDataBase;
import com.selredex.double_assistant.common.db.DbManager;
import com.selredex.double_assistant.common.db.LocalAppDataBase;
import com.selredex.gamecenter.common.GameCenterApplication;

/**
 * The application the manifest names: starts the dual-launch engine, opens the assistant's
 * databases and sets up the URL, tracking and statistics configuration.
 */
public class AssistantApplication extends GameCenterApplication {

    /**
     * Set at the start of onCreate, so getContext returns null before the application is created.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        CallDexCode.initAttach(base);
        CallDexCode.initAttach2(base);
    }

    @Override
    public void onCreate() {
        mContext = this;
        // Both static contexts are set before super.onCreate, so anything the parent class starts
        // can already read them.
        com.zensalio.analytics.common.Setting.context = this;
        super.onCreate();
        CallDexCode.initOnCreate(this);
        CallDexCode.initOnCreate2(this);
        // Creating the singleton here with the application means later calls to
        // CacheFileManager.getInstance() without a context get it.
        CacheFileManager.getInstance(this);
        DbManager.getInstance().initDatabaseHelper(this, AssitantDataBase.DBNAME, AssitantDataBase.VERSION, new AssitantDataBase());
        DbManager.getInstance().initDatabaseHelper(this, LocalAppDataBase.DBNAME, LocalAppDataBase.VERSION, new LocalAppDataBase());
        Setting.init(BuildConfig.DEBUG);
    }
}
