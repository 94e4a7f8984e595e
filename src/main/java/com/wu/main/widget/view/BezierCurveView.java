/*
 * Draws a 3dp cubic Bézier stroke between two endpoints, plus a copy shifted 14dp down in a second
 * colour, and can reveal them with a clip whose left edge slides from the right side to the left.
 * setPoint stores the endpoints and derives both control points. onDraw then rebuilds every path
 * through init from the current points and hides the region left of value. When isNeedAnim is set,
 * onMeasure calls startPathAnim, and nothing is drawn until the animator starts and clears that
 * flag.
 */
package com.wu.main.widget.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;

/**
 * <p>描述：贝塞尔曲线画的下划线</p>
 */
public class BezierCurveView extends View {

    /**
     * Control points always get the middle x of the endpoints and the y of one endpoint; see
     * controlPoint.
     */
    private PointF controlPoint1 = new PointF(0f, 0f);
    private PointF controlPoint2 = new PointF(0f, 0f);
    public boolean isNeedAnim = false;
    /**
     * Start delay in ms that onMeasure passes to startPathAnim.
     */
    public int delay = 0 ;//animation start delay
    private PointF pointStart = new PointF(0f, 0f);
    private PointF pointEnd = new PointF(0f, 0f);

    private Paint paint;
    private Path path;

    private Paint paintTrace;
    private Path pathTrace;

    private Matrix matrix;
    private Paint paintShader;
    private Path pathShader;

    private int DURATION = 300 ;

    public BezierCurveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BezierCurveView(Context context) {
        this(context,null);
    }

    public BezierCurveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void init(Context context) {

        this.setLayerType(LAYER_TYPE_SOFTWARE,null);

        matrix = new Matrix();
        // Offset for the shadow copy of the curve: 14dp straight down.
        matrix.setTranslate(0,DipPxConversion.dipToPx(context,14));

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setColor(getResources().getColor(R.color.b2));
        paint.setStrokeWidth(DipPxConversion.dip2px(getContext(),3));

        path = new Path();

        paintTrace = new Paint() ;
        paintTrace.setAntiAlias(true);
        paintTrace.setStyle(Paint.Style.STROKE);
        paintTrace.setColor(getResources().getColor(R.color.red));
        paintTrace.setStrokeWidth(DipPxConversion.dip2px(getContext(),3));

        pathTrace = new Path();
        pathTrace.moveTo(pointStart.x, pointStart.y);

        paintShader = new Paint();
        paintShader.setAntiAlias(true);
        paintShader.setStyle(Paint.Style.STROKE);
        paintShader.setColor(getResources().getColor(R.color.b1_5));
        paintShader.setStrokeWidth(DipPxConversion.dip2px(getContext(),3));

        pathShader = new Path();

        path.moveTo(pointStart.x, pointStart.y);// 移动到起始点
        path.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, pointEnd.x, pointEnd.y);// 三次贝塞尔曲线
        pathShader.moveTo(pointStart.x, pointStart.y);// 移动到起始点
        pathShader.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, pointEnd.x, pointEnd.y);// 三次贝塞尔曲线
        // Applied after cubicTo so the whole shadow curve moves, not only its start point.
        pathShader.transform(matrix);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(isNeedAnim){
            startPathAnim(delay);
        } else {
            // Without animation the clip begins at x 0, so the whole curve shows.
            value = 0 ;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!isNeedAnim){
            // Rebuilds paints and paths from the current points; setPoint only stores points, so
            // this is where new endpoints reach the paths.
            init(getContext());
            // Only the strip from x = value to the right edge stays visible.
            canvas.clipRect(value, 0, getWidth(), getHeight());
            canvas.drawPath(path, paint);
            canvas.drawPath(pathShader, paintShader);
        }
    }
    
    public void setPoint(PointF pointStart, PointF pointEnd) {

        this.pointStart = pointStart ;
        this.pointEnd = pointEnd ;
        // Example: start (0,100), end (200,0) gives controlPoint1 (100,100) and controlPoint2
        // (100,0), so the curve leaves and arrives horizontally in an S shape.
        controlPoint1 = controlPoint(pointEnd,pointStart);
        controlPoint2 = controlPoint(pointStart,pointEnd);
        invalidate();
    }

    private PointF middlePoint(PointF pointStart, PointF pointEnd){
        return new PointF((pointStart.x + pointEnd.x) / 2.0f, (pointStart.y + pointEnd.y) / 2.0f);
    }

    /**
     * Returns the midpoint x with pointEnd's y, since the midpoint y moves by half the vertical
     * gap toward pointEnd. E.g. (0,100),(200,0): midpoint (100,50), diffY 50, 100 is not below 0,
     * so y = 50-50 = 0.
     */
    private PointF controlPoint(PointF pointStart, PointF pointEnd){
        PointF point = middlePoint(pointStart,pointEnd);;
        float diffY = Math.abs(pointEnd.y - point.y);
        if (pointStart.y < pointEnd.y){
            point.y = point.y + diffY;
        }else {
            point.y = point.y - diffY;
        }

        return point;

    }

    /**
     * Left edge of the visible clip in px; boxed so it takes the animator's Integer directly.
     */
    Integer value = 0 ;
    public void startPathAnim(long delay){

        // Counts from the measured width down to 0 over DURATION ms. With width 600 the curve is
        // hidden at 600, its right half shows at 300 and all of it at 0.
        ValueAnimator va = ObjectAnimator.ofInt(getMeasuredWidth(),0);
        va.setStartDelay(delay);
        va.setDuration(DURATION);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clearing the flag here lets onDraw paint each frame of the reveal; during the
                // start delay the view stays blank.
                isNeedAnim = false ;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        va.start();

    }
}
