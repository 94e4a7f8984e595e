// Stand-in for the NetEase AV chat SDK: lets the app's code run; no calls are made.
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
