package com.wu.main.model.info.talk.group;

import android.content.Context;
import android.content.Intent;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.AppConfig;
import com.wu.main.controller.activities.talk.group.student.GroupTalkChatActivity;
import com.wu.main.presenter.im.message.ImageMessage;
import com.wu.main.presenter.im.message.Message;
import com.wu.main.presenter.im.message.TextMessage;
import com.wu.main.presenter.im.message.VoiceMessage;

/**
 * 群聊会话
 */

public class GroupConversationInfo extends ConversationInfo {

    private TIMConversation conversation;
    private IMGroupInfo groupInfo;
    private TIMGroupReceiveMessageOpt receiveMessageOpt;
    private Message lastMessage;


    /**
     * conversation must be non-null, because type and identify are copied from it. groupInfo is
     * null-checked only in getGroupId. The other methods dereference it.
     */
    public GroupConversationInfo(TIMConversation conversation, IMGroupInfo groupInfo) {
        this.conversation = conversation;
        this.type = conversation.getType();
        identify = conversation.getPeer();
        this.groupInfo = groupInfo;
    }


    public IMGroupInfo getGroupInfo() {
        return groupInfo;
    }


    public String getGroupId() {
        return groupInfo == null ? "" : groupInfo.getGroupId();
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /**
     * Students only. The flag is true when the homework flag is set and the group status is not 2.
     */
    public boolean getHaveNotFinishHomework() {
        if (BaseUserInfo.getUserInfo().isTeacher()) {
            //老师不做此标记
            return false;
        } else {
            return groupInfo.getHomeworkStatus() && getStatus() != 2;
        }
    }

    public void setHaveNotFinishHomework(boolean haveNotFinishHomework) {
        // true stores 1 and false stores 2.
        groupInfo.setHomeworkStatus(haveNotFinishHomework ? 1 : 2);
    }

    public int getStatus() {
        return groupInfo.getStatus();
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
        // lastMessage must be non-null. The mute state is refreshed from that message's receive
        // flag.
        receiveMessageOpt = lastMessage.getMessage().getRecvFlag();
    }

    public void setReceiveMessageOpt(TIMGroupReceiveMessageOpt receiveMessageOpt) {
        this.receiveMessageOpt = receiveMessageOpt;
    }

    @Override
    public Message getMessage() {
        return lastMessage;
    }

    public boolean hasMessage() {
        return lastMessage != null || (new TIMConversationExt(conversation)).hasDraft();
    }

    @Override
    public boolean isIMSilence() {//免打扰
        // A null option counts as not muted. Any known option other than ReceiveAndNotify counts
        // as muted.
        return !(receiveMessageOpt == null || receiveMessageOpt == TIMGroupReceiveMessageOpt.ReceiveAndNotify);
    }

    @Override
    public String getAvatar() {
        String avatarUrl = "";
        switch (type) {
            case C2C:
            case Group:
                // Shows the other party: a teacher sees the student's avatar and a student sees
                // the teacher's. Other conversation types get "".
                if (BaseUserInfo.getUserInfo().isTeacher()) {
                    avatarUrl = AppConfig.getImageUrl(groupInfo.getStudent().getAvatarId());
                } else {
                    avatarUrl = AppConfig.getImageUrl(groupInfo.getTeacher().getAvatarId());
                }
                break;
        }
        return avatarUrl;
    }

    @Override
    public void navToDetail(Context context) {
        context.startActivity(new Intent(context, GroupTalkChatActivity.class).putExtra("groupId", groupInfo.getGroupId()));
    }

    @Override
    public String getLastMessageSummary() {
        // With unread messages, lastMessage is dereferenced without a null check. Example: muted
        // with 5 unread gives "[5条消息]" plus the summary. One unread, or not muted, gives no
        // prefix.
        long unreadNum = getUnreadIntNum();
        if (unreadNum > 0) {
            String unread = "";
            if (isIMSilence() && unreadNum > 1) {
                unread = "[" + unreadNum + "条消息]";
            }
            return unread + lastMessage.getSummary();
        } else {
            //最后一条消息未读数为0,且有草稿或新消息
            TIMConversationExt ext = new TIMConversationExt(conversation);
            if (ext.hasDraft()) {
                TextMessage draft = new TextMessage(ext.getDraft());

                // When there is both a draft and a message, the newer one wins. Equal timestamps
                // favour the message.
                if (lastMessage != null && lastMessage.getMessage().timestamp() >= ext.getDraft().getTimestamp()) {//有新消息
                    return lastMessage.getSummary();
                }
                return draft.getSummary();
            } else if (lastMessage == null) {
                return "";
            } else {
                System.out.println("GroupConversationInfo.getLastMessageSummary     " + lastMessage.toString());
                // The fixed voice and image labels apply only when nothing is unread. The unread
                // branch above uses getSummary.
                if (lastMessage instanceof VoiceMessage) {
                    return "[语音]";
                }
                if (lastMessage instanceof ImageMessage) {
                    return "[图片]";
                }
                return lastMessage.getSummary();
            }
        }
    }

    @Override
    public String getMessageType() {
        //消息类型
        String str = "";
        TIMConversationExt ext = new TIMConversationExt(conversation);
        long unreadNum = getUnreadIntNum();
        // The draft label shows only when nothing is unread and a draft exists.
        if (unreadNum > 0) {
            str = getMsgType();
        } else {
            if (ext.hasDraft()) {
                str = "[草稿]";
            } else {
                str = getMsgType();
            }
        }
        return str;
    }

    private String getMsgType() {
        return "";
    }

    @Override
    public String getName() {
        if (type == TIMConversationType.Group) {
            name = groupInfo.getWorkshopName();
            // An empty workshop name falls back to the peer identify.
            if (name.equals("")) {
                name = identify;
            }
        }
        return name;
    }

    @Override
    public String getNickname() {
        if (type == TIMConversationType.Group) {
            // Caches the other party's nickname in the field. Non-group conversations return
            // whatever was last stored.
            nickname = BaseUserInfo.getUserInfo().isTeacher() ? groupInfo.getStudent().getNickname() : groupInfo.getTeacher().getNickname();
        }
        return nickname;
    }

    @Override
    public Integer getUserId() {
        if (type == TIMConversationType.Group) {
            userId = BaseUserInfo.getUserInfo().isTeacher() ? groupInfo.getStudent().getUserId() : groupInfo.getTeacher().getUserId();
        }
        return userId;
    }

    @Override
    public String getUnreadNum() {
        int unread = getUnreadIntNum();
        // Example: 150 unread is already capped to 99, so it shows "99". Zero or less shows "".
        return unread <= 0 ? "" : (unread > 99 ? "99" : String.valueOf(unread));
    }

    @Override
    public int getUnreadIntNum() {
        if (conversation == null) return 0;
        TIMConversationExt ext = new TIMConversationExt(conversation);
        long unread = ext.getUnreadMessageNum();
        // Capped at 99 before the int cast, so large counts never overflow.
        return unread > 99 ? 99 : (int) unread;
    }

    @Override
    public void readAllMessage() {
        if (conversation == null) return;
        TIMConversationExt ext = new TIMConversationExt(conversation);
        ext.setReadMessage(null, null);
    }

    /**
     * This is the time compareTo sorts by. With unread messages, the message time is used. With a
     * draft, the newer of draft and message is used, and a tie goes to the message. With neither,
     * the result is 0.
     */
    @Override
    public long getLastMessageTime() {
        long lastMessageTime = 0;
        TIMConversationExt ext = new TIMConversationExt(conversation);
        if (ext.getUnreadMessageNum() > 0 && lastMessage != null) {
            lastMessageTime = lastMessage.getMessage().timestamp();
        } else if (ext.hasDraft()) {
            if (lastMessage != null) {
                if (lastMessage.getMessage().timestamp() >= ext.getDraft().getTimestamp()) {//有新消息
                    lastMessageTime = lastMessage.getMessage().timestamp();
                } else {
                    lastMessageTime = ext.getDraft().getTimestamp();
                }
            } else {
                lastMessageTime = ext.getDraft().getTimestamp();
            }
        } else {
            if (lastMessage != null) {
                lastMessageTime = lastMessage.getMessage().timestamp();
            } else {
                lastMessageTime = 0;
            }
        }
        return lastMessageTime;
    }

    public TIMConversationType getType() {
        return conversation.getType();
    }

    /**
     * 删除会话本地消息
     */
    public void deleteConversationLocalMessage() {
        TIMConversationExt conversationExt = new TIMConversationExt(conversation);
        // Deletion is asynchronous. Success and failure are only logged.
        conversationExt.deleteLocalMessage(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                System.out.println("GroupConversationInfo.onError 删除会话本地消息失败 " + getName());
            }

            @Override
            public void onSuccess() {
                System.out.println("GroupConversationInfo.onError 删除会话本地消息成功 " + getName());
            }
        });
    }

    /**
     * 删除会话
     */
    public boolean deleteConversation() {
        // Uses the group id, which is "" when groupInfo is null.
        return TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, getGroupId());
    }


}
