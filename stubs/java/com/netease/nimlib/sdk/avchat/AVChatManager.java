// Stand-in for the NetEase AV chat SDK: lets the app's code run; no calls are made.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

/** A call is placed and accepted, but nobody answers it and no media flows; no events arrive. */
public class AVChatManager {
    private static final AVChatManager INSTANCE = new AVChatManager();
    private long currentChatId;
    private long nextChatId;

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public long getCurrentChatId() {
        return currentChatId;
    }

    public void call2(String account, AVChatType type, AVChatNotifyOption option, AVChatCallback<AVChatData> callback) {
        currentChatId = ++nextChatId;
        answer(callback, new AVChatData(currentChatId, account, type, option == null ? null : option.extendMessage));
    }

    public void accept2(long chatId, AVChatCallback<Void> callback) {
        currentChatId = chatId;
        answer(callback, null);
    }

    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        if (chatId == currentChatId) currentChatId = 0;
        answer(callback, null);
    }

    public void sendControlCommand(long chatId, byte command, AVChatCallback<Void> callback) {
        if (callback != null) answer(callback, null);
    }

    private static <T> void answer(final AVChatCallback<T> callback, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    public void enableRtc() {
    }

    public void disableRtc() {
        currentChatId = 0;
    }

    public void enableVideo() {
    }

    public void disableVideo() {
    }

    public void startVideoPreview() {
    }

    public void stopVideoPreview() {
    }

    public void setChannelProfile(int profile) {
    }

    public void setParameters(AVChatParameters parameters) {
    }

    public void setupVideoCapturer(AVChatCameraCapturer capturer) {
    }

    public boolean setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        return true;
    }

    public boolean setupRemoteVideoRender(String account, AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        return true;
    }

    public void muteLocalAudio(boolean mute) {
    }

    public void muteLocalVideo(boolean mute) {
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
    }

    public void observeOnlineAckNotification(Observer<AVChatOnlineAckEvent> observer, boolean register) {
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
    }

    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
    }
}
