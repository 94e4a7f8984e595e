/*
 * Delivers one online push payload for a user, meant to run as a Runnable. The user id is resolved
 * first; in mode 1 the bytes are offered to the core user before any fallback to the proxy's
 * handleMsg, while other modes go straight to handleMsg.
 */
package com.tencent.imsdk;

import android.text.TextUtils;

import com.tencent.imcore.IMCore;
import com.tencent.imcore.IMCoreUser;
import com.tencent.imsdk.log.QLog;

final class OnlinePushTask
  implements Runnable
{
  private byte[] pushData;
  private OnlinePushHandler proxy;
  private String uin;
  
  OnlinePushTask(OnlinePushHandler paramHandler, String paramString, byte[] paramArrayOfByte)
  {
    this.proxy = paramHandler;
    this.uin = paramString;
    this.pushData = paramArrayOfByte;
  }
  
  @Override
  public final void run()
  {
    String str;
    // An empty uin falls back to the current identifier for the core lookup only; handleMsg still
    // receives the original uin.
    if (TextUtils.isEmpty(this.uin)) {
      str = TIMManager.getInstance().getIdentifier();
    } else {
      str = this.uin;
    }
    QLog.i("imsdk.IMMsfCoreProxy", 1, "RecvMsg|1-OnlinePush|Succ|cmd=im_open_push.msg_push, " + this.uin + "|" + str);
    boolean bool;
    if (this.proxy.msfCoreProxy.mode == 1) {
      bool = true;
    } else {
      bool = false;
    }
    if (bool) {
      // Let the core consume the push first; only forward it when the user is fake or the core did not handle it
      try
      {
        IMCoreUser localIMCoreUser = IMCore.get().getUser(str);
        if (localIMCoreUser.fake())
        {
          this.proxy.msfCoreProxy.handleMsg(this.uin, this.proxy.msfCoreProxy.context, this.pushData);
          return;
        }
        // Zero means the core took the push, so nothing is forwarded; any other result falls
        // through to handleMsg.
        if (localIMCoreUser.manualPush(this.pushData) == 0) {
          return;
        }
        this.proxy.msfCoreProxy.handleMsg(this.uin, this.proxy.msfCoreProxy.context, this.pushData);
        return;
      }
      catch (Throwable localThrowable)
      {
        // A failure here is logged and the push is dropped rather than forwarded.
        QLog.e("imsdk.IMMsfCoreProxy", 1, IMFunc.getExceptionInfo(localThrowable));
        return;
      }
    }
    this.proxy.msfCoreProxy.handleMsg(this.uin, this.proxy.msfCoreProxy.context, this.pushData);
  }
}
