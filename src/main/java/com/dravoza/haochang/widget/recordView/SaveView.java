/*
 * Draws a fixed-size round button with centred text and a clockwise orange progress ring that
 * starts at the top. setProgress turns a value into a sweep angle. onDraw then paints, back to
 * front, a black disc, a thin grey outline, a white inner disc, the text, the arc and a round cap
 * at the arc end. The enabled state only changes the text colour. onMeasure must run before
 * drawing because it creates the arc bounds.
 */
package com.dravoza.haochang.widget.recordView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.R;
import com.dravoza.haochang.tools.others.DipPxConversion;

/**
 * 带进度的保存按钮
 */
public class SaveView extends View {
	// 最大值
	private final int MAX = 100;
	// 进度最大值，默认为MAX
	private int maxValue = MAX;
	// 中间字
	private String mCenterText = "保存";
	// 半径，圆心
	private final int RADIUS;
	private final int PROGRESSBAR_HEIGHT;
	/**
	 * Radius of the arc stroke centre, half a stroke in from the outer edge, so the ring fills the
	 * band between the white disc and the edge.
	 */
	private int radius;
	Point point;
	// 进度值
	private int progress;
	// 角度
	private float angle;
	// 绘图
	Paint paintProgressBar;
	Paint paintProgressBarRepair;
	Paint paintInnerCircl;
	Paint paintBackground;
	Paint paintCircle;
	private RectF rectF;

	Paint mCenterTextPaint;
	private int mColorOfDisabled;
	private int mColorOfEnable;

	public SaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		RADIUS = DipPxConversion.dip2px(getContext(), 35.5f);
		PROGRESSBAR_HEIGHT = DipPxConversion.dip2px(getContext(), 5);
		init(context, attrs, defStyle);
	}

	public SaveView(Context context) {
		this(context, null);
	}

	public SaveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		point = new Point(RADIUS, RADIUS);
		// 背景色
		paintBackground = new Paint();
		paintBackground.setAntiAlias(true);
		paintBackground.setColor(Color.BLACK);
		paintBackground.setStyle(Paint.Style.FILL_AND_STROKE);

		// 灰色圆圈
		paintCircle = new Paint();
		paintCircle.setColor(0x4D727272); // 设置圆环的颜色
		paintCircle.setAntiAlias(true); // 消除锯齿
		paintCircle.setStyle(Paint.Style.STROKE); // 设置空心
		paintCircle.setStrokeWidth(2);

		// 进度条
		paintProgressBar = new Paint();
		paintProgressBar.setColor(getResources().getColor(R.color.orange));
		paintProgressBar.setAntiAlias(true);// 消除锯齿
		paintProgressBar.setStyle(Paint.Style.STROKE);// 设置空心
		paintProgressBar.setStrokeWidth(PROGRESSBAR_HEIGHT - 1);// 设置线宽

		// 橙色实心圆
		paintProgressBarRepair = new Paint();
		paintProgressBarRepair
				.setColor(getResources().getColor(R.color.orange));
		paintProgressBarRepair.setAntiAlias(true);
		paintProgressBarRepair.setStyle(Paint.Style.FILL_AND_STROKE);

		// 内部实心圆
		paintInnerCircl = new Paint();
		paintInnerCircl.setAntiAlias(true);
		paintInnerCircl.setColor(Color.WHITE);
		paintInnerCircl.setStyle(Paint.Style.FILL_AND_STROKE);

		mCenterTextPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
		mCenterTextPaint.setAntiAlias(true);
		mCenterTextPaint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.font_large));
		mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
		// 颜色
		mColorOfEnable = getResources().getColor(R.color.orange);
		mColorOfDisabled = getResources().getColor(R.color.spaceline);
		// Sets the initial text colour, since setEnabled may never be called.
		if (isEnabled()) {
			mCenterTextPaint.setColor(mColorOfEnable);
		} else {
			mCenterTextPaint.setColor(mColorOfDisabled);
		}
	}

    /**
     * 设置宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is always 2 * RADIUS, whatever the parent offers.
        setMeasuredDimension(RADIUS * 2, RADIUS * 2);
        radius = RADIUS - PROGRESSBAR_HEIGHT / 2;
        rectF = new RectF(point.x - radius, point.y - radius, point.x + radius, point.y
                + radius);
    }

	/**
	 * 绘制
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(point.x, point.y, RADIUS, paintBackground);
		// 外部灰色圆圈
		canvas.drawCircle(point.x, point.y, RADIUS - 1, paintCircle);
		// 内部白色实心圆
		int innerCircleSize = RADIUS - PROGRESSBAR_HEIGHT;
		canvas.drawCircle(point.x, point.y, innerCircleSize, paintInnerCircl);
		// 画字体
		if (mCenterText != null) {
			Paint.FontMetrics fm = mCenterTextPaint.getFontMetrics();
			// Shifting by the midpoint of top and bottom centres the text vertically on point.y.
			float baseline = point.y - (fm.top + fm.bottom) / 2;
			canvas.drawText(mCenterText, point.x, baseline, mCenterTextPaint);
		}
		// In Canvas, angle 0 points right, so -90 starts the arc at the top and a positive sweep
		// runs clockwise.
		canvas.drawArc(rectF, -90, angle, false, paintProgressBar);
		// 在进度条末端画实心圆
		if (angle != 0)
			canvas.drawCircle(
					(float) (Math.cos((90 - angle) * Math.PI / 180) * radius) + point.x,
					-(float) (Math.sin((90 - angle) * Math.PI / 180) * radius) + point.y,
					PROGRESSBAR_HEIGHT / 2, paintProgressBarRepair);
	}

	/**
	 * 设置view是否可以触摸操作
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (enabled) {
			// The text colour is updated before super.setEnabled, so the next draw uses it.
			mCenterTextPaint.setColor(mColorOfEnable);
		} else {
			mCenterTextPaint.setColor(mColorOfDisabled);
		}
		super.setEnabled(enabled);
	}

	/**
	 * 设置进度值
	 */
	public void setProgress(int progress) {
		if (progress > maxValue)
			progress = maxValue;
		if (progress < 0)
			progress = 0;
		this.progress = progress;
		// Integer arithmetic: progress 25 of 100 gives 90 degrees, and progress 1 of 7 gives 51
		// rather than 51.43.
		angle = (progress * 360) / maxValue;
		postInvalidate();
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		// The angle is not recomputed here, so the new max applies only from the next setProgress
		// call.
		this.maxValue = maxValue;
	}
}
