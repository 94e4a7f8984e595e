/*
 * A rounded path is rebuilt in onSizeChanged and used to clip dispatchDraw, so the list's children
 * are cut to the corners. The view's own background is drawn before dispatchDraw and is not
 * clipped.
 */
package com.wu.main.widget.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView clipped to rounded corners (8dp), for list dialogs.
 */
public class RadiusListView extends ListView {

    private final Path path = new Path();

    public RadiusListView(Context context) {
        super(context);
    }

    public RadiusListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 8dp converted to pixels, e.g. 24px at a density of 3.
        float radius = 8 * getResources().getDisplayMetrics().density;
        path.reset();
        path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
