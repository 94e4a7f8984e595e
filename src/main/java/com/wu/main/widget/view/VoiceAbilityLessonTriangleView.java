/*
 * Draws a star of up to three gradient strokes from one centre point: one straight up, one to the
 * lower-left and one to the lower-right. Small white dots travel outwards along each enabled
 * stroke. onMeasure derives the geometry, gradients and dot count from the measured size, and
 * setData builds one list of dot objects per enabled stroke from that geometry. Each draw call
 * paints the strokes, moves the visible dots one step and posts the next frame 150 ms later, so
 * drawing loops while any of the three flags is set. The loop starts only after startAnimation has
 * been called and the view is laid out as a non-empty square.
 */
package com.wu.main.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class VoiceAbilityLessonTriangleView extends View {
    /**
     * Frame period in ms. draw also adds it to time each frame, so time / INTERVAL counts the
     * frames drawn since the last reset.
     */
    private final int INTERVAL = 150;
    private final int DURATION_TIME = 600;
    /**
     * Gap in dp between the bottom edge of the view and the ends of the two lower strokes.
     */
    private final float TrianglePointDistance = 18;
    /**
     * Stroke end coordinates in px, set in onMeasure: tempTopY ends the upward stroke, and
     * tempLeftX or tempRightX with tempBottomY end the lower strokes.
     */
    float tempTopY;
    float tempLeftX;
    float tempRightX;
    float tempBottomY;
    int tempCenterX;
    int tempCenterY;
    int tempRadius;
    private int circleInterval;
    /**
     * Dots per stroke. It stays 0 until onMeasure runs, so every list built before then is empty.
     */
    private int circleNum;
    private int circleRadius;
    private Paint paint;
    private int mViewWidth;
    private int mViewHeight;
    private boolean isGamut;
    private boolean isIntonation;
    private boolean isVoice;
    /**
     * Animation clock in ms, reset to 0 by startAnimation and advanced only in draw.
     */
    private int time;
    private List<WhiteCircle> gamutList;
    private List<WhiteCircle> intonationList;
    private List<WhiteCircle> voiceList;
    private LinearGradient linearGradientGamut;
    private LinearGradient linearGradientIntonation;
    private LinearGradient linearGradientVoice;
    /**
     * Set once, in onLayout, so the start-up path there runs at most once.
     */
    private boolean isMeasured = false;
    /**
     * Records that startAnimation was requested, so onLayout can start it once the size is usable.
     */
    private boolean isStart = false;

    public VoiceAbilityLessonTriangleView(Context context) {
        super(context);
        init();
    }

    public VoiceAbilityLessonTriangleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceAbilityLessonTriangleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // In the layout editor preview the dp conversions are skipped, which leaves the dot radius
        // at 0.
        if (!isInEditMode()) {
            circleInterval = DipPxConversion.dip2px(getContext(), 25) + 1;
            // Integer division halves the 3 dp diameter to get the dot radius, e.g. 9 px becomes
            // 4.
            circleRadius = DipPxConversion.dip2px(getContext(), 3) / 2;
        }
    }

    /**
     * Stores which strokes are shown and rebuilds their dot lists; the draw loop itself is not
     * started here.
     */
    public void setData(boolean isGamut, boolean isIntonation, boolean isVoice) {
        this.isGamut = isGamut;
        this.isIntonation = isIntonation;
        this.isVoice = isVoice;
        setData();
    }

    /**
     * Rebuilds all three dot lists from the current geometry. Before the first measure, circleNum
     * is 0, so every list comes out empty; onSizeChanged builds them again once the size is known.
     */
    public void setData() {
        if (gamutList == null) {
            gamutList = new ArrayList<>(circleNum);
        } else {
            gamutList.clear();
        }
        if (intonationList == null) {
            intonationList = new ArrayList<>(circleNum);
        } else {
            intonationList.clear();
        }
        if (voiceList == null) {
            voiceList = new ArrayList<>(circleNum);
        } else {
            voiceList.clear();
        }
        // One Position and one Speed are reused for all three strokes. This works because
        // setPosition and setSpeed copy their argument, so overwriting the fields for the next
        // stroke leaves earlier dots untouched.
        Position position = new Position();
        position.x = tempCenterX;
        position.y = tempCenterY;
        Speed speed = new Speed();
        if (isGamut) {
            position.mMaxXStart = tempCenterX;
            position.mMaxXEnd = tempCenterX;
            position.mMaxYStart = tempCenterY;
            position.mMaxYEnd = tempTopY;
            speed.x = 0;
            // A quarter of the stroke per step: with tempCenterY 236 and tempTopY 40, a dot moves
            // -49 px per frame, reaches 40 after four moves and resets on the fifth.
            speed.y = (tempTopY - tempCenterY) / 4.0f;
            for (int i = 0; i < circleNum; i++) {
                WhiteCircle whiteCircle = new WhiteCircle();
                whiteCircle.setPosition(position);
                whiteCircle.setSpeed(speed);
                gamutList.add(whiteCircle);
            }
        }
        if (isIntonation) {
            position.mMaxXStart = tempCenterX;
            position.mMaxXEnd = tempRightX;
            position.mMaxYStart = tempCenterY;
            position.mMaxYEnd = tempBottomY;
            speed.x = (tempRightX - tempCenterX) / 4.0f;
            speed.y = (tempBottomY - tempCenterY) / 4.0f;
            for (int i = 0; i < circleNum; i++) {
                WhiteCircle whiteCircle = new WhiteCircle();
                whiteCircle.setPosition(position);
                whiteCircle.setSpeed(speed);
                intonationList.add(whiteCircle);
            }
        }
        if (isVoice) {
            position.mMaxXStart = tempCenterX;
            position.mMaxXEnd = tempLeftX;
            position.mMaxYStart = tempCenterY;
            position.mMaxYEnd = tempBottomY;
            speed.x = (tempLeftX - tempCenterX) / 4.0f;
            speed.y = (tempBottomY - tempCenterY) / 4.0f;
            for (int i = 0; i < circleNum; i++) {
                WhiteCircle whiteCircle = new WhiteCircle();
                whiteCircle.setPosition(position);
                whiteCircle.setSpeed(speed);
                voiceList.add(whiteCircle);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // With no flag set, nothing is drawn and no next frame is posted, which is how the loop
        // stops.
        if (isGamut || isIntonation || isVoice) {
            // This local 5 dp value shadows the circleRadius field. It sets the stroke width and,
            // halved, the centre dot radius, while the moving dots below use the field.
            int circleRadius = DipPxConversion.dipToPx(getContext(), 5);
            paint.setStrokeWidth(1);
            paint.setColor(getResources().getColor(R.color.white));
            // The shader was cleared at the end of the previous frame, so this centre dot is plain
            // white.
            canvas.drawCircle(tempCenterX, tempCenterY, circleRadius / 2, paint);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(circleRadius);
            if (isGamut) {
                // Each gradient runs from colour g2 at the centre to g3 at its end point. The
                // lower-left stroke below uses the gradient ending at tempLeftX, tempBottomY, and
                // the lower-right one the gradient ending at tempRightX, tempBottomY.
                paint.setShader(linearGradientGamut);
                canvas.drawLine(tempCenterX, tempCenterY, tempCenterX, tempTopY, paint);
            }
            if (isVoice) {
                paint.setShader(linearGradientIntonation);
                canvas.drawLine(tempCenterX, tempCenterY, tempLeftX, tempBottomY, paint);
            }
            if (isIntonation) {
                paint.setShader(linearGradientVoice);
                canvas.drawLine(tempCenterX, tempCenterY, tempRightX, tempBottomY, paint);
            }
            paint.setColor(getResources().getColor(R.color.white));
            // Clearing the shader makes the dots, and the next frame's centre dot, solid white.
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL);
            if (isGamut && gamutList != null) {
                // One more dot joins each frame. On the frame with time 450, number is 3, so dots
                // 0 to 2 are drawn and moved while later dots wait unmoved. Capping at circleNum
                // keeps the index inside the list.
                int number = time / INTERVAL;
                int num = number >= circleNum ? circleNum : number;
                for (int i = 0; i < num; i++) {
                    WhiteCircle whiteCircle = gamutList.get(i);
                    canvas.drawCircle(whiteCircle.position.x, whiteCircle.position.y, this.circleRadius, paint);
                    // Moving after drawing means a newly revealed dot is first shown at the
                    // centre. Because dots start one frame apart, they stay spaced along the
                    // stroke.
                    whiteCircle.move();
                }
            }
            if (isVoice && voiceList != null) {
                int number = time / INTERVAL;
                int num = number >= circleNum ? circleNum : number;
                for (int i = 0; i < num; i++) {
                    WhiteCircle whiteCircle = voiceList.get(i);
                    canvas.drawCircle(whiteCircle.position.x, whiteCircle.position.y, this.circleRadius, paint);
                    whiteCircle.move();
                }
            }
            if (isIntonation && intonationList != null) {
                int number = time / INTERVAL;
                int num = number >= circleNum ? circleNum : number;
                for (int i = 0; i < num; i++) {
                    WhiteCircle whiteCircle = intonationList.get(i);
                    canvas.drawCircle(whiteCircle.position.x, whiteCircle.position.y, this.circleRadius, paint);
                    whiteCircle.move();
                }
            }
            time += INTERVAL;
            interval();
        }
    }

    /**
     * Asks for the next frame INTERVAL ms from now without blocking the UI thread, so the loop keeps
     * running while any flag is set.
     */
    private void interval() {
        postInvalidateDelayed(INTERVAL);
    }

    /**
     * Before the first qualifying layout this only sets isStart. onLayout calls back in once
     * isMeasured is true, which resets the clock and triggers the first draw.
     */
    protected void startAnimation() {
        isStart = true;
        if (isMeasured) {
            time = 0;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The centre sits in the horizontal middle at a fixed 118 dp from the top, whatever the
        // measured height.
        tempCenterX = mViewWidth / 2;
        tempCenterY = DipPxConversion.dipToPx(getContext(), 118);
        int dis = DipPxConversion.dipToPx(getContext(), 5);
        tempTopY = DipPxConversion.dip2px(getContext(), 20);
        // Length of the upward stroke in px, used only to size circleNum.
        tempRadius = (int) (tempCenterY - tempTopY);
        tempLeftX = dis;
        // The lower stroke ends sit TrianglePointDistance dp above the bottom edge, and the left
        // and right ends are inset 5 dp from the sides.
        tempBottomY = mViewHeight - DipPxConversion.dip2px(getContext(), TrianglePointDistance);
        tempRightX = mViewWidth - dis;
        // One dot per 28 dp of the upward stroke, rounded down: a 196 px stroke with 28 dp as 56
        // px gives 3 dots.
        circleNum = tempRadius / DipPxConversion.dip2px(getContext(), 28);
        // The gradients are rebuilt on every measure pass so they follow the latest geometry.
        linearGradientGamut = new LinearGradient(tempCenterX, tempCenterY, tempCenterX, tempTopY, getResources().getColor(R.color.g2), getResources().getColor(R.color.g3), Shader.TileMode.CLAMP);
        linearGradientIntonation = new LinearGradient(tempCenterX, tempCenterY, tempLeftX, tempBottomY, getResources().getColor(R.color.g2), getResources().getColor(R.color.g3), Shader.TileMode.CLAMP);
        linearGradientVoice = new LinearGradient(tempCenterX, tempCenterY, tempRightX, tempBottomY, getResources().getColor(R.color.g2), getResources().getColor(R.color.g3), Shader.TileMode.CLAMP);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the dot lists with the circleNum for the new size, so all dots restart at the
        // centre.
        setData();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The first layout that finds a requested start and a usable size builds the lists and
        // starts the loop; later layouts skip this.
        if (!isMeasured && isStart && isAvailable()) {
            isMeasured = true;
            setData();
            startAnimation();
        }
    }

    private boolean isAvailable() {
        // Only a square view with positive width qualifies, using the sizes from the last
        // onMeasure.
        return mViewWidth == mViewHeight && mViewWidth > 0;
    }

    /**
     * A dot that owns its own copy of position and speed; move advances it one step.
     */
    private class WhiteCircle {
        private Position position;
        private Speed speed;

        public void move() {
            if (position != null && speed != null) {
                position.x += speed.x;
                position.y += speed.y;
                position.z += speed.z;
                // Once any coordinate leaves its range, the dot jumps back to the start of its
                // ranges, the centre, and travels outwards again.
                if (!position.isInRange()) {
                    position.reset();
                }
            }
        }

        /**
         * Copies the fields so each dot owns its Position; a null argument gives a dot at 0,0 with
         * every range 0.
         */
        private void setPosition(Position position) {
            Position copy = new Position();
            if (position != null) {
                copy.x = position.x;
                copy.y = position.y;
                copy.z = position.z;
                copy.mMaxXStart = position.mMaxXStart;
                copy.mMaxXEnd = position.mMaxXEnd;
                copy.mMaxYStart = position.mMaxYStart;
                copy.mMaxYEnd = position.mMaxYEnd;
                copy.mMaxZStart = position.mMaxZStart;
                copy.mMaxZEnd = position.mMaxZEnd;
            }
            this.position = copy;
        }

        private void setSpeed(Speed speed) {
            Speed copy = new Speed();
            if (speed != null) {
                copy.x = speed.x;
                copy.y = speed.y;
                copy.z = speed.z;
            }
            this.speed = copy;
        }
    }

    private class Position {
        private float x;
        private float y;
        private float z;
        private float mMaxXStart;
        private float mMaxXEnd;
        private float mMaxYStart;
        private float mMaxYEnd;
        private float mMaxZStart;
        private float mMaxZEnd;

        /**
         * This view never moves z from 0 and leaves both z bounds at 0, so the z check always
         * passes.
         */
        private boolean isInRange() {
            return isInRange(x, mMaxXStart, mMaxXEnd) && isInRange(y, mMaxYStart, mMaxYEnd) && isInRange(z, mMaxZStart, mMaxZEnd);
        }

        private boolean isInRange(float positionValue, float maxValueStart, float maxValueEnd) {
            boolean inRangeValue = false;
            // Ranges may run either way. For the upward stroke the start, 236, is above the end,
            // 40, so 40 <= y <= 236 is tested; both bounds are inclusive.
            if (maxValueStart >= maxValueEnd) {
                inRangeValue = positionValue <= maxValueStart && positionValue >= maxValueEnd;
            } else {
                inRangeValue = positionValue <= maxValueEnd && positionValue >= maxValueStart;
            }
            return inRangeValue;
        }

        /**
         * Returns to the start of each range, which setData sets to the centre point.
         */
        private void reset() {
            this.x = mMaxXStart;
            this.y = mMaxYStart;
            this.z = mMaxZStart;
        }
    }

    /**
     * Per-step displacement in px, added to a Position by WhiteCircle.move once per frame.
     */
    private class Speed {
        private float x;
        private float y;
        private float z;
    }
}
