// Stand-in for the Qiniu RTC SDK: lets the app's code run; no streaming.
package com.qiniu.pili.droid.rtcstreaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.WatermarkSetting;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

/** Gets ready and joins rooms at once; nobody else joins and nothing is captured or sent. */
public class RTCConferenceManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private RTCConferenceStateChangedListener stateListener;
    private boolean started;

    public RTCConferenceManager(Context context, AspectFrameLayout afl, GLSurfaceView view, AVCodecType codecType) {
    }

    public void setConferenceStateListener(RTCConferenceStateChangedListener listener) {
        stateListener = listener;
    }

    public void setRemoteWindowEventListener(RTCRemoteWindowEventListener listener) {
    }

    public void setUserEventListener(RTCUserEventListener listener) {
    }

    public void setDebugLoggingEnabled(boolean enabled) {
    }

    public void setMediaSubscribeCallback(RTCMediaSubscribeCallback callback) {
    }

    public void setRemoteAudioEventListener(RTCRemoteAudioEventListener listener) {
    }

    public void setAudioLevelCallback(RTCAudioLevelCallback callback) {
    }

    public void setConferenceOptions(RTCConferenceOptions options) {
    }

    public void addRemoteWindow(RTCVideoWindow window) {
    }

    /**
     * Posts READY to the state listener on the main looper and returns true without opening any
     * camera; the listener is read when the post runs, so one set just after prepare still hears
     * it.
     */
    public boolean prepare(CameraStreamingSetting camSetting, WatermarkSetting watermarkSetting) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) stateListener.onConferenceStateChanged(RTCConferenceState.READY, 0);
            }
        });
        return true;
    }

    /**
     * Only sets the flag and posts success; onStartConferenceFailed is never called and no remote
     * user joins.
     */
    public void startConference(String userId, String roomName, String roomToken, final RTCStartConferenceCallback callback) {
        started = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onStartConferenceSuccess();
            }
        });
    }

    public void stopConference() {
        started = false;
    }

    public boolean isConferenceStarted() {
        return started;
    }

    public void destroy() {
        started = false;
    }

    public boolean startVideoCapture() {
        return true;
    }

    public void stopVideoCapture() {
    }

    public boolean startAudioCapture() {
        return true;
    }

    public void stopAudioCapture() {
    }

    public boolean publishLocalAudio() {
        return true;
    }

    public boolean unpublishLocalAudio() {
        return true;
    }

    public boolean publishLocalVideo() {
        return true;
    }

    public boolean unpublishLocalVideo() {
        return true;
    }

    public void switchRenderView(GLSurfaceView show, GLSurfaceView back) {
    }

    public void notifyActivityOrientationChanged() {
    }

    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID facingId) {
        return true;
    }
}
