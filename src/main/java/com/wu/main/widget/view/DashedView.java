/*
 * Draws a dashed line through the middle of the view, horizontally or vertically, with dash
 * length, gap, thickness, colour and direction read from layout attributes. The constructor reads
 * each attribute once into fields and the Paint; onDraw steps along the view's length, drawing a
 * dash of lineWidth and then skipping dashWidth until it reaches the edge. The stroke width of the
 * Paint is the dash thickness, and it is centred on the middle axis.
 */
package com.wu.main.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.wu.main.R;

/**
 * A dashed line across the view: dashes lineWidth long and lineHeight thick, dashWidth apart, in
 * lineColor; dashOrientation 0 draws it horizontally through the middle, 1 vertically.
 */
public class DashedView extends View {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dashWidth;
    private float lineWidth;
    private int orientation;

    public DashedView(Context context) {
        this(context, null);
    }

    public DashedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The defaults are given in dp and scaled here by density: 3 dp dashes, 3 dp gaps and a 1
        // dp thickness; at density 2 these become 6, 6 and 2 px.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashedView);
        dashWidth = a.getDimension(R.styleable.DashedView_dashWidth, 3 * density);
        lineWidth = a.getDimension(R.styleable.DashedView_lineWidth, 3 * density);
        paint.setStrokeWidth(a.getDimension(R.styleable.DashedView_lineHeight, density));
        paint.setColor(a.getColor(R.styleable.DashedView_lineColor, 0xff999999));
        orientation = a.getInt(R.styleable.DashedView_dashOrientation, HORIZONTAL);
        // The TypedArray has to be recycled once every value has been read from it.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean vertical = orientation == VERTICAL;
        // length runs along the dashes and middle crosses them, so one loop serves both
        // orientations.
        float length = vertical ? getHeight() : getWidth();
        float middle = (vertical ? getWidth() : getHeight()) / 2f;
        // Each pass moves forward by one dash plus one gap; with a width of 20, lineWidth 6 and
        // dashWidth 3, dashes start at 0, 9 and 18.
        for (float start = 0; start < length; start += lineWidth + dashWidth) {
            // Clamps the last dash to the edge: in that example the dash starting at 18 is cut to
            // 18..20 rather than running on to 24.
            float end = Math.min(start + lineWidth, length);
            if (vertical) {
                canvas.drawLine(middle, start, middle, end, paint);
            } else {
                canvas.drawLine(start, middle, end, middle, paint);
            }
        }
    }
}
