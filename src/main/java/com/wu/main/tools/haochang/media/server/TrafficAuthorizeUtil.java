/*
 * Decides whether media may play over mobile data and, if it may not, asks the user in a dialog.
 * checkNetwork allows Wi-Fi, no network or the global flag outright; otherwise it allows play only
 * within 30 minutes of the last accepted dialog. authorize calls checkNetwork first and reports
 * the outcome through the listener, either at once or when the user presses a button.
 */
package com.wu.main.tools.haochang.media.server;

import android.app.Activity;
import android.os.SystemClock;

import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.app.utils.AppUtils;
import com.wu.main.app.utils.NetworkUtils;

public class TrafficAuthorizeUtil {
	/**
	 * Starts true, so the 30-minute window only matters after it is set to false.
	 */
	private static boolean traffic_authorize = true;
	/**
	 * The elapsedRealtime of the last accepted dialog; 0 means no dialog has been accepted.
	 */
	private static long traffic_authorize_time = 0;

	public static void setTraffic_authorize(boolean traffic_authorize) {
		TrafficAuthorizeUtil.traffic_authorize = traffic_authorize;
	}

	public static void authorize(final Activity context, final ITrafficAuthorizeListener listener) {
		if (checkNetwork()) {
			if (listener != null) {
				listener.onAuthorized();
			}
		} else {
			// The dialog is shown only for a live activity while the app is in the foreground;
			// otherwise the request is refused at once without asking.
			if (context != null && !context.isFinishing() && !AppUtils.isAppInBackground()) {
				new WarningDialog.Builder(context)
								.setButtonEnum(WarningDialog.warningButtonEnum.both)
								.setContent("auth connect network by 4G")
								.setPositiveText("play")
								.setNegativeText("cancel")
								.setListener(new WarningDialog.IOnWarningDialogListener() {
									public void onPositiveClick() {
										// Accepting stamps the time that opens the 30-minute
										// window; the global flag is left as it was.
										traffic_authorize_time = SystemClock.elapsedRealtime();
										if (listener != null) {
											listener.onAuthorized();
										}
									}

									// Declining and the cancel-only button both report
									// onUnauthorized and leave the stamp unchanged.
									public void onNegativeClick() {
										if (listener != null) {
											listener.onUnauthorized();
										}
									}

									public void onOnlyCancelClick() {
										if (listener != null) {
											listener.onUnauthorized();
										}
									}
								}).build().show();
			} else {
				if (listener != null) {
					listener.onUnauthorized();
				}
			}
		}
	}

	public static boolean checkNetwork() {
		boolean hasAuth;
		NetworkUtils.NetWorkEnum netWorkState = NetworkUtils.getNetWorkState();
		if (netWorkState == NetworkUtils.NetWorkEnum.NetWork_WIFI) {
			hasAuth = true;
		} else if (netWorkState == NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE || traffic_authorize) {
			// 如果网络不可用或者已经授权，则可直接播放
			hasAuth = true;
		} else {
			long currentTime = SystemClock.elapsedRealtime();
			long timeInterval = currentTime - traffic_authorize_time;
			// 如果30分钟内进行过流量授权，则可直接播放
			final long timeout = 30 * 60 * 1000;
			// Example: accepted at elapsed 100000 ms and checked at 1000000 ms gives 900000, which
			// is under 1800000, so play is allowed. A zero stamp or an interval of zero or less is
			// refused.
			if (traffic_authorize_time != 0 && timeInterval > 0 && timeInterval < timeout) {
				hasAuth = true;
			} else {
				hasAuth = false;
			}
		}
		return hasAuth;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// inner interface
	// ///////////////////////////////////////////////////////////////////////////
	public interface ITrafficAuthorizeListener {
		/**
		 * 流量使用已被授权
		 */
		public void onAuthorized();

		/**
		 * 流量使用未被授权
		 */
		public void onUnauthorized();
	}
}
