/*
 * Holds one shared AsyncHttpClient for the process. It is created lazily on the first request, and
 * shutdownHttpClient drops it so the next request builds a fresh one.
 */
package com.wu.main.tools.haochang.http;

import com.wu.main.tools.haochang.http.client.AsyncHttpClient;

/**
 * httpclient 管理器
 * 
 */
public class HttpClientEx {
    private static AsyncHttpClient httpClient = null;

    /**
     * 获取 HttpClient
     * 
     * @return AsyncHttpClient
     */
    public static synchronized AsyncHttpClient getHttpClient() {
        // Synchronization makes concurrent first callers share a single client rather than each
        // creating one.
        if (httpClient == null) {
            httpClient = createHttpClient();
        }
        return httpClient;
    }

    /**
     * 创建httpclient
     * 
     * @return httpclient
     */
    private static AsyncHttpClient createHttpClient() {
        return new AsyncHttpClient();
    }

    /**
     * 关闭httpclient
     */
    public static void shutdownHttpClient() {
        if (httpClient != null) {
            httpClient = null;
        }
    }
}
