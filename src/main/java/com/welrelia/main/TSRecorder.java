/*
 * Java side of a native recorder. The constructor initializes the native engine. recoderWithPath
 * resets the spacing of volume points and then starts recording to a file with a maximum time.
 * jni4RecordTime and jni4RecordComplete pass progress to three static listeners that all instances
 * share, and volume points are thinned to at most one per 0.7 s of stream time.
 */
package com.welrelia.main;

import android.util.Log;

public class TSRecorder {

	// 主动结束录音
	public native void stopJni();

	public native void destoryEngineJni();

	// jni4RecordTime -> recordTimeCallback
	public static interface OnRecordTime {
		public void recordTimeCallback(float aCurTime, float aMaxTime);
	}

	// jni4RecordComplete -> recordCompleteCallback
	public static interface OnRecordComplete {
		public void recordCompleteCallback();
	}

	// jni4RecordTime -> recordVolPointCallback
	public static interface OnVolPoint {
		public void recordVolPointCallback(float aCurTime, float aDbPercent);
	}

	/**
	 * These listeners are static, so a setter called on any instance replaces the listener for
	 * every instance.
	 */
	static public OnRecordTime onRecordTime;
	static public OnRecordComplete onRecordComplete;
	static public OnVolPoint onVolPoint;

	public native void recorderWithPathJni(String aRecordFilePath, float aMaxRecordTime);

	private native void initialRecorderJni(float aEngineChannels);

	private static float kPointSepInterval = 0.700f;
	private float prePointSepTime = 0.0f;

	static { // 先加载JNI 库
		try {
			System.loadLibrary("stlport_shared");
			System.loadLibrary("audioengine");
		} catch (Exception e) {
			Log.e("AudioEngine", e.toString());
		}
	}

	public TSRecorder() {
		initialRecorderJni(0.1f);
	}

	public void recoderWithPath(String aRecordFilePath, float aMaxRecordTime) {
		// 采点间隔 采点密度
		prePointSepTime = 0.0f;
		recorderWithPathJni(aRecordFilePath, aMaxRecordTime);
	}

	public void jni4RecordComplete() {
		if (onRecordComplete != null) {
			onRecordComplete.recordCompleteCallback();
		}
	}

	/**
	 * The time listener runs on every call; only the volume point is thinned.
	 */
	public void jni4RecordTime(float aCurTime, float aMaxTime, float dbPercent) {
		if (onRecordTime != null) {
			onRecordTime.recordTimeCallback(aCurTime, aMaxTime);
		}

		// report a volume point at most once per kPointSepInterval
		if (prePointSepTime < 0.00001 || ((aCurTime) > (prePointSepTime + kPointSepInterval))) {
			if (onVolPoint != null) {
				onVolPoint.recordVolPointCallback(aCurTime, dbPercent);
			}
			// record preTime
			prePointSepTime = aCurTime;
		}

	}

	public void setOnRecordComplete(OnRecordComplete onRecordComplete) {
		TSRecorder.onRecordComplete = onRecordComplete;
	}

	public void setOnRecordTime(OnRecordTime onRecordTime) {
		TSRecorder.onRecordTime = onRecordTime;
	}

	public void setOnVolPoint(OnVolPoint onVolPoint) {
		TSRecorder.onVolPoint = onVolPoint;
	}

}
