// Stand-in for the NetEase AV chat SDK: lets the app's code run; no calls are made.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

/** A request whose result reaches the callback on the main thread. */
public class AbortableFuture<T> {
    private final boolean ok;
    private final T result;

    public AbortableFuture(boolean ok, T result) {
        this.ok = ok;
        this.result = result;
    }

    public void setCallback(final RequestCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (ok) callback.onSuccess(result);
                else callback.onFailed(-1);
            }
        });
    }
}
