package com.wu.main.model.data.talk.single;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;

/**
 * Times a call that nobody answers: once registered, the observer hears of the timeout (with the
 * seconds waited) unless it unregisters first, as a connected or ended call does.
 */
public class AVChatTimeoutObserver {

    /**
     * Seconds an outgoing call rings before it times out; an incoming one gives up a little sooner.
     */
    private static final int OUTGOING_TIMEOUT = 45;
    private static final int INCOMING_TIMEOUT = 40;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Observer<Integer> observer;
    private int timeout;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Observer<Integer> current = observer;
            observer = null;
            if (current != null) {
                current.onEvent(timeout);
            }
        }
    };

    private AVChatTimeoutObserver() {
    }

    private static class InstanceHolder {
        public final static AVChatTimeoutObserver instance = new AVChatTimeoutObserver();
    }

    public static AVChatTimeoutObserver getInstance() {
        return InstanceHolder.instance;
    }

    public void observeTimeoutNotification(Observer<Integer> observer, boolean register, boolean isIncomingCall) {
        handler.removeCallbacks(timeoutRunnable);
        this.observer = register ? observer : null;
        if (register) {
            timeout = isIncomingCall ? INCOMING_TIMEOUT : OUTGOING_TIMEOUT;
            handler.postDelayed(timeoutRunnable, timeout * 1000L);
        }
    }
}
