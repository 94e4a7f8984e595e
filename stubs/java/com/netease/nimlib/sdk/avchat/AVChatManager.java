// Stand-in for the NetEase AV chat SDK: calls between this phone and a far side that the start plays (ring, answerCall); no media flows.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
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

import java.util.ArrayList;
import java.util.List;

/**
 * A call placed here rings the far side until it answers (answerCall); a call from the far side
 * (ring) reaches the incoming-call observers and, once accepted, is established with the caller in
 * it. No media flows.
 */
public class AVChatManager {
    private static final AVChatManager INSTANCE = new AVChatManager();
    private long currentChatId;
    private long nextChatId;
    private AVChatData call;
    private final List<AVChatStateObserver> stateObservers = new ArrayList<>();
    private final List<Observer<AVChatData>> incomingObservers = new ArrayList<>();
    private final List<Observer<AVChatCalleeAckEvent>> ackObservers = new ArrayList<>();

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public long getCurrentChatId() {
        return currentChatId;
    }

    /**
     * Always succeeds with a new local chat id, without login or network checks, whereas NetEase's
     * SDK places the call through its servers and can fail.
     */
    public void call2(String account, AVChatType type, AVChatNotifyOption option, AVChatCallback<AVChatData> callback) {
        currentChatId = ++nextChatId;
        call = new AVChatData(currentChatId, account, type, option == null ? null : option.extendMessage);
        answer(callback, call);
    }

    public void accept2(long chatId, AVChatCallback<Void> callback) {
        currentChatId = chatId;
        answer(callback, null);
        if (call != null && call.getChatId() == chatId) joined(call.getAccount());
    }

    /** The far side (account) calls this phone: the incoming-call observers get the call. */
    public void ring(String account, AVChatType type, String extra) {
        final AVChatData data = new AVChatData(++nextChatId, account, type, extra);
        call = data;
        for (final Observer<AVChatData> o : new ArrayList<>(incomingObservers)) post(() -> o.onEvent(data));
    }

    /** The far side answers the call placed here: false when none rings. */
    public boolean answerCall() {
        if (call == null || call.getChatId() != currentChatId) return false;
        final AVChatCalleeAckEvent ack = new AVChatCalleeAckEvent(currentChatId, call.getAccount(), AVChatEventType.CALLEE_ACK_AGREE);
        for (final Observer<AVChatCalleeAckEvent> o : new ArrayList<>(ackObservers)) post(() -> o.onEvent(ack));
        joined(call.getAccount());
        return true;
    }

    /** The call is established and the other party is in it. */
    private void joined(final String account) {
        for (final AVChatStateObserver o : new ArrayList<>(stateObservers)) {
            post(() -> {
                o.onCallEstablished();
                o.onUserJoined(account);
            });
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        if (chatId == currentChatId) currentChatId = 0;
        if (call != null && call.getChatId() == chatId) call = null;
        answer(callback, null);
    }

    /**
     * Only reports success and sends nothing, whereas NetEase's SDK delivers the command to the
     * other party.
     */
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
        if (register && !stateObservers.contains(observer)) stateObservers.add(observer);
        if (!register) stateObservers.remove(observer);
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        if (register && !incomingObservers.contains(observer)) incomingObservers.add(observer);
        if (!register) incomingObservers.remove(observer);
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        if (register && !ackObservers.contains(observer)) ackObservers.add(observer);
        if (!register) ackObservers.remove(observer);
    }

    /**
     * The online-ack, hang-up and control observers are dropped here, so a far-side hang-up or
     * control command never arrives, whereas NetEase's SDK delivers these events.
     */
    public void observeOnlineAckNotification(Observer<AVChatOnlineAckEvent> observer, boolean register) {
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
    }

    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
    }
}
