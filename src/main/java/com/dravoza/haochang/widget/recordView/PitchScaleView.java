/*
 * Draws a row of max + 1 rounded ticks. The middle tick is a white reference, and the ticks
 * between it and current are highlighted in orange. The user changes current by tapping a tick, or
 * callers use addition and subtraction. onMeasure fixes the size, computes every tick rectangle
 * through measureLineLocation and then calls onMeasureListener, after which getPitchX can report
 * tick positions. All value changes go through setCurrent, which clamps to 0..max, redraws and
 * notifies the inherited listener with true.
 */
package com.dravoza.haochang.widget.recordView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dravoza.R;
import com.dravoza.haochang.tools.others.DipPxConversion;

/**
 * 音高刻度
 */
public class PitchScaleView extends BaseProgressBar {
	//设置默认高度
	private final int HEIGHT_DEFAULT;
	private final int WIDTH_DEFAULT;
	//绘图
	private Paint paint;
	private RectF[] rectFs;
	private int height;
	private int width;
	/**
	 * Index of the reference tick, max/2 with integer division, so max 9 gives 4.
	 */
	private int middleValue;
	private float start;
	private float interval;

	public PitchScaleView(Context context) {
		this(context, null);
	}

	public PitchScaleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PitchScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		HEIGHT_DEFAULT = DipPxConversion.dip2px(context, 17);
		WIDTH_DEFAULT = DipPxConversion.dip2px(context, 5);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * 设置当前值
	 */
	@Override
	public void setCurrent(int current) {
		//超过大小
		if (current > max) {
			current = max;
		} else if (current < 0) {
			current = 0;
		}
		//发生改变，更新
		if (this.current != current) {
			this.current = current;
			postInvalidate();
			if (listener != null) 
			  listener.onSlideChanged(true, this.current);
		}
	}

	/**
	 * 设置宽高
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		switch (widthMode) {
		case MeasureSpec.AT_MOST:
			// AT_MOST and UNSPECIFIED widths both become a fixed 480 px, and heights in those
			// modes become HEIGHT_DEFAULT.
			widthSize = 480;
			break;
		case MeasureSpec.EXACTLY:
			break;
		case MeasureSpec.UNSPECIFIED:
			widthSize = 480;
			break;
		}

		switch (heightMode) {
		case MeasureSpec.AT_MOST:
			heightSize = HEIGHT_DEFAULT;
			break;
		case MeasureSpec.EXACTLY:
			break;
		case MeasureSpec.UNSPECIFIED:
			heightSize = HEIGHT_DEFAULT;
			break;
		}
		setMeasuredDimension(widthSize, heightSize);
		width = widthSize;
		height = heightSize;
		// The tick layout is rebuilt on every measure. onDraw relies on rectFs from a prior
		// onMeasure, and the callback fires only after the rectangles exist.
		middleValue = max/2;
		measureLineLocation();
		if (onMeasureListener != null) {
			onMeasureListener.onMeasureCompleted();
		}
	}

	/**
	 * line所在位置
	 */
	private void measureLineLocation() {
		rectFs = new RectF[max +1];
		start = WIDTH_DEFAULT/2f;
		// Ticks are spread so the first and last centres sit half a tick width in from the edges.
		// Example: width 480, WIDTH_DEFAULT 10 and max 10 give start 5, interval 47 and centres at
		// 5, 52, ... 475.
		interval = (width - WIDTH_DEFAULT) / (float)max;
		// Integer halves centre each tick vertically in the measured height.
		float top = height / 2 - HEIGHT_DEFAULT / 2;
		float buttom = height / 2 + HEIGHT_DEFAULT / 2;
		for (int i = 0; i <= max; i++) {
			float left = start + interval * i - WIDTH_DEFAULT/2f;
			float right = start + interval * i + WIDTH_DEFAULT/2f;
			rectFs[i] = new RectF(left, top, right, buttom);
		}
	}

	/**
	 * 绘制
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < rectFs.length; i++) {
			// Example with max 10, so middleValue is 5. Current 2 paints ticks 2 to 4 orange, 5
			// white and the rest faded. Current 8 paints 5 white and 6 to 8 orange. Current 5
			// paints only tick 5 white.
			if (current < middleValue) {
				// 小于中值
				if (i < current) {
					paint.setColor(getResources().getColor(R.color.whitelow));
				} else if (i >= current && i < middleValue) {
					paint.setColor(getResources().getColor(R.color.orange));
				} else if (i == middleValue) {
					paint.setColor(getResources().getColor(R.color.white));
				} else {
					paint.setColor(getResources().getColor(R.color.whitelow));
				}
			} else if (current > middleValue) {
				// 大于中值
				if (i < middleValue) {
					paint.setColor(getResources().getColor(R.color.whitelow));
				} else if (i == middleValue) {
					paint.setColor(getResources().getColor(R.color.white));
				} else if (i <= current && i > middleValue) {
					paint.setColor(getResources().getColor(R.color.orange));
				} else {
					paint.setColor(getResources().getColor(R.color.whitelow));
				}
			} else if (current == middleValue) {
				if (i == middleValue) {
					paint.setColor(getResources().getColor(R.color.white));
				} else {
					paint.setColor(getResources().getColor(R.color.whitelow));
				}
			} 
			
			canvas.drawRoundRect(rectFs[i], WIDTH_DEFAULT/2, WIDTH_DEFAULT/2, paint);
		}
	}
	
	private float rawX, rawY;
	
	/**
	 * 触摸事件，不可用时直接消费
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// Touches are consumed while disabled, so the gesture stops here.
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			rawX = event.getX();
			rawY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float x = event.getX(), y = event.getY();
			// Only a tap that ends within 20 px of the press selects a tick, so drags change
			// nothing.
			if (Math.sqrt(Math.pow(x - rawX, 2) + Math.pow(y - rawY, 2)) < 20) {
				setCx(x); 
			}
			break;
		default:
			
			break;
		}
		return super.onTouchEvent(event);
	}
	
	private void setCx(float x) {
		// Example: interval 47, WIDTH_DEFAULT 10, x 100 gives (100-5+23.5)/47 = 2. setCurrent clamps
		// the result.
		setCurrent((int) ((interval/2f+x-start)/interval));
	}
	
	public int getPitchX() {
		// Pixel x of the current tick centre, valid once onMeasure has set start and interval.
		// With the values above, current 3 gives 5 + 47 * 3 = 146.
		return (int) (start+interval*current);
	}
	
	public void addition() {
		// Goes through setCurrent, so stepping past 0 or max is clamped, and the listener fires
		// only when the value actually changes.
		setCurrent(current+1);
	}
	
	public void subtraction() {
		setCurrent(current-1);
	}
	
	//////////////////////////////////////////////////////////回调接口//////////////////////////////////////////////////////////////
	
	private OnMeasureListener onMeasureListener;

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	public interface OnMeasureListener {
		public void onMeasureCompleted();
	}
}
