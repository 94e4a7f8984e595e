// Stand-in for the WeChat open SDK: signs in as a user who grants access (a code made per request); shares are reported as sent.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI(context);
    }
}
