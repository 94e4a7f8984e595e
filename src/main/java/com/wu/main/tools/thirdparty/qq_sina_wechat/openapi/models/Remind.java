package com.wu.main.tools.thirdparty.qq_sina_wechat.openapi.models;

/**
 * 微博消息未读数
 */
public class Remind {
	
}
