/*
 * Holds a debug flag, true here, and three distinct integer log-target codes.
 */
package com.dravoza.haochang.tools.log;

/**
 * @功能描述：日志参数配置
 */
public class LoggerConstant {
	
	public static final boolean DEBUG_OPEN = true;
	public static final int LOG_FILE = 100;
	public static final int LOG_LOGCAT = 101;
	public static final int LOG_ALL = 102;

}
