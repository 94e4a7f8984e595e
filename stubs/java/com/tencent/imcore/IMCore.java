// Tencent IM replacement (in process): the core's user table.
package com.tencent.imcore;

import com.tencent.imsdk.TIMManager;

public class IMCore {
    private static final IMCore INSTANCE = new IMCore();

    public static IMCore get() {
        return INSTANCE;
    }

    public IMCoreUser getUser(String identifier) {
        return new IMCoreUser(identifier != null && identifier.equals(TIMManager.getInstance().getLoginUser()));
    }
}
