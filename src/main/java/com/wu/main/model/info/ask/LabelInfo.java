/*
 * Holds a label marker that cannot change after construction: its time, whether it sits above or
 * below, its type and its read state, all set by the constructor. The bad default for type is
 * always replaced by the constructor argument, even a null one.
 */
package com.wu.main.model.info.ask;

import com.wu.main.widget.view.ask.LabelType;

/**
 * 标签的信息
 */

public class LabelInfo {

    private long time;//时间
    private int isUp;//0-上 1-下
    private LabelType type = LabelType.bad;
    private int isRead = 0;//1-已读

    public LabelInfo(long time, int isUp, LabelType type, int isRead) {
        this.time = time;
        this.isUp = isUp;
        this.type = type;
        this.isRead = isRead;
    }

    public long getTime() {
        return time;
    }

    public int getIsUp() {
        return isUp;
    }

    public LabelType getType() {
        return type;
    }

    public int getIsRead() {
        return isRead;
    }
}
