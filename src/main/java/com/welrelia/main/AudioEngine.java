/*
 * Wraps a native audio engine. The constructor sets up native state, and start and stop drive
 * playback of a file. Three public methods pass frame, timer and result values on to listeners.
 * Each listener sits in a static field, so a setter called on any instance replaces that listener
 * for every instance, and release clears all three.
 */
package com.welrelia.main;

import android.util.Log;

// AudioEngine 中文名：音频引擎
public class AudioEngine {
	

	public AudioEngine() {
		// Runs on every construction with a sample rate of 44100, a step time of 0.030 and
		// rounding on. The static block has already run by this point.
		this.initTfsManager(44100, 0.030f, true);
	}

	// 释放内存的方法
	public void release(){
		this.onAudioFrameGroupCallback = null;
		this.onAudioFrameResultCallback = null;
		this.onAudioEngineTimerCallback = null;
	}
	
	public native void initTfsManager(int aSampleRate, float aStepTime, boolean round);

	public native void start(String aFileName, int aPlayerID, float bpm);

	// 声音引擎停止的方法
	public native void stop();

	public native void deallocTfsManager();
	
	// OnAudioFrameGroupCallback 用帧的方式回调当前分贝
	// 回调方法frameGroupCallback           如果onAudioFrameGroupCallback 不为null则回调该方法
	public void frameGroupCallback(float aVoiceInDecibel, float aTime, float aStabilityValue){
		// Values that arrive while no listener is registered are discarded, not queued. The timer
		// and result methods below behave the same way.
		if (onAudioFrameGroupCallback != null) {
			onAudioFrameGroupCallback.frameGroupCallback(aVoiceInDecibel, aTime, aStabilityValue);
		}
	};
	
	public static OnAudioFrameGroupCallback onAudioFrameGroupCallback;
	
	// OnAudioFrameGroupCallback 的接口和 setter 方法
	public interface OnAudioFrameGroupCallback {
		void frameGroupCallback(float aVoiceInDecibel, float aTime, float aStabilityValue);
	}
	
	public void setOnAudioFrameGroupCallback(OnAudioFrameGroupCallback aOnAudioFrameGroupCallback) {
		onAudioFrameGroupCallback = aOnAudioFrameGroupCallback;
	}
	
	// 引擎定时器回调，以及对应的接口和 setter 方法
	public void engineTimerCallback(float aCurTime, float aTotalTime, float aStabilityValue){
		
		if (onAudioEngineTimerCallback  != null) {
			onAudioEngineTimerCallback.engineTimerCallback(aCurTime, aTotalTime, aStabilityValue);
		}
	}
	
	public static OnAudioEngineTimerCallback onAudioEngineTimerCallback;
	
	public interface OnAudioEngineTimerCallback {
		void engineTimerCallback(float aCurTime, float aTotalTime, float aStabilityValue);
	}
	
	public void setOnAudioEngineTimerCallback(OnAudioEngineTimerCallback aOnAudioEngineTimerCallback) {
		onAudioEngineTimerCallback = aOnAudioEngineTimerCallback;
	}
	
	// 回调结果，以及对应的接口和 setter 方法
	public void frameResultCallback(float aDB, float aStability, float aAccuracy, int aSoundAreaLevel) {
		if (onAudioFrameResultCallback != null) {
			onAudioFrameResultCallback.frameResultCallback(aDB, aStability, aAccuracy, aSoundAreaLevel);
		}
	}
	
	public static OnAudioFrameResultCallback onAudioFrameResultCallback;
	
	public interface OnAudioFrameResultCallback {
		void frameResultCallback(float aDB, float aStability, float aAccuracy, int aSoundAreaLevel);
	}
	
	public void setOnAudioFrameResultCallback(OnAudioFrameResultCallback aOnAudioFrameResultCallback) {
		onAudioFrameResultCallback = aOnAudioFrameResultCallback;
	}
	
	// 加载音频引擎的本地库
	static {
		try {
			// Both libraries load once, when the class is initialized, with stlport_shared first.
			// An Exception thrown here is logged under the tag AudioEngine and not rethrown.
			System.loadLibrary("stlport_shared");
			System.loadLibrary("audioengine");
		} catch (Exception e) {
			Log.e("AudioEngine", e.toString());
		}
	}

}
