/*
 * Callback interface through which platform login reports completion, cancellation or error.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat;

public interface PlatformLoginListener {

	void loginComplete(int code, PlatformType platformType);
	
	void loginCancel(int code);
	
	void loginError(int code, String msg);
	
}
