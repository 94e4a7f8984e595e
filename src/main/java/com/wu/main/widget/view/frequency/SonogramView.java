/*
 * Draws a pitch chart on a fixed scale of 32 dp per second, shifted horizontally by the offset
 * from getCurrentTimeX() so bars and time ticks scroll together. calculate() lays out the axes
 * from the view size, then onDraw paints the time axis, the sample bars, the value labels on the
 * vertical axis and, when enabled and positive, a horizontal reference line. Anything that would
 * fall left of the vertical axis is skipped. The fluent setters only store values; none of them
 * requests a redraw.
 */
package com.wu.main.widget.view.frequency;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;

import java.util.ArrayList;

/**
 * 音高图
 */
public class SonogramView extends VoicePrintView {

    /**
     * Values at which labels are drawn on the vertical axis.
     */
    protected int yShowValue[] = {10, 20, 25, 30};
    // 纵坐标标示咯线
    protected float standardValueY;
    // 纵坐标
    protected float standardValue = 0;
    // 画笔
    protected Paint standardPaint;
    protected RectF standardRectF;

    protected Paint yAxlePaint;

    protected float y_value_x;
    // 纵坐标刻度Y
    protected float y_axle_Top;

    /**
     * 是否显示参考线,默认显示
     */
    private boolean mShowStandardLine = true;

    public SonogramView(Context context) {
        this(context, null);
    }

    public SonogramView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SonogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init() {
        // Bars are drawn as 3 dp lines with rounded ends.
        frequencyPaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), 3));
        frequencyPaint.setStrokeCap(Paint.Cap.ROUND);

        yAxlePaint = new Paint();
        // 消除锯齿
        yAxlePaint.setAntiAlias(true);
        yAxlePaint.setColor(getResources().getColor(R.color.black_large));
        yAxlePaint.setTextSize(getResources().getDimension(R.dimen.font_minimum));

        standardPaint = new Paint();
        // 消除锯齿
        standardPaint.setAntiAlias(true);
        standardPaint.setColor(getResources().getColor(R.color.subcolor));

        xAxleHintPaint.setTextSize(getResources().getDimension(R.dimen.font_minimum));
        xAxleHintPaint.setColor(getResources().getColor(R.color.black_large));
        xAxleValuePaint.setTextSize(getResources().getDimension(R.dimen.font_minimum));
        time_hint = "时间";
    }

    @Override
    protected void calculate() {
        // Fixed scale instead of the stretch-to-fit used by the playback view.
        secondLength = DipPxConversion.dip2px(getContext(), 32f);
        origin_X = DipPxConversion.dip2px(getContext(), 30f);
        y_value_x = origin_X / 2f;
        timePositionSize = DipPxConversion.dip2px(getContext(), 3f);
        Paint.FontMetrics fontMetrics = xAxleHintPaint.getFontMetrics();
        float height = fontMetrics.bottom - fontMetrics.top;
        int offset = DipPxConversion.dip2px(getContext(), 30);
        origin_Y = viewHeight - offset;
        // Centers the time labels vertically inside the 30 dp band below the axis.
        timeY = viewHeight - offset / 2 + (height - fontMetrics.bottom) / 2f;
        timeLineRadius = DipPxConversion.dip2px(getContext(), 10) / 2;
        frequencyBottomY = origin_Y - DipPxConversion.dip2px(getContext(), 6);
        frequencyTopY = y_axle_Top;
        // Value units per pixel; e.g. a 200 px plot with yMaxValue 40 gives 0.2, so a value of 30
        // sits 150 px above frequencyBottomY.
        rateY = yMaxValue / (frequencyBottomY - frequencyTopY);
        frequencyCentreLine = frequencyBottomY - (frequencyBottomY - frequencyTopY) / 2f;

        // Enough ticks to span the width plus two; e.g. 1080 px at 96 px per second gives 13.25,
        // truncated to 13 labels 0 through 12.
        timeListSize = (int) (viewWidth / secondLength + 2);
        // 存储所要展示的时间
        timeList = new ArrayList<Integer>();
        for (int i = 0; i < timeListSize; i++) {

            timeList.add(i);
        }
        // Recomputed here because setStandardValue may run before layout, when rateY and
        // frequencyBottomY are not yet known.
        standardValueY = frequencyBottomY - standardValue / rateY;
        standardRectF = new RectF(origin_X - 5, standardValueY - 5, origin_X + 5, standardValueY + 5);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawXAxle(canvas);
        drawVoicePrint(canvas);
        drawYAxle(canvas);
        if (mShowStandardLine && standardValue > 0) {
            drawStandardLine(canvas);
        }

    }


    @Override
    protected void drawXAxle(Canvas canvas) {
        canvas.drawLine(0, origin_Y, viewWidth, origin_Y, axlePaint);
        int size = timeList.size();
        for (int i = 0; i < timeListSize && i < size; i++) {
            int time = timeList.get(i);
            // 时间刻度随当前播放位置平移
            float x = time * secondLength + getCurrentTimeX()[0];
            // A tick is dropped only once its dot lies entirely left of the vertical axis.
            if (x + timePositionSize < origin_X) {
                continue;
            }
            RectF rectF = new RectF(x - timePositionSize / 2f, origin_Y - timePositionSize / 2f,
                    x + timePositionSize / 2f, origin_Y + timePositionSize / 2f);
            canvas.drawArc(rectF, 0, 360, false, xPointPaint);
            String hint = String.valueOf(time);
            // Text is measured with the hint paint but drawn with the value paint; init gives both
            // the same size, so the centering holds.
            canvas.drawText(hint, x - xAxleHintPaint.measureText(hint) / 2, timeY, xAxleValuePaint);
        }
        float width = xAxleHintPaint.measureText(time_hint);
        // The axis caption is centered in the left margin.
        canvas.drawText(time_hint, (origin_X - width) / 2, timeY, xAxleHintPaint);
    }

    protected void drawYAxle(Canvas canvas) {
        canvas.drawLine(origin_X, y_axle_Top, origin_X, origin_Y, axlePaint);
        for (int i : yShowValue) {
            Paint.FontMetrics fontMetrics = xAxleHintPaint.getFontMetrics();
            float width = xAxleHintPaint.measureText("" + i);
            float height = fontMetrics.bottom - fontMetrics.top;

            float y = frequencyBottomY - i / rateY;
            // Shifting the baseline by half the text height minus the descent centers each label
            // on its value's height.
            y += height - height / 2 - fontMetrics.bottom;
            canvas.drawText("" + i, y_value_x - width / 2, y, yAxlePaint);

        }


    }

    @Override
    protected void drawVoicePrint(Canvas canvas) {
        int size = voicePrintData.size();
        for (int i = 0; i < size; i++) {
            float x = voicePrintData.get(i).getTime() * secondLength;
            x += getCurrentTimeX()[0];
            // Unlike the ticks, a bar is dropped as soon as its x passes left of the axis.
            if (x < origin_X) {
                continue;
            }
            float y = voicePrintData.get(i).getValue() / rateY;
            y = frequencyBottomY - y;
            canvas.drawLine(x, y, x, frequencyBottomY, frequencyPaint);
        }
    }

    protected void drawStandardLine(Canvas canvas) {
        // A 10 px marker circle sits on the vertical axis before the 1 dp line runs to the right
        // edge.
        standardPaint.setStrokeWidth(1);
        canvas.drawArc(standardRectF, 0, 360, false, standardPaint);
        standardPaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), 1));
        canvas.drawLine(origin_X, standardValueY, viewWidth, standardValueY, standardPaint);
    }

    public VoicePrintView setYShowValue(int yShowValue[]) {
        // The array is stored as given, so later changes to it show up on the next draw.
        this.yShowValue = yShowValue;
        return this;
    }

    public VoicePrintView setStandardValue(float standardValue) {
        this.standardValue = standardValue;
        // Uses the current rateY and frequencyBottomY; calculate() repositions the line again
        // after each layout.
        standardValueY = frequencyBottomY - standardValue / rateY;
        standardRectF = new RectF(origin_X - 5, standardValueY - 5, origin_X + 5, standardValueY + 5);
        return this;
    }

    public VoicePrintView showStandardLine(boolean isShow) {
        this.mShowStandardLine = isShow;
        return this;
    }


}
