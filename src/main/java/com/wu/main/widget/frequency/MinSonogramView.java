/*
 * Draws a compact sonogram: a white box with a rounded border, sized to the number of samples and
 * centred horizontally, a bar rising from the bottom baseline for each sample's value, and a
 * tinted band marking a target power whose height shrinks as stability rises. buildView supplies
 * the scale and the target, and setSoundData supplies the samples. onDraw must call drawBg first,
 * because drawBg computes the startX and endX that the bars and the band use.
 */
package com.wu.main.widget.frequency;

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
 * description: 袖珍波形图
 */
public class MinSonogramView extends View {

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


    private Paint bgPaint;
    /**
     * 稳定度画笔
     */
    private Paint stabilityPaint;
    private float radius;
    private float sonogramWidth;
    private float space;
    private float mWidth;
    private float mHeight;
    private float maxValue = 100;
    private float rateY;
    private float padding;
    private float testPower;
    private float testStability;
    private float startX;
    private float endX;

    protected float mSonogramBottomY;
    protected Paint mSonogramPaint;

    protected ArrayList<FrequencyModel> buf = new ArrayList<FrequencyModel>();
    protected Path borderPath;
    protected Paint borderPaint;

    private void init() {
        // Bar stroke and gap are both 2dp, so each sample takes 4dp of width.
        space = sonogramWidth = DipPxConversion.dip2px(getContext(), 2f);
        radius = DipPxConversion.dip2px(getContext(), 5f);
        mSonogramPaint = new Paint();
        mSonogramPaint.setStyle(Paint.Style.STROKE);
        mSonogramPaint.setAntiAlias(true);
        mSonogramPaint.setColor(getResources().getColor(R.color.maincolor));
        mSonogramPaint.setStrokeWidth(sonogramWidth);
        mSonogramPaint.setStrokeCap(Paint.Cap.ROUND);

        stabilityPaint = new Paint();
        stabilityPaint.setAntiAlias(true);
        stabilityPaint.setColor(getResources().getColor(R.color.subcolor1_min));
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
        // rateY is recomputed from maxValue on every size change, replacing the value buildView
        // set; maxValue 100 over 120px with 10px padding gives 1 unit per pixel.
        padding = getResources().getDimension(R.dimen.padding_small);
        mSonogramBottomY = h - getResources().getDimension(R.dimen.padding_small);
        rateY = maxValue / (mHeight - getResources().getDimension(R.dimen.padding_small) * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBg(canvas);
        drawSonogram(canvas);
        drawStability(canvas);
    }

    public void setSoundData(@NonNull ArrayList<FrequencyModel> datas) {
        // The buffer is cleared even for an empty list, and the view redraws either way.
        buf.clear();
        if (!CollectionUtils.isEmpty(datas)) {
            buf.addAll(datas);
        }
        invalidate();
    }

    protected void drawBg(Canvas canvas) {
        // The box is one bar step per sample plus padding on both sides, centred in the view; for
        // example 10 samples at 4px steps with 8px padding give 96px, from (mWidth - 96) / 2 to
        // (mWidth + 96) / 2. When the samples do not fit, startX goes negative and the box spills
        // past both edges.
        float contentWidth = buf.size() * (space + sonogramWidth) + padding * 2;
        startX = (mWidth - contentWidth) / 2;
        endX = (mWidth + contentWidth) / 2;
        RectF bgRectF = new RectF(
                startX,
                0,
                endX,
                mHeight);

        borderPath = new Path();
        // Each corner is a quarter arc of a square radius wide, so the visible corner radius is
        // half of radius; arcTo joins each arc to the previous one with a straight line, which
        // forms the four sides.
        RectF rectF = new RectF(startX, 0, startX + radius, radius);
        borderPath.addArc(rectF, 180, 90);
        rectF.left = endX - radius;
        rectF.right = endX;
        borderPath.arcTo(rectF, 270, 90);
        rectF.top = mHeight - radius;
        rectF.bottom = mHeight;
        borderPath.arcTo(rectF, 0, 90);
        rectF.left = startX;
        rectF.right = startX + radius;
        borderPath.arcTo(rectF, 90, 90);
        borderPath.close();

        canvas.drawRect(bgRectF, bgPaint);
        canvas.drawPath(borderPath, borderPaint);
    }

    protected void drawSonogram(Canvas canvas) {
        float x, topY, bottomY;
        int size = buf.size();
        for (int i = 0; i < size; i++) {
            // The (i + 1) offset puts the first bar one step inside the padding and the last bar
            // exactly at endX - padding.
            x = startX + padding + (i + 1) * (space + sonogramWidth);
            float value = buf.get(i).getValue();
            topY = mSonogramBottomY - value / rateY;
            bottomY = mSonogramBottomY;
            canvas.drawLine(x, topY, x, bottomY, mSonogramPaint);
        }
    }

    protected void drawStability(Canvas canvas) {
        // 中间点的Y轴坐标
        float centreY = mSonogramBottomY - testPower / rateY;
        // 稳定度大小，左右百分几
        float spread = testPower * (100 - testStability) / 100;
        // Band height is testPower scaled down by instability; for example testPower 60 and
        // testStability 80 give a spread of 12, so at 1 unit per pixel the band is 12px tall and
        // centred 60px above the baseline. A stability of 100 gives zero height.
        float halfHeight = spread / rateY / 2;
        RectF stabilityRectF = new RectF(startX,
                centreY - halfHeight,
                endX,
                centreY + halfHeight);
        canvas.drawRect(stabilityRectF, stabilityPaint);
    }

    /**
     * Description：初始化属性<br/>
     *
     * @param maxValue 最大值<br/>
     * @return MinSonogramView<br/>
     */
    public MinSonogramView buildView(float maxValue, float testPower, float testStability) {
        this.maxValue = maxValue;
        // This rateY subtracts a fixed 5px from the height and is replaced by the padded formula
        // at the next onSizeChanged; nothing is invalidated here, so the new target shows on the
        // next draw.
        this.rateY = maxValue / (mHeight - 5);
        this.testPower = testPower;
        this.testStability = testStability;
        return this;
    }
}
