// Tencent IM replacement (in process): read state and removal of a stored message.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

public class TIMMessageExt {
    private final TIMMessage message;

    public TIMMessageExt(TIMMessage message) {
        this.message = message;
    }

    public boolean isRead() {
        return TIMManager.isRead(message);
    }

    public boolean remove() {
        TIMConversation c = message.getConversation();
        boolean removed = false;
        if (c != null) {
            synchronized (TIMManager.getInstance()) {
                removed = c.messages.remove(message);
            }
        }
        if (removed) TIMManager.markDeleted(message);
        return removed;
    }
}
