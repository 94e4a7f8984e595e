package com.wu.main.tools.thirdparty.qq_sina_wechat.openapi.models;

/**
 * 用户隐私信息
 */
public class Privacy {
    
}
