/*
 * Shows a seek overlay while the user drags horizontally across a video. setTotalTime (in seconds)
 * enables the view and derives how many pixels equal one second of playback. Each drag update goes
 * to setFastTime, which turns the raw pixel offset into a clamped target time, picks a forward or
 * backward icon, shows the seek amount and target, and returns the target. setFastEnd repeats the
 * calculation for the release point and hides the overlay. Until setTotalTime receives a positive
 * value, setFastTime returns 0 and setFastEnd returns the current time unchanged.
 */
package com.wu.main.widget.textureview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;

import java.util.Locale;

/**
 * ClassName: 快进控制界面
 */

public class FastControllerView extends RelativeLayout{

    private BaseTextView mBtFastTime;
    private BaseTextView mBtToTime;
    private BaseTextView mBtTotalTime;
    private ImageView mIvFast;
    /**
     * Horizontal drag pixels per second of playback, derived in setTotalTime as screen width
     * divided by total seconds, and never less than 1.
     */
    private int pxForSecond;
    private int mTotalTime;
    private final int secondsPerMinute = 60;
    /**
     * Set to true by the first positive setTotalTime; nothing here sets it back to false.
     */
    private boolean isAvaliable;

    public FastControllerView(Context context) {
        super(context);
        initView(context);
    }

    public FastControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FastControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_fast_controller_layout,this,true);
        mIvFast = (ImageView) findViewById(R.id.iv_fast);
        mBtFastTime = (BaseTextView) findViewById(R.id.btv_fast_time);
        mBtToTime = (BaseTextView) findViewById(R.id.btv_to_time);
        mBtTotalTime = (BaseTextView) findViewById(R.id.btv_total_time);
        // Hidden until a drag starts; in the layout editor it stays visible so it can be
        // previewed.
        if (!isInEditMode()){
            setVisibility(GONE);
        }
    }

    /**
     * 设置总时长,注意时间为秒
     */
    public void setTotalTime(int totalTime){
        if (totalTime > 0){
            isAvaliable = true;
        }
        mTotalTime = totalTime;
        // Splits seconds into minutes and seconds, e.g. 125 becomes 2 and 5.
        mBtTotalTime.setText(String.format(Locale.getDefault(),getContext().getString(R.string.player_time)
                ,totalTime / secondsPerMinute,totalTime % secondsPerMinute));
        if (totalTime > 0){
            // E.g. a width of 1080 with 300 s gives 3 px per second; 2000 s gives 0, raised to 1
            // so the divisions below never divide by zero. A non-positive total leaves the
            // previous value in place.
            pxForSecond = Math.max(1, DeviceConfig.displayWidthPixels() / totalTime);
        }
    }

    /**
     * 设置快进时间,注意传入的fastPositionX是原始的
     */
    public int setFastTime(int fastPositionX,int currentProgressTime){
        int toProgressTime = currentProgressTime;
        if (!isAvaliable){
            // Returns 0 here, whereas setFastEnd returns the current time when unavailable.
            return 0;
        }
        // A zero offset means no seek, so the overlay hides and the current time is returned.
        if (fastPositionX == 0){
            setVisibility(GONE);
            return toProgressTime;
        }
        if (getVisibility() != VISIBLE){
            setVisibility(VISIBLE);
        }
        if (fastPositionX > 0){
            mIvFast.setImageResource(R.mipmap.course_fastforward);
        } else if (fastPositionX < 0){
            mIvFast.setImageResource(R.mipmap.course_fastbackward);
        }
        // Integer division truncates toward zero: at 3 px per second, 100 px gives 33 s and -100
        // px gives -33 s.
        int fastTime = fastPositionX / pxForSecond;
        toProgressTime = currentProgressTime + fastTime;
        // Both limits also recompute fastTime so the displayed amount is what can actually be
        // reached: current 290, total 300, +33 gives a target of 300 and a fastTime of 10.
        if (toProgressTime > mTotalTime){
            toProgressTime = mTotalTime;
            fastTime = mTotalTime - currentProgressTime;
        } else if (toProgressTime < 0){
            toProgressTime = 0;
            fastTime = currentProgressTime;
        }
        // Only the magnitude is shown; the icon chosen above shows the direction.
        mBtFastTime.setText(String.format(Locale.getDefault(),getContext().getString(R.string.player_time_second),Math.abs(fastTime)));
        mBtToTime.setText(String.format(Locale.getDefault(),getContext().getString(R.string.player_time)
                ,toProgressTime / secondsPerMinute,toProgressTime % secondsPerMinute));
        return toProgressTime;
    }

    /**
     * Same clamped calculation as setFastTime, but no labels are updated, and the view always
     * hides once enabled.
     */
    public int setFastEnd(int fastPositionX,int currentProgressTime){
        int toProgressTime = currentProgressTime;
        if (!isAvaliable){
            return toProgressTime;
        }
        int fastTime = fastPositionX / pxForSecond;
        toProgressTime = currentProgressTime + fastTime;
        if (toProgressTime > mTotalTime){
            toProgressTime = mTotalTime;
        } else if (toProgressTime < 0){
            toProgressTime = 0;
        }
        setVisibility(GONE);
        return toProgressTime;
    }

    /**
     * Hides the overlay without computing a target.
     */
    public void setFastEnd(){
        setVisibility(GONE);
    }
}
