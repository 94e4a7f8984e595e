/*
 * Image view that dims itself to half its alpha while pressed and restores the alpha recorded on
 * its first press when the touch ends or is cancelled; it makes itself clickable so it receives
 * the whole touch sequence.
 */
package com.dravoza.haochang.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageViewWithEffects extends ImageView {

    /**
     * Alpha captured on the first press; 0 means not yet captured.
     */
    private float mInitAlpha;

    public ImageViewWithEffects(Context context) {
        super(context);
        mInitAlpha = 0.0f;
        init();
    }

    public ImageViewWithEffects(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInitAlpha = 0.0f;
        init();
    }

    public ImageViewWithEffects(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInitAlpha = 0.0f;
        init();
    }

    private void init(){
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClickable()){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mInitAlpha == 0.0f)
                        mInitAlpha = getAlpha();
                    // Example: alpha 1.0 drops to 0.5 on ACTION_DOWN, and ACTION_UP restores 1.0.
                    setAlpha(getAlpha() * 0.5f);
                    invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setAlpha(mInitAlpha);
                    invalidate();
                    break;

                default:
                    break;
            }
        }
        // Always delegates to ImageView, so click listeners still fire after the alpha change.
        return super.onTouchEvent(event);
    }
}
