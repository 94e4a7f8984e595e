package com.wu.main.tools.haochang.event;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义事件抽象类<br>
 * 按int类型的事件id管理观察者
 */
public abstract class EventObservable {
	//事件家族 
	public static final int EVENT_FAMILY_MASK = 0xFFFF0000;
	/**
	 * 1 << 16 = 65536 is the lowest bit of EVENT_FAMILY_MASK, so stepping by it changes only the
	 * upper 16 bits. For example, family 2 starts at 0x20000.
	 */
	public static final int EVENT_FAMILY_STEP = 1 << 16;
	
	
	//是否开启事件代理
	private static final boolean USE_PROXY = true;

	//观察者
	private final OneToManyHashMap<Integer, EventObserver> observers = new OneToManyHashMap<Integer, EventObserver>();
	
	/**
	 * 获取自定义事件家族
	 * 
	 * @return 事件家族
	 */
	public abstract int getEventFamily();
	
	
    /**
     * 增加观察者
     * @param eventId 观察的事件
     * @param observer 观察者
     * @throws InvalidParameterException
     */
    public void addListener(int eventId, EventObserver observer) throws InvalidParameterException {
        // Adding the same observer twice for one id keeps a single entry, because the map skips
        // values already in the list.
        observers.put(eventId, observer);
    }
    
    /**
     * 是否包含某事件的观察者
     * @param eventId
     * @return
     */
    public boolean hasListener(int eventId) {
        // A key whose list was emptied by removals counts as having no listener.
        return !isEmpty(observers.get(eventId));
    }
    
    /**
     * 注销观察者
     * @param eventId 观察的事件
     * @param observer 观察者
     * @throws InvalidParameterException
     */
    public void removeListener(int eventId, EventObserver observer) throws InvalidParameterException {
        observers.remove(eventId, observer);
    }
    
    /**
     * 注销观察者
     * @param observer 观察者
     */
    public void removeListener(EventObserver observer) {
    	observers.removeValue(observer);
    }
    
    /**
     * 注销观察的事件
     * @param eventId 观察的事件
     */
    public void removeListener(int eventId){
    	observers.remove(eventId);
    }
    
    /**
     * 清除所有观察的事件
     */
    public void clear(){
    	observers.clear();
    }

    /**
     * 通知所有观察者
     *
     * @param sender 发送者
     * @param eventId 发送的事件
     * @param args 输出的参数
     */
    protected void notify(Object sender, int eventId, Object... args) {
        // Any IndexOutOfBoundsException, including one thrown by an observer, silently stops the
        // remaining observers.
        try {
            ArrayList<EventObserver> listeners = observers.get(eventId);
            if (!isEmpty(listeners)) {
                // Iterates over a copy, so an observer may add or remove listeners inside onNotify
                // without a ConcurrentModificationException. Such changes apply from the next
                // notify.
                ArrayList<EventObserver> clone = (ArrayList<EventObserver>) listeners.clone();
                for (EventObserver observer : clone) {
                    observer.onNotify(sender, eventId, args);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // 忽略通知过程中的越界异常
        }
    }

    private boolean isEmpty(List list) {
        return (list == null || list.size() == 0);
    }

    /**
     * 以自身为发送者通知所有观察者
     * @param eventId 发送的事件
     * @param args 输出的参数
     */
    protected void notify(int eventId, Object... args) {
        notify(this, eventId, args);
    }
	
}
