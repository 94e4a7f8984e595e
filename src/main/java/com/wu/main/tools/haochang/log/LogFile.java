/*
 * Appends a timestamped entry to one of three log files chosen by LogType. Writing happens only
 * when LogController.LOGFILE_ENABLE is on, and only when SDCardUtils reports storage available.
 * The file is created first if it is missing. Each entry is a local time line, then the text, each
 * ended by CRLF. The return value tells whether the appends completed.
 */
package com.wu.main.tools.haochang.log;

import android.text.TextUtils;

import com.dravoza.haochang.utils.SDCardUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class LogFile {

	/** LOG类型 **/
	public enum LogType {
		/** 常规日志 **/
		Normal,
		/** 上传日志 **/
		Upload,
		/** 文件日志 **/
		FILE
	}

	/**
	 * 写入日志文件(开关受LOGFILE_ENABLE控制)
	 */
	public static boolean writeLog(String logText) {
		return writeLog(logText, LogType.Normal);
	}

	/**
	 * 写入日志文件(开关受LOGFILE_ENABLE控制)
	 */
	public static boolean writeLog(String logText, LogType logType) {
		boolean returnType = false;
		// Checked before any file work, so a disabled log touches nothing on storage.
		if (!LogController.LOGFILE_ENABLE) {
			return false;
		}
		if (TextUtils.isEmpty(logText)) {
			// An empty or null text is written as a single space, so every entry still has a body
			// line.
			logText = " ";
		}
		if (null == logType) {
			logType = LogType.Normal;
		}
		File fileLog = null;
		// Unknown or null types fall back to the normal log file.
		switch (logType) {
		case Upload:
			fileLog = new File(LogController.FILEPATH_UPLOAD);
			break;
		case FILE:
			fileLog = new File(LogController.FILEPATH_FILE);
			break;
		default:
			fileLog = new File(LogController.FILEPATH_NORMAL);
			break;
		}
		if (!fileLog.exists()) {
			// 文件不存在时,需要先在sdcard上生成文件
			SDCardUtils.createFile(fileLog.getAbsolutePath());
		}
		if (SDCardUtils.isAvailable()) {
			BufferedWriter bufferedWriter = null;
			try {
				// FileWriter is opened in append mode, so earlier entries are kept.
				bufferedWriter = new BufferedWriter(new FileWriter(fileLog,
						true));
				Calendar now = Calendar.getInstance();
				now.setTimeInMillis(System.currentTimeMillis());
				// Calendar months are zero-based, hence the +1. Fields are not zero-padded, so
				// 9:05:03 is written as 9:5:3.
				bufferedWriter.append(String.format("%d_%d_%d %d:%d:%d",
						now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
						now.get(Calendar.DAY_OF_MONTH),
						now.get(Calendar.HOUR_OF_DAY),
						now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
				bufferedWriter.append("\r\n");
				bufferedWriter.append(logText);
				bufferedWriter.append("\r\n");
				// Set before close, so a failure while closing still returns true.
				returnType = true;
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				if (null != bufferedWriter) {
					try {
						bufferedWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// False when logging is off, storage is unavailable, or an append threw IOException.
		return returnType;
	}
}
