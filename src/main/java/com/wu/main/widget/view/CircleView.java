/*
 * Draws a single anti-aliased filled circle centred in the view, with a colour that can be changed
 * at run time; setColor updates the shared Paint and invalidates, so the next onDraw uses the new
 * colour.
 */
package com.wu.main.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A filled circle of one colour, as large as the view allows.
 */
public class CircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so the circle always fits; for a 100×60 view the
        // centre is (50, 30) and the radius is 30.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
