/*
 * Draws a compact, horizontally centred bar chart of FrequencyModel values inside a rounded
 * border, overlaid with a filled band marking a tested power level. setSoundData replaces the
 * samples, buildView sets the scale and the power and stability figures, and onDraw paints
 * background and border, then bars, then the band. drawBg recomputes startX and endX on each
 * frame, and drawSonogram and drawStability read them, so that drawing order must be kept.
 */
package com.wu.main.widget.view.frequency;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.R;

import java.util.ArrayList;

/**
 * 简易频谱图视图
 */

public class MinSonogramView extends View {

    private Paint bgPaint;
    protected Paint mSonogramPaint;
    protected ArrayList<FrequencyModel> buf = new ArrayList<FrequencyModel>();
    private float sonogramWidth;
    private float space;
    private float mWidth;
    private float mHeight;
    private float startX;
    private float endX;
    protected float mSonogramBottomY;
    private float radius; // 边框的圆角半径
    protected Paint borderPaint;

    private float maxValue = 100;
    private float rateY;
    private float testPower; // 测试结果表现力的值
    private float testStability; // 测试结果稳定性的值
    private Paint stabilityPaint; // 稳定性画笔
    private float padding;

    protected Path borderPath;

    public MinSonogramView(Context context) {
        super(context);
        init();
    }

    public MinSonogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MinSonogramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        // Bars and gaps share one width of 2 dp, so each bar slot takes 4 dp of chart width.
        space = sonogramWidth = DipPxConversion.dip2px(getContext(), 2);
        radius = DipPxConversion.dip2px(getContext(), 5); 

        mSonogramPaint = new Paint();
        mSonogramPaint.setStyle(Paint.Style.STROKE);
        mSonogramPaint.setAntiAlias(true);
        mSonogramPaint.setColor(getResources().getColor(R.color.maincolor));
        mSonogramPaint.setStrokeWidth(sonogramWidth);
        mSonogramPaint.setStrokeCap(Paint.Cap.ROUND);
        stabilityPaint = new Paint();
        stabilityPaint.setAntiAlias(true);
        stabilityPaint.setColor(getResources().getColor(R.color.subcolor_min));
        stabilityPaint.setStyle(Paint.Style.FILL);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(getResources().getColor(R.color.white));

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(getResources().getColor(R.color.black_small));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        padding = getResources().getDimension(R.dimen.padding_small);
        mSonogramBottomY = (h - getResources().getDimension(R.dimen.padding_small));
        // Value units per pixel over the padded height; buildView replaces this with its own
        // formula.
        rateY = maxValue / (mHeight - getResources().getDimension(R.dimen.padding_small) *2);// 每px代表的频率值
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBg(canvas);
        drawSonogram(canvas);
        drawStability(canvas);
    }

    /**
     * An empty list still clears the old samples and redraws, leaving only background and border.
     */
    public void setSoundData(@NonNull ArrayList<FrequencyModel> list) {
        buf.clear();
        if (CollectionUtils.isEmpty(list)) {
            invalidate();
            return;
        }
        buf.addAll(list);
        invalidate();
    }

    protected void drawBg(Canvas canvas) {
        // Chart width grows with the sample count and is centred in the view; e.g. mWidth 300, 10
        // samples, 4 px slots and padding 10 give width 60, so startX 120 and endX 180.
        float width = buf.size() * (space + sonogramWidth) + padding* 2;
        startX = (mWidth - width) / 2;
        endX = (mWidth + width) / 2;

        RectF bgRectF = new RectF(startX, 0, endX, mHeight);

        borderPath = new Path();
        // Traces the border as four quarter arcs in radius-sized corner boxes, clockwise from
        // top-left; each arcTo joins its arc to the previous one with a straight edge, and close
        // draws the left side.
        RectF rectF1 = new RectF(startX, 0, startX + radius, radius);
        borderPath.addArc(rectF1, 180, 90);

        rectF1.left = endX - radius;
        rectF1.right = endX;
        borderPath.arcTo(rectF1, 270, 90);

        rectF1.top = mHeight - radius;
        rectF1.bottom = mHeight;
        borderPath.arcTo(rectF1, 0, 90);

        rectF1.left = startX;
        rectF1.right = startX + radius;
        borderPath.arcTo(rectF1, 90, 90);
        borderPath.close();

        canvas.drawRect(bgRectF, bgPaint);
        canvas.drawPath(borderPath, borderPaint);
    }

    protected void drawSonogram(Canvas canvas) {
        int i = 0;
        int size = buf.size();

        for (i = 0; i < size; i++) {
            // Each bar sits one slot right of the previous one, starting one slot in from the left
            // padding, so in the example the first bar is at startX + padding + 4 px.
            float x = startX + padding + (i + 1) * (space + sonogramWidth);
            float height = buf.get(i).getValue() / rateY;
            float startY = mSonogramBottomY - height;
            float stopY = mSonogramBottomY;
            canvas.drawLine(x, startY, x, stopY, mSonogramPaint);
        }
    }

    protected void drawStability(Canvas canvas) {
        // The band is centred at the power level, and its height in value units is power × (100 −
        // stability) / 100; e.g. power 60 and stability 80 give 12, which at rateY 0.5 is 24 px,
        // 12 px each side. Higher stability gives a thinner band.
        float currentY = mSonogramBottomY - testPower / rateY;
        float value = (testPower * (100 - testStability))/100;
        float margin = (value / rateY) / 2;
        RectF rectF1 = new RectF(startX, currentY - margin, endX, currentY + margin);
        canvas.drawRect(rectF1, stabilityPaint);
    }

    public MinSonogramView buildView(float maxValue, float power, float stability) {
        this.maxValue = maxValue;
        // Uses mHeight from the last onSizeChanged, so it must run after layout to scale by the
        // real height; a later onSizeChanged overwrites rateY with the padded formula.
        rateY = maxValue / (mHeight- 5);// 每px代表的频率值
        testPower = power;
        testStability = stability;
        return this;
    }
}
