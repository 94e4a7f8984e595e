// Tencent IM replacement (in process): hands online pushes to the message proxy (none arrive in process).
package com.tencent.imsdk;

class OnlinePushHandler {
    final IMMsfCoreProxy msfCoreProxy = new IMMsfCoreProxy();
}
