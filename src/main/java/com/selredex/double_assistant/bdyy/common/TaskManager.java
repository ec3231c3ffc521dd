/*
 * Lazy singleton that owns one single-thread scheduler for repeating background tasks. cancle()
 * shuts the scheduler down and drops the singleton, so the next getInstance() creates a fresh
 * pool.
 */
package com.selredex.double_assistant.bdyy.common;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Description : 任务管理类
 */
public class TaskManager {
	
	/**
	 * Initial delay in seconds before a submitted task's first run.
	 */
	private static final long DELAY = 5;
	
	/**
	 * 每隔FixTime时间启动一次
	 * */
	private static final long FIXTIME = 30;
	
	public static TaskManager sInstance;
	
	
	public ScheduledExecutorService scheduledThreadPool = null;
	
	public synchronized static TaskManager getInstance(){
		if(sInstance == null){
			sInstance = new TaskManager();
		}
		return sInstance;
	}
	
	private TaskManager() {
		if( scheduledThreadPool == null) {
			scheduledThreadPool = Executors.newScheduledThreadPool(1);
		}
	}
	
	/**
	 * 提交固定时间任务 
	 * @param runTask
	 */
	public void submitTaskFixTime(Runnable runTask) {
		if(scheduledThreadPool!=null){
            // First run 5 s after submit, then 30 s after each run ends. A 10 s task starts at 5,
            // 45, 85 s. With one thread, tasks queue.
            scheduledThreadPool.scheduleWithFixedDelay(runTask, DELAY, FIXTIME, TimeUnit.SECONDS);
        }
	}
	
	/**
	 * Shutdown stops periodic tasks from running again. Clearing sInstance lets getInstance()
	 * build a new manager.
	 */
	public void cancle() {
		if( scheduledThreadPool != null) {
			scheduledThreadPool.shutdown();
			scheduledThreadPool = null;
			sInstance = null;
			
		}
	}
}
