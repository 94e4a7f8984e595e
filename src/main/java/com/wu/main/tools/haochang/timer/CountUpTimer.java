/*
 * Counts elapsed time upward and reports it through onTick every interval, then calls onFinish
 * once the duration set by setMillisInFuture has passed. start records the start and stop times
 * from SystemClock.elapsedRealtime and posts the first message at once, after which the Handler
 * reschedules itself. cancel sets a flag and drops pending messages. start, cancel and the Handler
 * read and write the fields under the instance lock, and setMillisInFuture and setMSG must be
 * called before start to take effect.
 */
package com.wu.main.tools.haochang.timer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 计时器类
 * 重写 onFinish和onTick这两个方法来实现计时回调
 */
public abstract class CountUpTimer {

	/**计时总毫秒数  */
	private long mMillisInFuture;

	/**停止计时的系统时间  */
	private long mStopTimeInFuture;

	/**开始计时的系统时间   */
	private long mStartTime;

	private boolean mCancelled = false;
	/**计时结束后是否继续计时   */
	private boolean isContinueAfterFinish=false;
	private int MSG=1;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			synchronized (CountUpTimer.this) {
				if (mCancelled) {
					return;
				}
				//剩余的毫秒数
				final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
				if (millisLeft <= 0){ //结束
					long lastTickStart = SystemClock.elapsedRealtime();
					onFinish(isContinueAfterFinish);
					// With continuation on, every later message also finds millisLeft <= 0, so
					// onFinish runs again before each tick.
					if (isContinueAfterFinish) {  //如果结束后需要继续，就继续计时
						onTick(lastTickStart-mStartTime);

						// The next message is aimed one interval after this tick began; e.g.
						// interval 1000 and an onTick that took 2300 ms give -1300, which the loop
						// raises to 700.
						long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();
						// 有可能执行onTick的时候超过了间隔时间，所以需要检查一下，至少保证下一个onTick在间隔时间之后
						while (delay < 0) delay += mCountdownInterval;
						sendMessageDelayed(obtainMessage(MSG), delay);
					}
				}else if (millisLeft < mCountdownInterval) {
					// 没有到结束时间，但是不足一个间隔时间，所以只延迟必要的时间
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				}else {
					// Ticks happen only while a full interval remains: duration 2500 and interval
					// 1000 tick at 0 and 1000, then at 2000 only wait 500 ms, so the next message
					// goes to the finish branch.
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(lastTickStart-mStartTime);

					long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();
					while (delay < 0) delay += mCountdownInterval;
					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};

	private final long mCountdownInterval;

	/**
	 * @param countDownInterval 回调间隔毫秒数
	 */
	public CountUpTimer(long countDownInterval) {

		mCountdownInterval = countDownInterval;
	}

	/**
	 * 取消计时
	 */
	public final synchronized void cancel() {

		mCancelled = true;
		mHandler.removeMessages(MSG);
	}

	/**
	 * 设置计时结束后是否继续计时
	 * @param isContinueAfterFinish
	 */
	public synchronized void setContinueAfterFinish(boolean isContinueAfterFinish) {
		this.isContinueAfterFinish = isContinueAfterFinish;
	}

	/**
	 * 设置计时毫秒数
	 * @param millisInFuture
	 */
	public void setMillisInFuture(long millisInFuture) {
		this.mMillisInFuture = millisInFuture;
	}

	/**
	 * 设置Handler消息的what值
	 * @param what
	 */
	public void setMSG(int what) {
		MSG = what;
	}
	/**
	 * 开始计时，每隔构造时指定的间隔触发onTick
	 * @return The countdown timer that was constructed with the specified duration and interval parameters
	 */
	public synchronized final CountUpTimer start() {
		mCancelled = false;
		if (mCountdownInterval <= 0) { // 如果没有间隔，直接到结束
			onFinish(false);
		} else {
			mStartTime = SystemClock.elapsedRealtime();
			mStopTimeInFuture = mStartTime + mMillisInFuture;
			mHandler.sendMessage(mHandler.obtainMessage(MSG));
		}
		return this;
	}


	/**
	 * 计时完成的回调，供外界实现
	 * @param isContinueAfterFinish  结束后是否继续计时
	 */
	public abstract void onFinish(boolean isContinueAfterFinish);

	/**
	 * 计时时间到，需要提供此方法的实现
	 * @param millisElapsed 到目前为止经过的毫秒数
	 */
	public abstract void onTick(long millisElapsed);
}
