/*
 * Draws a fixed-size score dial: a grey ring, a coloured arc from the top whose sweep is the score
 * as a share of max, the score in the centre and a "/max分" caption below. Callers feed it through
 * setMax, setPassed and setScore, each of which drops out-of-range input and keeps the previous
 * value. onDraw picks one colour from score and passed and applies it to both the arc and the
 * number, so a pass shows differently from a fail. Size and score font follow the same screen-size
 * test as ScoreCircleView.
 */
package com.wu.main.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;

public class ScoreProgressView extends View {
    private final int SIZE; // 总长宽尺寸
    private final int RING_WIDTH; // 外环宽度
    private final int PADDING_SMALL; // 小间距

    private Paint paintBg; // 底圆
    private Paint paintPr; // 底纹
    private Paint paintCr; // 前景
    private Paint paintTx; // 文字Paint
    private Paint paintTxT; // 文字提示Paint

    private RectF rectF; // 尺寸

    private int max = 0; // 最大值
    private float passed = 0; // 评级值
    private float score; // 分数

    public ScoreProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 按照手机屏幕大小设置尺寸
        if (DeviceConfig.displayHeightPixels() <= 960 && DeviceConfig.displayWidthPixels() <= 540) {
            SIZE = DipPxConversion.dip2px(context, 70);
        } else {
            SIZE = DipPxConversion.dip2px(context, 100);
        }
        RING_WIDTH = DipPxConversion.dip2px(context, 3);
        PADDING_SMALL = context.getResources().getDimensionPixelSize(R.dimen.padding_small);

        init(context);
    }

    public ScoreProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreProgressView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        // 画环背景
        paintBg = new Paint();
        paintBg.setAntiAlias(true);
        paintBg.setColor(context.getResources().getColor(R.color.black_min));
        paintBg.setStyle(Paint.Style.STROKE);
        paintBg.setStrokeCap(Paint.Cap.ROUND);
        paintBg.setStrokeWidth(RING_WIDTH);

        paintPr = new Paint();
        paintPr.setAntiAlias(true);
        paintPr.setColor(context.getResources().getColor(R.color.black_min));
        paintPr.setStyle(Paint.Style.STROKE);
        paintPr.setStrokeCap(Paint.Cap.ROUND);
        paintPr.setStrokeWidth(RING_WIDTH);

        paintCr = new Paint();
        paintCr.setAntiAlias(true);
        paintCr.setColor(context.getResources().getColor(R.color.r2));
        paintCr.setStyle(Paint.Style.STROKE);
        paintCr.setStrokeCap(Paint.Cap.ROUND);
        paintCr.setStrokeWidth(RING_WIDTH);

        // 画数据Text
        paintTx = new Paint();
        paintTx.setAntiAlias(true);
        paintTx.setColor(getContext().getResources().getColor(R.color.black_normal));
        if (DeviceConfig.displayHeightPixels() <= 960 && DeviceConfig.displayWidthPixels() <= 540) {
            paintTx.setTextSize(context.getResources().getDimension(R.dimen.font_large));
        } else {
            paintTx.setTextSize(context.getResources().getDimension(R.dimen.font_huge));
        }
        paintTx.setTextAlign(Paint.Align.CENTER);
        // 画提示Text
        paintTxT = new Paint();
        paintTxT.setAntiAlias(true);
        paintTxT.setColor(context.getResources().getColor(R.color.black_normal));
        paintTxT.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.font_min));
        paintTxT.setTextAlign(Paint.Align.CENTER);

        // Inset by half the ring width so the arcs trace the same path as the background circle
        // drawn in onDraw.
        rectF = new RectF(RING_WIDTH / 2, RING_WIDTH / 2, SIZE - RING_WIDTH / 2, SIZE - RING_WIDTH / 2);

    }

    /**
     * Zero or negative input is ignored, leaving max at its last value (0 until first set); no
     * redraw is requested, so a new max appears at the next invalidate, for example from setPassed
     * or setScore.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
        }
    }

    /**
     * passed starts at 0 and can never be set back to 0 or below; while it is 0, no non-zero score
     * counts as below it.
     */
    public void setPassed(float passed) {
        if (passed > 0) {
            this.passed = passed;
            invalidate();
        }
    }

    /**
     * A negative score is dropped and the previous score stays on screen.
     */
    public void setScore(float score) {
        if (score >= 0) {
            this.score = score;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(SIZE, SIZE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color;
        // Zero reads as neutral black_normal, a score below passed as r2 and anything else as
        // subcolor; with passed 60, a score of 59.5 gives r2 and 60 gives subcolor.
        if (score == 0) {
            color = getContext().getResources().getColor(R.color.black_normal);
        } else if (score < passed) {
            color = getContext().getResources().getColor(R.color.r2);
        } else {
            color = getContext().getResources().getColor(R.color.subcolor);
        }
        paintTx.setColor(color);
        paintCr.setColor(color);
        canvas.drawCircle(SIZE / 2, SIZE / 2, SIZE / 2 - RING_WIDTH / 2, paintBg);
        // Both arcs are skipped until a positive max is set, which also keeps max out of the
        // divisions below.
        if (max > 0) {
            int offset = -90; // 起始偏移角度（圆球顶部）
            canvas.drawArc(rectF, offset, 360 * (passed / max), false, paintPr); // 画底纹表示评级值
            // Angles run clockwise from three o'clock, so -90 starts at the top; with max 100 and
            // score 75 the sweep is 270°, ending at nine o'clock, and a sweep of 360 or more draws
            // the whole circle. This arc goes on after the passed arc, so it covers it.
            canvas.drawArc(rectF, offset, 360 * (score / max), false, paintCr); // 画前景
        }
        Paint.FontMetrics fmT = paintTxT.getFontMetrics();
        float top_t = fmT.ascent;
        float bottom_t = fmT.descent;
        canvas.drawText(floatTran(score), SIZE / 2, SIZE / 2, paintTx);
        // The "/max分" caption appears only once a positive max has been set.
        if (max > 0) {
            canvas.drawText(String.format("/%d分", max), SIZE / 2, SIZE / 2 + PADDING_SMALL + (bottom_t - top_t), paintTxT);
        }
    }

    /**
     * Drops the decimal when the fractional part is under 0.1 and otherwise rounds to one place:
     * 7.04 gives "7" and 7.5 gives "7.5".
     */
    private String floatTran(float score) {
        int floor = (int) Math.floor(score);
        if (score - floor < 0.1) {
            return String.valueOf(floor);
        } else {
            return String.format("%.1f", score);
        }
    }
}
