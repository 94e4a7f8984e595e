/*
 * Kinds of platform action a login or share request can perform.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat;

/**
 * 平台支持的业务种类
 */
public enum PlatformActionType {
    Authorization, AutoLogin, GetUserInfo, Share, unInstallApp
}
