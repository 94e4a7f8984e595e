/*
 * Connects a native pitch detector to Java. The constructor initializes the native side, and
 * startJni and stopJni control detection. jniDataCallback takes a stream time, a frequency and an
 * int mute flag, turns the frequency into a fractional MIDI note, and passes the result to one
 * static listener that all instances share.
 */
package com.welrelia.main;

import android.util.Log;

public class TSMainFreEngine {

	/**
	 * This field is static, so setting it on any instance replaces it for every instance, and
	 * release clears it for all of them.
	 */
	public static TSMainFreDataCallback tsMainFreDataCallback;

	public static interface TSMainFreDataCallback {
		void mainFreDidGenData(float aTime, float aMainNote, Boolean aIsMute);
	}

	// TSMainFreDataCallback--end

	// jni----
	private native void initialMainFreJni();

	// start main fre detecting...
	public native void startJni();

	// stop main fre detecting...
	public native void stopJni();

	// destoryEngine
	public native void destoryEngineJni();

	static {
		try {
			System.loadLibrary("stlport_shared");
			System.loadLibrary("audioengine");

		} catch (Exception e) {
			Log.e("AudioEngine", e.toString());
		}
	}

	public TSMainFreEngine() {
		initialMainFreJni();
	}

	public void release() {
		tsMainFreDataCallback = null;
	}

	// timesec: time of stream | main frequency
	public void jniDataCallback(float aTime, float aMainFre, int aIsMute) {
		// For example, 440 Hz becomes note 69.0 and 880 Hz becomes 81.0.
		float aNote = TSPitchInfo.midiNote4Frequency(aMainFre);
		mainFreDidGenData(aTime, aNote, aIsMute);
	}

	public void mainFreDidGenData(float aTime, float aMainNote, int aIsMute) {
		if (tsMainFreDataCallback != null) {
			// The listener sees mute only when the flag is exactly 1; every other int is passed on
			// as false.
			tsMainFreDataCallback.mainFreDidGenData(aTime, aMainNote, aIsMute == 1 ? true : false);
		}
	}

	public void setTsMainFreDataCallback(TSMainFreDataCallback aTsMainFreDataCallback) {
		tsMainFreDataCallback = aTsMainFreDataCallback;
	}

}
