/*
 * Draws a ring for a pass/fail split: a failed arc centred on 44 degrees, the remaining arc in
 * another colour, thin white gaps between them, a leader line from the failed arc's middle toward
 * the right edge, and the total count with the label 总人数 centred in the ring. setData sets the
 * total and the angles. onSizeChanged sets the ring bounds, radius and centre from the view
 * height, and onDraw combines both.
 */
package com.wu.main.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;

/**
 * <p>描述：练唱计划失败view</p>
 */
public class PracticePlanFailedView extends View {

    private Paint arcPaint;
    private Paint linePaint;
    private float failedAngle; //失败角度
    private float failedStartAngle; //失败弧绘制起始角度
    private int radius;
    private int circle1PaintWidth;
    private float x0, y0 ;
    /** 视图宽度 */
    private int viewWidth;
    /**视图高度 */
    private int viewHeight;
    private int maxCount;

    /**
     * Ring bounds, created in onSizeChanged; onDraw relies on it having been set.
     */
    RectF rectF ;
    private Paint paintText1;
    private Paint paintText2;
    private float text1Height;
    private float text2Height;
    private float textHeight;

    public PracticePlanFailedView(Context context) {
        this(context,null);
    }

    public PracticePlanFailedView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PracticePlanFailedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private Path path;
    private void init() {

        circle1PaintWidth = DipPxConversion.dip2px(getContext(),15);
        arcPaint = new Paint() ;
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(circle1PaintWidth);
        arcPaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint() ;
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(getResources().getColor(R.color.black_normal));
        linePaint.setStyle(Paint.Style.FILL);

        paintText1 = new Paint() ;
        paintText1.setAntiAlias(true);
        paintText1.setColor(getResources().getColor(R.color.black_huge));
        paintText1.setTextSize(getResources().getDimension(R.dimen.font_large));

        paintText2 = new Paint() ;
        paintText2.setAntiAlias(true);
        paintText2.setColor(getResources().getColor(R.color.black_normal));
        paintText2.setTextSize(getResources().getDimension(R.dimen.font_tiny));

        Paint.FontMetrics fm1 = paintText1.getFontMetrics();
        // Equals -ascent, the height above the baseline; e.g. ascent -30, descent 8 gives 8+30-8 =
        // 30.
        text1Height = fm1.descent - fm1.ascent -fm1.descent;
        Paint.FontMetrics fm2 = paintText2.getFontMetrics();
        text2Height = fm2.descent - fm2.ascent -fm2.descent;
        textHeight = text1Height + text2Height ;

        path = new Path() ;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: always 127dp by 100dp.
        viewWidth = DipPxConversion.dip2px(getContext(),127);
        viewHeight = DipPxConversion.dip2px(getContext(),100);
        setMeasuredDimension(viewWidth,viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        int halfStroke = circle1PaintWidth/2 ;
        // The ring box is a square of the view height, inset by half the stroke plus 2px so the
        // 15dp stroke stays inside. E.g. h=300 and stroke 45 give halfStroke 22, box 24..276, radius 126
        // and centre 150.
        rectF = new RectF(halfStroke+2,halfStroke+2,viewHeight - halfStroke - 2,viewHeight - halfStroke - 2);

        radius = viewHeight/2 - halfStroke - 2;
        // Works out to h/2 for both, so the ring fills the left square of side h and the width
        // past it is free for the leader line.
        x0 = y0 = (circle1PaintWidth/2 + 2) +radius ;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        arcPaint.setColor(getResources().getColor(R.color.white));

        // Sweeps are negative, so arcs run counter-clockwise. The white arc spans one degree past
        // each end of the failed arc and is drawn first, under the others.
        path.reset();
        path.arcTo(rectF,failedStartAngle+1,0-(failedAngle+2));
        canvas.drawPath(path,arcPaint);

        arcPaint.setColor(getResources().getColor(R.color.alert_large));

        path.reset();
        // The failed arc runs from failedStartAngle back to failedStartAngle - failedAngle.
        path.arcTo(rectF,failedStartAngle,0-failedAngle);
        canvas.drawPath(path,arcPaint);

        arcPaint.setColor(getResources().getColor(R.color.subcolor));

        path.reset();
        // The remainder starts one degree beyond the failed arc's end and stops one degree before
        // its start, so the white underlay shows as a 1 degree gap at each joint.
        path.arcTo(rectF,failedStartAngle-failedAngle-1,-360+failedAngle + 2);
        canvas.drawPath(path,arcPaint);

        // 44度对应的弧度
        float y = (float) (y0 + radius * Math.sin(0.7679448577777778)) + 10.0f;
        float x = (float) (x0 +  radius * Math.cos(0.7679448577777778));
        // Starts just below the ring point at the failed arc's middle angle and runs horizontally
        // to the right edge.
        canvas.drawLine(x,y,viewWidth,y,linePaint);

        float text1Length = paintText1.measureText(String.valueOf(maxCount));
        float text2Length = paintText2.measureText("总人数");

        // The two text lines form a block of height textHeight centred on y0. The first baseline
        // sits at y0 - textHeight/2 + text1Height and the second is lower by padding_small plus
        // text2Height; each line is centred on x0 by half its measured width.
        canvas.drawText(String.valueOf(maxCount),x0-text1Length/2f,y0-textHeight/2f+text1Height,paintText1);
        canvas.drawText("总人数",x0-text2Length/2f,y0-textHeight/2f+text1Height+getResources().getDimension(R.dimen.padding_small)+text2Height,paintText2);

    }

    public void setData(int pass, int failed){

        this.maxCount = pass + failed ;
        // Fraction of the full circle; e.g. pass 3, failed 1 gives maxCount 4 and 90 degrees. With
        // both zero, 0/0.0f yields NaN.
        failedAngle = (failed/(maxCount*1.0f))*360f;
        // Adds half the sweep so the counter-clockwise arc is centred on 44 degrees: 90 degrees
        // gives a start of 89 and an end of -1.
        failedStartAngle = 44 + failedAngle/2f ;
        invalidate();
    }


}
