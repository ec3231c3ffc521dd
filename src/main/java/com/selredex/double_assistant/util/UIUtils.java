/*
 * Wraps the application context from AssistantApplication for resource lookups and keeps one
 * cached Handler for the main thread. getResources and getString both go through getContext, so
 * they depend on the context AssistantApplication returns.
 */
package com.selredex.double_assistant.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.selredex.double_assistant.common.AssistantApplication;

/**
 * Access to the application context, its resources and the main thread, for code that holds no
 * context of its own. Used by both the assistant and the game center.
 */
public class UIUtils {

    private static Handler mainThreadHandler;

    /**
     * The application context kept by AssistantApplication.
     */
    public static Context getContext() {
        return AssistantApplication.getContext();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * A handler on the main looper; runnables posted to it run on the UI thread.
     */
    public static synchronized Handler getMainThreadHandler() {
        Looper mainLooper = Looper.getMainLooper();
        // The handler is created on first use and created again if it is bound to a looper other
        // than the main one; synchronized keeps two threads from both creating it.
        if (mainThreadHandler == null || mainThreadHandler.getLooper() != mainLooper) {
            mainThreadHandler = new Handler(mainLooper);
        }
        return mainThreadHandler;
    }

    /**
     * Height of the system status bar in pixels, from the framework's status_bar_height dimension;
     * 0 when the dimension is not defined.
     */
    public static int getStatusBarHeight() {
        Resources resources = getResources();
        // The dimension is looked up by name in the framework's resources; getIdentifier returns 0
        // when no such dimension exists.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
