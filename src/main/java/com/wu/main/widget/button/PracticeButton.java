/*
 * Draws a round practice button as a custom View: a grey ring, and either a centred prompt word or
 * a progress arc with a time value, a unit and a caption. init creates one Paint for each role and
 * the two Paths. onSizeChanged stores the size and the ring's bounds, which onDraw needs, so the
 * view must be laid out before it draws. The chainable setters change the drawn values. Only
 * setTimeString and setDefaultString call invalidate(), so after the other setters the caller must
 * trigger a redraw.
 */
package com.wu.main.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.wu.main.R;

public class PracticeButton extends View{
	private RectF mRectF;
	private int width,height;
	private int borderWidth;
	private Paint borderPaint,progressPaint;
	private Paint textPaint;
	private Paint boldPaint,unitPaint;

	private Path mProgressPath;
	private Path mBorderPath;
	/**
	 * progress / maxProgress sets how much of the arc is filled; maxProgress defaults to 30.
	 */
	private float progress = 0,maxProgress = 30;
	private String defaultString = "吸气",timeString = "10";
	private String timeUnit = "s";
	private String intro = "每次时长";
	private Status mStatus = Status.PRACTICE;

	public PracticeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public PracticeButton(Context context){
		this(context,null);
	}

	public PracticeButton(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	private void init(Context context, AttributeSet attrs) {
		// The stroke width is in raw pixels, not dp, so the ring looks thinner on denser screens.
		borderWidth = 12;

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(getResources().getColor(R.color.black_min));

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(borderWidth);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(getResources().getColor(R.color.maincolor));

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(getResources().getColor(R.color.maincolor));

		unitPaint = new Paint();
		unitPaint.setAntiAlias(true);
		unitPaint.setTypeface(Typeface.DEFAULT_BOLD);
		unitPaint.setColor(getResources().getColor(R.color.maincolor));

		boldPaint = new Paint();
		boldPaint.setAntiAlias(true);
		boldPaint.setColor(getResources().getColor(R.color.maincolor));
		Typeface  typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN_Medium.ttf");
		Typeface.create(typeFace, Typeface.BOLD);
		boldPaint.setTypeface(typeFace);
		unitPaint.setTypeface(typeFace);

		mProgressPath = new Path();
		mBorderPath = new Path();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		// The stroke is centred on the path, so an inset of half the stroke keeps it inside the
		// view; for w = 200 the ring runs from x = 6 to x = 194.
		mRectF = new RectF(borderWidth/2,borderWidth/2,w - borderWidth/2, h - borderWidth/2);
		width = w;
		height = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mBorderPath.reset();
		// The arc starts at 270 degrees, the top of the oval, and sweeps clockwise.
		mBorderPath.addArc(mRectF, 270, 360);
		mBorderPath.close();
		canvas.drawPath(mBorderPath,borderPaint);

		if(mStatus == Status.DEFAULT){
			textPaint.setTextSize(getResources().getDimension(R.dimen.font_huge));
			textPaint.setColor(getResources().getColor(R.color.maincolor));

			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			float fontWidth = textPaint.measureText(defaultString);
			float fontHeight = fontMetrics.bottom - fontMetrics.top;
			// FontMetrics.top is negative, so subtracting it moves the baseline down from the top
			// of the centred text box to where the glyphs fit inside it.
			canvas.drawText(defaultString, (width-fontWidth)/2.0f, (height-fontHeight)/2.0f - fontMetrics.top, textPaint);
		}else{
			// For example, progress 10 of 30 gives a ratio of 1/3 and a 120-degree arc from the
			// top; a maxProgress of 0 divides by zero.
			float progressRatio = progress/maxProgress;
			mProgressPath.reset();
			mProgressPath.addArc(mRectF, 270, 360 * progressRatio);
			canvas.drawPath(mProgressPath,progressPaint);

			//bold 30s
			boldPaint.setTextSize(getResources().getDimension(R.dimen.font_max));
			Paint.FontMetrics fontMetrics = boldPaint.getFontMetrics();
			float timeWidth = boldPaint.measureText(timeString);
			// bottom − top − bottom reduces to −top, the height from the top of the line to the
			// baseline, so the space below the baseline is left out when stacking.
			float timeHeight = fontMetrics.bottom - fontMetrics.top -  fontMetrics.bottom;

			//unit
			unitPaint.setTextSize(getResources().getDimension(R.dimen.font_huge));
			Paint.FontMetrics unitFontMetrics = unitPaint.getFontMetrics();
			float unitFontWidth = unitPaint.measureText(timeUnit);
			float unitFontHeight = unitFontMetrics.bottom - unitFontMetrics.top;

			//intro 每次时长
			textPaint.setTextSize(getResources().getDimension(R.dimen.font_minimum));
			textPaint.setColor(getResources().getColor(R.color.black_normal));
			Paint.FontMetrics introFontMetrics = textPaint.getFontMetrics();
			float introFontWidth = textPaint.measureText(intro);
			float introFontHeight = introFontMetrics.bottom - introFontMetrics.top -  introFontMetrics.bottom;

			//計算
			float startX = (width - (timeWidth + unitFontWidth + 5))/2.0f;
			float startY = (height - (timeHeight + introFontHeight + getResources().getDimension(R.dimen.padding_small)))/2.0f;

			canvas.drawText(timeString, startX, startY - fontMetrics.top, boldPaint);
			// The unit shares the time's baseline, so the smaller unit text sits on the same line
			// as the large number.
			canvas.drawText(timeUnit, startX + timeWidth + 5, startY - fontMetrics.top, unitPaint);
			// The caption is centred on its own and placed one small padding below the time block.
			canvas.drawText(intro, (width-introFontWidth)/2.0f , startY+timeHeight + getResources().getDimension(R.dimen.padding_small) - introFontMetrics.top, textPaint);
		}
	}
	/**
	 * The setters without invalidate() only change state, so chaining them before setTimeString or
	 * calling invalidate() applies them in one redraw.
	 */
	public PracticeButton setProgress(float progress){
		this.progress = progress;
		return this;
	}
	public PracticeButton setMaxProgress(float max){
		this.maxProgress = max;
		return this;
	}
	public PracticeButton setIntro(String intro){
		this.intro = intro;
		return this;
	}
	public PracticeButton setStatus(Status status){
		this.mStatus = status;
		return this;
	}
	/**
	 * Redraws right away, so updating the time repeatedly also refreshes the arc with the current
	 * progress.
	 */
	public PracticeButton setTimeString(String timeString){
		this.timeString = timeString;
		invalidate();
		return this;
	}
	public PracticeButton setDefaultString(String defaultString){
		this.defaultString = defaultString;
		invalidate();
		return this;
	}
	public enum Status{
		DEFAULT,
		PRACTICE
	}
}
