// Stand-in for the WeChat open SDK: signs in as a user who grants access (a code made per request); shares are reported as sent.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.UUID;

/**
 * WeChat counts as installed. A request is granted at once and answered as WeChat answers: it
 * starts the app's <package>.wxapi.WXEntryActivity with the response, which handleIntent reads.
 */
public class IWXAPI {
    private static final String EXTRA_TYPE = "_wxapi_command_type", EXTRA_ERR = "_wxapi_baseresp_errcode",
            EXTRA_CODE = "_wxapi_sendauth_resp_token", EXTRA_STATE = "_wxapi_sendauth_resp_state",
            EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final int TYPE_AUTH = 1, TYPE_SEND = 2;
    private final Context context;

    IWXAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean registerApp(String appId) {
        return true;
    }

    public boolean isWXAppInstalled() {
        return true;
    }

    public boolean sendReq(BaseReq req) {
        final Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_ERR, BaseResp.ErrCode.ERR_OK)
                .putExtra(EXTRA_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            intent.putExtra(EXTRA_TYPE, TYPE_AUTH).putExtra(EXTRA_STATE, ((SendAuth.Req) req).state)
                    .putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
        } else if (req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message != null) {
            intent.putExtra(EXTRA_TYPE, TYPE_SEND);
        } else {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
        return true;
    }

    /** false when the intent carries no WeChat response. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        int type = intent == null ? 0 : intent.getIntExtra(EXTRA_TYPE, 0);
        BaseResp resp;
        if (type == TYPE_AUTH) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            resp = auth;
        } else if (type == TYPE_SEND) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR, BaseResp.ErrCode.ERR_OK);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
