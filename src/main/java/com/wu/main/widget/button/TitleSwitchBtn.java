/*
 * Pill-shaped toggle made of a LinearLayout holding one fixed-width text thumb, which slides by
 * scrolling the container's content. A click or setOpen starts a 200ms ValueAnimator from 0 to
 * offset. Its update listener scrolls the thumb, and its end listener flips isOpen and notifies
 * the listener. isInAnimation is set and cleared by the animator callbacks, and it blocks clicks
 * while an animation runs. isOpen changes only when an animation ends.
 */
package com.wu.main.widget.button;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;

public class TitleSwitchBtn extends LinearLayout implements View.OnClickListener {
    private boolean isOpen = false;//默认开关关闭状态
    private BaseTextView mTextView;
    private IStatusChangListener mListener;
    /**
     * Distance the thumb travels between the two states: 10dp in pixels.
     */
    private float offset;//偏移量
    private boolean isInAnimation = false;
    /**
     * The most recent animator, kept so setOpen can finish it.
     */
    private ValueAnimator mAnimator;

    public TitleSwitchBtn(Context context) {
        this(context, null);
    }

    public TitleSwitchBtn(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleSwitchBtn(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        offset = DipPxConversion.dip2px(getContext(), 10);
        mTextView = new BaseTextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DipPxConversion.dip2px(getContext(), 40), ViewGroup.LayoutParams.MATCH_PARENT);
        mTextView.setLayoutParams(layoutParams);
        mTextView.setText("女声");
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimension(R.dimen.font_small));
        mTextView.getPaint().setFakeBoldText(true);
        mTextView.setTextColor(getResources().getColor(R.color.p1));
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mTextView.setBackground(getResources().getDrawable(R.drawable.title_switch_btn_bg));
            setBackground(getResources().getDrawable(R.drawable.title_switch_bg));
        } else {
            mTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_switch_btn_bg));
            setBackgroundDrawable(getResources().getDrawable(R.drawable.title_switch_bg));
        }

        addView(mTextView);
        // The listener is set on the container itself, which is why onClick checks v == this.
        setOnClickListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    //设置内部的btn的文字描述
    public void setText(String str) {
        mTextView.setText(str == null ? "" : str);
    }

    public TitleSwitchBtn setStatusChangeListener(IStatusChangListener listener) {
        this.mListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Clicks during an animation are dropped, so each run flips the state once.
        if (isInAnimation) return;
        if (v == this) {
            //btn的开关动画
            startAnimation();
        }
    }

    public boolean isOpen() {
        return isOpen;
    }


    /**
     * 设置buttonSwitch的打开状态
     * status-开关状态
     */
    public TitleSwitchBtn setOpen(boolean status) {
        // end() jumps to the final value and fires onAnimationEnd, which flips isOpen and notifies
        // the listener before the comparison below. If an opening run is under way and
        // setOpen(false) is called, it finishes open and then starts closing.
        if (isInAnimation && mAnimator != null) {
            mAnimator.end();
        }
        if (isOpen != status) {
            startAnimation();
        }
        return this;
    }

    private void startAnimation() {
        // A new animator is built on each call and runs from 0 to offset over 200ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0, offset).setDuration(200);
        mAnimator = animator;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isInAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isInAnimation = false;
                // The state flips only here, so the listener receives the new value.
                isOpen = !isOpen;
                if (mListener != null) {
                    mListener.statusChange(isOpen);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Clears the busy flag so clicks are accepted again.
                isInAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();
                int x;
                // isOpen flips only in onAnimationEnd, so during the run it still holds the old
                // state. When closing, animatedValue maps to offset - animatedValue, and the scroll
                // runs back from offset to 0.
                if (isOpen) { //打开状态时反向移回
                    x = (int) Math.floor(offset - animatedValue);

                } else {
                    x = (int) Math.floor(animatedValue);
                }
                // A negative scroll x shifts the child right by x; with offset 30px, an opening
                // frame at 15 moves the thumb 15px right.
                scrollTo(0 - x, 0);
            }
        });
        animator.start();
    }

    //有状态改变的监听器
    public interface IStatusChangListener {
        /**
         * Called from onAnimationEnd with the state after the flip.
         */
        void statusChange(boolean isOpen);
    }
}
