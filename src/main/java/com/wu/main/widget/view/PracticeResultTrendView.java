/*
 * Draws one point of a score trend: a dot at the horizontal centre for the current value with its
 * score printed above, plus curved segments coming in from a left neighbour and going out to a
 * right neighbour whose x positions lie half a view width beyond each edge, so only half of each
 * segment shows. Callers set the scale and pass mark with initView, then pass the three values to
 * initData, which picks the text colour and requests a redraw. onSizeChanged derives the bottom
 * line and pixels per point from the view height and maxValue, and onDraw maps every value to a y
 * coordinate with them. drawLeft and drawRight fill the shared point fields that drawBezier then
 * strokes.
 */
package com.wu.main.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;
import com.wu.main.app.utils.DigitalUtils;

public class PracticeResultTrendView extends View {
    private int viewWidth;
    private int viewHeight;
    private Paint trendPaint;
    private Paint textPaint;
    private Paint pointPaint1;
    private Paint pointPaint2;
    // 起始点，结束点，控制点1和控制点2
    private PointF startPoint, endPoint, controlPoint1, controlPoint2;
    /** 小圆半径 */
    private float radius1;
    /** 大圆半径 */
    private float radius2;
    /** 趋势线子最下方的Y坐标 */
    private float trendBottomY;
    /** 单位分数对应的像素 */
    private float ratio;
    /** 最大 */
    private int maxValue = 100;
    /** 标准 */
    private int standard;
    /** 左侧的值 */
    private float mLeftValue;
    /** 当前的值 */
    private float mCurrentValue;
    /** 右侧的值 */
    private float mRightValue;
    /** 较小的内边距 */
    private float paddingSmall;

    public PracticeResultTrendView(Context context) {
        this(context, null);
    }

    public PracticeResultTrendView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PracticeResultTrendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        radius1 = DipPxConversion.dip2px(getContext(), 6);
        radius2 = DipPxConversion.dip2px(getContext(), 8);
        paddingSmall = getResources().getDimension(R.dimen.padding_small);
        trendPaint = new Paint();
        trendPaint.setAntiAlias(true);
        trendPaint.setStyle(Paint.Style.STROKE);
        trendPaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), 4));
        trendPaint.setColor(getResources().getColor(R.color.b2));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(getResources().getDimension(R.dimen.font_tiny));

        pointPaint1 = new Paint();
        pointPaint1.setAntiAlias(true);
        pointPaint1.setStrokeWidth(DipPxConversion.dip2px(getContext(), 1));
        pointPaint1.setColor(getResources().getColor(R.color.white));

        pointPaint2 = new Paint();
        pointPaint2.setAntiAlias(true);
        pointPaint2.setColor(getResources().getColor(R.color.b2));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        initCoordinate();
    }

    /**
     * maxValue reaches ratio only through initCoordinate, so a call made after layout keeps the
     * old scale until the next size change; call it before initData too, since initData compares
     * against standard.
     */
    public void initView(int maxValue, int standard) {
        this.maxValue = maxValue;
        this.standard = standard;
    }

    public void initData(float leftValue, float midValue, float rightValue) {
        this.mLeftValue = leftValue;
        this.mCurrentValue = midValue;
        this.mRightValue = rightValue;
        // A current value at or above standard prints in subcolor and one below it prints in r1;
        // with standard 60, a midValue of 59.5 gives r1.
        textPaint.setColor(getResources().getColor(midValue >= standard ? R.color.subcolor : R.color.r1));

        invalidate();
    }

    private void initCoordinate() {
        // Values grow upward from trendBottomY over 67% of the height: with height 300 and
        // maxValue 100, ratio is 201 / 100 = 2.01 px per point, and a score of 50 sits 100.5 px
        // above the bottom line.
        trendBottomY = viewHeight - paddingSmall;
        float trendHeight = viewHeight * 0.67f;

        ratio = trendHeight / maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getResources().getColor(android.R.color.transparent));
        // A negative left or right value skips that side's curve; the fields start at 0, so before
        // initData both sides are drawn flat along the bottom.
        if (mLeftValue >= 0) {
            drawLeft(canvas);
        }
        if (mRightValue >= 0) {
            drawRight(canvas);
        }
        // 绘制当前值的圆点和分数
        int circleX = viewWidth / 2;
        int circleY = (int) (trendBottomY - mCurrentValue * ratio);
        // The rectangles are radius2 and radius1 wide, so the white disc is radius2 across and the
        // b2 disc inside it radius1 across, leaving a white rim; pointPaint1 keeps the default
        // fill style, so the full 360° arc is filled.
        RectF r = new RectF(circleX - radius2 / 2, circleY - radius2 / 2, circleX + radius2 / 2, circleY + radius2 / 2);
        canvas.drawArc(r, 0, 360, false, pointPaint1);
        r = new RectF(circleX - radius1 / 2, circleY - radius1 / 2, circleX + radius1 / 2, circleY + radius1 / 2);
        canvas.drawArc(r, 0, 360, false, pointPaint2);

        float textWidth = textPaint.measureText(DigitalUtils.scoreFormat(mCurrentValue));
        // Subtracting half the measured width centres the text on circleX, and its baseline sits
        // paddingSmall above the top of the white disc.
        canvas.drawText(DigitalUtils.scoreFormat(mCurrentValue), circleX - textWidth / 2, circleY - radius2 / 2 - paddingSmall,
                textPaint);
    }

    private void drawLeft(Canvas canvas) {
        int circleX = viewWidth / 2;
        int startY = (int) (trendBottomY - mLeftValue * ratio);
        // The left neighbour sits half a view width beyond the left edge, so the visible part runs
        // from the edge to the centre; width 400 gives a start x of -200 and an end x of 200.
        startPoint = new PointF(0 - circleX, startY);
        int endY = (int) (trendBottomY - mCurrentValue * ratio);
        endPoint = new PointF(circleX, endY);
        PointF[] controlPoints = controlPoint(startPoint, endPoint);
        controlPoint1 = controlPoints[0];
        controlPoint2 = controlPoints[1];
        drawBezier(canvas);
    }

    private void drawRight(Canvas canvas) {
        int circleX = viewWidth / 2;
        int startY = (int) (trendBottomY - mCurrentValue * ratio);
        startPoint = new PointF(circleX, startY);
        int endY = (int) (trendBottomY - mRightValue * ratio);
        // With width 400 this segment runs from x 200 to x 600, and its control points fall at x
        // 400, the right edge.
        endPoint = new PointF(viewWidth + circleX, endY);
        PointF[] controlPoints = controlPoint(startPoint, endPoint);
        controlPoint1 = controlPoints[0];
        controlPoint2 = controlPoints[1];
        drawBezier(canvas);
    }

    /**
     * Reads the start, end and control point fields that drawLeft or drawRight set just before, so
     * they must be filled first; each of those calls overwrites them.
     */
    private void drawBezier(Canvas canvas) {
        Path trendPath = new Path();
        trendPath.moveTo(startPoint.x, startPoint.y);
        trendPath.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, endPoint.x, endPoint.y);
        canvas.drawPath(trendPath, trendPaint);
    }

    /**
     * 获得两个点的中间点
     */
    private PointF middlePoint(PointF pointStart, PointF pointEnd) {
        float x = (pointStart.x + pointEnd.x) / 2;
        float y = (pointStart.y + pointEnd.y) / 2;
        return new PointF(x, y);
    }

    /**
     * 计算出两条相邻的三阶贝塞尔中间的两个控制点
     */
    private PointF[] controlPoint(PointF pointStart, PointF pointEnd) {
        PointF middle = middlePoint(pointStart, pointEnd);
        // 辅助点
        PointF[] helpPoints = new PointF[2];
        // Both control points take the midpoint's x, one at the start height and one at the end
        // height, so the curve leaves and arrives level and forms an S between the two heights;
        // start (-200, 80) and end (200, 40) give controls (0, 80) and (0, 40).
        helpPoints[0] = new PointF(middle.x, pointStart.y);
        helpPoints[1] = new PointF(middle.x, pointEnd.y);
        return helpPoints;
    }
}
