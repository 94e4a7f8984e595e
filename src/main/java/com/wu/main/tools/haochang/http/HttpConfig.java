package com.wu.main.tools.haochang.http;

/**
 * 网络请求配置接口
 * 
 */
public class HttpConfig {
    /**
     * This is not final, so request signing can be switched at runtime.
     */
    public static boolean isGenerateSing = true; // 是否生成请求签名
    public static final int REQUEST_RETRY_COUNTS = 3; // 请求重试次数

    /** API base (scheme, host, port); the system property jiaochang.api points it at another server. */
    public static String apiBase() {
        return System.getProperty("jiaochang.api", "https://api.example");
    }

    /**
     * A QQ or WeChat sign-in host (graph.qq.com, api.weixin.qq.com) that the app asks after the
     * SDK grants access; the system property jiaochang.signin points both at another server.
     */
    public static String signInHost(String host) {
        return System.getProperty("jiaochang.signin", host);
    }
}
