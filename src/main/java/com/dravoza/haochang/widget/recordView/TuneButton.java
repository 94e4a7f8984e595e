/*
 * A round toggle button of fixed size. It draws a black disc with a thin gray outline, an inner
 * colored disc when checked, and an optional centered label. Its touch handling only reports a tap
 * to one registered listener, and that listener decides which checked state to apply, as
 * TuneButtonGroup does.
 */
package com.dravoza.haochang.widget.recordView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravoza.R;
import com.dravoza.haochang.tools.others.DipPxConversion;

/**
 * 类的介绍 伴奏设置按钮
 * 
 */
public class TuneButton extends View {
	private boolean isChecked = false;// 是否处于选中状态
	private Paint paintCircle;
	private Paint paintStroke;
	private Paint paintText;
	private Paint paintChecked;
	private String text;
	private float originalX;
	private float originalY;
	private IOnSingleTapListener listener;
	/**
	 * Set once in the constructor from 4dp. onDraw shrinks the radius of the checked fill by this
	 * many pixels.
	 */
	private final int WIDTH;// 被选中时，圆环的宽度

	// 圆形的直径
	private int diameter;

	public TuneButton(Context context) {
		this(context, null);
	}

	public TuneButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TuneButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WIDTH = DipPxConversion.dip2px(context, 4.0f);
		init(context);
	}

	public void setOnSingleTapListener(IOnSingleTapListener listener) {
		this.listener = listener;
	}

	private void init(Context context) {
		context.getResources();
		// The diameter is 56dp, and onMeasure reports exactly this size in both directions.
		diameter = DipPxConversion.dip2px(context, 56.0f);
		paintCircle = new Paint();
		paintCircle.setAntiAlias(true);
		paintCircle.setColor(Color.BLACK);
		paintCircle.setStyle(Paint.Style.FILL_AND_STROKE);
		paintStroke = new Paint();
		paintStroke.setAntiAlias(true);
		paintStroke.setColor(Color.GRAY);
		paintStroke.setStyle(Paint.Style.STROKE);
		// The outline is 1dp wide whatever the diameter, so it stays a hairline on any screen
		// density.
		paintStroke.setStrokeWidth(DipPxConversion.dipToPx(context, 1));
		paintText = new Paint();
		paintText.setAntiAlias(true);
		paintText.setColor(Color.WHITE);
		paintText.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_normal));
		paintText.setTextAlign(Paint.Align.CENTER);
		paintChecked = new Paint();
		paintChecked.setAntiAlias(true);
		paintChecked.setColor(getResources().getColor(R.color.p2));
		paintChecked.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * This redraws at once so the checked fill appears or disappears. setText only stores the
	 * string, which appears on the next draw.
	 */
	public void setChecked(boolean checked) {
		this.isChecked = checked;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setText(int id) {
		this.text = getContext().getString(id);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This replaces whatever super computed, so the parent's measure specs and XML sizes do
		// not change the button's size.
		setMeasuredDimension(diameter, diameter);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paintCircle);
		canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2 - 1, paintStroke);
		if (isChecked) {
			// The checked fill leaves a ring of the black disc, WIDTH wide, between itself and the
			// outline. With a 56dp diameter its radius is 28dp minus 4dp, that is 24dp.
			canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2 - WIDTH, paintChecked);
		}
		if (!TextUtils.isEmpty(text)) {
			Paint.FontMetrics fontMetrics = paintText.getFontMetrics();
			float top = fontMetrics.top;
			float bottom = fontMetrics.bottom;
			// The baseline is shifted so the glyphs' vertical extent is centered. Top is negative
			// and bottom positive, so with top = -30 and bottom = 8 the baseline sits at center +
			// 11.
			canvas.drawText(text, diameter / 2, diameter / 2 - (bottom + top) / 2, paintText);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean returnValue = false;
		// Without a listener every event returns false, so the button consumes no touches at all.
		if (listener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true for the down event is what lets this view receive the matching up
				// event.
				returnValue = true;
				originalX = event.getX();
				originalY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				float newx = event.getX();
				float newy = event.getY();
				// A tap counts only if the finger moved less than 10 raw pixels between down and
				// up. The listener then gets this view and its id.
				if (Math.sqrt(Math.pow(newx - originalX, 2) + Math.pow(newy - originalY, 2)) < 10) {
					returnValue = true;
					listener.onSingleTap(this, this.getId());
				}
				break;
			default:
				break;
			}
		}
		return returnValue;
	}

	/**
	 * 类的介绍 点击事件的回调接口
	 * 
	 */
	public interface IOnSingleTapListener {
		/**
		 * 方法的介绍
		 * 
		 * @param button
		 *            点击的按钮
		 * @param index
		 *            按钮的id
		 */
		public void onSingleTap(TuneButton button, int index);
	}
}
