package com.wu.main.tools.haochang.http.httpenum;

/**
 * Result categories of a request. HTTP_RESPONSE_NORMAL also covers a successful response with an
 * empty list.
 */
public enum HttpResponseEnum {
    HTTP_RESPONSE_NORMAL,  // http请求成功，并且为最新的返回数据，或者列表为空
    HTTP_RESPONSE_TOKEN_OUTDATE, //token过期
    HTTP_RESPONSE_TOKEN_INVALID, //token无效
    HTTP_RESPONSE_NEED_LOGIN,  // 发现未登录
    HTTP_RESPONSE_CACHED,  //请求失败，可用缓存中数据
    HTTP_RESPONSE_NEED_UPGRADE,  // 需要强制升级
    HTTP_RESPONSE_SERVER_UNAVAILABLE,  // 服务器不可用
    HTTP_RESPONSE_USER_FORBIDDEN,  // 用户被封禁
    HTTP_RESPONSE_SIGN_OUT_DATE,  //签名过期
    HTTP_RESPONSE_ERROR,
    HTTP_RESPONSE_UNKNOWN,  // 返回未知或无法处理
}
