/*
 * Base for progress views that keeps a max and a current value, both taken from XML, and reports
 * the start and end of a touch to a listener. Subclasses decide how setCurrent maps a value onto
 * the view.
 */
package com.dravoza.haochang.widget.recordView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravoza.R;

/**
 * 具体实现进度条的基类
 */
abstract public class BaseProgressBar extends View {
	private final int MAX_DEFAULT = 100;//默认最大值
	protected int max = MAX_DEFAULT;//最大值
	protected int current = 0;//进度

	/**
	 * 接口的具体实现类，可以自己设置
	 */
	protected BaseOnProgressChangedListener listener;

	public BaseProgressBar(Context context) {
		this(context, null);
	}

	public BaseProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// When the view is built in code without attributes, the defaults of 100 and 0 are kept.
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseProgressBar);
			max = typedArray.getInt(R.styleable.BaseProgressBar_ProgressBarMax,
					MAX_DEFAULT);
			current = typedArray.getInt(R.styleable.BaseProgressBar_ProgressBarProgress, 0);
			typedArray.recycle();
		}
	}

	/**
	 * 设置最大值，时间控件默认都是100，手动输入的时候有用，如果不需要可忽略
	 * @param max 最大值
	 */
	public void setMax(int max) {
		// Zero or negative values are ignored and the previous max stays, because BaseSeekBar
		// divides by max.
		if (max > 0) {//最大值一定要大于0
			this.max = max;
		}
	}

	/**
	 * 设置现在的进度，手动设置
	 * 时间控件自增时自己会添加逻辑
	 * @param current 现在的时间
	 */
	public abstract void setCurrent(int current);

	public int getCurrent() {
		return current;
	}

	public int getMax() {
		return max;
	}

	/**
	 * 设置控件监听
	 * @param listener
	 */
	public void setOnProgressChangedListener(BaseOnProgressChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Once this view sees a touch, this stops parent containers such as scrolling views from
		// taking over the gesture.
		getParent().requestDisallowInterceptTouchEvent(true);
		boolean flag = false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true only for ACTION_DOWN keeps the later move and up events coming to
				// this view; move and up themselves return false.
				flag = true;//返回true代表执行了自己的onTouch事件，false没有
				if (listener != null) {
					listener.onStartTrackingTouch(this);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				flag = false;
				if (listener != null) {
					listener.onStopTrackingTouch(this);
				}
				break;
		}
		return flag;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
}
