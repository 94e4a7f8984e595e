/*
 * Holds a handler call, with its msg and args, that TaskManager runs on the UI thread or on a
 * background thread. Each post method records which path it used in flag, so cancel can either
 * remove the pending UI message or cancel the background task. TaskManager.init must run before
 * any UI post, because uiTaskHandler is null until then.
 */
package com.wu.main.tools.haochang.task;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.RejectedExecutionException;

/**
 * [任务描述类]<br/>
 */
public class Task {
	private static final int FLAG_UI = 1;
	private static final int FLAG_BG = 2;

	int msg;//消息描述, ID ...
	ITaskHandler taskHandler;//用于任务执行
	Object[] args;//扩展的对象数组

	/**
	 * Stays 0 until the task is posted; cancel does nothing while it is 0.
	 */
	int flag = 0;
	TaskManager.BlackGroundTask mBlackGroundTask;//子线程任务描述,用于中断任务
	
	/**
	 * 任务实体,用于执行<br/>
	 * @param msg 消息描述, ID ...
	 * @param taskHandler 用于任务执行
	 * @param args 扩展的对象数组
	 */
	public Task(int msg, @NonNull ITaskHandler taskHandler, @Nullable Object... args) {
		this.msg = msg;
		this.taskHandler = taskHandler;
		this.args = args;
	}

	/**
	 * 将该任务提交到UI线程运行
	 */
	public void postToUI() {
		TaskManager.uiTaskHandler.obtainMessage(TaskManager.RUN_TASK, this).sendToTarget();
		flag = FLAG_UI;
	}


	/**
	 * 将该任务提交到后台线程运行，并行执行
	 */
	public void postToBackground() {
		try {
			// Each background post makes a new background task, so cancel reaches only the most
			// recent one. If execute throws, flag keeps its old value.
			mBlackGroundTask = new TaskManager.BlackGroundTask();
			mBlackGroundTask.execute(this);
			flag = FLAG_BG;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将该任务提交到后台线程运行，串行执行
	 */
	public void postToBackgroundSerial() {
		mBlackGroundTask = new TaskManager.BlackGroundTask();
		mBlackGroundTask.executeSerial(this);
		flag = FLAG_BG;
	}

	/**
	 * 将该任务提交到UI线程延迟运行
	 * @param delayMillis 延迟时间,单位为毫秒
	 */
	public void postToUI(long delayMillis) {
		Message message = TaskManager.uiTaskHandler.obtainMessage(TaskManager.RUN_TASK, this);
		TaskManager.uiTaskHandler.sendMessageDelayed(message, delayMillis);
		flag = FLAG_UI;
	}

	/**
	 * 取消该任务，如果还没被执行则移除，否则取消任务
	 */
	public void cancel() {
		if(flag> 0){
			switch (flag){
				case FLAG_UI:
					//在消息队列移除该消息
					TaskManager.uiTaskHandler.removeMessages(TaskManager.RUN_TASK, this);
					break;

				case FLAG_BG://调用子线程任务中的中断方法就可以
					if(mBlackGroundTask!= null){
						mBlackGroundTask.cancel(false);
					}
					break;

				default://为0的情况不做任何处理
					break;
			}
		}
	}
}
