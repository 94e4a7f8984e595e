/*
 * Three local-cache policies, from no cache to reusing the cached token.
 */
package com.wu.main.tools.haochang.http.httpenum;

public enum HttpCacheEnum {
    DISABLE, //禁止使用本地缓存
    ENABLE_INVALID, // 可使用本地列表缓存数据，但token失效
    ENABLE_VALID, // 可使用本地列表缓存数据，可使用缓存的token
}
