/*
 * Runs one-to-one audio and video calls over the Qiniu RTC conference SDK, held in one
 * process-wide instance. create builds the conference manager, registers the listener fields and
 * calls prepare. The state listener sets isServiceReady when READY arrives. startConference then
 * either starts the conference in a background Task or, if the service is not ready yet, only
 * stores the credentials so the READY handler can start it when isAutoStart is set. Once a
 * conference runs, startChat, stopChat and onClickSwitchAV control local capture and publishing.
 * destroy clears per-call state, and release shuts down the library and drops the instance.
 */
package com.wu.main.model.data.talk.single;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qiniu.pili.droid.rtcstreaming.RTCAudioInfo;
import com.qiniu.pili.droid.rtcstreaming.RTCAudioLevelCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceManager;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceOptions;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceState;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceStateChangedListener;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaSubscribeCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCRemoteAudioEventListener;
import com.qiniu.pili.droid.rtcstreaming.RTCRemoteWindowEventListener;
import com.qiniu.pili.droid.rtcstreaming.RTCStartConferenceCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCUserEventListener;
import com.qiniu.pili.droid.rtcstreaming.RTCVideoWindow;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.WatermarkSetting;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.tools.haochang.log.LogController;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

public class SingleTalkManager {
    /**
     * Created lazily by instance() under the class lock, and set back to null only by release.
     */
    private static SingleTalkManager _ins = null;
    /**
     * Ordinal of the camera facing id last chosen; getCameraSetting sets it and
     * onClickSwitchCamera advances it modulo the camera count.
     */
    private int mCurrentCamFacingIndex;
    /**
     * Tells whether local video counts as published. The constructor sets it true, so stopChat
     * also stops video if startChat was never called.
     */
    private boolean mIsVideoPublishStarted;
    private RTCConferenceManager mRTCConferenceManager;

    /**
     * Receiver for forwarded SDK events; it may be null, and every forwarding site checks for that
     * before calling.
     */
    private ICall iCall;
    /**
     * Together with roomName and roomToken, these are the credentials from the last
     * startConference. They are kept so the READY handler can start the conference itself, and
     * destroy sets all three to null.
     */
    private String userId;
    private String roomName;
    private String roomToken;
    /**
     * Uptime in milliseconds when the call began, or 0 when no start is recorded; stopChat reports
     * a duration of 0 in that case.
     */
    private long mConferenceStartTime;
    /**
     * Set only in the READY branch below, and cleared by destroy and stopConference;
     * startConference starts a conference only while it is true.
     */
    private boolean isServiceReady = false;
    private boolean isAutoStart = false;

    /**
     * Passes the result of mRTCConferenceManager.startConference to iCall, if one is set.
     */
    private RTCStartConferenceCallback mRtcStartConferenceCallback = new RTCStartConferenceCallback() {
        @Override
        public void onStartConferenceSuccess() {
            Logger.d("SingleTalkManager.onStartConferenceSuccess");
            if (iCall != null)
                iCall.onStartConferenceSuccess();
        }

        @Override
        public void onStartConferenceFailed(int errorCode) {
            Logger.d("SingleTalkManager.onStartConferenceFailed   " + errorCode);
            if (iCall != null)
                iCall.onStartConferenceFailed(errorCode);
        }
    };

    /**
     * Passes remote users joining and leaving to iCall.
     */
    private RTCUserEventListener mRTCUserEventListener = new RTCUserEventListener() {
        @Override
        public void onUserJoinConference(String userId) {
            Logger.d("SingleTalkManager.onUserJoinConference      " + userId);
            if (iCall != null)
                iCall.onUserJoinConference(userId);
        }

        @Override
        public void onUserLeaveConference(String userId) {
            Logger.d("SingleTalkManager.onUserLeaveConference     " + userId);
            if (iCall != null)
                iCall.onUserLeaveConference(userId);
        }
    };

    /**
     * Registered only when create is called with audioLevelCallback true, and it only logs the
     * local level.
     */
    private RTCAudioLevelCallback mRTCAudioLevelCallback = new RTCAudioLevelCallback() {
        @Override
        public void onAudioLevelChanged(RTCAudioInfo infos) {
            Logger.d("SingleTalkManager.onAudioLevelChanged   " + infos.getLocalSpeakerAudioLevel());
        }
    };

    /**
     * Returning true subscribes to the video of every remote user.
     */
    private RTCMediaSubscribeCallback mRTCMediaSubscribeCallback = new RTCMediaSubscribeCallback() {
        @Override
        public boolean isSubscribeVideoStream(String userId) {
            return true;
        }
    };

    private RTCConferenceStateChangedListener mRTCStreamingStateChangedListener = new RTCConferenceStateChangedListener() {
        @Override
        public void onConferenceStateChanged(RTCConferenceState state, int extra) {
            Logger.d("SingleTalkManager.onConferenceStateChanged  " + state.name() + ", isServiceReady = " + isServiceReady);
            switch (state) {
                case READY:
                    // Only the first READY after a reset acts. Later READY events are ignored
                    // until destroy or stopConference clears the flag.
                    if (!isServiceReady) {
                        isServiceReady = true;
                        // Auto-start needs all three credentials. For example, if startConference
                        // ran earlier while the service was not ready, its values were stored, and
                        // this branch now starts the conference with them.
                        if (isAutoStart && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(roomName) && !TextUtils.isEmpty(roomToken)) {
                            new Task(100, new ITaskHandler() {
                                @Override
                                public void handler(Task task, int what, Object[] objects) {
                                    Logger.d("SingleTalkManager.RTCConferenceManager.startConference  " + userId + "==" + roomName);
                                    mRTCConferenceManager.startConference(userId, roomName, roomToken, mRtcStartConferenceCallback);
                                }
                            }).postToBackground();
                        }
                    }
                    break;
                // Camera and audio failures are reported to iCall as permission-style denials.
                case OPEN_CAMERA_FAIL:
                    if (iCall != null)
                        iCall.onCameraDeny();
                    break;
                case AUDIO_RECORDING_FAIL:
                    if (iCall != null)
                        iCall.onRecordDeny();
                    break;
            }
        }
    };

    private RTCRemoteWindowEventListener mRTCRemoteWindowEventListener = new RTCRemoteWindowEventListener() {
        @Override
        public void onRemoteWindowAttached(RTCVideoWindow rtcVideoWindow, String userId) {
            Logger.d("SingleTalkManager.onRemoteWindowAttached  " + userId);
        }

        @Override
        public void onRemoteWindowDetached(RTCVideoWindow rtcVideoWindow, String userId) {
            Logger.d("SingleTalkManager.onRemoteWindowDetached  " + userId);
        }

        @Override
        public void onFirstRemoteFrameArrived(String userId) {
            Logger.d("SingleTalkManager.onFirstRemoteFrameArrived  " + userId);
        }
    };

    private RTCRemoteAudioEventListener mRTCRemoteAudioEventListener = new RTCRemoteAudioEventListener() {
        @Override
        public void onRemoteAudioPublished(String userId) {//远程声音收到
            // Each remote audio publish resets the start time, so the duration stopChat returns
            // counts from the latest one.
            mConferenceStartTime = SystemClock.elapsedRealtime();//记录通讯开始时间
            Logger.d("SingleTalkManager.onRemoteAudioPublished    " + userId);
            if (iCall != null)
                iCall.onRemoteAudioPublished(userId);
        }

        @Override
        public void onRemoteAudioUnpublished(String s) {//远程声音取消
            Logger.d("SingleTalkManager.onRemoteAudioUnpublished    " + s);
            if (iCall != null)
                iCall.onRemoteAudioUnpublished(s);
        }
    };

    /**
     * The library is initialised with the application context before any conference manager
     * exists, because create can only run on the instance built here.
     */
    private SingleTalkManager() {
        mIsVideoPublishStarted = true;
        RTCMediaStreamingManager.init(BaseApplication.appContext);
        isServiceReady = false;
    }

    public static SingleTalkManager instance() {
        // Uses the same class lock as release, so creating and clearing the instance do not
        // interleave.
        synchronized (SingleTalkManager.class) {
            if (_ins == null) {
                _ins = new SingleTalkManager();
            }
            return _ins;
        }
    }

    /**
     * 初始化
     *
     * @param afl              布局容器组件
     * @param localCameraView  本地預覽圖
     * @param isAutoStart      服务就绪后是否自动启动会话
     * @param remoteCameraView 远程预览
     */
    public void create(AspectFrameLayout afl, GLSurfaceView localCameraView, boolean isAutoStart, RTCVideoWindow... remoteCameraView) {
        // Uses the software codec and no audio-level callback.
        create(afl, localCameraView, true, false, isAutoStart, remoteCameraView);
    }

    /**
     * 初始化
     *
     * @param afl                 布局容器组件
     * @param mCameraPreviewGLSurface  本地預覽圖
     * @param isSwCodecEnabled    软件编解码
     * @param audioLevelCallback  是否监听音量变化
     * @param isAutoStart         服务就绪后是否自动启动会话
     * @param remoteCameraView    远程预览
     */
    public void create(AspectFrameLayout afl, GLSurfaceView mCameraPreviewGLSurface, boolean isSwCodecEnabled, boolean audioLevelCallback, boolean isAutoStart, RTCVideoWindow... remoteCameraView) {
        System.out.println("SingleTalkManager.create");
        this.isAutoStart = isAutoStart;
        // A manager is built only when none exists. A later create reuses it with its original
        // codec type, while the options set below follow the new flag.
        if (mRTCConferenceManager == null) {
            AVCodecType codecType;
            if (isSwCodecEnabled) {
                codecType = AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC;
            } else {
                codecType = AVCodecType.HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC;
            }
            mRTCConferenceManager = new RTCConferenceManager(BaseApplication.appContext, afl, mCameraPreviewGLSurface, codecType);
        }
        // Listeners are registered again on every call, so a reused manager still reports to this
        // instance.
        mRTCConferenceManager.setConferenceStateListener(mRTCStreamingStateChangedListener);
        mRTCConferenceManager.setRemoteWindowEventListener(mRTCRemoteWindowEventListener);
        mRTCConferenceManager.setUserEventListener(mRTCUserEventListener);
        mRTCConferenceManager.setDebugLoggingEnabled(LogController.LOGGER_ENABLE);
        mRTCConferenceManager.setMediaSubscribeCallback(mRTCMediaSubscribeCallback);
        mRTCConferenceManager.setRemoteAudioEventListener(mRTCRemoteAudioEventListener);
        if (audioLevelCallback) {
            mRTCConferenceManager.setAudioLevelCallback(mRTCAudioLevelCallback);
        }
        mRTCConferenceManager.setConferenceOptions(getConferenceSetting(isSwCodecEnabled));
        // The varargs array can be null or empty; in either case no remote window is added.
        if (remoteCameraView != null && remoteCameraView.length > 0) {
            for (RTCVideoWindow win : remoteCameraView) {
                mRTCConferenceManager.addRemoteWindow(win);
            }
        }
        // Passing false leaves the face-beauty block out. The call also sets
        // mCurrentCamFacingIndex as a side effect.
        CameraStreamingSetting camSetting = getCameraSetting(false);
        Logger.d("SingleTalkManager.create  prepare()");
        // After prepare, the READY state reported to mRTCStreamingStateChangedListener is what
        // enables startConference.
        mRTCConferenceManager.prepare(camSetting, null);
    }

    /**
     * 可见
     */
    public void resume() {
        Logger.d("SingleTalkManager.resume");
        // Needs create to have run first. Unlike pause, this does not check for a null manager.
        mRTCConferenceManager.startVideoCapture();
    }

    /**
     * 不可见
     */
    public void pause() {
        Logger.d("SingleTalkManager.pause");
        if (mRTCConferenceManager != null)
            mRTCConferenceManager.stopVideoCapture();
    }

    /**
     * 销毁
     */
    public synchronized void destroy() {
        Logger.d("SingleTalkManager.destroy");
        isServiceReady = false;
        isAutoStart = false;
        // Also resets the static chat flag, which otherwise only setInChatting changes.
        isInChatting = false;
        mConferenceStartTime = 0;
        userId = null;
        roomName = null;
        roomToken = null;
        if (mRTCConferenceManager != null) {
            mRTCConferenceManager.destroy();
            mRTCConferenceManager = null;
        }
    }

    public static void release() {
        Logger.d("SingleTalkManager.release");
        // The library is shut down before the instance reference is dropped. A later instance()
        // call runs init again through the constructor.
        RTCMediaStreamingManager.deinit();
        synchronized (SingleTalkManager.class) {
            if (_ins != null) {
                _ins = null;
            }
        }
    }

    /**
     * 启动音视频通话
     *
     * @param userID      用户ID
     * @param chatId      频道名称
     * @param roomToken   房间的Token
     */
    public void startConference(final String userID, final String chatId, final String roomToken) {
        System.out.println("SingleTalkManager.startConference");
        // Credentials are stored before the ready check, so the READY handler can use them later
        // when isAutoStart is set.
        this.userId = userID;
        this.roomName = chatId;
        this.roomToken = roomToken;
        // Resets the duration base so stopChat does not measure from a previous call.
        mConferenceStartTime = 0;
        if (isServiceReady) {
            new Task(100, new ITaskHandler() {
                @Override
                public void handler(Task task, int what, Object[] objects) {
                    Logger.d("SingleTalkManager.RTCConferenceManager.startConference1  " + userID + "==" + chatId);
                    // Takes the lock and checks for null because destroy may have run between
                    // posting the Task and running it.
                    synchronized (SingleTalkManager.this) {
                        if (mRTCConferenceManager != null)
                            mRTCConferenceManager.startConference(userID, chatId, roomToken, mRtcStartConferenceCallback);
                    }
                }
            }).postToBackground();
        } else {
            // Not ready: the request is only logged, with the token masked, and nothing starts
            // unless READY later triggers the auto-start.
            Logger.d("SingleTalkManager.startConference 通讯服务未准备好 " +
                    "userId = [" + userID + "], " +
                    "chatId = [" + chatId + "], " +
                    "roomToken = [" + (TextUtils.isEmpty(roomToken) ? "" : "***") + "]");
        }
    }

    /**
     * 停止音视频通话
     */
    public void stopConference() {
        Logger.d("SingleTalkManager.stopConference");
        // Clearing the flag means a later startConference only stores credentials until another
        // READY arrives.
        isServiceReady = false;
        if (mRTCConferenceManager != null) {
            mRTCConferenceManager.stopConference();
        }
    }

    /**
     * 开始音视频聊天
     *
     * @param isVideoEnable 是否有視頻聊天
     */
    public void startChat(boolean isVideoEnable) {
        Logger.d("SingleTalkManager.startChat     " + "打开音视频通话");
        // Without a started conference, this only logs, and neither the start time nor the video
        // flag changes.
        if (!mRTCConferenceManager.isConferenceStarted()) {
            Logger.d("SingleTalkManager.startChat  " + "发布音视频失败");
        } else {
            mConferenceStartTime = SystemClock.elapsedRealtime();//记录通讯开始时间
            // Remembers the choice so stopChat and onClickSwitchAV know whether video has to be
            // stopped.
            mIsVideoPublishStarted = isVideoEnable;
            mRTCConferenceManager.startAudioCapture();
            mRTCConferenceManager.publishLocalAudio();
            if (isVideoEnable) {//发布视频
                mRTCConferenceManager.startVideoCapture();
                mRTCConferenceManager.publishLocalVideo();
            } else {//不发布视频
                mRTCConferenceManager.stopVideoCapture();
                mRTCConferenceManager.unpublishLocalVideo();
            }
        }
    }

    /**
     * 停止音视频通话
     *
     * @return 通讯时长
     */
    public long stopChat() {
        Logger.d("SingleTalkManager.stopChat      " + "关闭音视频通话   " + mConferenceStartTime);
        mRTCConferenceManager.stopAudioCapture();
        mRTCConferenceManager.unpublishLocalAudio();//停止音频接口
        // Video is only stopped if the flag says it was published. Audio is always stopped.
        if (mIsVideoPublishStarted) {
            mRTCConferenceManager.stopVideoCapture();
            mRTCConferenceManager.unpublishLocalVideo();//停止视频接口
        }
        // Elapsed milliseconds since the start. For example, a start at 10000 and a current uptime
        // of 70000 give 60000; a start of 0 gives 0.
        return mConferenceStartTime > 0 ? (SystemClock.elapsedRealtime() - mConferenceStartTime) : 0;
    }

    /**
     * 切换视图层级
     *
     * @param show 显示
     * @param back 隐藏
     */
    public void switchRenderView(GLSurfaceView show, GLSurfaceView back) {
        mRTCConferenceManager.switchRenderView(show, back);
    }

    /**
     * Picks the camera in the order 3rd, then front, then back, taking the first one the device
     * has, and records its ordinal for later switching.
     */
    private CameraStreamingSetting getCameraSetting(boolean beauty) {
        CameraStreamingSetting.CAMERA_FACING_ID facingId;
        if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        } else if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        } else {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        }
        mCurrentCamFacingIndex = (facingId.ordinal());
        CameraStreamingSetting setting = new CameraStreamingSetting();
        setting.setCameraFacingId(facingId)
                .setContinuousFocusModeEnabled(true)
                .setRecordingHint(false)
                .setResetTouchFocusDelayInMs(3000)
                .setFocusMode("continuous-picture")
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);
        // Applied only when beauty is true; create passes false.
        if (beauty) {
            setting.setBuiltInFaceBeautyEnabled(false)
                    .setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(0.8f, 0.8f, 0.6f))
                    .setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);
        }
        return setting;
    }

    /**
     * Sets 16:9 encoding at size level 1 and 15 fps. The bitrate range runs from 819200 (800 *
     * 1024) to 1048576 (1024 * 1024). Hardware encoding is the opposite of isSwCodec.
     */
    public RTCConferenceOptions getConferenceSetting(boolean isSwCodec) {
        RTCConferenceOptions options = new RTCConferenceOptions();
        options.setVideoEncodingSizeRatio(RTCConferenceOptions.VIDEO_ENCODING_SIZE_RATIO.RATIO_16_9);
        options.setVideoEncodingSizeLevel(1);
        options.setVideoBitrateRange(800 * 1024, 1024 * 1024);
        options.setVideoEncodingFps(15);
        options.setHWCodecEnabled(!isSwCodec);
        return options;
    }

    /**
     * Builds a medium watermark from a resource, with alpha 100 and a custom position of 0.5, 0.5.
     */
    private WatermarkSetting getWaterSetting(int resouceId) {
        WatermarkSetting setting = new WatermarkSetting(BaseApplication.appContext);
        setting.setResourceId(resouceId).
                setSize(WatermarkSetting.WATERMARK_SIZE.MEDIUM).
                setAlpha(100).
                setCustomPosition(0.5f, 0.5f);
        return setting;
    }

    /**
     * Replaces the listener. Passing null stops all forwarding, because every forwarding site
     * checks for null.
     */
    public void setCall(ICall call) {
        this.iCall = call;
    }

    /**
     * 改变屏幕方向(需要告诉RTC)
     */
    public void changeScreenOrientation() {
        // Needs create to have run; there is no null check here.
        mRTCConferenceManager.notifyActivityOrientationChanged();
    }

    /**
     * 切换摄像头
     */
    public void onClickSwitchCamera() {
        // The index cycles through 0 up to the camera count minus 1. An index equal to the BACK
        // ordinal maps to back, one equal to the FRONT ordinal maps to front, and any other index
        // falls to the 3rd facing.
        mCurrentCamFacingIndex = (mCurrentCamFacingIndex + 1) % CameraStreamingSetting.getNumberOfCameras();
        CameraStreamingSetting.CAMERA_FACING_ID facingId;
        if (mCurrentCamFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        } else if (mCurrentCamFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        } else {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        }
        mRTCConferenceManager.switchCamera(facingId);
    }

    /**
     * 切换音视频聊天状态
     *
     * @return 是否选中视频
     */
    public boolean onClickSwitchAV() {
        // With no started conference, nothing changes and the current flag is returned.
        if (!mRTCConferenceManager.isConferenceStarted()) {
            return mIsVideoPublishStarted;
        }
        // Flips between publishing and not publishing local video, starting or stopping capture to
        // match, and returns the new state.
        if (mIsVideoPublishStarted) {
            mRTCConferenceManager.stopVideoCapture();
            mRTCConferenceManager.unpublishLocalVideo();
            mIsVideoPublishStarted = false;
        } else {
            mRTCConferenceManager.startVideoCapture();
            mRTCConferenceManager.publishLocalVideo();
            mIsVideoPublishStarted = true;
        }
        return mIsVideoPublishStarted;
    }

    /**
     * 通讯回调
     */
    public interface ICall {
        /**
         * 启动会话成功
         */
        void onStartConferenceSuccess();

        /**
         * 启动会话错误
         *
         * @param errorCode 错误情况 RTCStartConferenceCallback
         */
        void onStartConferenceFailed(int errorCode);

        /**
         * 加入会话
         *
         * @param userId 用户id
         */
        void onUserJoinConference(String userId);

        /**
         * 离开会话
         *
         * @param userId 用户id
         */
        void onUserLeaveConference(String userId);

        /**
         * 远程声音收到
         *
         * @param userId 用户ID
         */
        void onRemoteAudioPublished(String userId);

        /**
         * 远程声音取消
         *
         * @param userId 用户ID
         */
        void onRemoteAudioUnpublished(String userId);

        /**
         * Raised on the OPEN_CAMERA_FAIL conference state.
         */
        void onCameraDeny();

        /**
         * Raised on the AUDIO_RECORDING_FAIL conference state.
         */
        void onRecordDeny();
    }

    /**
     * Static, so it survives release. Only destroy and setInChatting change it.
     */
    private static boolean isInChatting = false;

    public static void setInChatting(boolean inChatting) {
        isInChatting = inChatting;
    }

    public static boolean isInChatting() {
        return isInChatting;
    }

    /**
     * Talk is offered only on API level 16 (JELLY_BEAN) or higher.
     */
    public static boolean isTalkAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
