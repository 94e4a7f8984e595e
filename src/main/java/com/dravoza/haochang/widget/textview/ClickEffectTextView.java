/*
 * Dims a text view to half its alpha while a finger is down, and restores the alpha on release or
 * cancel. The click fires only on release. The starting alpha is read at the first press, is held
 * in mInitAlpha and is used for each later restore.
 */
package com.dravoza.haochang.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @note 显示带有点击动画效果的TextView
 */
public class ClickEffectTextView extends BaseTextView {
    private float mInitAlpha=0;

    public ClickEffectTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ClickEffectTextView(Context context) {
        this(context, null);
    }

    public ClickEffectTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // Makes the isClickable() check in onTouchEvent pass by default, so the press effect and
        // the click work without any XML setting.
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClickable() && isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Zero means no alpha has been recorded yet, so the alpha is read on the first
                    // press only. For example, 1.0 is stored, the press sets 0.5, and release sets
                    // 1.0 again.
                    if(mInitAlpha==0){
                       mInitAlpha=getAlpha();
                    }
                    setAlpha(getAlpha() * 0.5f);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setAlpha(mInitAlpha);
                    invalidate();
                    // Cancel restores the alpha without clicking; only ACTION_UP calls
                    // performClick, which runs the registered click listener.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        performClick();
                    }
                    break;
                default:
                    break;
            }
            // The event is consumed so that the view keeps getting the move, up and cancel events
            // after the down event.
            return true;
        }
        return true;
    }
}
