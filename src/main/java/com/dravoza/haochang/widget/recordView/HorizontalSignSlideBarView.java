/*
 * A slider whose thumb moves along a gray line split by a white gap at its centre, with orange
 * progress drawn from that gap to the thumb on either side. The position is kept both as current
 * (a step in 0..parts when parts is set, otherwise a value in 0..max) and as the thumb x cx.
 * setCurrent and onMeasure turn current into cx; touches turn cx back into current through setCx,
 * which also notifies the listener. A drag works only when it starts on the thumb, while a short
 * tap elsewhere jumps the thumb to the tap.
 */
package com.dravoza.haochang.widget.recordView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dravoza.R;
import com.dravoza.haochang.tools.log.Logger;
import com.dravoza.haochang.tools.others.DipPxConversion;

public class HorizontalSignSlideBarView extends BaseProgressBar {

    /**
     * These initializers run after the superclass constructor, so getContext() already returns the
     * context; all four values are in pixels.
     */
    private final int HEIGHT = DipPxConversion.dip2px(getContext(), 22.0f);
    private final int BUTTON_HEIGHT = DipPxConversion.dip2px(getContext(), 20.0f);
    private final int LINE_HEIGHT = DipPxConversion.dip2px(getContext(), 5.0f);
    private final int GAP_WIDTH = DipPxConversion.dip2px(getContext(), 1.5f);

    /**
     * Zero or less means no steps, and positions map to 0..max instead.
     */
    private int parts;// 份数

    private Paint paintSlideBar;
    private Paint paintGap;

    private Paint paintCircle;
    private Paint paintProgress;

    /**
     * Derived from the view width: the thumb centre travels between realStart and realEnd, half a
     * button width in from each side.
     */
    private int centreX;// 中线位置
    private int realStart;// 实际左边开始位置
    private int realEnd;// 实际右边结束位置
    private int realLength;// 实际长度

    private float cx, cy;

    public HorizontalSignSlideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalSignSlideBarView(Context context) {
        this(context, null);
    }

    public HorizontalSignSlideBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        cy = HEIGHT / 2;
        cx = BUTTON_HEIGHT / 2;

        paintSlideBar = new Paint();
        paintSlideBar.setAntiAlias(true);
        paintSlideBar.setStyle(Paint.Style.STROKE);
        paintSlideBar.setStrokeWidth(LINE_HEIGHT);
        paintSlideBar.setStrokeCap(Paint.Cap.ROUND);
        paintSlideBar.setColor(Color.GRAY);

        paintCircle = new Paint();
        paintCircle.setAntiAlias(true);
        paintCircle.setColor(Color.WHITE);

        paintGap = new Paint();
        paintGap.setAntiAlias(true);
        paintGap.setColor(Color.WHITE);
        paintGap.setStyle(Paint.Style.STROKE);
        paintGap.setStrokeWidth(LINE_HEIGHT);

        paintProgress = new Paint();
        paintProgress.setAntiAlias(true);
        paintProgress.setColor(getResources().getColor(R.color.orange));
        paintProgress.setStyle(Paint.Style.STROKE);
        paintProgress.setStrokeWidth(LINE_HEIGHT);

    }

    //设置份数
    public void setParts(int parts) {
        this.parts = parts;
    }

    @Override
    public void setCurrent(int current) {
        // Clamps to the step range, then places the thumb only if the view already has a width;
        // before layout only current is stored and onMeasure places the thumb later. Example:
        // width 300 px with a 60 px button gives realStart 30, realEnd 270 and realLength 240, so
        // step 1 of 3 puts cx at 30 + 80 = 110.
        if (parts > 0) {//设置份数
            if (current > parts) {
                this.current = parts;
            } else if (current < 0) {
                this.current = 0;
            } else {
                this.current = current;
            }

            if (getWidth() > 0) {
                float scale = (float) this.current / parts;

                centreX = getWidth() / 2;
                realStart = BUTTON_HEIGHT / 2;
                realEnd = getWidth() - BUTTON_HEIGHT / 2;
                realLength = realEnd - realStart;

                // Passing false reports the change to the listener without recomputing current
                // from cx.
                this.setCx(realStart + realLength * scale, false);
            }
        } else {
            if (current > max) {
                this.current = max;
            } else if (current < 0) {
                this.current = 0;
            } else {
                this.current = current;
            }

            if (getWidth() > 0) {
                float scale = (float) this.current / max;

                centreX = getWidth() / 2;
                realStart = BUTTON_HEIGHT / 2;
                realEnd = getWidth() - BUTTON_HEIGHT / 2;
                realLength = realEnd - realStart;

                this.setCx(realStart + realLength * scale, false);
            }
        }
    }


    //根据cx 重新计算current
    private void setCx(float cx, Boolean isUserSlide) {

        if (cx < realStart) {
            this.cx = realStart;
        } else if (cx > realEnd) {
            this.cx = realEnd;
        } else {
            this.cx = cx;
        }

        if (isUserSlide != null) {

            if (isUserSlide) {//手动更新进度
                if (parts > 0) {
                    // Float division. For example, realLength 280 and parts 3 gives 93.33;
                    // Math.round then picks the nearest step.
                    float averageLength = (float) realLength / parts;// 平均每份的长度
                    // Example: an offset of 150 with averageLength 93.33 rounds 1.61 to step 2; cx
                    // then snaps to 2 * 280 / 3 + realStart, where integer division gives 186.
                    int partIndex = Math.round((this.cx - realStart) / averageLength);
                    current = partIndex;
                    this.cx = partIndex * realLength / parts + realStart;
                } else {
                    // Without steps current is truncated: max 100 with an offset of 150 out of 280
                    // gives scale 0.536 and current 53.
                    float scale = (this.cx - realStart) / realLength;
                    current = (int) (max * scale);
                }
            }
            if (listener != null) {
                listener.onSlideChanged(isUserSlide, current);
            }
        }

        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // AT_MOST ignores the offered size and uses a fixed 100 px width (and HEIGHT for the
        // height); EXACTLY and UNSPECIFIED keep the spec size.
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = 100;
            Logger.d("widthMode:MeasureSpec.AT_MOST" + widthSize);
        } else if (widthMode == MeasureSpec.EXACTLY) {
            Logger.d("widthMode:MeasureSpec.EXACTLY" + widthSize);
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            Logger.d("widthMode:MeasureSpec.UNSPECIFIED" + widthSize);
        }

        // 高度
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = HEIGHT;
            Logger.d("heightMode:MeasureSpec.AT_MOST" + heightSize);
        } else if (heightMode == MeasureSpec.EXACTLY) {
            Logger.d("heightMode:MeasureSpec.EXACTLY" + heightSize);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            Logger.d("heightMode:MeasureSpec.UNSPECIFIED" + heightSize);
        }

        setMeasuredDimension(widthSize, heightSize);

        // 初始化
        centreX = widthSize / 2;
        realStart = BUTTON_HEIGHT / 2;
        realEnd = widthSize - BUTTON_HEIGHT / 2;
        realLength = realEnd - realStart;

        // Passing null means laying out never fires the listener. In the step branch realLength *
        // current / parts is integer arithmetic, so x is truncated to a whole pixel.
        if (parts > 0) {
            this.setCx(realStart + realLength * current / parts, null);
        } else {
            float scale = (float) current / max;
            this.setCx(realStart + realLength * scale, null);
        }
    }

    /**
     * Draws the base line, the gap, the progress and the thumb in that order, each covering the
     * one before. The base line is inset by half its stroke width so its round caps stay inside
     * the view, and cy stays at HEIGHT / 2 whatever height was measured. The progress line starts
     * at the gap edge on the thumb's side, so it grows left or right of centre.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 1 画底部线条
        canvas.drawLine(LINE_HEIGHT / 2, cy, getWidth() - LINE_HEIGHT / 2, cy, paintSlideBar);

        // 2 画中间断开位置
        canvas.drawLine(centreX - GAP_WIDTH / 2, cy, centreX + GAP_WIDTH / 2, cy, paintGap);

        // 3 画进度
        canvas.drawLine(cx > centreX ? centreX + GAP_WIDTH / 2 : centreX - GAP_WIDTH / 2, cy, cx, cy, paintProgress);

        // 4 画 button
        canvas.drawCircle(cx, cy, BUTTON_HEIGHT / 2, paintCircle);
    }

    //--------------------------------------------------拖动----------------------------------------------------//

    float originalX;
    float originalY;

    boolean isInCircle;

    /**
     * ACTION_DOWN records the start point and whether it hit the thumb. MOVE drags only in that
     * case. UP outside the thumb counts as a tap and moves the thumb to the release x only if the
     * pointer moved less than 10 px in total.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://down
                    originalX = event.getX();
                    originalY = event.getY();
                    isInCircle = isInCircle(originalX, originalY);
                    break;
                case MotionEvent.ACTION_UP://up
                    if (!isInCircle) {
                        float x = event.getX();
                        float y = event.getY();
                        if (Math.sqrt(Math.pow(x - originalX, 2) + Math.pow(y - originalY, 2)) < 10) {
                            setCx(x, true);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE://move
                    if (isInCircle) {
                        setCx(event.getX(), true);
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The hit test is a square HEIGHT wide centred on the thumb, 2 dp wider than the drawn
     * BUTTON_HEIGHT circle, so a touch just outside its rim still starts a drag.
     */
    private boolean isInCircle(float x, float y) {
        if (new RectF(cx - HEIGHT / 2, cy - HEIGHT / 2, cx + HEIGHT / 2, cy + HEIGHT / 2).contains(x, y)) {
            return true;
        } else {
            return false;
        }
    }
}
