// Tencent IM replacement (in process): a conversation's stored messages, unread count and draft.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public long getUnreadMessageNum() {
        synchronized (TIMManager.getInstance()) {
            long n = 0;
            for (TIMMessage m : conversation.messages) {
                if (!new TIMMessageExt(m).isRead()) n++;
            }
            return n;
        }
    }

    /** Up to count messages older than last (the newest when last is null), newest first. */
    public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
        final List<TIMMessage> result = new ArrayList<>();
        synchronized (TIMManager.getInstance()) {
            List<TIMMessage> all = conversation.messages;
            int end = last == null ? all.size() : all.indexOf(last);
            if (end < 0) end = all.size();
            for (int i = end - 1; i >= 0 && result.size() < count; i--) result.add(all.get(i));
        }
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onSuccess(result);
            }
        });
    }

    public void getLocalMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        // Same as getMessage here; the SDK's getMessage may also fetch roaming messages from the
        // server, while getLocalMessage reads only local storage.
        getMessage(count, last, cb);
    }

    /** Marks every message up to and including last (all when null) as read. */
    public void setReadMessage(TIMMessage last, TIMCallBack cb) {
        synchronized (TIMManager.getInstance()) {
            List<TIMMessage> all = conversation.messages;
            int end = last == null ? all.size() : all.indexOf(last) + 1;
            for (int i = 0; i < end; i++) TIMManager.markRead(all.get(i));
        }
        TIMManager.answer(cb, true);
    }

    public void deleteLocalMessage(TIMCallBack cb) {
        synchronized (TIMManager.getInstance()) {
            // For a group this empties the list that every member shares, whereas the SDK deletes
            // only this user's local copy.
            conversation.messages.clear();
        }
        TIMManager.answer(cb, true);
    }

    public boolean hasDraft() {
        return conversation.draft != null;
    }

    public TIMMessageDraft getDraft() {
        return conversation.draft;
    }

    /** A null draft clears it; a draft is listed with the conversation. */
    public void setDraft(TIMMessageDraft draft) {
        TIMManager m = TIMManager.getInstance();
        synchronized (m) {
            conversation.draft = draft;
            if (draft != null) m.store(true).put(conversation.getType() + "/" + conversation.getPeer(), conversation);
        }
    }
}
