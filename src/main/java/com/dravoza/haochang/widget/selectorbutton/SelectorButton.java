/*
 * View that draws either a radio-style ring with an inner dot or a round checkbox with a tick,
 * plus an optional text label placed left, top, right or bottom of the mark, and toggles on touch
 * release. All mark geometry scales from mSideLength, which is converted from dp to px once in the
 * constructor. Each onDraw recomputes the centre, then the circle position, then the tick points,
 * in that order, because each step reads the one before it. When a dimension is not EXACTLY,
 * onMeasure sizes it to the mark plus text plus padding along the orientation axis. Only the
 * no-argument toggle notifies the SelectorCheckListener.
 */
package com.dravoza.haochang.widget.selectorbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravoza.R;
import com.dravoza.haochang.tools.others.DipPxConversion;

/***
 * 可复选单选的Button
 *
 */
public class SelectorButton extends View {
    /**
     * Given in dp and replaced by its pixel value in the constructor; ring width, dot radius, tick
     * geometry and the default text size all derive from it.
     */
    private float mSideLength = 18;
    private float mOutsideCircleWidth;//单选时的外环宽度
    private float mInternalCircleRadius;//单选时的内环半径
    private int mCenterX;//控件中心
    private int mCenterY;
    private float mCircleX;//圆心X坐标轴
    private float mCircleY;
    private float mTickWidth;//复选的tick打勾线宽度
    private float[] mTickLine1 = new float[4];//复选的tick打勾线
    private float[] mTickLine2 = new float[4];//复选的tick打勾
    private boolean isChecked;// 是选中状态
    private Paint mPaint;
    private int mDrawColor;
    private int mSingleSelectColorOn;
    private int mSingleSelectColorOff;
    private int mMultipleSelectColorOn;
    private int mMultipleSelectColorOff;
    private float mTextX = 0;//字的起点X
    private float mTextY = 0;//字的起点Y
    private float mTextWidth = 0;
    private float mTextSize;
    private int mTextColor;
    private String mText;
    private float mDrawablePadding;
    /**
     * True draws the ring and dot, false draws the circle and tick.
     */
    private boolean isSingleSelect;
    private int mDrawableOrientation;
    /**
     * Values of the drawable_orientation attribute; the text goes on the opposite side from the
     * mark.
     */
    private static final int LEFT = 5;
    private static final int TOP = 6;
    private static final int RIGHT = 7;
    private static final int BOTTOM = 8;
    private SelectorCheckListener selectorCheckListener;

    public interface SelectorCheckListener {
        /**
         * Receives the button's view id, which setChecked() assigns if none is set.
         */
        void onChecked(int checkId);
    }


    public SelectorButton(Context context) {
        this(context, null);
    }

    public SelectorButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converted before the text-size default is read, so that default is the mark size in
        // pixels.
        mSideLength = DipPxConversion.dip2px(context, mSideLength);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectorButton);
        //是否选中
        isChecked = typedArray.getBoolean(R.styleable.SelectorButton_checked, false);
        //是单选还是复选
        isSingleSelect = typedArray.getInt(R.styleable.SelectorButton_selectorMode, 0) == 0;
        //字
        mText = typedArray.getString(R.styleable.SelectorButton_button_text);
        mTextColor = typedArray.getColor(R.styleable.SelectorButton_button_text_color, Color.WHITE);
        mTextSize = typedArray.getDimension(R.styleable.SelectorButton_button_text_size, mSideLength);
        // A value outside 5..8 leaves circle and text at their previous positions and
        // onMeasure keeps the spec size.
        mDrawableOrientation = typedArray.getInt(R.styleable.SelectorButton_drawable_orientation, LEFT); //默认在左边
        mDrawablePadding = typedArray.getDimension(R.styleable.SelectorButton_drawable_padding, 0);
        mPaint = new Paint();
        // Must run after the dp conversion, since ring width and dot radius are fractions of the
        // pixel side length.
        initData(context);
        typedArray.recycle();
    }

    private void initData(Context context) {
        // Example: side length 36 px gives a ring width of about 2.99 and an inner radius of about
        // 9.96.
        mOutsideCircleWidth = mSideLength * 0.08300395f;
        mInternalCircleRadius = mSideLength * 0.27667984f;//内圆半径
        mSingleSelectColorOn = context.getResources().getColor(R.color.orange);
        mSingleSelectColorOff = context.getResources().getColor(R.color.spaceline); //（未选中状态色）改为间隔线的颜色
        mMultipleSelectColorOn = context.getResources().getColor(R.color.multipleSelectOn);
        mMultipleSelectColorOff = context.getResources().getColor(R.color.spaceline); //（未选中状态色）改为间隔线的颜色
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.FILL);//设置填充
        mPaint.setAntiAlias(true);// 设置画笔的锯齿效果
        // Order matters: the circle position reads the centre, and the tick points read the circle
        // position.
        initCenter();
        initCirclePosition();
        initTickPoints();
        if (isSingleSelect) {
            drawSingleSelect(canvas);
        } else {
            drawMultipleSelect(canvas);
        }
        drawText(canvas);
    }

    private void initCenter() {
        // Integer halves, so an odd width of 35 gives 17, and mCenterX * 2 later reconstructs 34.
        mCenterX = getWidth() / 2;
        mCenterY = getHeight() / 2;
    }

    /**
     * 画单选
     *
     * @param canvas
     */
    private void drawSingleSelect(Canvas canvas) {
        if (isChecked) {// 是选中状态，内圆和外环都用选中色
            // A)画内圆
            mPaint.setStyle(Paint.Style.FILL);
            mDrawColor = mSingleSelectColorOn;
            mPaint.setColor(mDrawColor);
            // Dot radius is the inner radius minus the ring width; for side 36 that is about 9.96
            // - 2.99 = 6.97.
            canvas.drawCircle(mCircleX, mCircleY, mInternalCircleRadius - mOutsideCircleWidth, mPaint);
        } else {// 是未选中状态；只画外环
            mDrawColor = mSingleSelectColorOff;
        }
        // B)画外环圆
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mDrawColor);
        mPaint.setStrokeWidth(mOutsideCircleWidth);
        // Stroke is centred on the path, so for side 36 a radius of 18 - 2.99 keeps the ring
        // inside the mark.
        canvas.drawCircle(mCircleX, mCircleY, mSideLength / 2 - mOutsideCircleWidth, mPaint);
    }

    /**
     * //绘制复选
     *
     * @param canvas
     */
    private void drawMultipleSelect(Canvas canvas) {
        if (isChecked) {//选中状态，画实心圆，填充
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mMultipleSelectColorOn);
            // mTickWidth was set by initTickPoints earlier in onDraw; for side 36 it is about
            // 1.65, giving a filled radius of about 17.17.
            canvas.drawCircle(mCircleX, mCircleY, mSideLength / 2 - mTickWidth / 2, mPaint);
        } else {//未选中状态，画外圆，空心
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mTickWidth);
            mPaint.setColor(mMultipleSelectColorOff);
            // mTickWidth * 2 / 2 equals mTickWidth, so the ring radius is side / 2 minus one tick
            // width, about 16.35 for side 36.
            canvas.drawCircle(mCircleX, mCircleY, mSideLength / 2 - mTickWidth * 2 / 2, mPaint);
        }
        //画勾
        mPaint.setStrokeWidth(mTickWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);// 设置线帽为圆形
        if (isChecked) {//选中状态，勾的颜色--白色
            mDrawColor = Color.WHITE;
        } else {//未选中状态，勾的颜色--未选中色
            mDrawColor = mMultipleSelectColorOff;
        }
        // drawLines still uses the stroke width and round cap set above for its segments.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mDrawColor);
        if (mTickLine1 != null)
            canvas.drawLines(mTickLine1, mPaint);
        if (mTickLine2 != null)
            canvas.drawLines(mTickLine2, mPaint);
    }


    private void drawText(Canvas canvas) {
        if (!TextUtils.isEmpty(mText)) {
            mPaint.setColor(mTextColor);
            mPaint.setTextSize(mTextSize);
            mPaint.setStyle(Paint.Style.FILL);
            // Width is measured before positioning because the TOP and BOTTOM cases centre the
            // text on it.
            mTextWidth = mPaint.measureText(mText);// 得到总体长度
            initTextPosition();
            canvas.drawText(mText, mTextX, mTextY, mPaint);
        }
    }

    private void initCirclePosition() {
        switch (mDrawableOrientation) {
            case LEFT:
                mCircleX = mSideLength / 2;
                mCircleY = mCenterY;
                break;
            case TOP:
                mCircleX = mCenterX;
                mCircleY = mSideLength / 2;
                break;
            case RIGHT:
                // Right edge of the view (width rounded down to even) minus half the side.
                mCircleX = mCenterX * 2 - mSideLength / 2;
                mCircleY = mCenterY;
                break;
            case BOTTOM:
                mCircleX = mCenterX;
                mCircleY = mCenterY * 2 - mSideLength / 2;
                break;
            default:
                break;
        }
    }

    private void initTextPosition() {
        switch (mDrawableOrientation) {
            case LEFT:
                mTextX = mCircleX + mSideLength / 2 + mDrawablePadding;
                // Baseline lowered by a third of the text size so the glyphs sit roughly centred
                // on the mark's row.
                mTextY = mCenterY + mTextSize / 3;
                break;
            case TOP:
                mTextX = mCenterX - mTextWidth / 2;
                // Baseline sits one text size below the mark plus padding.
                mTextY = mSideLength + mTextSize + mDrawablePadding;
                break;
            case RIGHT:
                float textWidth = mPaint.measureText(mText);// 得到总体长度
                // Text ends at the left edge of the mark minus the padding.
                mTextX = mCenterX * 2 - mSideLength - textWidth - mDrawablePadding;
                mTextY = mCenterY + mTextSize / 3;
                break;
            case BOTTOM:
                mTextX = mCenterX - mTextWidth / 2;
                // With the mark at the bottom, the text goes at the top with its baseline one text
                // size down.
                mTextY = mTextSize;
                break;
            default:
                break;
        }
    }

    /**
     * 计算勾的三个点的位置
     */
    private void initTickPoints() {
        // For side 36 and circle centre (18, 18): left point (9, 18), middle point about (14.70,
        // 23.94), right point (27, about 11.72).
        mTickWidth = 0.04587156f * mSideLength;
        PointF[] tickPoints
                = new PointF[]{new PointF(
                mCircleX - mSideLength / 4,
                mCircleY),/*左边的点*/
                new PointF(mCircleX - 0.09174312f * mSideLength,
                        mCircleY + 0.16513762f * mSideLength),/*中间的点*/
                new PointF(mCircleX + mSideLength / 4,
                        mCircleY - 0.17431192f * mSideLength) /*右边的点*/
        };
        mTickLine1[0] = tickPoints[0].x;
        mTickLine1[1] = tickPoints[0].y;
        mTickLine1[2] = tickPoints[1].x;
        mTickLine1[3] = tickPoints[1].y;

        mTickLine2[0] = tickPoints[1].x;
        mTickLine2[1] = tickPoints[1].y;
        mTickLine2[2] = tickPoints[2].x;
        mTickLine2[3] = tickPoints[2].y;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int textWidth = 0;
        // Text size is set here because onMeasure can run before onDraw has configured the paint.
        mPaint.setTextSize(mTextSize);
        if (!TextUtils.isEmpty(mText)) {
            textWidth = (int) mPaint.measureText(mText);
        }
        //宽度
        if (widthMode != MeasureSpec.EXACTLY) {
            switch (mDrawableOrientation) {
                case LEFT:
                case RIGHT:
                    widthSize = (int) (mSideLength + textWidth + mDrawablePadding);
                    break;
                case TOP:
                case BOTTOM:
                    if (mSideLength > textWidth) {
                        widthSize = (int) mSideLength;
                    } else {
                        widthSize = textWidth;
                    }
                    break;
            }
        }
        //高度
        if (heightMode != MeasureSpec.EXACTLY) {
            int textHeight = 0;
            if (!TextUtils.isEmpty(mText)) {
                // Text height is approximated by the text size; empty text adds nothing.
                textHeight = (int) mTextSize;
            }
            switch (mDrawableOrientation) {
                case LEFT:
                case RIGHT:
                    if (mSideLength > textHeight) {
                        heightSize = (int) mSideLength;
                    } else {
                        heightSize = textHeight;
                    }
                    break;
                case TOP:
                case BOTTOM:
                    // Example TOP: side 36, text size 28, padding 8 gives a height of 72.
                    heightSize = (int) (mSideLength + textHeight + mDrawablePadding);
                    break;
            }
        }
        setMeasuredDimension(widthSize, heightSize);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 当按钮被点击了的时候，切换两种状态
        switch (event.getAction()) {
            // Only the release toggles; returning true for every action keeps the gesture coming
            // to this view, and super.onTouchEvent is not called.
            case MotionEvent.ACTION_UP:
                setChecked();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 是否被选中了
     *
     * @return
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        // Redraws without notifying the listener; only the no-argument toggle below reports
        // changes.
        this.isChecked = checked;
        invalidate();
    }

    public void setChecked() {
        setChecked(!isChecked);
        if (selectorCheckListener != null) {
            // A view with no id gets its hashCode as id, which stays for later toggles, so the
            // listener always receives a set id.
            if (getId() == View.NO_ID) {
                setId(hashCode());
            }
            selectorCheckListener.onChecked(getId());
        }
    }

    public boolean isSingleSelect() {
        return isSingleSelect;
    }

    public void setSingleSelect(boolean isSingleSelect) {
        this.isSingleSelect = isSingleSelect;
        // Only a redraw is needed, since the measured size does not depend on the mode.
        invalidate();
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
        // Layout is requested because the measured size depends on the text width and height.
        requestLayout();
        invalidate();
    }

    public float getDrawablePadding() {
        return mDrawablePadding;
    }

    public void setDrawablePadding(float mDrawablePadding) {
        this.mDrawablePadding = mDrawablePadding;
        requestLayout();
        invalidate();
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
        // Colour does not affect size, so only a redraw is requested.
        invalidate();
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float mTextSize) {
        this.mTextSize = mTextSize;
        requestLayout();
        invalidate();
    }

    public void setSelectorCheckListener(SelectorCheckListener selectorCheckListener) {
        // One listener only; a later call replaces it, and null stops notifications.
        this.selectorCheckListener = selectorCheckListener;
    }
}
