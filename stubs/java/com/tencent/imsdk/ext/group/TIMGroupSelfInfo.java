// Tencent IM replacement (in process): the logged-in member's settings in one group.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupReceiveMessageOpt;

public class TIMGroupSelfInfo {
    private final TIMGroupReceiveMessageOpt recvOpt;

    TIMGroupSelfInfo(TIMGroupReceiveMessageOpt recvOpt) {
        this.recvOpt = recvOpt;
    }

    public TIMGroupReceiveMessageOpt getRecvOpt() {
        return recvOpt;
    }
}
