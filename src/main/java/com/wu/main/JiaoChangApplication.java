/*
 * After base setup, this Application subclass turns on the debug flag and both logger and log-file
 * output on every launch.
 */
package com.wu.main;

import com.wu.main.app.base.BaseApplication;
import com.wu.main.tools.haochang.log.LogController;

public class JiaoChangApplication extends BaseApplication {

	public static boolean isCheckUpdate=false;
	public static boolean isDebug=false;
	@Override
	public void onCreate() {
		super.onCreate();
		initMode();

	}

	private void initMode(){
		isDebug = true;
		LogController.LOGGER_ENABLE=true;
		LogController.LOGFILE_ENABLE=true;
	}
}
