// Tencent IM replacement (in process): one element of a message.
package com.tencent.imsdk;

public abstract class TIMElem {
    public abstract TIMElemType getType();

    /** Called when the message holding this element is stored on send. */
    void onSend() {
    }
}
