/*
 * Sets up the native audio engine and carries its mute-level check back to Java. The instance
 * starts the check engine, and its two static listeners get progress and the measured result.
 * Static helpers pass the device output latency, mic mode and mute level to the native engine.
 */
package com.welrelia.main;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.wu.main.JiaoChangApplication;

import java.lang.reflect.Method;

public class TSAEConfig {
    
    public static interface OnCheckMuteTimerCallback {
        void checkTimerCallback(float aCurTime, float aTotalTime);
    }
    
    public static interface OnCheckResultCallback {
        void checkResultCallback(float aMuteDB, boolean aIsMic);
    }
    
    static {
        try {
            System.loadLibrary("stlport_shared");
            System.loadLibrary("audioengine");                
        } catch (Exception e) {
            Log.e("AudioEngine", e.toString());
        }
    }
 
    public static OnCheckMuteTimerCallback onCheckMuteTimerCallback;
    public static OnCheckResultCallback onCheckResultCallback;
    
    public TSAEConfig() {
        super();
        this.initialCheckEngine();
    }
    
    public void release() {
        this.onCheckMuteTimerCallback = null;
        this.onCheckResultCallback = null;
    }
    
    public void setOnCheckMuteTimerCallback(OnCheckMuteTimerCallback callback) {
        this.onCheckMuteTimerCallback = callback;
    }
    
    public void setOnCheckResultCallback(OnCheckResultCallback callback) {
        this.onCheckResultCallback = callback;
    }

    /**
     * Any failure in the lookup or call is printed and swallowed, and only a positive latency is
     * passed to the engine.
     */
    public static void initialDeviceLatency() {
        try {
            AudioManager am = (AudioManager) JiaoChangApplication.appContext
                    .getSystemService(Context.AUDIO_SERVICE);

            // getOutputLatency is hidden API, so it is looked up by reflection
            Method m = am.getClass().getMethod("getOutputLatency", int.class);
            final int latency = (Integer) m.invoke(am, AudioManager.STREAM_MUSIC);
            
            if (latency>0) {
                TSAEConfig.setOutLatency4Engine(latency);
            }
            
            System.out.print("latency" + latency);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void jniCheckTimerCallBack(float aCurTime, float aTotalTime) {
        if (this.onCheckMuteTimerCallback!=null) {
            this.onCheckMuteTimerCallback.checkTimerCallback(aCurTime, aTotalTime);
        }
    }
    
    /**
     * Only 1 maps to true; every other value reports false.
     */
    public void jniCheckMuteResult(float aMuteDB, int aIsMic) {
        if (this.onCheckResultCallback!=null) {
            this.onCheckResultCallback.checkResultCallback(aMuteDB,aIsMic == 1?true:false);
        }
    }
    
    public native void initialCheckEngine();
    public native void startCheckMuteDB(boolean aIsMic);
    public native void stopCheckMuteDB();
    public native void destoryCheckEngine();
    public static native void setAudioEngineIsMic(boolean aIsMic);
    public static native void setOutLatency4Engine(int aLatency);
    public static native void setDeviceMuteDB(float aMuteDB, boolean aIsMic);
}
