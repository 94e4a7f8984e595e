/*
 * Share result callback whose subclasses implement the complete, cancel and error handlers.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat;

import android.content.Context;

public abstract class PlatformShareListener {

	/**
	 * 分享成功
	 */
	public void onSuccess(PlatformType platformType, Context context, String missionId) {
		// The context and mission id are ignored here, and success just forwards to
		// onShareCompelete.
		onShareCompelete(platformType);
	}
	
	public abstract void onShareCompelete(PlatformType platformType);
	
	public abstract void onShareCancel(PlatformType platformType);
	
	public abstract void onShareError(PlatformType platformType,String msg);
	
	
}
