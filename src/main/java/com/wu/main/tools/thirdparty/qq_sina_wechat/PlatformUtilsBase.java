/*
 * Base for platform helpers that run login or share flows on behalf of an Activity. The
 * constructor captures the application context, the app name string and a weak reference to the
 * activity. Subclasses receive lifecycle hooks through onCreate, onNewIntent and onActivityResult,
 * and they report back through the share and login listeners. release clears the activity
 * reference and both listeners.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wu.main.R;

import java.lang.ref.WeakReference;

public abstract class PlatformUtilsBase {
	public static final String EXTRA_IMAGE_URL = "extra_image_url";	//分享图片连接，http
	public static final String EXTRA_TEXT = "extra_text";	//分享文本
	public static final String EXTRA_BITMAP = "extra_bitmap";	//分享图片
	public static final String isQzone = "isQzone";
	public static final String isSina= "isSina";
	
	public final String mAppName;
	protected final Context mContext;
	protected final WeakReference<Activity> mActivity;
	protected PlatformShareListener shareListener;
	protected Activity shell;
	protected PlatformLoginListener loginListener;
	protected static final String PREFERENCES_NAME = "login_sdk";
	
	/**
	 * Token and user storage hooks default to no-ops that report failure or null until a subclass
	 * overrides them.
	 */
	protected boolean writeAccessToken(Context context, Object object) {
		return false;
	}
	
	protected Object readAccessToken(Context context) {
		return null;
	}
	
	protected boolean writeUser(Context context, PlatformUserInfo userInfo) {
		return false;
	}
	
	public PlatformUserInfo readUser(Context context) {
		return null;
	}
	
	protected boolean isValid(Context context){
		return false;
	}

	public PlatformUtilsBase(Activity activity){
		// The application context outlives the activity, so the helper holds it strongly and holds
		// the activity only weakly.
		mContext = activity.getApplicationContext();
		mAppName = mContext.getString(R.string.app_name);
		mActivity = new WeakReference<Activity>(activity);
	}
	
	public void release () {
		if (mActivity != null) {
			mActivity.clear();
		}
		shareListener = null;
		loginListener = null;
	}
	
	public void onNewIntent(PlatformType type, PlatformActionType actionType, Intent data) {
		
	}
	public void onActivityResult(int requestCode, int responseCode, Intent data) {};
	
	/*
	 * 分享回调监听
	 * */
	public void setShareListener(PlatformShareListener listener) {
		shareListener = listener;
	}

	public PlatformShareListener getShareListener() {
		return shareListener;
	}
	
	/**
	 * @param activity 具体分享的activity
	 */
	public void setShell(Activity activity) {
		this.shell = activity;
	}
	
	protected boolean isUrlFromNetwork(final String url) {
		if(!TextUtils.isEmpty(url)
				&& (url.startsWith("http") || url.startsWith("https"))) {
			return true;
		}
		return false;
	}
	
	public void onCreate(PlatformType type, PlatformActionType actionType) {
		
	}

}
