package com.wu.main.presenter.im.event;

import java.util.Observable;

/**
 * 群信息变化：observers receive a NotifyCmd; data is the group's cache info for ADD and UPDATE
 * and the group id for DEL.
 */
public class GroupEvent extends Observable {

    private static volatile GroupEvent instance;

    private GroupEvent() {
    }

    public static GroupEvent getInstance() {
        if (instance == null) {
            synchronized (GroupEvent.class) {
                if (instance == null) {
                    instance = new GroupEvent();
                }
            }
        }
        return instance;
    }

    public enum NotifyType {
        ADD, DEL, UPDATE
    }

    public class NotifyCmd {
        public final NotifyType type;
        public final Object data;

        NotifyCmd(NotifyType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }
}
