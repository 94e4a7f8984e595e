/*
 * Draws a horizontal track with a round knob and an optional thin prelude marker, and turns drags
 * and taps into a value from 0 to the inherited max. The value and the knob position are kept in
 * step in both directions. setCurrent and onMeasure map current onto the knob centre cx, while
 * touch input moves cx and maps it back to current. Every position change goes through setCx,
 * which clamps cx to the usable track and decides whether the inherited listener is told. The
 * track ends sit half a knob in from each edge, so the knob stays inside the view.
 */
package com.dravoza.haochang.widget.recordView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dravoza.haochang.tools.log.Logger;
import com.dravoza.haochang.tools.others.DipPxConversion;

/**
 * 水平滑动条，可显示试听值标记
 */
public class HorizontalSlideBarView extends BaseProgressBar {
	//motion event
	//拖动开始时所在坐标
	float originalX, originalY;
	/**
	 * Set on ACTION_DOWN and read by the later events of the same gesture, so only a gesture that
	 * starts on the knob can drag it.
	 */
	boolean isInCircle;
	//绘制
	private final int HEIGHT;
	private final int BUTTON_SIZE;
	private final int LINE_HEIGHT;
	
	private Paint paintSlideBar;
	private Paint paintPrelude;
	private Paint paintCircle;
	private float cx;
	private float cy;
	
	/**
	 * Usable track in pixels, from half a knob in at the left to half a knob in at the right. It
	 * is recomputed in onMeasure, and in setCurrent once the view has a width.
	 */
	private int realStart;
	private int realEnd;
	private int realLength;
	
	//试听值
	private int preludeValue;

	public HorizontalSlideBarView(Context context) {
		this(context, null, 0);
	}

	public HorizontalSlideBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalSlideBarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		HEIGHT = DipPxConversion.dip2px(context, 22);
		BUTTON_SIZE = DipPxConversion.dip2px(context, 20);
		LINE_HEIGHT = DipPxConversion.dip2px(context, 5);
		init(context);
	}
	
	private void init(Context context){
		cy = HEIGHT/2;
		cx = BUTTON_SIZE/2;
		paintSlideBar = new Paint();
		paintSlideBar.setAntiAlias(true);
		paintSlideBar.setStyle(Paint.Style.STROKE);
		paintSlideBar.setStrokeWidth(LINE_HEIGHT);
		paintSlideBar.setStrokeCap(Paint.Cap.ROUND);
		paintSlideBar.setColor(Color.GRAY);
		//试听值画笔
		paintPrelude = new Paint();
		paintPrelude.setAntiAlias(true);
		paintPrelude.setStyle(Paint.Style.STROKE);
		paintPrelude.setStrokeWidth(LINE_HEIGHT);
		paintPrelude.setColor(Color.WHITE);
		//圆圈
		paintCircle = new Paint();
		paintCircle.setAntiAlias(true);
		paintCircle.setColor(Color.WHITE);
	}

	/**
	 * 设置当前值
	 */
	@Override
	public void setCurrent(int current) {
		if (current > max) {
			current = max;
		} else if (current < 0) {
			current = 0;
		}
		if (this.current != current) {
			this.current = current;
			if (getWidth() > 0) {
				// Before the first layout the width is 0, so only current is stored and onMeasure
				// places the knob later. Example: width 300, knob 20 px, max 100 and current 50
				// give realStart 10, realLength 280 and cx 150.
				realStart = BUTTON_SIZE/2;
				realEnd = getWidth() - BUTTON_SIZE/2;
				realLength = realEnd - realStart;
				float scale = this.current/(float)max;
				// Passing false rather than null still fires the listener, with isUserSlide false,
				// so callers can tell programmatic changes from drags.
				setCx(realStart + realLength * scale, false);
			}
		}
	}

	/**
	 * 设置圆圈圆心坐标并更新进度值, 当方法中的参数为NULL时，不通知进度被更新
	 * @param x
	 * @param isUserSlide 是否由于用户滑动触发了改变，标记为用于区分是否需要发起 changed 回调.
	 */
	private void setCx(float x, Boolean isUserSlide) {
		if (x < realStart) {
			cx = realStart;
		} else if (x > realEnd) {
			cx = realEnd;
		} else {
			cx = x;
		}
		// On a user slide, current is recomputed from the clamped cx and truncated. Example: cx 149.9 gives
		// (int)(100*139.9/280) = 49. Programmatic placement keeps the stored current.
		if (Boolean.TRUE.equals(isUserSlide)) {
			current = (int) (max * (cx - realStart) / realLength);
		}

		// onMeasure passes null, so a re-layout moves the knob without a callback.
		if(listener!=null && isUserSlide!=null){
			listener.onSlideChanged(isUserSlide, current);
		}
		invalidate();
	}

	/**
	 * 设置view是否可以触摸操作
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	/**
	 * 设置宽高
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize, heightSize;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		widthSize = MeasureSpec.getSize(widthMeasureSpec);
		switch (widthMode) {
                //最大取值模式下使用默认大小
                case MeasureSpec.AT_MOST:
					// An AT_MOST width gets a fixed 100 px instead of the offered maximum.
					widthSize = 100;
					Logger.d("widthMode:MeasureSpec.AT_MOST" + widthSize);
					break;
                //没有指定大小时保持原值
                case MeasureSpec.UNSPECIFIED:
					Logger.d("widthMode:MeasureSpec.UNSPECIFIED" + widthSize);
					break;
                //如果是固定的大小，那就不要去改变它
                case MeasureSpec.EXACTLY:
					Logger.d("widthMode:MeasureSpec.EXACTLY" + widthSize);
					break;
		}

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		heightSize = MeasureSpec.getSize(heightMeasureSpec);
		switch (heightMode) {
                //最大取值模式下使用默认大小
                case MeasureSpec.AT_MOST:
					// An AT_MOST height becomes HEIGHT (22 dp), slightly taller than the 20 dp
					// knob.
					heightSize = HEIGHT;
					Logger.d("heightMode:MeasureSpec.AT_MOST" + heightSize);
					break;
                //没有指定大小时保持原值
                case MeasureSpec.UNSPECIFIED:
					Logger.d("heightMode:MeasureSpec.UNSPECIFIED" + heightSize);
					break;
                //如果是固定的大小，那就不要去改变它
                case MeasureSpec.EXACTLY:
					Logger.d("heightMode:MeasureSpec.EXACTLY" + heightSize);
					break;
		}
		setMeasuredDimension(widthSize, heightSize);

		//计算圆圈圆心所在坐标
		realStart = BUTTON_SIZE/2;
		realEnd = widthSize - BUTTON_SIZE/2;
		realLength = realEnd - realStart;
		float scale = current/(float)max;
		// The knob is placed again from current after every measure, so its position follows size
		// changes.
		setCx(realStart + realLength * scale, null);
	}

	/**
	 * 绘制
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		//直线
		canvas.drawLine(LINE_HEIGHT/2, cy, getWidth()-LINE_HEIGHT/2, cy, paintSlideBar);
		//试听值
		if(preludeValue > 0){
			// The marker is a 1 dp segment at preludeValue/max of the full width, computed in
			// integer arithmetic. Example: width 300, max 100, preludeValue 40 and LINE_HEIGHT 5
			// px give a segment starting at x 122.
			canvas.drawLine(LINE_HEIGHT/2 + preludeValue*getWidth()/max, cy, 
					LINE_HEIGHT/2 + preludeValue*getWidth()/max + DipPxConversion.dipToPx(getContext(), 1), cy, paintPrelude);
		}

		//圆圈
		canvas.drawCircle(cx, cy, BUTTON_SIZE/2, paintCircle);
	}

	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				originalX = event.getX();
				originalY = event.getY();
				// The hit area is the square of side HEIGHT around the knob centre, a little
				// larger than the knob itself.
				isInCircle = isInCircle(originalX, originalY);
				break;
			case MotionEvent.ACTION_MOVE:
				if (isInCircle) {
					setCx(event.getX(), true);
				}
				break;
			case MotionEvent.ACTION_UP:
				// A press that started off the knob counts as a tap only if it ends within 10 px
				// of where it began, and the knob then jumps there. Example: down at (50, 11) and
				// up at (53, 15) are 5 px apart, so cx becomes 53.
				if(!isInCircle){
					float x = event.getX(), y = event.getY();
					if (Math.sqrt(Math.pow(x - originalX, 2) + Math.pow(y - originalY, 2)) < 10) {
						setCx(x, true);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 判断其是否在圆圈内
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean isInCircle(float x, float y) {
		return new RectF(cx - HEIGHT / 2, cy - HEIGHT / 2, cx + HEIGHT
				/ 2, cy + HEIGHT / 2).contains(x, y);
	}
	
	// 设置试听值；
	public void setPreludeValue(int preludeValue){
	  // Stored without clamping and drawn only when greater than 0, so 0 hides the marker.
	  this.preludeValue = preludeValue;
	  invalidate();
	}
}
