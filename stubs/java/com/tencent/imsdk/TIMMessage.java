// Tencent IM replacement (in process): a message; TIMConversation.sendMessage stores it.
package com.tencent.imsdk;

import com.tencent.imcore.Msg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Package-private fields are filled in by TIMConversation.sendMessage, which sets sender, time,
 * status and conversation when the message is stored.
 */
public class TIMMessage {
    private static final AtomicLong SEQ = new AtomicLong();

    final List<TIMElem> elems = new ArrayList<>();
    /**
     * Taken from a process-wide counter when the message is made, so ids restart at 1 each run.
     */
    final long uniqueId = SEQ.incrementAndGet();
    long timestamp = System.currentTimeMillis() / 1000;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    String sender = "";
    /** The users who have read it; its sender always counts as having read it. */
    final Set<String> readBy = new HashSet<>();
    TIMConversation conversation;
    TIMGroupReceiveMessageOpt recvFlag = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    private TIMMessageOfflinePushSettings offlinePushSettings;

    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public long getElementCount() {
        return elems.size();
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** Sent by the user now logged in (or whose storage is open). */
    public boolean isSelf() {
        return sender.equals(TIMManager.getInstance().currentUser());
    }

    /** Seconds. */
    public long timestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    public String getMsgId() {
        return String.valueOf(uniqueId);
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return recvFlag;
    }

    public TIMMessageOfflinePushSettings getOfflinePushSettings() {
        return offlinePushSettings;
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    public Msg getMsg() {
        return new Msg(sender, conversation == null ? "" : conversation.getPeer());
    }
}
