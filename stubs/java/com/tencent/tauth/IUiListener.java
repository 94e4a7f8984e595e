// Stand-in for the QQ SDK: signs in as a user who grants access (openid and token made per request); shares are reported as sent.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
