/*
 * Exposes one process-wide EventObservable through static methods, so code can register observers
 * by event id and broadcast events without holding a reference. init must run before anything
 * else; until then every static method does nothing, and calling it again swaps in a fresh
 * instance, dropping every listener registered on the old one.
 */
package com.wu.main.tools.haochang.event;

/**
 * 自定义事件托管器
 *
 */
public class EventProxy extends EventObservable {

    private static EventProxy instance;

    private EventProxy() {

    }

    public static void init() {
        instance = new EventProxy();
    }

    @Override
    public int getEventFamily() {
        return 0;
    }

    /**
     * 添加事件监听器
     *
     * @param observer 监听器
     * @param eventIds 需要监听的事件id
     */
    public static void addEventListener(EventObserver observer, int... eventIds) {
        // A null or empty id array registers nothing; an observer already registered on an id is
        // not added twice, because the underlying map skips duplicates.
        if (instance != null && eventIds != null && eventIds.length > 0) {
            for (int id : eventIds) {
                instance.addListener(id, observer);
            }
        }
    }

    /**
     * 注销监听器
     *
     * @param eventId 事件id
     * @param observer 监听器
     */
    public static void removeEventListener(int eventId, EventObserver observer) {
        if (instance != null) {
            instance.removeListener(eventId, observer);
        }
    }

    /**
     * 注销监听器
     *
     * @param observer 监听器
     */
    public static void removeEventListener(EventObserver observer) {
        if (instance != null) {
            instance.removeListener(observer);
        }
    }

    /**
     * 通知事件
     *
     * @param eventId 事件ID
     * @param args 返回结果及参数
     */
    public static void notifyEvent(int eventId, Object... args) {
        if (instance != null) {
            // The sender seen by observers is the proxy instance itself.
            instance.notify(eventId, args);
        }
    }
}
