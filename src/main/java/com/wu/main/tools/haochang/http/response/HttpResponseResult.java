/*
 * Plain holder for one parsed response, filled by HttpResponseEx. Unset fields keep Java defaults:
 * errno 0, serTime 0, and data, enum and token null. The error text is the only field whose getter
 * replaces null, with an empty string.
 */
package com.wu.main.tools.haochang.http.response;

import com.wu.main.tools.haochang.http.httpenum.HttpResponseEnum;

import org.json.JSONObject;

public class HttpResponseResult {

	/** 参数返回内容 **/
	private JSONObject data = null;
	/** 返回码(兼容))**/
	private int errno;
	/** 错误提示(兼容)**/
	private String errmsg;
	/** 服务器返回标识 **/
	private HttpResponseEnum httpResponseEnum;

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public HttpResponseEnum getHttpResponseEnum() {
		return httpResponseEnum;
	}

	public void setHttpResponseEnum(HttpResponseEnum httpResponseEnum) {
		this.httpResponseEnum = httpResponseEnum;
	}

	public int getErrno() {
		return errno;
	}

	public void setErrno(int errno) {
		this.errno = errno;
	}

	public String getErrmsg() {
		// Callers never receive null here, even when the body had no message.
		return null != errmsg ? errmsg : "";
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	/** 动态令牌 **/
	private String authorizeToken;
	/** 服务器当前时间戳 **/
	private long serTime;

	public String getAuthorizeToken() {
		return authorizeToken;
	}

	public void setAuthorizeToken(String authorizeToken) {
		this.authorizeToken = authorizeToken;
	}

	public long getSerTime() {
		return serTime;
	}

	public void setSerTime(long serTime) {
		this.serTime = serTime;
	}

}
