// Tencent IM replacement (in process): a conversation's unsent draft.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMElem;

import java.util.ArrayList;
import java.util.List;

/**
 * Its timestamp is set once, in seconds, when the draft is made.
 */
public class TIMMessageDraft {
    private final List<TIMElem> elems = new ArrayList<>();
    private byte[] userDefinedData = new byte[0];
    private final long timestamp = System.currentTimeMillis() / 1000;

    public void addElem(TIMElem elem) {
        elems.add(elem);
    }

    public List<TIMElem> getElems() {
        return elems;
    }

    public void setUserDefinedData(byte[] data) {
        userDefinedData = data;
    }

    public byte[] getUserDefinedData() {
        return userDefinedData;
    }

    /** Seconds, like TIMMessage.timestamp(). */
    public long getTimestamp() {
        return timestamp;
    }
}
