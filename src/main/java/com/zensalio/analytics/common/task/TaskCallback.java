package com.zensalio.analytics.common.task;

/**
 * Result hooks for a task, each given the task's input.
 */
public interface TaskCallback<I, O> {
	// @param input 任务执行输入
	// @param output 任务执行结果
	void onSuccess(I input, O output);

	// @param input: 任务执行输入
	// @param e: 任务执行失败原因
	void onFailure(I input, Throwable e);
}
