// Stand-in for the WeChat open SDK: signs in as a user who grants access (a code made per request); shares are reported as sent.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
