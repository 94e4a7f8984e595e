// Tencent IM replacement (in process): listener that TIMManager reports every stored message to.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
