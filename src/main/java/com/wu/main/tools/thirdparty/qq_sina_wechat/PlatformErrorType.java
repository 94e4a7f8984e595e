/*
 * Error categories a platform operation reports: unauthorised or unknown.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat;

/**
 * 错误码
 */

public enum PlatformErrorType {
    NOT_AUTHORISED,
    UNKNOWN;
}
