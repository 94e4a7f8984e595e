/*
 * Loading-dialog styles for a request, with a lookup from a style to its style name; every branch
 * of that lookup yields an empty string.
 */
package com.wu.main.tools.haochang.http.httpenum;

public enum HttpRequestLoadingEnum {
	HTTP_LOADING_NONE, 
	HTTP_LOADING_DEFAULT, //默认loading动画
	HTTP_LOADING_PLAY;
	/**
	 * A null argument throws NullPointerException at the switch.
	 */
	public static String getLoadingStyleName(HttpRequestLoadingEnum httpRequestLoadingEnum){
		String loadingStyleName = "";
		switch (httpRequestLoadingEnum) {
		case HTTP_LOADING_PLAY:
			loadingStyleName = "";
			break;
		case HTTP_LOADING_DEFAULT:
			loadingStyleName = "";
			break;
		case HTTP_LOADING_NONE:
			break;
		default:
			break;
		}
		return loadingStyleName;
	}
}
