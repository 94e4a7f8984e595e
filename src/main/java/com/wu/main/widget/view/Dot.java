/*
 * Draws a filled dot centred in the view on top of a white disc 2dp wider, which forms a border.
 * setChecked switches the radius from 3.5dp to 5dp and the fill from tabbarbackground to b2, then
 * redraws.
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
 * <p>描述：小圆点</p>
 */
public class Dot extends View {

    private boolean isChecked = false ;

    /**
     * Field initialisers run after the View constructor, so getContext() is already available
     * here.
     */
    private final int RADIU_SMALL = DipPxConversion.dip2px(getContext(),3.5f);
    private final int RADIU_BIG = DipPxConversion.dip2px(getContext(),5f);
    private int radiu = RADIU_SMALL;

    public Dot(Context context) {
        this(context,null);
    }

    public Dot(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public Dot(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
        radiu =  isChecked ? RADIU_BIG : RADIU_SMALL;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.FILL);
        // Outer white disc: radius plus 2dp, e.g. 5dp when checked gives 7dp.
        canvas.drawCircle(getWidth()/2,getHeight()/2,radiu+DipPxConversion.dip2px(getContext(),2),paint);

        // Inner disc drawn over the white one with the bare radius.
        paint.setColor(getResources().getColor(isChecked?R.color.b2:R.color.tabbarbackground));
        canvas.drawCircle(getWidth()/2,getHeight()/2,radiu,paint);
    }

}
