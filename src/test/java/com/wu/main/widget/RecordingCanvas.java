/*
 * Records a view's draw calls instead of rendering them, so tests can check shapes, numbers and
 * colours. Each of the five overridden methods appends a Call holding its kind, any text, the
 * paint's colour at call time and the numbers kept for that kind. of() picks out the calls of one
 * kind in drawing order. Draw methods not overridden here go to Canvas as usual and are not
 * recorded.
 */
package com.wu.main.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** Canvas that notes the shapes a view draws: kind, numbers and the paint's colour at the time. */
class RecordingCanvas extends Canvas {

    static class Call {
        final String kind;
        /**
         * Which numbers are kept depends on the kind: line keeps x1, y1, x2, y2; arc keeps start,
         * sweep and stroke width, not its oval; roundRect keeps left, top, right, bottom; path
         * keeps none; text keeps x, y.
         */
        final float[] v;
        final String text;
        /**
         * Read when the call is made, because the same Paint may be given another colour before a
         * later draw.
         */
        final int color;

        Call(String kind, String text, int color, float... v) {
            this.kind = kind;
            this.text = text;
            this.color = color;
            this.v = v;
        }
    }

    final List<Call> calls = new ArrayList<>();

    /**
     * Returns a new list in the order drawn, so index 0 is the first shape of that kind.
     */
    List<Call> of(String kind) {
        List<Call> list = new ArrayList<>();
        for (Call call : calls) {
            if (call.kind.equals(kind)) {
                list.add(call);
            }
        }
        return list;
    }

    @Override
    public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
        calls.add(new Call("line", null, paint.getColor(), x1, y1, x2, y2));
    }

    @Override
    public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
        calls.add(new Call("arc", null, paint.getColor(), start, sweep, paint.getStrokeWidth()));
    }

    @Override
    public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
        calls.add(new Call("roundRect", null, paint.getColor(), rect.left, rect.top, rect.right, rect.bottom));
    }

    @Override
    public void drawPath(Path path, Paint paint) {
        calls.add(new Call("path", null, paint.getColor()));
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        calls.add(new Call("text", text, paint.getColor(), x, y));
    }
}
