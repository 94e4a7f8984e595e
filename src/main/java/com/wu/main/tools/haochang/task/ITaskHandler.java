package com.wu.main.tools.haochang.task;

/**
 * [任务执行回调接口]<br/>
 */
public interface ITaskHandler {

	/**
	 * 该方法在post过程中被执行
	 *
	 * @param task 被执行的任务
	 * @param msg 扩展的消息类型
	 * @param args 扩展的对象对象
	 */
	void handler(Task task, int msg, Object[] args);

}
