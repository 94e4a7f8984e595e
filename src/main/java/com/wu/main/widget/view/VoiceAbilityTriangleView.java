/*
 * Draws a three-score chart: a filled triangle whose corners sit at the top, lower-left and
 * lower-right of a circle around the view's centre, each pulled inward by its score, then a dot
 * and an elbow-shaped leader line from each corner in turn. The animation runs off a millisecond
 * clock, indexTime. Each onDraw pass reads it once, and each unfinished stage advances it through
 * interval(), which also builds up frameDelay so onDraw can schedule the next frame. The stages
 * follow one fixed timeline: the triangle fades in, then the top, right and left lines each fade
 * in a dot, grow a line and pause for text announced to the listener. startAnimation plays that
 * timeline from zero, while showValue and stopAnimation jump to the finished picture without any
 * callbacks.
 */
package com.wu.main.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;

public class VoiceAbilityTriangleView extends View {

    /**
     * Left and right scores are measured against 100 and the top one against 85, so a top score of
     * 85 reaches the full radius.
     */
    private final float MaxScore = 100;
    private final float MaxGamut = 85;

    /**
     * -1 means unset; onDraw draws nothing until all three scores are at least 0, and the setters
     * keep negative values, so a negative score also hides the chart.
     */
    private int mScoTop = -1;
    private int mScoLeft = -1;
    private int mScoRight = -1;
    /**
     * Centre and radius come from onMeasure; drawTriangle recomputes the six corner coordinates on
     * every pass, and the three line stages then read them.
     */
    int tempCenterX;
    int tempCenterY;
    int tempRadius;
    float tempXLeft;
    float tempYLeft;
    float tempXTop;
    float tempYTop;
    float tempXRight;
    float tempYRight;
    /**
     * Shared by every stage, so each stage sets the colour, alpha, style and shadow it needs;
     * anything a stage does not reset carries into the next one.
     */
    Paint tempPaint = new Paint();

    /**
     * These hold colour resource ids, not colour values: each is resolved with getColor when its
     * line is drawn.
     */
    int colorLeft;
    int colorTop;
    int colorRight;

    /**
     * Guard each text callback so it fires once per run; startAnimation clears them, while
     * showValue and stopAnimation set them so the finished picture fires none.
     */
    private boolean isTopResultShow;
    private boolean isLeftResultShow;
    private boolean isRightResultShow;

    Path path = new Path();

    /**
     * When false, onDraw sets the clock to Integer.MAX_VALUE so every stage draws its end state.
     */
    boolean autoDraw = false;
    int indexTime = 0;
    /**
     * The ms one onDraw pass moved the clock on with a redraw asked; the next frame comes that
     * long after the pass, so a text pause holds the picture as long as it did.
     */
    int frameDelay = 0;
    final int INTERVAL = 10;
    IVoiceAbilityTriangleView animationListener;
    /**
     * Stage lengths in ms. Each line stage takes circleTime + polylineTime + textTime = 500, so
     * with these values the top line starts at 500, the right at 1000 and the left at 1500.
     */
    int triangleTime = 500;
    int circleTime = 100;
    int polylineTime = 200;
    int textTime = 200;

    public VoiceAbilityTriangleView(Context context) {
        super(context);
        init();
    }

    public VoiceAbilityTriangleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceAbilityTriangleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        tempPaint.setAntiAlias(true);
    }

    public void setScoLeft(int score) {
        // Scores above 100 are capped at 100.
        mScoLeft = score > MaxScore ? 100 : score;
    }

    public void setScoRight(int mScoRight) {
        this.mScoRight = mScoRight > MaxScore ? 100 : mScoRight;
    }

    public void setScoTop(int mScoTop) {
        // Capped at 85, the full scale of the top axis.
        this.mScoTop = mScoTop > MaxGamut ? 85 : mScoTop;
    }

    public void setColorLeft(int colorLeft) {
        this.colorLeft = colorLeft;
    }

    public void setColorTop(int colorTop) {
        this.colorTop = colorTop;
    }

    public void setColorRight(int colorRight) {
        this.colorRight = colorRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mScoLeft >= 0 && mScoTop >= 0 && mScoRight >= 0) {
            if (!autoDraw) {
                indexTime = Integer.MAX_VALUE;
            }
            // All four stages get the same snapshot of the clock even though interval moves
            // indexTime on. The order matters because later stages rely on paint settings the
            // earlier ones leave behind.
            drawTriangle(canvas, indexTime);
            drawTopLine(canvas, indexTime);
            drawRightLine(canvas, indexTime);
            drawLeftLine(canvas, indexTime);
            // Only a pass that moved the clock with a redraw asks for another frame, so the
            // animation ends by itself once no stage calls interval; the reset makes the next pass
            // count from zero.
            if (frameDelay > 0) {
                postInvalidateDelayed(frameDelay);
                frameDelay = 0;
            }
        }
    }

    private void drawTriangle(Canvas canvas, int time) {
        tempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        float r;
        //左侧
        r = mScoLeft / MaxScore * tempRadius;
        // The left corner lies on the ray 210 degrees from the centre at distance r; with radius
        // 100 and score 100, x = cx - 86.6.
        tempXLeft = tempCenterX - r * (float) Math.cos(Math.toRadians(30));

        tempXTop = tempCenterX;

        r = mScoRight / MaxScore * tempRadius;
        tempXRight = tempCenterX + r * (float) Math.cos(Math.toRadians(30));


        // k is tan 30 (about 0.577), and |x*k + b| works out to cy + k*(cx - x), which is cy +
        // r/2; with radius 100 and score 100, y = cy + 50.
        float k = -tempRadius * (float) Math.sin(Math.toRadians(30)) / (-tempRadius * (float) Math.cos(Math.toRadians(30)));
        float b = -tempCenterY - tempCenterX * k;

        tempYLeft = Math.abs(tempXLeft * k + b);
        // The top corner rises score/85 of the radius above the centre: 85 reaches cy - radius and
        // 42.5 reaches cy - radius/2.
        tempYTop = tempCenterY - mScoTop / MaxGamut * tempRadius;


        // The mirrored slope, -tan 30, gives the right corner the same drop of r/2 below centre.
        k = -tempRadius * (float) Math.sin(Math.toRadians(30)) / (tempRadius * (float) Math.cos(Math.toRadians(30)));
        b = -tempCenterY - tempCenterX * k;

        tempYRight = Math.abs(tempXRight * k + b);

        path.reset();
        path.moveTo(tempXTop, tempYTop);
        path.lineTo(tempXLeft, tempYLeft);
        path.lineTo(tempXRight, tempYRight);
        path.close();
        tempPaint.setColor(getResources().getColor(R.color.maincolor));
        tempPaint.setShadowLayer(25, 8, 7, getResources().getColor(R.color.maincolor_small));
        // Alpha fades in linearly with integer maths; at 250 ms of 500 it is 127.
        tempPaint.setAlpha(time >= triangleTime ? 255 : time * 255 / triangleTime);
        canvas.drawPath(path, tempPaint);
        // Keeps the clock ticking until the fade is done; at exactly 500 it still ticks, and the
        // top stage also ticks in that same pass.
        if (time <= triangleTime) {
            interval();
        }

    }

    /**
     * Draws the top dot, then a leader running 100 px right and then straight up to cy - radius,
     * then pauses for the top text. Each sub-step still in progress calls interval and returns, so
     * the later sub-steps wait for a later frame.
     */
    private void drawTopLine(Canvas canvas, int time) {
        int lineStart = triangleTime;
        if (time >= lineStart) {   //绘制顶部线
            time = time - lineStart;
            path.reset();
            tempPaint.setColor(getResources().getColor(colorTop));
            // Clears the triangle's shadow; the dot keeps the FILL_AND_STROKE style the triangle
            // left, and the right and left stages run only after this one, so they carry no shadow
            // either.
            tempPaint.setShadowLayer(0, 0, 0, 0);
            tempPaint.setAlpha(time >= circleTime ? 255 : time * 255 / circleTime);
            canvas.drawCircle(tempXTop, tempYTop, 5, tempPaint);
            if (time < circleTime) {
                interval();
                return;
            } else {
                time = time - circleTime;
            }
            tempPaint.setStyle(Paint.Style.STROKE);
            path.moveTo(tempXTop, tempYTop);
            float constXTime = 100;
            // Length of the vertical leg: the distance from the top corner up to cy - radius.
            float constYTime = tempRadius - tempCenterY + tempYTop;
            //时间分配
            float xTime = polylineTime * constXTime / (constXTime + constYTime);
            float yTime = polylineTime * constYTime / (constXTime + constYTime);
            if (time <= xTime) {
                path.lineTo(tempXTop + (time * 100 / xTime), tempYTop);
            } else {
                path.lineTo(tempXTop + 100, tempYTop);
                float temTime;
                if (time <= polylineTime) {
                    temTime = (time - xTime) / yTime;
                } else {
                    temTime = 1;
                }
                // tempYTop - (radius + tempYTop - cy) simplifies to cy - radius, the top edge of
                // the square the chart fits in.
                path.lineTo(tempXTop + 100, tempYTop - (tempRadius + (tempYTop - tempCenterY)) * temTime);
            }
            canvas.drawPath(path, tempPaint);
            //绘制结果
            if (time < polylineTime) {
                interval();
                return;
            } else {
                time = time - polylineTime;
            }
            // Fires the top callback once, then adds textTime to both the clock and frameDelay, so
            // the next frame comes after the text pause and the clock is already past this stage.
            if (!isTopResultShow) {
                isTopResultShow = true;
                if (animationListener != null) {
                    animationListener.onAnimationTextTop();
                }
                if (time < textTime) {
                    interval(textTime, true);
                }
            }
        }
    }

    //绘制右侧线
    private void drawRightLine(Canvas canvas, int time) {
        // Starts once the triangle and the whole top stage are done, with the same dot, line and
        // text steps, drawn in colorRight.
        int lineStart = triangleTime + circleTime + polylineTime + textTime;
        if (time >= lineStart) {
            time = time - lineStart;
            path.reset();
            tempPaint.setColor(getResources().getColor(colorRight));
            // The style must be set again here because the top stage left STROKE.
            tempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            tempPaint.setAlpha(time >= circleTime ? 255 : time * 255 / circleTime);
            canvas.drawCircle(tempXRight, tempYRight, 5, tempPaint);
            if (time < circleTime) {
                interval();
                return;
            } else {
                time = time - circleTime;
            }

            tempPaint.setStyle(Paint.Style.STROKE);
            path.moveTo(tempXRight, tempYRight);
            float constXTime = tempCenterX + tempRadius - tempXRight;
            // The leader runs down from the corner to a baseline 40 dp above the bottom of the
            // chart square, then right to cx + radius.
            float constYTime = tempCenterY + tempRadius - DipPxConversion.dipToPx(getContext(), 40) - tempYRight;
            // xTime holds the share of the vertical leg, which is drawn first, and yTime the share
            // of the horizontal leg; each is proportional to its leg length.
            float xTime = polylineTime * constYTime / (constXTime + constYTime);
            float yTime = polylineTime * constXTime / (constXTime + constYTime);

            if (time <= xTime) {
                path.lineTo(tempXRight, tempYRight + time * constYTime / xTime);
            } else if (time <= polylineTime) {
                path.lineTo(tempXRight, tempCenterY + tempRadius - DipPxConversion.dipToPx(getContext(), 40));
                path.lineTo(tempXRight + (time - xTime) * constXTime / yTime, tempCenterY + tempRadius - DipPxConversion.dipToPx(getContext(), 40));
            } else {
                path.lineTo(tempXRight, tempCenterY + tempRadius - DipPxConversion.dipToPx(getContext(), 40));
                path.lineTo(tempXRight + constXTime, tempCenterY + tempRadius - DipPxConversion.dipToPx(getContext(), 40));
            }


            canvas.drawPath(path, tempPaint);
            //绘制结果
            if (time < polylineTime) {
                interval();
                return;
            } else {
                time = time - polylineTime;
            }
            if (!isRightResultShow) {
                isRightResultShow = true;
                if (animationListener != null) {
                    animationListener.onAnimationTextRight();
                }
                if (time < textTime) {
                    interval(textTime, true);
                }
            }
        }
    }

    //绘制左侧线
    private void drawLeftLine(Canvas canvas, int time) {
        // Starts after the triangle and two whole line stages.
        int lineStart = triangleTime + (circleTime + polylineTime + textTime) * 2;
        if (time >= lineStart) {
            time = time - lineStart;
            path.reset();
            tempPaint.setColor(getResources().getColor(colorLeft));
            tempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            tempPaint.setAlpha(time >= circleTime ? 255 : time * 255 / circleTime);
            canvas.drawCircle(tempXLeft, tempYLeft, 5, tempPaint);
            if (time < circleTime) {
                interval();
                return;
            } else {
                time = time - circleTime;
            }
            tempPaint.setStyle(Paint.Style.STROKE);
            path.moveTo(tempXLeft, tempYLeft);
            //左侧两个边的长度
            float constYTime = tempCenterY + tempRadius - DipPxConversion.dipToPx(getContext(), 40) - tempYLeft;
            // The horizontal leg runs left to cx - radius, mirroring the right stage; here yTime
            // is the share of the first, vertical leg.
            float constXTime = tempXLeft - (tempCenterX - tempRadius);
            //时间分配
            float yTime = polylineTime * constYTime / (constXTime + constYTime);
            float xTime = polylineTime * constXTime / (constXTime + constYTime);

            if (time <= yTime) {
                path.lineTo(tempXLeft, tempYLeft + time * constYTime / yTime);
            } else if (time <= polylineTime) {
                path.lineTo(tempXLeft, tempCenterY + tempRadius - DipPxConversion.dipToPx(getContext(), 40));
                path.lineTo(tempXLeft - (time - yTime) * constXTime / xTime, tempCenterY + tempRadius - DipPxConversion.dipToPx(getContext(), 40));
            } else {
                path.lineTo(tempXLeft, tempCenterY + tempRadius - DipPxConversion.dipToPx(getContext(), 40));
                path.lineTo(tempXLeft - constXTime, tempCenterY + tempRadius - DipPxConversion.dipToPx(getContext(), 40));
            }

            canvas.drawPath(path, tempPaint);
            //绘制结果
            if (time < polylineTime) {
                interval();
                return;
            }
            // Last stage: it fires the left callback, moves the clock on without asking for a
            // frame and clears autoDraw, so the run ends with no further frame scheduled.
            if (!isLeftResultShow) {
                isLeftResultShow = true;
                if (animationListener != null) {
                    animationListener.onAnimationTextLeft();
                }
                interval(textTime, false);
                autoDraw = false;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used as given whatever the mode; the radius is half the shorter side,
        // so the chart fits a centred square.
        int mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        tempRadius = Math.min(mViewWidth, mViewHeight) / 2;
        tempCenterX = mViewWidth / 2;
        tempCenterY = mViewHeight / 2;

        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    /**
     * 开始动画
     */
    protected void startAnimation() {
        // Stopping first sets every flag, so the lines after it restart the clock at 0 and reopen
        // the callbacks.
        stopAnimation();
        autoDraw = true;
        indexTime = 0;

        isTopResultShow = false;
        isLeftResultShow = false;
        isRightResultShow = false;
        invalidate();
    }

    protected void showValue() {
        // Draws the end state at once: with autoDraw false, onDraw moves the clock to the end, and
        // the set flags keep the callbacks from firing.
        stopAnimation();
        autoDraw = false;

        isTopResultShow = true;
        isLeftResultShow = true;
        isRightResultShow = true;
        invalidate();
    }

    /**
     * Advances the clock one tick without redrawing. It always returns true.
     */
    protected boolean stopAnimation() {
        autoDraw = false;
        isTopResultShow = true;
        isLeftResultShow = true;
        isRightResultShow = true;
        interval(INTERVAL, false);
        return true;
    }

    private void interval() {
        interval(INTERVAL, true);
    }

    /**
     * Advances the clock by the given ms. Only while animating and when isRedraw is true, the ms
     * are added to the wait before the next frame, which onDraw asks for without blocking the
     * calling thread.
     */
    private void interval(int time, boolean isRedraw) {
        indexTime = indexTime + time;
        if (autoDraw && isRedraw) {
            frameDelay = frameDelay + time;
        }
    }

    public void setTextAnimationListener(IVoiceAbilityTriangleView animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * Told when each result text should appear, in the order top, right, left, once per animation
     * run.
     */
    interface IVoiceAbilityTriangleView {

        void onAnimationTextLeft();

        void onAnimationTextRight();

        void onAnimationTextTop();
    }
}
