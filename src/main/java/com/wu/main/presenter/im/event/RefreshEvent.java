package com.wu.main.presenter.im.event;

import com.tencent.imsdk.TIMUserConfig;

import java.util.Observable;

/**
 * 会话刷新：tells the observers to redraw, e.g. after a voice message was downloaded.
 */
public class RefreshEvent extends Observable {

    private static volatile RefreshEvent instance;

    private RefreshEvent() {
    }

    public static RefreshEvent getInstance() {
        if (instance == null) {
            synchronized (RefreshEvent.class) {
                if (instance == null) {
                    instance = new RefreshEvent();
                }
            }
        }
        return instance;
    }

    /**
     * The IM replacement keeps no separate refresh listener, so the config is handed back as is.
     */
    public TIMUserConfig init(TIMUserConfig config) {
        return config;
    }

    /**
     * Marks the event changed first, so every call reaches the observers.
     */
    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
