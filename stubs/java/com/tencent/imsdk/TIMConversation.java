// Tencent IM replacement (in process): a conversation and the messages stored in it, oldest first; a group's is one for all its members.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageDraft;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    public final List<TIMMessage> messages = new ArrayList<>();
    public TIMMessageDraft draft;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /**
     * Stores the message as sent by the logged-in user, answers cb and reports it to the message
     * listeners. Fails when nobody is logged in.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final TIMManager manager = TIMManager.getInstance();
        msg.conversation = this;
        msg.sender = manager.getLoginUser();
        msg.timestamp = System.currentTimeMillis() / 1000;
        if (msg.sender.isEmpty()) {
            msg.status = TIMMessageStatus.SendFail;
            TIMManager.post(new Runnable() {
                @Override
                public void run() {
                    if (cb != null) cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                }
            });
            return;
        }
        for (TIMElem elem : msg.elems) {
            elem.onSend();
        }
        if (type == TIMConversationType.Group) {
            msg.recvFlag = manager.getRecvOpt(peer);
        }
        synchronized (manager) {
            messages.remove(msg);
            messages.add(msg);
            manager.store(true).put(type + "/" + peer, this);
        }
        msg.status = TIMMessageStatus.SendSucc;
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onSuccess(msg);
                manager.report(msg);
            }
        });
    }
}
