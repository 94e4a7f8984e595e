// Tencent IM replacement (in process): the recent conversation list of the current user.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import java.util.ArrayList;
import java.util.List;

public class TIMManagerExt {
    private static final TIMManagerExt INSTANCE = new TIMManagerExt();

    public static TIMManagerExt getInstance() {
        return INSTANCE;
    }

    /** Opens the stored conversations of identifier before it logs in. */
    public void initStorage(String identifier, TIMCallBack cb) {
        TIMManager.getInstance().openStorage(identifier);
        TIMManager.answer(cb, true);
    }

    /** Conversations holding a message or a draft. */
    public List<TIMConversation> getConversationList() {
        TIMManager m = TIMManager.getInstance();
        synchronized (m) {
            List<TIMConversation> list = new ArrayList<>();
            for (TIMConversation c : m.store(false).values()) {
                if (!c.messages.isEmpty() || c.draft != null) list.add(c);
            }
            return list;
        }
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        TIMManager m = TIMManager.getInstance();
        synchronized (m) {
            TIMConversation c = m.store(false).remove(type + "/" + peer);
            // a group's messages stay for its other members
            if (c != null && type != TIMConversationType.Group) c.messages.clear();
        }
        return true;
    }
}
