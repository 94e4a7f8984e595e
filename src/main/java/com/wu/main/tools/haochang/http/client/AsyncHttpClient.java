package com.wu.main.tools.haochang.http.client;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

/**
 * The served android-async-http 1.4.9 client with the two calls the app adds to it: sending a
 * request that HttpRequestEx has already built, under a tag, and cancelling by that tag.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

    public RequestHandle execute(Context context, Object tag, HttpUriRequest request, ResponseHandlerInterface responseHandler) {
        responseHandler.setTag(tag);
        return sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), request, null, responseHandler, context);
    }

    public void cancelRequest(Object tag) {
        cancelRequestsByTAG(tag, true);
    }
}
