/*
 * Pairs numeric error codes with user-facing messages. A lookup turns a code string into its
 * constant. When nothing matches, it falls back to SERVER_ERROR_UNEXIST, which has code 0 and an
 * empty message.
 */
package com.wu.main.tools.haochang.http.httpenum;

import android.text.TextUtils;

public enum HttpErrorEnum {
    SERVER_ERROR_UNEXIST(0,""),
    SERVER_ERROR_UNKNOWN(5000,"服务器连接失败,请重试"),
    SERVER_ERROR_EXCEPTION(5002,"服务器连接失败,请重试"),
    CLIENT_ERROR_PARAM(4000,"请求失败,请重试"),
    CLIENT_ERROR_UNLOGIN(4001,"未登录"),
    CLIENT_ERROR_CHECKSUM(4103,"校验码错误");

    private int errNo = 0;
    private String errMsg = "";

    HttpErrorEnum(int errNo, String errMsg) {
        this.errNo = errNo;
        this.errMsg = errMsg;
    }

    public int getErrNo() {
        return errNo;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Only a non-empty, all-digit string is parsed, so null, "", "-1" or "40a1" skip the scan. For
     * example, "4001" matches CLIENT_ERROR_UNLOGIN, while "4002" scans every constant and falls
     * through to SERVER_ERROR_UNEXIST.
     */
    public static HttpErrorEnum getErrorEnum(String errNo){
        if(!TextUtils.isEmpty(errNo) && TextUtils.isDigitsOnly(errNo)){
            for (HttpErrorEnum hee : values()) {
                if(Integer.valueOf(errNo) == hee.errNo){
                    return hee;
                }
            }
        }
        return SERVER_ERROR_UNEXIST;
    }
}
