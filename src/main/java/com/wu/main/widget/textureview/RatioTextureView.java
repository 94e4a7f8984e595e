/*
 * A TextureView whose height follows its width through a width-to-height ratio, 16:9 by default,
 * capped by the height the parent allows. setRate only stores the ratio, so the new value applies
 * at the next measure pass. The view is made non-opaque at construction.
 */
package com.wu.main.widget.textureview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

/**
 * @Description
 * 用于显示视频流的比例尺
 */
public class RatioTextureView extends TextureView {

    /**
     * Width divided by height.
     */
    private float rate = 16f / 9f;

    public RatioTextureView(Context context) {
        super(context);
        init();
    }

    public RatioTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatioTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setRate(float rate){
        this.rate = rate;
    }

    private void init() {
        setOpaque(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specMode = View.MeasureSpec.getMode(heightMeasureSpec);

        int width = measureWidth(widthMeasureSpec);
        // The width helper is reused for the height spec, so maxHeight is the spec's size.
        int maxHeight = measureWidth(heightMeasureSpec);
        // E.g. a width of 1080 at 16/9 gives 607, because of truncation.
        int height = (int) (width / rate);
        // The cap applies when the parent fixes the height or gives a positive limit; the width is
        // kept, so a capped view no longer matches the ratio. An unspecified spec of size 0 keeps
        // the ratio height.
        if (height > maxHeight && (specMode == View.MeasureSpec.EXACTLY || maxHeight > 0)) {
            height = maxHeight;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * getDefaultSize receives the spec size as its default, so every branch ends with the spec's
     * size.
     */
    private int measureWidth(int widthMeasureSpec) {
        int specMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int specSize = View.MeasureSpec.getSize(widthMeasureSpec);

        int result;
        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getDefaultSize(specSize, widthMeasureSpec);
            if (specMode == View.MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }
}
