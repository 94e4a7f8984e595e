package com.wu.main.tools.haochang.http.client;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;

/**
 * The served android-async-http 1.4.9 client with the two calls the app adds to it: sending a
 * request that HttpRequestEx has already built, under a tag, and cancelling by that tag.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

    public RequestHandle execute(Context context, Object tag, HttpUriRequest request, ResponseHandlerInterface responseHandler) {
        responseHandler.setTag(tag);
        // each request gets its own context over the shared one (its cookies): requests running at
        // once would otherwise read each other's connection from it
        return sendRequest((DefaultHttpClient) getHttpClient(), new BasicHttpContext(getHttpContext()), request, null, responseHandler, context);
    }

    public void cancelRequest(Object tag) {
        cancelRequestsByTAG(tag, true);
    }
}
