package com.wu.main.tools.haochang.event;

/**
 * 自定义事件观察者
 *
 */
public interface EventObserver {
	
	/**
	 * 处理收到的事件通知
	 * 
	 * @param sender 事件发送者
	 * @param eventId 事件id
	 * @param args 输出的内容，内容需要根据事件处理的内容而定
	 */
	public abstract void onNotify(Object sender, int eventId, Object... args);
}
