/*
 * Shows the time remaining until a deadline, as hours and minutes or as whole days. A
 * CountDownTimer refreshes the text each second. When the timer finishes, the linked
 * purchase-status view is refreshed with the stored price and cost and a 0. Each setTime call
 * replaces any running timer, and detaching from the window cancels it.
 */
package com.wu.main.widget.textview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.widget.fragment.TextbookBuyStatusView;

/**
 * 倒计时显示剩余时间，结束后刷新购买状态
 */
public class CountDownTextView extends BaseTextView {

    /**
     * Stored on every setTime call; getTime reads it to build the text.
     */
    private long untilTime;
    /**
     * price and cost are kept only to pass to the status view when the countdown ends.
     */
    private int price;
    private int cost;
    private TextbookBuyStatusView tbbsView;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * At most one timer is live, because every path through setTime cancels the previous one
     * first.
     */
    CountDownTimer downTimer;

    /**
     * @param untilTime 课程结束的截止时间（毫秒）
     */
    public void setTime(TextbookBuyStatusView tbbsView, int price, int cost, long untilTime) {
        this.tbbsView = tbbsView;
        this.price = price;
        this.cost = cost;
        this.untilTime = untilTime;
        long millisUntilFinished = untilTime - TimeUtils.getCurrentTimeMilli();
        // With under one second left, no timer is started. The text is set once and onFinish never
        // runs, so the status view is not refreshed on this path.
        if (millisUntilFinished / 1000 < 1) {
            if (downTimer != null) {
                downTimer.cancel();
            }
            setText(getTime());
            return;
        }
        if (downTimer != null) {
            downTimer.cancel();
        }
        // Ticks every 1000 ms for the remaining duration.
        downTimer = new CountDownTimer(millisUntilFinished, 1000) {

            @Override
            public void onTick(long millisLeft) {
                // Ignores millisLeft and recomputes from the clock and untilTime.
                setText(getTime());
            }

            @Override
            public void onFinish() {
                // The status view may be null, in which case finishing only stops the ticks.
                if (CountDownTextView.this.tbbsView != null) {
                    CountDownTextView.this.tbbsView.setData(CountDownTextView.this.price,
                            CountDownTextView.this.cost, 0);
                }
            }
        };
        downTimer.start();
        this.untilTime = untilTime;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops ticks and onFinish from touching a detached view.
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
    }

    /**
     * Returns null once the deadline has passed.
     */
    private String getTime() {
        String time = null;
        long currentTime = TimeUtils.getCurrentTimeMilli();
        if (untilTime > currentTime) {
            long secondsLeft = (untilTime - currentTime) / 1000;
            // E.g. 3725 s gives "1小时2分"; 30 s would give 0 and 0, so the minute is forced to 1;
            // 90000 s gives "1天", because days are truncated.
            if (secondsLeft < 24 * 3600) {
                int hour = (int) secondsLeft / 3600;
                int minute = (int) (secondsLeft % 3600) / 60;
                if (hour <= 0 && minute <= 0) {
                    minute = 1;
                }
                time = hour + "小时" + minute + "分";
            } else {
                long day = secondsLeft / (24 * 3600);
                time = day + "天";
            }
        }
        return time;
    }

}
