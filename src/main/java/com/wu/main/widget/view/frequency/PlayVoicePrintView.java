/*
 * Draws a recorded voice print as vertical bars whose time axis is stretched so the last sample
 * lands 10 dp short of the right edge, and overlays a filled rectangle from the origin to the
 * current playback sample. Playback runs on a main-looper handler: play() starts a chain of
 * PLAY_CODE messages, and each one schedules an INVALIDATE_CODE and the next PLAY_CODE after the
 * real gap between samples. INVALIDATE_CODE requests a redraw and advances playIndex, which
 * drawPlayRectF reads. pause() and stop() cancel the pending chain; only stop() rewinds playIndex.
 */
package com.wu.main.widget.view.frequency;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;

import java.util.ArrayList;

/**
 * 播放的声纹视图(会有播放进度)
 */
@SuppressWarnings("ALL")
public class PlayVoicePrintView extends VoicePrintView {

    public static final int INVALIDATE_CODE = 513;
    public static final int PLAY_CODE = 512;
    public static final int PAUSE_CODE = 514;

    protected Paint playRectFPaint;
    private PlayHandler mHandler;
    /**
     * 1 while a playback chain is running, 0 otherwise; exposed through getStatus().
     */
    private int mStatus = 0;
    /**
     * Index into voicePrintData of the sample the overlay reaches; 0 means nothing is drawn.
     */
    private int playIndex = 0;
    private IPlayListener mListener;

    public PlayVoicePrintView(Context context) {
        this(context, null);
    }

    public PlayVoicePrintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayVoicePrintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        mHandler = new PlayHandler(Looper.getMainLooper());
        playRectFPaint = new Paint();
        // 消除锯齿
        playRectFPaint.setAntiAlias(true);
        playRectFPaint.setColor(getResources().getColor(R.color.maincolor_small));
    }

    @Override
    protected void calculate() {
        super.calculate();

        int size = voicePrintData.size();
        if (size == 0) {
            return;
        }
        // Usable axis width leaves the same 10 dp right margin that getEndX reports, e.g. width
        // 1000, origin 50, margin 30 px gives 920 px; with a last sample at 4.0 s that is 230 px
        // per second.
        float x_axle = viewWidth - origin_X - DipPxConversion.dip2px(getContext(), 10.0F);
        timeListSize = (int) Math.ceil(voicePrintData.get(voicePrintData.size() - 1).getTime());
        // 每秒所占的空间
        secondLength = x_axle / voicePrintData.get(voicePrintData.size() - 1).getTime();
        // 存储所要展示的时间
        timeList = new ArrayList<Integer>();
        // The bound includes timeListSize itself, so a 3.2 s recording gets labels 0 through 4.
        for (int i = 0; i < timeListSize + 1; i++) {

            timeList.add(i);
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawXAxle(canvas);
        drawVoicePrint(canvas);
        drawPlayRectF(canvas);
    }

    @Override
    protected float getEndX() {
        return viewWidth - DipPxConversion.dip2px(getContext(), 10.0F);
    }

    @Override
    protected void drawVoicePrint(Canvas canvas) {
        int size = voicePrintData.size();
        for (int i = 0; i < size; i++) {
            float x = origin_X + voicePrintData.get(i).getTime() * secondLength;
            float y = voicePrintData.get(i).getValue() / rateY;
            y = frequencyBottomY - y;
            canvas.drawLine(x, y, x, frequencyBottomY, frequencyPaint);
        }
    }

    protected void drawPlayRectF(Canvas canvas) {
        // Index 0 is the zero sample prepended by setVoicePrint, so the overlay would have no
        // width anyway.
        if (voicePrintData.size() == 0 || playIndex == 0) {
            return;
        }
        // Clamping back to the last index means finish() fires only on the one redraw that sees
        // the overrun, not on later redraws.
        if (playIndex >= voicePrintData.size()) {
            playIndex = voicePrintData.size() - 1;
            if (mListener != null) {
                mListener.finish();
            }
        }
        float x = voicePrintData.get(playIndex).getTime() * secondLength;
        x += origin_X;
        RectF rectF = new RectF(origin_X, frequencyTopY, x, origin_Y);
        canvas.drawRect(rectF, playRectFPaint);
    }


    public void setVoicePrint(ArrayList<FrequencyModel> voicePrint) {
        // reset() rewinds playIndex before new data arrives, so the overlay never indexes past a
        // shorter list.
        reset();
        if (voicePrint != null) {
            voicePrintData.clear();
            // A leading zero sample makes the first playback delay equal the first real sample's
            // time and anchors the bars at the origin.
            voicePrintData.add(new FrequencyModel(0f, 0f, 0f));
            voicePrintData.addAll(voicePrint);
            calculate();
            invalidate();
        }
    }

    public void play() {
        mStatus = 1;
        // Clearing pending messages first keeps repeated play() calls from running two chains at
        // once.
        mHandler.removeMessages(PLAY_CODE);
        mHandler.removeMessages(INVALIDATE_CODE);
        mHandler.sendEmptyMessage(PLAY_CODE);
    }

    public void pause() {
        // playIndex is kept, so a later play() resumes from the same sample.
        mStatus = 0;
        mHandler.sendEmptyMessage(PAUSE_CODE);
    }

    public void stop() {
        playIndex = 0;
        mStatus = 0;
        mHandler.sendEmptyMessage(PAUSE_CODE);
        invalidate();
    }

    @Override
    public void reset() {
        super.reset();
        playIndex = 0;
    }

    public int getStatus() {
        return mStatus;
    }

    class PlayHandler extends Handler {

        PlayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY_CODE:
                    // Each delay is the gap to the next sample times 1000 ms, e.g. samples at 1.5
                    // and 2.0 give a 500 ms wait. At the last sample the chain ends, clearing the
                    // status and stepping past the end so drawPlayRectF reports finish.
                    if (playIndex + 1 < voicePrintData.size()) {
                        long time = (long) ((voicePrintData.get(playIndex + 1).getTime() -
                                voicePrintData.get(playIndex).getTime()) * 1000);
                        // INVALIDATE_CODE carries the same delay as the next PLAY_CODE, so each
                        // redraw and its index step fire just before the next scheduling.
                        sendEmptyMessageDelayed(INVALIDATE_CODE, time);
                        sendEmptyMessageDelayed(PLAY_CODE, time);
                    } else {
                        mStatus = 0;
                        sendEmptyMessage(INVALIDATE_CODE);
                    }
                    break;
                case INVALIDATE_CODE:
                    // invalidate() only schedules the redraw, so onDraw already sees the
                    // incremented index.
                    invalidate();
                    playIndex++;
                    break;
                case PAUSE_CODE:
                    // Removing both codes stops the chain; a queued INVALIDATE_CODE would
                    // otherwise still advance the index.
                    removeMessages(PLAY_CODE);
                    removeMessages(INVALIDATE_CODE);
                    break;
            }
        }
    }

    public void setIPlayListener(IPlayListener listener) {
        this.mListener = listener;
    }
}
