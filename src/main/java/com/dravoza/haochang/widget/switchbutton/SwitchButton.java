/*
 * A toggle switch drawn as a pill-shaped track with a white knob, where the track colour is
 * blended in HSV between the off and on colours according to the knob's x position. onDraw
 * recomputes the view centre on each pass. When no drag is active, it steps the knob toward the
 * side matching isSwitched and calls invalidate until the knob arrives, so the slide plays out
 * over successive draws. onTouchEvent tells a drag (pressing on the knob, then moving more than 10
 * px sideways) apart from a tap: a drag snaps to the side it is released on, and a tap inside the
 * track toggles. Touch hit tests use the knob and centre positions left by the last draw, so they
 * follow drawing.
 */
package com.dravoza.haochang.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dravoza.R;
import com.dravoza.haochang.tools.others.DipPxConversion;

/**
 * 自定义开关按钮
 */

public class SwitchButton extends View
{
    private static final String TAG = "SwitchButton";

    // 开关背景色值
    private int mColorOn, mColorOff;
    
    /**
     * HSV forms of mColorOn and mColorOff, filled once by initColor2Hsv in the constructor and
     * read by setColorLinear for each recolour.
     */
    float[] mHsvOn = new float[3];
    float[] mHsvOff = new float[3];

    // 开关背景宽度、高度
    private float mSwitchWidth, mSwitchHeight;
    // 圆圈半径
    private float mCircleRadius;
    // 间距
    private float mPadding;
    // 开关状态背景色
    private int mColorBg;
    // 是否开启
    private boolean isSwitched = false;
    // 移动速度初始值设定
    private float mMoveSpeedMax = 12;
    /**
     * Each animation frame moves the knob by mMoveSpeed px and then lowers it by 1 while it is
     * above 3. From 12 that gives steps 12, 11, …, 4 (72 px in total) and then 3 px per frame; the
     * speed returns to 12 once the knob sits at its end.
     */
    private float mMoveSpeedMin = 3;
    private float mMoveSpeed;
    // 移动开关标识//是否正在偏移
    private boolean isMove = false;
    // 可能偏离
    private boolean isMayMove = false;
    /**
     * Knob centre in view coordinates. mCenterX starts at 0 and is pulled into the track by the
     * clamp in onDraw; mCenterY is reset to the vertical centre on every draw.
     */
    private float mCenterX, mCenterY;
    // 起点X座标
    private float mOldX;
    // 当前View的中心点绘图坐标,对空间进行整体偏移，方便适应不同位置的灵活性
    private float mShowCenterX, mShowCenterY;
    // 画笔对象
    private Paint mPaint = new Paint();
    private OnSwitchButtonListener switchButtonListener;

    public SwitchButton(Context context)
    {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        
        mColorOn = context.getResources().getColor(R.color.multipleSelectOn);
        mColorOff = context.getResources().getColor(R.color.switchOff);
        mColorBg = mColorOff;
        
        // Must run after both colours are read, since it converts them into the HSV arrays.
        initColor2Hsv();
        
        // With these sizes the knob centre can travel 62 - 2 × (13 + 2) = 32 dp between its two
        // ends.
        mSwitchWidth = DipPxConversion.dip2px(context, 62);
        mSwitchHeight = DipPxConversion.dip2px(context, 30);
        mCircleRadius = DipPxConversion.dip2px(context, 13);
        mPadding = DipPxConversion.dip2px(context, 2);
        mMoveSpeed = mMoveSpeedMax;
        
        
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        
        // Integer division, so an odd width loses the half pixel (width 63 gives 31). Recomputing
        // on every draw keeps the end positions in step with size changes.
        mShowCenterX = getWidth() / 2;
        mShowCenterY = getHeight() / 2;
    
        // isMove stays true during a drag, so the knob then stays where setCircleCenter put it
        // instead of animating.
        if (!isMove)
        {
            // 没有移动则,圆心根据初始值来设置
            if (this.isSwitched)
            {
                // switch is on
                move2(CirclePositionEnum.RIGHT);
            }
            else
            {
                // switch is off
                move2(CirclePositionEnum.LEFT);
            }
        }
        // The clamp comes after the step because a step of up to 12 px can overshoot. For example,
        // a knob 5 px short of RIGHT moving 12 px is pulled back onto RIGHT, and the next frame
        // sees it there and resets the speed.
        if (mCenterX > getCircleXPosition(CirclePositionEnum.RIGHT))
        {
            mCenterX = getCircleXPosition(CirclePositionEnum.RIGHT);
        }
        else if (mCenterX < getCircleXPosition(CirclePositionEnum.LEFT))
        {
            mCenterX = getCircleXPosition(CirclePositionEnum.LEFT);
        }
        mCenterY = mShowCenterY;
        mPaint.setColor(mColorBg);
        // The track is always centred in the view whatever size was measured; a corner radius of
        // half the height gives the rounded ends.
        RectF reactF = new RectF(mShowCenterX - mSwitchWidth / 2, mShowCenterY - mSwitchHeight / 2, mShowCenterX + mSwitchWidth / 2, mShowCenterY + mSwitchHeight / 2);
        canvas.drawRoundRect(reactF, mSwitchHeight / 2, mSwitchHeight / 2, mPaint);// 画背景
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mCenterX, mCenterY, mCircleRadius, mPaint);// 画圆圈
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取控件长宽模式
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // 当View的布局参数的width属性为wrap_content时设置view希望的大小
        if (widthSpecMode == MeasureSpec.AT_MOST)
        {
            // Only an AT_MOST width is replaced; an UNSPECIFIED width keeps the size carried by
            // the spec, unlike the height.
            widthSpecSize = (int) mSwitchWidth;
        }
        if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED)
        {
            heightSpecSize = (int) mSwitchHeight;
        }
        // 重新设置控件宽/高
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    
        // Returning false consumes nothing, so a disabled switch ignores the whole gesture.
        if (!isEnabled())
        {
            return false;
        }
    
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        {
            mOldX = event.getX();
            float oldY = event.getY();
        
            // A press can become a drag only if it lands inside the knob's bounding square as
            // drawn last time.
            if (mOldX > mCenterX - mCircleRadius && mOldX < mCenterX + mCircleRadius)
            {
                if (oldY > mCenterY - mCircleRadius && oldY < mCenterY + mCircleRadius)
                {
                    // 设置为可能偏离状态标记,只有在滑出之后才进一步确认是否有偏离
                    isMayMove = true;
                }
            }
            else
            {
                isMayMove = false;
            }
        
        }
            break;
        case MotionEvent.ACTION_MOVE:
            {
                // 滑动距离不能太短,太短也不算滑动
                float onTouchMoveX = event.getX();
                // Horizontal distance from the press point.
                float distance = Math.abs(onTouchMoveX - mOldX);
            
                // The MOVE event that confirms the drag does not move the knob; the knob starts
                // following the finger with the next MOVE event.
                if (!isMove)
                {
                    // 如果滑动距离足够长、同时可能是偏离的,则表示是偏离状态 
                    if (distance > 10 && isMayMove)
                    {
                        isMove = true;
                    }
                    else
                    {
                        isMove = false;
                    }
                }
                else
                {
                    // setCircleCenter clamps the knob to the track, recolours it and redraws.
                    setCircleCenter(onTouchMoveX);
                    Log.i(TAG, "onTouchEvent: ACTION_MOVE++" + distance);
                }
            
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            // 如果偏离了的话，则纠正它的偏离位置，其余的不变，继续原来的状态
            {
                float onTouchCancelX = event.getX();
            
                // On cancel the knob is left under the finger. Clearing isMove lets the next
                // onDraw slide it back toward the side of the unchanged isSwitched.
                if (isMove)
                {
                    setCircleCenter(onTouchCancelX);
                    isMove = false;
                    invalidate();
                }
            
            }
            break;
        case MotionEvent.ACTION_UP:
            {
                // 1.有偏离就计算偏离出现在那一边,让它自动恢复
                float onTouchX = event.getX();
                float onTouchY = event.getY();
            
                // Without a confirmed drag, a release toggles only inside the band from LEFT -
                // radius to RIGHT + radius, within one radius above or below the centre. With
                // these sizes that band is the track inset by mPadding on every side.
                if (isMove)
                {
                    // The release point is compared with the view centre, not with the knob, so a
                    // release 1 px right of centre turns the switch on.
                    if (onTouchX > mShowCenterX)
                    {
                        // 偏右靠右弹
                        mCenterX = getCircleXPosition(CirclePositionEnum.RIGHT);
                        isSwitched = true;
                    }
                    else
                    {
                        mCenterX = getCircleXPosition(CirclePositionEnum.LEFT);
                        isSwitched = false;
                    }
                    isMove = false;
                    invalidate();
                }
                // 2.没偏离就是点击操作,务必落在开关区域内
                else if (onTouchX > getCircleXPosition(CirclePositionEnum.LEFT) - mCircleRadius && onTouchX < getCircleXPosition(CirclePositionEnum.RIGHT) + mCircleRadius
                        && onTouchY > mCenterY - mCircleRadius && onTouchY < mShowCenterY + mCircleRadius)
                {
                    // 点击的时候设置取反操作
                    setSwitched();
                }
                // This runs after both branches, and also when a release hits neither, so the
                // listener can receive an unchanged state.
                if (switchButtonListener != null)
                {
                    switchButtonListener.onSwitchChange(SwitchButton.this, isSwitched);
                }
            }
            break;
        default:
            break;
        }
    
        // Returning true for every action after an enabled DOWN keeps the MOVE and UP events of
        // the gesture coming to this view.
        return true;
    }

    public boolean isSwitched()
    {
        return isSwitched;
    }

    public void setSwitched(boolean isSwitched)
    {
        // The colour is taken from the knob's current position, which has not moved yet; the slide
        // and its recolouring follow over later draws because isMove is false.
        this.isSwitched = isSwitched;
        // 重新计算颜色值和位置
        setColorLinear();
        invalidate();
    }

    public void setSwitched()
    {
        this.isSwitched = !isSwitched;
        setColorLinear();
        invalidate();
    }

    private void setCircleCenter(float cenX)
    {
        // 如果中心点X座标在最小移位和最大移位
        if (cenX >= getCircleXPosition(CirclePositionEnum.LEFT) && cenX <= getCircleXPosition(CirclePositionEnum.RIGHT))
        {
            mCenterX = cenX;
        }
        else if (cenX > getCircleXPosition(CirclePositionEnum.RIGHT))
        {
            mCenterX = getCircleXPosition(CirclePositionEnum.RIGHT);
        }
        else if (cenX < getCircleXPosition(CirclePositionEnum.LEFT))
        {
            mCenterX = getCircleXPosition(CirclePositionEnum.LEFT);
        }
        setColorLinear();
        invalidate();
    }

    private float getCircleXPosition(CirclePositionEnum pos)
    {
        // Example with a 62 px track, 13 px radius, 2 px padding and centre 50: LEFT = 50 - 31 +
        // 15 = 34 and RIGHT = 50 + 31 - 15 = 66.
        float cenX = 0;
        switch (pos)
        {
        case LEFT:
        {
            cenX = mShowCenterX - mSwitchWidth / 2 + mCircleRadius + mPadding;
        }
            break;
        case RIGHT:
        {
            cenX = mShowCenterX + mSwitchWidth / 2 - mPadding - mCircleRadius;
        }
            break;
        }
        return cenX;
    }

    /** 左右滑动 */
    private void move2(CirclePositionEnum pos)
    {
        switch (pos)
        {
        case LEFT:
        {
            move2Left();
        }
                break;
            case RIGHT:
        {
            move2Right();
        }
            break;
        }
    }

    /**
     * 向左移动,减速
     */
    private void move2Left()
    {
        // The knob steps only while it is strictly right of LEFT; any overshoot is corrected by
        // the clamp in onDraw, and invalidate requests the next frame.
        if (mCenterX > getCircleXPosition(CirclePositionEnum.LEFT))
        {
            mCenterX -= mMoveSpeed;
            if (mMoveSpeed > mMoveSpeedMin)
            {
                // 改变移动速度,减小
                mMoveSpeed -= 1;
            }
            invalidate();
        }
        else
        {
            // 恢复最大速度
            mMoveSpeed = mMoveSpeedMax;
        }
        // The colour is recomputed on every call, including after arrival.
        setColorLinear();
    }

    /**
     * 向右移动,减速
     */
    private void move2Right()
    {
        if (mCenterX < getCircleXPosition(CirclePositionEnum.RIGHT))
        {
            mCenterX += mMoveSpeed;
            if (mMoveSpeed > mMoveSpeedMin)
            {
                // 改变移动速度,减小
                mMoveSpeed -= 1;
            }
            invalidate();
        }
        else
        {
            // 恢复最大速度
            mMoveSpeed = mMoveSpeedMax;
        }
        setColorLinear();
    }

    /** 线性设置变化颜色 */
    private void setColorLinear()
    {
        // 根据位置改变颜色值
        float progress = getColorProgress();

        // Each of hue, saturation and value is blended linearly, so progress 0.5 takes the numeric
        // midpoint of each component.
        float [] hsv = new float[]{
        	mHsvOff[0] + (mHsvOn[0] - mHsvOff[0]) * progress,
        	mHsvOff[1] + (mHsvOn[1] - mHsvOff[1]) * progress,
        	mHsvOff[2] + (mHsvOn[2] - mHsvOff[2]) * progress
        };
        mColorBg  = Color.HSVToColor(hsv);
    }
    
    // 进度比例
    private float getColorProgress()
    {
    	// With a 62 px track and 13 px radius the divisor is 62 - 26 - 20 = 16. A knob at LEFT
    	// sits 15 px into the track, giving (15 - 13 - 10) / 16 = -0.5; at RIGHT it sits 47 px in,
    	// giving 1.5; at mid-track (31 px in) it gives 0.5.
    	float progress = (mCenterX - (mShowCenterX - mSwitchWidth / 2) - mCircleRadius - 10) / (mSwitchWidth - mCircleRadius * 2 - 20);
        Log.i(TAG, "getColorProgress: " + progress);
        // The snap makes both ends use the exact colours and also brings values outside 0..1, such
        // as -0.5 and 1.5 above, back into range.
        if (progress <= 0.05)
        {
            progress = 0;
        }
        else if (progress >= 0.95)
        {
            progress = 1;
        }
        return progress;
    }

    private void initColor2Hsv() {
        Color.colorToHSV(mColorOn, mHsvOn);
        Color.colorToHSV(mColorOff, mHsvOff);
    }
    
    /**
     * Called from ACTION_UP with the state held after that release.
     */
    public interface OnSwitchButtonListener
    {
        void onSwitchChange(SwitchButton switchButton, boolean isSwitchOn);
    }

    public void setOnSwitchButtonListener(OnSwitchButtonListener switchButtonListener)
    {
        this.switchButtonListener = switchButtonListener;
    }

    /** 开关中的圆圈的中心点位置 */
    enum CirclePositionEnum
    {
        /**
         * 开关最左边
         */
        LEFT,
        /**
         * 开关最右边
         */
        RIGHT
    }


}
