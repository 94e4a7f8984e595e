/*
 * Draws a progress bar on BaseSeekBar's geometry: a rounded bar from the track's left edge,
 * including the thumb-radius overhang, to the thumb centre cx, then the thumb circle on top. No
 * background track is drawn, so the unfilled part shows whatever lies behind the view.
 */
package com.dravoza.haochang.widget.recordView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dravoza.R;

public class HorizontalProgressBar extends BaseSeekBar {

    private final String TAG = "HorizontalProgressBar";
    private Paint paintTrail;//轨道画笔 灰色的

    private final RectF mRectFOfTrail = new RectF();

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        paintTrail = new Paint();
        paintTrail.setColor(getResources().getColor(R.color.whitelow));
        paintTrail.setAntiAlias(true);
    }

    @Override
    protected void setCx(float x, Boolean isFromSlide) {
        super.setCx(x, isFromSlide);
    }

    //画进度
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mRectFOfTrail.set(progressLeft - RADIUS_CIRCLE, (measuredHeight - HEIGHT_TRAIL) / 2,
                cx, (measuredHeight + HEIGHT_TRAIL) / 2);
        // A corner radius of half the bar height gives fully round ends; the circle is drawn
        // afterwards so that it covers the bar's right end.
        canvas.drawRoundRect(mRectFOfTrail, HEIGHT_TRAIL / 2, HEIGHT_TRAIL / 2, paintTrail);

        canvas.drawCircle(cx, cy, RADIUS_CIRCLE, paintCircle);

    }

}
