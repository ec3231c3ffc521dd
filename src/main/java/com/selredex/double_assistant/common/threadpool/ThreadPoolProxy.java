/*
 * Wraps a ThreadPoolExecutor that is built on the first execute and built again if it was shut
 * down. The queue has no bound, so once the core threads are busy, tasks wait in order. Because of
 * that the pool never grows past corePoolSize.
 */
package com.selredex.double_assistant.common.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool created on first use. Idle threads end after the keep-alive time, so an unused
 * pool holds no threads.
 */
public class ThreadPoolProxy {

    private ThreadPoolExecutor mExecutor;
    private final int mCorePoolSize;
    private final int mMaximumPoolSize;
    private final long mKeepAliveTime;

    /**
     * @param keepAliveTime idle time in milliseconds after which a thread ends
     */
    public ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
        this.mCorePoolSize = corePoolSize;
        this.mMaximumPoolSize = maximumPoolSize;
        this.mKeepAliveTime = keepAliveTime;
    }

    /**
     * Synchronized, so callers arriving together all get the same executor.
     */
    private synchronized ThreadPoolExecutor initExecutor() {
        if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
            mExecutor = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize, mKeepAliveTime,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            // Lets even core threads end when idle; keepAliveTime must be above zero, because
            // allowCoreThreadTimeOut(true) throws IllegalArgumentException otherwise.
            mExecutor.allowCoreThreadTimeOut(true);
        }
        return mExecutor;
    }

    /**
     * Runs task on a pool thread; tasks wait in order while all threads are busy.
     */
    public void execute(Runnable task) {
        initExecutor().execute(task);
    }
}
