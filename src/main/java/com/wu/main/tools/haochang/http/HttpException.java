package com.wu.main.tools.haochang.http;

import com.wu.main.tools.haochang.http.httpenum.HttpNetEnum;

/**
 * Signals that an HTTP exception has occurred.
 * 
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = -4401207870287762289L;
    /**
     * 请求对应的网络类型
     */
    private HttpNetEnum mHttpNetEnum = null;
    /**
     * 异常类型
     */
    private HttpExceptionEnum httpExceptionEnum = null;

    /**
     * The category and the network type stay null until their setters are called, since no
     * constructor fills them.
     */
    public enum HttpExceptionEnum {
        HTTP_EXCEPTION_NET_UNREACHABLE,
        HTTP_EXCEPTION_PARAM,
        HTTP_EXCEPTION_BULID,
        HTTP_EXCEPTION_SERVER_UNREACHABLE,
        HTTP_EXCEPTION_TIMEOUT,
        HTTP_EXCEPTION_UNKNOWN;
    }

    /**
     * Creates a new HttpException with the specified detail message.
     * 
     * @param detailMessage
     *            the detail message.
     */
    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Creates a new HttpException with the specified detail message and cause.
     * 
     * @param detailMessage
     *            the detail message.
     * @param throwable
     *            the cause.
     */
    public HttpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Creates a new HttpException with the specified cause.
     * 
     * @param throwable
     *            the cause.
     */
    public HttpException(Throwable throwable) {
        // A null cause gives a null message; otherwise the message is the cause's toString, e.g.
        // its class name followed by its own message.
        super(throwable == null ? null : throwable.toString(), throwable);
    }

    /**
     * 保存请求对应的网络类型
     * 
     * @param httpNetEnum
     */
    public void setRequestHttpNetEnum(HttpNetEnum httpNetEnum) {
        mHttpNetEnum = httpNetEnum;
    }

    /**
     * 获取请求对应的网络类型的信息
     * 
     * @return
     */
    public HttpNetEnum getRequestHttpNetEnum() {
        return mHttpNetEnum;
    }

    /**
     * 获取异常类型
     * 
     * @return the httpExceptionEnum
     */
    public HttpExceptionEnum getHttpExceptionEnum() {
        return httpExceptionEnum;
    }

    /**
     * 保存异常类型
     * 
     * @param httpExceptionEnum
     *            the httpExceptionEnum to set
     */
    public void setHttpExceptionEnum(HttpExceptionEnum httpExceptionEnum) {
        this.httpExceptionEnum = httpExceptionEnum;
    }

}
