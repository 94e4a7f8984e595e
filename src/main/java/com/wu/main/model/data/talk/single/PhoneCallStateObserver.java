/*
 * Keeps a process-wide record of the device call state and mutes or unmutes local audio and video
 * in AVChatManager as that state changes. Callers pass telephony extra state strings to
 * onCallStateChanged. It maps them to PhoneCallStateEnum, using phoneState to tell an outgoing
 * call from an answered one, and then runs handleLocalCall. handleLocalCall applies the mute and
 * tells each registered auto-hang-up observer whether the phone is now idle.
 */
package com.wu.main.model.data.talk.single;

import android.telephony.TelephonyManager;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.wu.main.tools.haochang.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class PhoneCallStateObserver {

    private final String TAG = PhoneCallStateObserver.class.getSimpleName();

    /**
     * Raw previous telephony state: 0 at start and after IDLE, 1 after RINGING, 2 after OFFHOOK;
     * only onCallStateChanged changes it.
     */
    private int phoneState = 0;

    public enum PhoneCallStateEnum {

        IDLE, // 电话空闲
        INCOMING_CALL, // 来电
        DIALING_OUT, // 拨号 去电
        DIALING_IN, // 接听来电
    }

    private PhoneCallStateEnum stateEnum = PhoneCallStateEnum.IDLE;

    // 单例模式
    private PhoneCallStateObserver() {
    }

    private static class InstanceHolder {

        /**
         * Created on the first getInstance call, when this holder class is loaded.
         */
        public final static PhoneCallStateObserver instance = new PhoneCallStateObserver();
    }

    public static PhoneCallStateObserver getInstance() {

        return InstanceHolder.instance;
    }

    // 电话状态变化时更新本地通话状态
    public void onCallStateChanged(String stateString) {
        Logger.i(TAG, "onCallStateChanged, now state =" + stateString);
        // Reset to IDLE first, so a string matching none of the three constants leaves the state
        // IDLE while phoneState keeps its old value.
        PhoneCallStateEnum lastEnum = stateEnum;
        stateEnum = PhoneCallStateEnum.IDLE;
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateString)) {
            phoneState = 0;
            stateEnum = PhoneCallStateEnum.IDLE;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateString)) {
            phoneState = 1;
            stateEnum = PhoneCallStateEnum.INCOMING_CALL;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateString)) {
            // OFFHOOK is judged against the previous raw state: from idle it is an outgoing call,
            // from ringing an answered call, e.g. RINGING then OFFHOOK gives DIALING_IN; a
            // repeated OFFHOOK keeps the enum held before this call.
            int lastState = phoneState;
            phoneState = 2;
            if (lastState == 0) {
                stateEnum = PhoneCallStateEnum.DIALING_OUT;
            } else if (lastState == 1) {
                stateEnum = PhoneCallStateEnum.DIALING_IN;

            } else {
                stateEnum = lastEnum;
            }

        }
        // Runs on every call, even when the state did not change.
        handleLocalCall();

    }

    public void handleLocalCall() {
        Logger.d("notify phone state changed, state=" + stateEnum.name());
        // 音视频下本地来电处理
        if (stateEnum != PhoneCallStateEnum.IDLE) {
            // Any non-idle state, including plain ringing, mutes both local audio and video.
            AVChatManager.getInstance().muteLocalAudio(true);
            AVChatManager.getInstance().muteLocalVideo(true);
        } else {
            AVChatManager.getInstance().muteLocalAudio(false);
            AVChatManager.getInstance().muteLocalVideo(false);
        }

        // Observers receive true when the phone is idle and false otherwise.
        notifyObservers(autoHangUpObservers, stateEnum == PhoneCallStateEnum.IDLE);
    }

    public PhoneCallStateEnum getPhoneCallState() {
        return stateEnum;
    }

    // 通知观察者
    private <T> void notifyObservers(List<Observer<T>> observers, T message) {
        if (observers == null || observers.isEmpty()) {
            return;
        }
        // Iterates over a copy so an observer can register or unregister inside onEvent without a
        // ConcurrentModificationException on the live list.
        List<Observer<T>> temp = new ArrayList<Observer<T>>(observers.size());
        temp.addAll(observers);
        for (Observer<T> o : temp) {
            o.onEvent(message);
        }
    }

    // 注册观察者
    private <T> void registerObservers(List<Observer<T>> observers,
                                       Observer<T> observer, boolean register) {
        // A null observer is ignored; registering the same observer twice adds it twice, and each
        // unregister removes one entry.
        if (observers != null && observer != null) {
            if (register) {
                observers.add(observer);
            } else {
                observers.remove(observer);
            }
        }
    }

    // 注册音视频下，本地来电的自动挂断
    private List<Observer<Boolean>> autoHangUpObservers = new ArrayList<Observer<Boolean>>(1);

    public void observeAutoHangUpForLocalPhone(Observer<Boolean> observer,
                                               boolean register) {
        Logger.d("observeAutoHangUpForLocalPhone->" + observer + "#" + register);
        registerObservers(autoHangUpObservers, observer, register);
    }

}
