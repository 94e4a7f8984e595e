/*
 * Draws a circular progress ring made of a background circle, an arc up to the pass mark and a
 * gradient arc up to the current progress. Both arcs start at the top and sweep clockwise.
 * onMeasure fits the largest square into the view and insets the arc bounds by half the stroke
 * width. onDraw picks the FAIL_COLOR gradient while progress is below pass and PASS_COLOR
 * otherwise. The setters accept only values within 0..max and trigger a redraw.
 */
package com.wu.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;

/**
 * 渐变圆形进度控件
 */

public class GradientCircleView extends View {

    private Paint paintProgress;
    private Paint paintPass;
    private Paint paintBackground;

    private Matrix matrix;

    private int max = 100;
    private int pass = 60;
    private int progress;

    private int size;
    /**
     * Default stroke width, used when the layout does not set gcv_width.
     */
    private final int WIDTH = DipPxConversion.dip2px(getContext(),5.0F);
    private float width;
    private RectF rectF;
    /**
     * The colours are read during field initialisation, which runs after the View superclass
     * constructor, so getContext() is already available.
     */
    private int[] FAIL_COLOR = new int[]{
            getContext().getResources().getColor(R.color.y1),
            getContext().getResources().getColor(R.color.o2),
            0,};

    private int[] PASS_COLOR = new int[]{
            getContext().getResources().getColor(R.color.g3),
            getContext().getResources().getColor(R.color.g1)};

    public GradientCircleView(Context context) {
        this(context, null);
    }

    public GradientCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientCircleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.GradientCircleView);
        // All three paints take this stroke width, so it must be read before init().
        width = typedArray.getDimension(R.styleable.GradientCircleView_gcv_width, WIDTH);
        typedArray.recycle();
        init();
    }

    private void init(){
        paintBackground = new Paint();
        paintBackground.setAntiAlias(true);
        paintBackground.setColor(getContext().getResources().getColor(R.color.black_5));
        paintBackground.setStrokeWidth(width);
        paintBackground.setStyle(Paint.Style.STROKE);

        paintPass = new Paint();
        paintPass.setAntiAlias(true);
        paintPass.setColor(getContext().getResources().getColor(R.color.black_5));
        paintPass.setStrokeWidth(width);
        paintPass.setStyle(Paint.Style.STROKE);
        // Only the pass arc gets round caps; the progress arc has butt ends and takes its colours
        // from the shader set in onDraw.
        paintPass.setStrokeCap(Paint.Cap.ROUND);

        paintProgress = new Paint();
        paintProgress.setAntiAlias(true);
        paintProgress.setStrokeWidth(width);
        paintProgress.setStyle(Paint.Style.STROKE);
    }

    /**
     * Replaces the array used by onDraw; it takes effect on the next draw, which this setter does
     * not request.
     */
    public void setFAIL_COLOR(int[] FAIL_COLOR) {
        this.FAIL_COLOR = FAIL_COLOR;
    }

    public void setPASS_COLOR(int[] PASS_COLOR) {
        this.PASS_COLOR = PASS_COLOR;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // With max 100 and pass 60, setProgress(60) switches onDraw to PASS_COLOR;
        // setProgress(101) or a repeat of the current value is ignored without a redraw.
        if (progress < 0 || progress > max || this.progress == progress) {
            return;
        }
        this.progress = progress;
        invalidate();
    }

    public int getPass() {
        return pass;
    }

    public void setPass(int pass) {
        if (pass < 0 || pass > max || this.pass == pass) {
            return;
        }
        this.pass = pass;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // A new max changes the sweep of both arcs, but the stored pass and progress are not
        // rescaled.
        if (max <= 0 || this.max == max) {
            return;
        }
        this.max = max;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // With a 300x200 spec, size is 200, and a 10 px stroke gives an arc box from (55,5) to
        // (245,195), so the stroke's outer edge touches the square.
        size = width < height ? width : height;
        float left = width / 2 - size / 2 + this.width/2;
        float top = height / 2 - size / 2 + this.width/2;
        float right = width / 2 + size / 2 - this.width/2;
        float bottom = height / 2 + size / 2 - this.width/2;
        rectF = new RectF(left, top, right, bottom);

        matrix = new Matrix();
        matrix.setRotate(-90, width / 2, height / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LinearGradient shader;

        // 初始化颜色
        if (progress < pass) {
            int[] colors = FAIL_COLOR;
            float[] positions = new float[3];
            positions[0] = 0;
            positions[1] = (float) pass / max;
            positions[2] = 1;
            shader = new LinearGradient(getWidth() / 2 + (float) Math.cos(Math.PI / 4) * size / 2,
                    0f + (float) Math.sin(Math.PI / 4) * size / 2,

                    getWidth() / 2 - (float) Math.cos(Math.PI / 4) * size / 2,
                    getHeight() - (float) Math.sin(Math.PI / 4) * size / 2,

                    colors,
                    null,
                    Shader.TileMode.MIRROR);
        } else {
            int[] colors = PASS_COLOR;
            float[] positions = new float[2];
            positions[0] = 0;
            positions[1] = 1;
            shader = new LinearGradient(getWidth() / 2 + (float) Math.cos(Math.PI / 4) * size / 2,
                    0f + (float) Math.sin(Math.PI / 4) * size / 2,

                    getWidth() / 2 - (float) Math.cos(Math.PI / 4) * size / 2,
                    getHeight() - (float) Math.sin(Math.PI / 4) * size / 2,

                    colors,
                    null,
                    Shader.TileMode.MIRROR);
        }
        paintProgress.setShader(shader);

        // 绘制背景
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, size / 2 - width/2, paintBackground);
        // 绘制达标刻度
        canvas.drawArc(rectF, -90, pass * 360 / max, false, paintPass);
        // 绘制进度
        canvas.drawArc(rectF, -90, progress * 360 / max, false, paintProgress);
    }
}
