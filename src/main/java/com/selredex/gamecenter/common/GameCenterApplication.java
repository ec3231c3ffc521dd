/*
 * Keeps the running application instance in static fields so that code holding no Context can
 * reach it, and fills Setting.context at the same moment.
 */
package com.selredex.gamecenter.common;

import android.content.Context;

import com.selredex.download.DownLoadApplication;

/**
 * The game center's application layer: keeps the application context for the game center's classes.
 */
public class GameCenterApplication extends DownLoadApplication {

    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        // Both statics are set before super.onCreate() so that code run from the parent's start-up
        // can already read them; before onCreate they are null.
        mContext = this;
        Setting.context = this;
        super.onCreate();
    }
}
