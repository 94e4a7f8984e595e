/*
 * Repeating timer driven by a Handler. start records the start time and posts a message. Each
 * handled message calls onTick with the time elapsed since start, then reposts itself on the next
 * interval boundary until cancel sets the flag and removes pending messages.
 */
package com.wu.main.tools.haochang.media;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class MediaTimer {
	/**
	 * Static, so all MediaTimer instances share one message code, and setMsgWhat changes it for
	 * every one of them.
	 */
	private static int MSG = 2;

	private final long mCountdownInterval;
	private long mStartTime;
	private boolean isCancel = false;

	public MediaTimer(long countDownInterval) {
		mCountdownInterval = countDownInterval;
	}

	public void setMsgWhat(int what) {
		MSG = what;
	}

	public final void cancel() {
		mHandler.removeMessages(MSG);
		isCancel = true;
	};

	public abstract void onTick(long elapsed);

	public final synchronized MediaTimer start() {
		isCancel = false;
		mStartTime = SystemClock.elapsedRealtime();
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
		return this;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the MediaTimer, so
	 * construction needs a thread with a Looper.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			synchronized (MediaTimer.this) {
				if (isCancel) {
					mHandler.removeMessages(MSG);
					return;
				}
				long lastTickStart = SystemClock.elapsedRealtime();
				onTick(lastTickStart - mStartTime);

				// take into account user's onTick taking time to execute
				long delay = lastTickStart + mCountdownInterval
						- SystemClock.elapsedRealtime();

				// special case: user's onTick took more than interval to
				// complete, skip to next interval
				while (delay < 0)
					delay += mCountdownInterval;

				// Example with a 1000 ms interval: if onTick took 2500 ms, the delay is -1500,
				// then -500 after one add, then 500 after a second add, so the next tick lands on
				// the next boundary.
				sendMessageDelayed(obtainMessage(MSG), delay);
			}
		}
	};
}
