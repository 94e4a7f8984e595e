/*
 * Checks whether microphone recording actually produces data. The constructor prepares an empty
 * temp file. getRecordResult starts a MediaRecorder writing to that file and polls it for up to 3
 * seconds until it holds at least 1 KB. It then stops the recorder, deletes the file and returns
 * whether data appeared. An exception while starting is only logged, which leaves the file empty
 * for the poll.
 */
package com.wu.main.tools.haochang.media;

import android.media.MediaRecorder;
import android.util.Log;

import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.tools.haochang.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 正常录音权限检测
 */
public class TryRecord {
	private MediaRecorder mRecorder = null;
	private String fileName = "";// 文件名

	private File file = null;
	private int fileSize = 0;
	private boolean isOn = false;

	public TryRecord() {
		initStoragePath();
	}

	private void startRecord() {
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频输入源
			mRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(fileName);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.e("tryRecord", e.toString());
		}
	}

	/**
	 * stop and release are wrapped separately, so a recorder that never recorded is still reset,
	 * released and nulled.
	 */
	private void releaseRecord() {
		if (mRecorder != null) {
			mRecorder.setOnErrorListener(null);
			try {
				mRecorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.reset();
			try {
				mRecorder.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e){
				e.printStackTrace();
			}
			mRecorder = null;
		}
	}

	/**
	 * Runs only when external storage is available; otherwise fileName stays empty and file stays
	 * null, and getRecordResult never finds a file. Any old temp file is deleted and recreated
	 * empty, so leftover data cannot pass the size check.
	 */
	private void initStoragePath() {
		if (SDCardUtils.isAvailable()) {
			fileName = SDCardConfig.RECORD_TEMP_PATH + "temp.aac";
			file = new File(fileName);
			File parentDir = file.getParentFile();
			if (!parentDir.exists())
				parentDir.mkdirs();
			if (file != null && file.exists())
				file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Size is available()/1024 with integer division: 900 bytes gives 0 and polling continues,
	 * while 1024 bytes gives 1 and the check passes. Polls every 100 ms, and an exception while
	 * reading ends the check as failed.
	 */
	public boolean getRecordResult() {
		if (mRecorder == null) {
			startRecord();
		}
		long startTime = System.currentTimeMillis();
		while ((System.currentTimeMillis() - startTime) < 3000) {
			if (file != null && file.exists()) {
				try {
					FileInputStream fis = new FileInputStream(file);
					fileSize = fis.available() / 1024;
					fis.close();
					if (fileSize >= 1) {
						isOn = true;
						break;
					}
				} catch (Exception e) {
					isOn = false;
					Logger.e("录音权限检测",
							"try record Exception :" + e.toString());
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		releaseRecord();
		if (file != null && file.exists())
			file.delete();
		System.out.println("TryRecord.getRecordResult  "+isOn);
		return isOn;
	}

}
