// Tencent IM replacement (in process): message options of a user session (messages are always kept).
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMUserConfig;

public class TIMUserConfigMsgExt extends TIMUserConfig {
    public TIMUserConfigMsgExt(TIMUserConfig config) {
        super(config);
    }

    public TIMUserConfigMsgExt enableStorage(boolean enable) {
        return this;
    }

    public TIMUserConfigMsgExt enableReadReceipt(boolean enable) {
        return this;
    }

    public TIMUserConfigMsgExt enableRecentContact(boolean enable) {
        return this;
    }
}
