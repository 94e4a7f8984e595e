// Tencent IM replacement (in process): the message proxy; a push it is handed is logged and dropped.
package com.tencent.imsdk;

import android.content.Context;

import com.tencent.imsdk.log.QLog;

class IMMsfCoreProxy {
    int mode;
    Context context;

    void handleMsg(String uin, Context context, byte[] data) {
        QLog.i("imsdk.IMMsfCoreProxy", 1, "push for " + uin + " dropped: no server in process");
    }
}
