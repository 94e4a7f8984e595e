/*
 * Runs Task handlers either on the main thread through a Handler or off it through an
 * HttpAsyncTask subclass. init must be called with the Application before any UI post, because it
 * creates uiTaskHandler on the main looper. A UI post sends a message with what set to RUN_TASK
 * and the Task itself as obj.
 */
package com.wu.main.tools.haochang.task;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wu.main.tools.haochang.http.task.HttpAsyncTask;

/**
 * [任务管理器]<br/>
 *  由于Android不允许在子线程中操作UI元素导致的异步操作问题, 
 * 该类所处理的是一种模拟异步线程操作UI的机制
 */
public class TaskManager {

	static final int RUN_TASK = 100;

	static TaskHandler uiTaskHandler;
	
	/***
	 * 初始化任务队列.<br/>
	 * @param application 用于获取主线程Looper的应用对象
	 */
	public static void init(Application application) {
		uiTaskHandler = new TaskHandler(application.getMainLooper());
	}

	static class BlackGroundTask extends HttpAsyncTask<Task, Integer, Integer> {
		@Override
		protected Integer doInBackground(Task... params) {
			// Only the first task in params runs, and 0 is returned whether it ran or not.
			if (params != null && params.length > 0) {
				Task task = params[0];
				if(task != null && task.taskHandler != null)
					task.taskHandler.handler(task, task.msg, task.args);
			}
			return 0;
		}

		@Override
		public HttpAsyncTask<Task, Integer, Integer> execute(Task... params) {
			// Plain execute is redirected to the thread pool executor, so tasks may run in
			// parallel; executeSerial uses the serial executor, which runs tasks one at a time in
			// order.
			return super.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		}

		public HttpAsyncTask<Task, Integer, Integer> executeSerial(Task... params) {
			return super.executeOnExecutor(SERIAL_EXECUTOR, params);
		}
	}

	static class TaskHandler extends Handler {

		TaskHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what value are ignored.
			switch (msg.what) {
				case RUN_TASK:
					Task task = (Task) msg.obj;
					if(task != null && task.taskHandler != null)
						task.taskHandler.handler(task, task.msg, task.args);
					break;
			}
		}

	}
}
