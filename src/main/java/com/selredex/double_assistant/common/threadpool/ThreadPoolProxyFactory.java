/*
 * Keeps one ThreadPoolProxy that every caller of createNormalThreadPoolProxy shares.
 */
package com.selredex.double_assistant.common.threadpool;

/**
 * Hands out the app's shared thread pools.
 */
public class ThreadPoolProxyFactory {

    private static ThreadPoolProxy mNormalThreadPoolProxy;

    /**
     * The pool for ordinary background work (file copies, database reads): five threads, shared
     * by every caller.
     */
    public static ThreadPoolProxy createNormalThreadPoolProxy() {
        if (mNormalThreadPoolProxy == null) {
            synchronized (ThreadPoolProxyFactory.class) {
                if (mNormalThreadPoolProxy == null) {
                    // Five threads, each ending after 3000 ms idle.
                    mNormalThreadPoolProxy = new ThreadPoolProxy(5, 5, 3000);
                }
            }
        }
        return mNormalThreadPoolProxy;
    }
}
