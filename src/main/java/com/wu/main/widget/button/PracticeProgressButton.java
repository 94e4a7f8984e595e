/*
 * Draws a circular progress ring with an optional icon in its centre. The constructor reads the
 * stroke width, icon size and ring colour from XML attributes, falling back to defaults, and init
 * builds the background and progress paints from those values. onMeasure takes the smaller side as
 * the circle's diameter and computes the arc bounds inset by half the stroke. onDraw then paints a
 * full background circle, a clockwise arc starting at the top whose length is set by progress
 * against max, and the icon scaled to iconSize. setProgress, setMax and setIcon each store their
 * value and request a redraw.
 */
package com.wu.main.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;

public class PracticeProgressButton extends View {
    //动态改变变量
    private int max;//最大长度
    /**
     * setProgress rejects only negative values and does not clamp to max.
     */
    private int progress;//当前进度
    //宽度相关变量
    private int size;
    /**
     * Default stroke width of 5dp in pixels, used when ppb_width is not set in XML.
     */
    private final int WIDTH;
    /**
     * Default icon edge length in pixels, used when ppb_iconSize is not set.
     */
    private final int ICON_SIZE;
    /**
     * Stroke width in pixels, shared by both paints and by the inset in onMeasure; the local width
     * in onMeasure is a different value.
     */
    private float width;
    private float iconSize;
    /**
     * Used only by the progress paint; the background ring takes a fixed colour resource.
     */
    private int color;
    private Paint paintBackground;//背景画笔
    private Paint paintProgress;//进度画笔
    private RectF rectF;//进度弧形区域
    private Bitmap bitmap;
    private Drawable drawable;
    private Matrix matrix;//图片显示位置

    public PracticeProgressButton(Context context) {
        this(context, null);
    }

    public PracticeProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PracticeProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        max = 100;
        WIDTH = DipPxConversion.dip2px(context, 5);
        ICON_SIZE = context.getResources().getDimensionPixelSize(R.dimen.icon_normal);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PracticeProgressButton);
        width = a.getDimension(R.styleable.PracticeProgressButton_ppb_width, WIDTH);
        iconSize = a.getDimension(R.styleable.PracticeProgressButton_ppb_iconSize, ICON_SIZE);
        color = a.getColor(R.styleable.PracticeProgressButton_ppb_color,
                context.getResources().getColor(R.color.subcolor));
        a.recycle();

        // init must run after the attributes are read, because the paints copy width and color
        // when they are built.
        init();
    }

    private void init() {
        paintBackground = new Paint();
        paintBackground.setAntiAlias(true);
        paintBackground.setColor(getContext().getResources().getColor(R.color.black_5));
        paintBackground.setStrokeWidth(width);
        paintBackground.setStyle(Paint.Style.STROKE);

        paintProgress = new Paint();
        paintProgress.setAntiAlias(true);
        paintProgress.setColor(color);
        paintProgress.setStrokeWidth(width);
        paintProgress.setStyle(Paint.Style.STROKE);
        // Round caps give the open ends of the arc rounded tips; the background is a closed circle
        // and has no ends.
        paintProgress.setStrokeCap(Paint.Cap.ROUND);
    }


    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        if (progress < 0) return;
        // Skips the redraw when the value has not changed.
        if (this.progress == progress) return;
        this.progress = progress;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Only positive values are accepted, since onDraw divides by max.
        if (max > 0 && this.max != max) {
            this.max = max;
            invalidate();
        }
    }

    public void setIcon(int resId) {
        // Any drawable can be stored, but onDraw only shows an icon for a BitmapDrawable.
        drawable = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The circle fits the smaller side; for example, a 200x150 view gives size 150.
        size = width < height ? width : height;

        // Each bound is moved inward by half the stroke so the stroke, which is centred on the
        // path, stays inside the square. With 200x150, size 150 and a stroke of 10, this gives
        // left 100-75+5=30, top 5, right 170, bottom 145.
        float left = width / 2 - size / 2 + this.width / 2;
        float top = height / 2 - size / 2 + this.width / 2;
        float right = width / 2 + size / 2 - this.width / 2;
        float bottom = height / 2 + size / 2 - this.width / 2;
        // rectF is built only here, so drawing depends on a measure pass having run first.
        rectF = new RectF(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background radius, size/2 - width/2, matches the half-width of rectF, so the circle
        // and the arc overlap. The arc starts at -90 degrees, the top, and sweeps clockwise
        // progress*360/max degrees in int arithmetic; for example, 37 of 100 gives 13320/100 = 133
        // degrees.
        super.onDraw(canvas);
        //背景全圆
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, size / 2 - width / 2, paintBackground);
        //在背景上面画一层当前进度
        canvas.drawArc(rectF, -90, progress * 360 / max, false, paintProgress);

        //显示图标
        if (drawable instanceof BitmapDrawable) {
            // bitmap and matrix are fields, so they keep the values from the last time a
            // BitmapDrawable was drawn.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                int widthBmp = bitmap.getWidth();
                int heightBmp = bitmap.getHeight();

                //定义缩放大小，缩放到iconSize
                float scaleWidth = iconSize / widthBmp;
                // The two scale factors are computed separately, so the bitmap is fitted to a
                // square; a 48x24 bitmap with iconSize 36 is scaled by 0.75 and 1.5.
                float scaleHeight = iconSize / heightBmp;
                matrix = new Matrix();
                // The bitmap is scaled before it is translated, so the offset is applied in view
                // pixels and puts the icon's top-left corner half an icon away from the centre.
                matrix.postScale(scaleWidth, scaleHeight);
                //定义绘制坐标(和控件居中显示)
                matrix.postTranslate(getWidth() / 2 - iconSize / 2, getHeight() / 2 - iconSize / 2);
            }
        }
        // Both values stay null until a BitmapDrawable with a bitmap has been drawn, and no icon
        // appears before then.
        if (bitmap != null && matrix != null) {
            canvas.drawBitmap(bitmap, matrix, paintProgress);
        }
    }

}
