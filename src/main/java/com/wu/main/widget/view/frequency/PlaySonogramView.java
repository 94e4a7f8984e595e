/*
 * Extends SonogramView with timed playback: bars are placed by sample time, and a filled rectangle
 * grows from the chart origin to the sample at playIndex. setVoicePrint loads samples and
 * rescales. play starts a chain of messages on a main-looper PlayHandler that advances playIndex
 * at each sample's time, and pause and stop cancel the pending messages. mStatus is 1 while the
 * chain runs; IPlayListener.finish fires when a redraw finds playIndex past the last sample.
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
 * 可显示播放进度的频谱图
 */

public class PlaySonogramView extends SonogramView {

    public static final int PLAY_CODE = 512; // 播放
    public static final int INVALIDATE_CODE = 513; // 重绘
    public static final int PAUSE_CODE = 514; // 暂停

    private int mStatus = 0; // 状态 0未播放，1播放中
    private PlayHandler mHandler;
    private int playIndex = 0;
    private IPlayListener mListener;
    protected Paint playRectFPaint;

    public PlaySonogramView(Context context) {
        this(context, null);
    }

    public PlaySonogramView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaySonogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mHandler = new PlayHandler(Looper.getMainLooper());

        playRectFPaint = new Paint();
        playRectFPaint.setAntiAlias(true);
        playRectFPaint.setColor(getResources().getColor(R.color.maincolor_small));
    }


    @Override
    protected void calculate() {
        // Replaces the inherited time axis: secondLength maps the last sample's time onto the
        // width left of the 10 dp right margin, and timeList holds whole seconds from 0 to
        // ceil(last time); e.g. a last time of 3.2 gives timeList 0..4.
        super.calculate();

        int id = 0;
        int size = voicePrintData.size();
        if (size == 0) {
            return;
        }
        float width = viewWidth - origin_X - DipPxConversion.dip2px(getContext(), 10);
        timeListSize = (int)Math.ceil(voicePrintData.get(voicePrintData.size() - 1).getTime());
        secondLength = width/(voicePrintData.get(voicePrintData.size() - 1).getTime());
        timeList = new ArrayList<>();
        for (id = 0; id < timeListSize + 1; id++) {
            timeList.add(id);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawXAxle(canvas);
        drawVoicePrint(canvas);
        drawYAxle(canvas);
        drawStandardLine(canvas);
        drawPlayRectF(canvas);
    }

    @Override
    protected float getEndX() {
        return viewWidth - DipPxConversion.dip2px(getContext(), 10);
    }

    @Override
    protected void drawVoicePrint(Canvas canvas) {
        int size = voicePrintData.size();
        for (int i = 0; i < size; i++) {
            // Bars are offset only by origin_X, so time 0 (the padding point) sits exactly on the
            // origin.
            float startX = origin_X + voicePrintData.get(i).getTime() * secondLength;
            float height = voicePrintData.get(i).getValue() / rateY;
            float stopY = frequencyBottomY - height;
            canvas.drawLine(startX, stopY, startX, frequencyBottomY, frequencyPaint);
        }
    }

    /**
     * 绘制播放进度
     * @param canvas
     */
    protected void drawPlayRectF(Canvas canvas) {
        // playIndex 0 is the padding point added by setVoicePrint, so nothing is shaded until
        // playback advances.
        if (voicePrintData.size() == 0 || playIndex == 0) {
            return;
        }
        // Clamping makes finish fire once per overrun rather than on every later redraw.
        if (playIndex >= voicePrintData.size()) { // 获取最后一个
            playIndex = voicePrintData.size() - 1;
            if (mListener != null) {
                mListener.finish();
            }
        }
        float currentX = voicePrintData.get(playIndex).getTime() * secondLength + origin_X;
        RectF playRectF = new RectF(origin_X, y_axle_Top, currentX, origin_Y);
        canvas.drawRect(playRectF, playRectFPaint);
    }

    public void setVoicePrint(ArrayList<FrequencyModel> list) {
        // A null list keeps the previous samples, but playIndex is still zeroed without a redraw.
        reset();
        playIndex = 0;
        if (list != null) {
            voicePrintData.clear();
            // The zero sample anchors the chart at time 0 and gives the first PLAY_CODE step a gap
            // from 0 to the first real sample.
            voicePrintData.add(new FrequencyModel(0, 0, 0)); // 加空点
            voicePrintData.addAll(list);
            calculate();
            invalidate();
        }

    }

    public void play() {
        // Prevents a second chain of PLAY_CODE messages; resuming after pause continues from the
        // current playIndex.
        if (mStatus != 1) {
            mStatus = 1;
            mHandler.sendEmptyMessage(PLAY_CODE);
        }
    }

    public void pause() {
        mStatus = 0;
        mHandler.sendEmptyMessage(PAUSE_CODE);
    }

    public void stop() {
        // Unlike pause, rewinds to the padding point and redraws, which removes the shaded
        // progress.
        playIndex = 0;
        mStatus = 0;
        mHandler.sendEmptyMessage(PAUSE_CODE);
        invalidate();
    }

    public int getStatus() {
        return mStatus;
    }

    public void setIPlayListener(IPlayListener listener) {
        mListener = listener;
    }

    class PlayHandler extends Handler {

        PlayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY_CODE:
                    // Each step waits the gap to the next sample, e.g. times 0.5 and 0.8 give
                    // 300ms. INVALIDATE_CODE is sent first with the same delay, so playIndex
                    // advances before the next PLAY_CODE reads it. At the last sample the chain
                    // ends, clearing the status and stepping past the end so drawPlayRectF reports
                    // finish.
                    if ((playIndex + 1) < voicePrintData.size()) {
                        float time = voicePrintData.get(playIndex + 1).getTime() - voicePrintData.get(playIndex).getTime();
                        sendEmptyMessageDelayed(INVALIDATE_CODE, (long)(time * 1000));
                        sendEmptyMessageDelayed(PLAY_CODE, (long)(time * 1000));
                    } else {
                        mStatus = 0;
                        sendEmptyMessage(INVALIDATE_CODE);
                    }
                    break;
                case INVALIDATE_CODE:
                    playIndex++;
                    invalidate();
                    break;
                case PAUSE_CODE:
                    // Drops the queued steps so the chain stops; playIndex stays where it was.
                    removeMessages(PLAY_CODE);
                    removeMessages(INVALIDATE_CODE);
                    break;
            }
        }
    }
}
