/*
 * Draws one anti-aliased 1dp line from the bottom-left corner to the top-right corner of the view.
 * It is coloured by the resource id given to setColor, or by r1 when none is set. The paint is
 * rebuilt on each draw, so a new colour shows after the invalidate in setColor.
 */
package com.wu.main.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;

/**
 * <p>描述：对角线</p>
 */
public class DiagonalView extends View {

    /**
     * Colour resource id, not a colour value; 0 until setColor is called.
     */
    private int colorId;

    public DiagonalView(Context context) {
        super(context);
    }

    public DiagonalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DiagonalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColor(int colorResId){
        this.colorId = colorResId;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint() ;
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DipPxConversion.dip2px(getContext(),1));
        // Zero or negative ids fall back to r1.
        if(colorId > 0){
            paint.setColor(getContext().getResources().getColor(colorId));
        } else {
            paint.setColor(getContext().getResources().getColor(R.color.r1));
        }
        int h = getHeight() ;
        int w = getWidth() ;
        canvas.drawLine(0,h,w,0,paint);
    }
}
