/*
 * Holds global log switches and the log file paths. The paths are built once at class load from
 * SDCardConfig. When ROOT_ENABLE is false, every path is an empty string.
 */
package com.wu.main.tools.haochang.log;

import com.wu.main.app.config.SDCardConfig;

import java.io.File;

public class LogController {

	/** Log生成开关 **/
	public static boolean LOGGER_ENABLE = false;
	/** Log文件生成开关 **/
	public static boolean LOGFILE_ENABLE = false;
	/** 运行数据文件夹路径 **/
	private static final String FILEPATH_LOGGER = (SDCardConfig.ROOT_ENABLE ? (SDCardConfig.APP_RUN_LOG + File.separator)
			: "");
	/** 运行数据路径 - NORMAL **/
	public static final String FILEPATH_NORMAL = (SDCardConfig.ROOT_ENABLE ? (FILEPATH_LOGGER
			+ "normal.txt")
			: "");
	/** 运行数据路径 - FILE **/
	public static final String FILEPATH_FILE = (SDCardConfig.ROOT_ENABLE ? (FILEPATH_LOGGER
			+ "file.txt") : "");
	/** 运行数据路径 - UPLOAD **/
	public static final String FILEPATH_UPLOAD = (SDCardConfig.ROOT_ENABLE ? (FILEPATH_LOGGER
			+ "upload.txt")
			: "");
}
