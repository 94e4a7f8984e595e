/*
 * Base type for one entry in a chat conversation list, keyed by identify plus the IM SDK
 * conversation type. equals and hashCode both use only those two fields, so objects for the same
 * conversation match in sets and maps even if the names differ. compareTo orders conversations by
 * last message time, newest first, so sorting puts the most recent chat at the top. Subclasses
 * supply the display data, unread counts, latest message and navigation.
 */
package com.wu.main.model.info.talk.group;

import android.content.Context;

import com.tencent.imsdk.TIMConversationType;
import com.wu.main.presenter.im.message.Message;

/**
 * 会话抽象
 */

public abstract class ConversationInfo implements Comparable {

    protected String identify;
    protected String name;
    protected String nickname;//老师或学生昵称
    protected Integer userId;//消息对象的userId
    protected TIMConversationType type;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConversationInfo that = (ConversationInfo) o;

        // identify must be set before equals or hashCode are called, because both dereference it.
        return identify.equals(that.identify) && type == that.type;
    }

    @Override
    public int hashCode() {
        int result = identify.hashCode();
        result = 31 * result + type.hashCode();
        return result;
    }

    @Override
    public int compareTo(Object another) {
        if (!(another instanceof ConversationInfo)) {
            // Comparing with anything other than a ConversationInfo throws.
            throw new ClassCastException();
        }
        ConversationInfo anotherConversation = (ConversationInfo) another;
        // Example: this at 1000 and the other at 2000 gives a difference of 1000, so the result is
        // 1 and this sorts after the newer one. The long is reduced to -1, 0 or 1 rather than
        // cast, because a cast of a large difference would overflow int.
        long timeDiff = anotherConversation.getLastMessageTime() - this.getLastMessageTime();
        return timeDiff > 0 ? 1 : (timeDiff < 0 ? -1 : 0);
    }


    /**
     * 头像
     *
     * @return
     */
    public abstract String getAvatar();

    /**
     * 会话名称
     *
     * @return
     */
    public abstract String getName();
    /**
     * 昵称
     *
     * @return
     */
    public abstract String getNickname();
    /**
     * 聊天对象的userId
     *
     * @return
     */
    public abstract Integer getUserId();
    /**
     * 跳转到会话详情
     */
    public abstract void navToDetail(Context context);

    /**
     * 是否是免打扰
     *
     * @return
     */
    public abstract boolean isIMSilence();

    /**
     * 消息列表显示的消息总结
     *
     * @return
     */
    public abstract String getLastMessageSummary();

    /**
     * 消息列表显示的消息总结（文本消息，草稿）
     *
     * @return
     */
    public abstract String getMessageType();

    /**
     * 消息列表显示消息时间
     *
     * @return
     */
    public abstract long getLastMessageTime();
    /**
     * 未读消息数
     *
     * @return
     */
    public abstract int getUnreadIntNum();
    /**
     * 未读消息数
     *
     * @return
     */
    public abstract String getUnreadNum();
    /**
     * 获取最新消息
     *
     * @return
     */
    public abstract Message getMessage();
    /**
     * 读取所有消息
     */
    public abstract void readAllMessage();
}
