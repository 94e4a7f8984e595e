package com.wu.main.tools.haochang.file.download;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HttpClient for the upload blocks and forms (Block, Form). Http and https urls share one client
 * kind; https is checked against the platform's trusted certificates.
 */
public class SslUtils {

    public static HttpClient getSslHttpClient(String url) {
        return new DefaultHttpClient();
    }
}
