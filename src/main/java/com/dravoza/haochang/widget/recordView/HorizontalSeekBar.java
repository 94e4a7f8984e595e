/*
 * Draws a seek bar in layers on BaseSeekBar's geometry, each layer drawn over the earlier ones: a
 * full-width rounded background, a second bar up to secondProgress, the orange bar up to the
 * thumb, a white tick at voiceStart, and finally the thumb circle. Both extra values can come from
 * XML attributes read in init or from their setters, which clamp to 0..max and redraw only on a
 * change.
 */
package com.dravoza.haochang.widget.recordView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dravoza.R;
import com.dravoza.haochang.tools.others.DipPxConversion;

public class HorizontalSeekBar extends BaseSeekBar {

    private Paint paintTrailBg;//轨道画笔 灰色的
    private Paint paintTrailSd;//轨道画笔 灰色的
    private Paint paintTrailCt;//轨道画笔 橙色的
    private Paint paintVoiceStart;//语音开始刻度画笔 白色的

    /**
     * Kept in 0..max by setSecondProgress; onDraw scales the second bar's right edge from it
     * against max.
     */
    private int secondProgress;//用来标识第二条进度条

    private int voiceStart;

    private final RectF mRectFOfTrailBg = new RectF();
    private final RectF mRectFOfTrailSd = new RectF();
    private final RectF mRectFOfTrailCt = new RectF();


    public HorizontalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public HorizontalSeekBar(Context context) {
        this(context, null);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSeekBar);
            // The field is assigned before the setter runs, so the setter only changes it when
            // clamping moves the value into 0..max.
            secondProgress = array.getInteger(R.styleable.HorizontalSeekBar_SeekBarSecondProgress, 0);
            setSecondProgress(secondProgress);
            voiceStart = array.getInteger(R.styleable.HorizontalSeekBar_SeekBarVoiceStart, 0);
            setVoiceStart(voiceStart);
            array.recycle();
        }

        paintTrailBg = new Paint();
        paintTrailBg.setColor(getResources().getColor(R.color.whitelow));
        paintTrailBg.setAntiAlias(true);

        paintTrailSd = new Paint();
        paintTrailSd.setColor(getResources().getColor(R.color.whitelow));
        paintTrailSd.setAntiAlias(true);

        paintTrailCt = new Paint();
        paintTrailCt.setColor(getResources().getColor(R.color.orange));
        paintTrailCt.setAntiAlias(true);

        paintVoiceStart = new Paint();
        paintVoiceStart.setColor(getResources().getColor(R.color.white));
        paintVoiceStart.setStrokeWidth(DipPxConversion.dip2px(context, 1.0f));
        paintVoiceStart.setAntiAlias(true);

    }

    //画进度
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //先画灰色背景
        mRectFOfTrailBg.set(progressLeft - RADIUS_CIRCLE, (measuredHeight - HEIGHT_TRAIL) / 2,
                progressRight + RADIUS_CIRCLE, (measuredHeight + HEIGHT_TRAIL) / 2);
        // The background spans from progressLeft - radius to progressRight + radius, so it reaches
        // under the thumb at both ends of the travel.
        canvas.drawRoundRect(mRectFOfTrailBg, HEIGHT_TRAIL / 2, HEIGHT_TRAIL / 2, paintTrailBg);

        //画第二条浅灰色的进度
        int secondProgressRight = progressLeft - RADIUS_CIRCLE + (progressWidth + RADIUS_CIRCLE * 2) * secondProgress / max;
        // secondProgressRight is a right-edge x. It spans the track including both radius
        // overhangs. For example, progressLeft 20, radius 10, progressWidth 200, 50 of max 100
        // gives 10 + 220*50/100 = 120. Multiplying before dividing truncates only once.
        mRectFOfTrailSd.set(progressLeft - RADIUS_CIRCLE, (measuredHeight - HEIGHT_TRAIL) / 2,
                secondProgressRight, (measuredHeight + HEIGHT_TRAIL) / 2);
        canvas.drawRoundRect(mRectFOfTrailSd, HEIGHT_TRAIL / 2, HEIGHT_TRAIL / 2, paintTrailSd);

        //再画进度
        mRectFOfTrailCt.set(progressLeft - RADIUS_CIRCLE, (measuredHeight - HEIGHT_TRAIL) / 2,
                cx, (measuredHeight + HEIGHT_TRAIL) / 2);
        // This bar ends at cx, the thumb centre, so the orange part always meets the thumb
        // whatever secondProgress is.
        canvas.drawRoundRect(mRectFOfTrailCt, HEIGHT_TRAIL / 2, HEIGHT_TRAIL / 2, paintTrailCt);

        //标记语音开始位置的刻度
        if (voiceStart != 0) {
            // Unlike the second bar, the tick scales progressWidth alone, without the radius
            // overhangs: progressLeft 20, radius 10, progressWidth 200 and voiceStart 25 of max
            // 100 give 10 + 50 = 60. A voiceStart of 0 draws no tick.
            int lineVoiceStart = progressLeft - RADIUS_CIRCLE + progressWidth * voiceStart / max;
            canvas.drawLine(lineVoiceStart,
                    (measuredHeight - HEIGHT_TRAIL) / 2,
                    lineVoiceStart,
                    (measuredHeight + HEIGHT_TRAIL) / 2,
                    paintVoiceStart);
        }
        canvas.drawCircle(cx, cy, RADIUS_CIRCLE, paintCircle);
    }

    /**
     * Values above max become max and negatives become 0. Invalidate is skipped when the clamped
     * value equals the stored one; with max 100, a call with 150 stores 100, and a second call
     * with 150 does nothing.
     */
    public void setSecondProgress(int progress) {
        if (progress > max) {
            progress = max;
        } else if (progress < 0) {
            progress = 0;
        }
        if (secondProgress != progress) {
            secondProgress = progress;
            invalidate();
        }
    }

    /**
     * Same clamping and redraw rule as setSecondProgress, applied to the tick position.
     */
    public void setVoiceStart(int progress) {
        if (progress > max) {
            progress = max;
        } else if (progress < 0) {
            progress = 0;
        }
        if (voiceStart != progress) {
            voiceStart = progress;
            invalidate();
        }
    }
}
