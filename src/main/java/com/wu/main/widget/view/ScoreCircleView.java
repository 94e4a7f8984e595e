/*
 * Draws a fixed-size round badge: a grey ring with a whole-number score in the middle and the
 * caption 发音数 beneath it. The side length is chosen once at construction from the screen's pixel
 * size, and onMeasure forces it whatever the parent asks; the same screen test picks the score
 * font size in init. setScore stores the value and requests a redraw, and onDraw lays out the ring
 * and both texts from SIZE alone.
 */
package com.wu.main.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;

public class ScoreCircleView extends View {
    private final int SIZE; // 总长宽尺寸
    private final int RING_WIDTH; // 外环宽度
    private final int PADDING_SMALL; // 小间距

    private Paint paintBg; // 外环背景
    private Paint paintTx; // 文字Paint
    private Paint paintTxT; // 文字提示Paint

    private int score; // 分数值

    public ScoreCircleView(Context context) {
        this(context, null);
    }

    public ScoreCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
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

    private void init(Context context) {
        // 画环背景
        paintBg = new Paint();
        paintBg.setAntiAlias(true);
        paintBg.setColor(context.getResources().getColor(R.color.black_min));
        paintBg.setStyle(Paint.Style.STROKE);
        paintBg.setStrokeCap(Paint.Cap.ROUND);
        paintBg.setStrokeWidth(RING_WIDTH);
        // 画数据Text
        paintTx = new Paint();
        paintTx.setAntiAlias(true);
        paintTx.setColor(context.getResources().getColor(R.color.maincolor));
        if (DeviceConfig.displayHeightPixels() <= 960 && DeviceConfig.displayWidthPixels() <= 540) {
            paintTx.setTextSize(context.getResources().getDimension(R.dimen.font_large));
        } else {
            paintTx.setTextSize(context.getResources().getDimension(R.dimen.font_max));
        }
        paintTx.setTextAlign(Paint.Align.CENTER);
        // 画提示Text
        paintTxT = new Paint();
        paintTxT.setAntiAlias(true);
        paintTxT.setColor(context.getResources().getColor(R.color.black_normal));
        paintTxT.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.font_min));
        paintTxT.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size specs from the parent are overridden, so the view always measures SIZE by SIZE.
        setMeasuredDimension(SIZE, SIZE);
    }

    public void setScore(int score) {
        this.score = score;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the circle's path, so shrinking the radius by half the ring
        // width keeps the ring inside the square.
        canvas.drawCircle(SIZE / 2, SIZE / 2, SIZE / 2 - RING_WIDTH / 2, paintBg);
        Paint.FontMetrics fmT = paintTxT.getFontMetrics();
        float top_t = fmT.ascent;
        float bottom_t = fmT.descent;
        // With centre alignment the score is centred horizontally and its baseline lies on the
        // vertical centre, so the digits fill the upper half.
        canvas.drawText(String.valueOf(score), SIZE / 2, SIZE / 2, paintTx);
        // The caption's baseline is one small padding plus the caption's own line height (descent
        // minus the negative ascent) below the centre.
        canvas.drawText("发音数", SIZE / 2, SIZE / 2 + PADDING_SMALL + (bottom_t - top_t), paintTxT);
    }
}
