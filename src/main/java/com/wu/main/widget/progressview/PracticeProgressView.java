/*
 * Base capsule-shaped progress bar, which DetectionBar extends. The constructor sets up three
 * paints and two paths from styled colours, and onSizeChanged stores the size. onDraw draws the
 * outlined background, then an optional filled marker up to standardValue, then the filled
 * progress capsule. setProgress clamps the value and picks the progress colour by comparing it
 * with standardValue, so a later setStandardValue does not recolour the bar.
 */
package com.wu.main.widget.progressview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.R;
import com.dravoza.haochang.tools.others.DipPxConversion;

public class PracticeProgressView extends View {
	protected int bgColor;
	protected int progressColor;
	protected int groupColor;

	protected float groupWidth;
	protected float bgPaintWidth;

	/**
	 * Upper bound for progress; it is also the divisor for every x position.
	 */
	protected int maxProgress = 100;
	protected int progress = 0;
	/**
	 * Zero or less turns off the marker drawn by drawGroup.
	 */
	protected float standardValue = 0;

	protected float width;
	protected float height;

	protected Path bgPath;
	protected Path progressPath;

	protected Paint bgPaint;
	protected Paint progressPaint;
	protected Paint groupPaint;

	public PracticeProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public PracticeProgressView(Context context) {
		this(context, null);
	}

	public PracticeProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context, AttributeSet attrs) {
		// In the layout editor nothing is created, and onDraw draws nothing.
		if (!isInEditMode()) {
			bgPaint = new Paint();
			bgPaint.setAntiAlias(true);
			bgPaint.setStyle(Paint.Style.STROKE);
			bgPaintWidth = DipPxConversion.dip2px(context, 1);
			bgPaint.setStrokeWidth(bgPaintWidth);

			progressPaint = new Paint();
			progressPaint.setAntiAlias(true);
			progressPaint.setStrokeWidth(1);
			progressPaint.setStyle(Paint.Style.FILL);
			progressPaint.setStrokeCap(Paint.Cap.ROUND);

			groupPaint = new Paint();
			groupPaint.setAntiAlias(true);
			groupPaint.setStrokeWidth(DipPxConversion.dip2px(context, 1));

			// Colours are read by index from the roundProgress styleable; without attrs they stay
			// 0, which is fully transparent.
			if (null != attrs) {
				TypedArray typedArray = context.obtainStyledAttributes(attrs,
						R.styleable.roundProgress);
				bgColor = typedArray
						.getColor(0, getResources()
								.getColor(com.wu.main.R.color.black_min));
				progressColor = typedArray
						.getColor(1, getResources()
								.getColor(com.wu.main.R.color.r2));
				groupColor = typedArray
						.getColor(2, getResources().getColor(com.wu.main.R.color.black_min));
				typedArray.recycle();
			}

			bgPaint.setColor(bgColor);
			progressPaint.setColor(progressColor);
			groupPaint.setColor(groupColor);
			bgPath = new Path();
			progressPath = new Path();
		}


	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Width is taken 2 px short of the view, and every x position below uses this value.
		width = w -2;
		height = h;
	}

	public void setStandardValue(float standardValue) {
		this.standardValue = standardValue;
	}

	public void setProgress(int progress) {
		progress=progress>maxProgress?maxProgress:progress;
		this.progress = progress;
		// Reaching the standard switches the bar to the accent colour, and with standardValue 0
		// any non-negative progress does. Example: standard 60 and progress 75 give subcolor.
		progressPaint.setColor(progress>=standardValue?getContext().getResources().getColor(com.wu.main.R.color.subcolor):progressColor);
		invalidate();
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isInEditMode()) {
			drawBg(canvas);
			drawGroup(canvas);
			drawProgress(canvas);
		}
	}

	protected void drawBg(Canvas canvas) {
		bgPath.reset();
		// The oval is inset by half the stroke so the outline stays inside the view.
		RectF rectF = new RectF(bgPaintWidth/2, bgPaintWidth/2, height-bgPaintWidth/2,
				height-bgPaintWidth/2);
		bgPath.arcTo(rectF,90,180);
		rectF.left = width - height - bgPaintWidth/2;
		rectF.right = width - bgPaintWidth/2;
		bgPath.arcTo(rectF,270,180);
		bgPath.close();
		canvas.drawPath(bgPath,bgPaint);
	}

	protected void drawGroup(Canvas canvas) {
		if(standardValue<=0){
			return;
		}
		// Reuses bgPath, which drawBg has already drawn, for the marker shape.
		bgPath.reset();
		RectF rectF = new RectF(bgPaintWidth, bgPaintWidth, height - bgPaintWidth,
				height - bgPaintWidth);
		bgPath.arcTo(rectF,90,180);
		// Example: standard 60 of 100 on a 198 px width ends the marker at 118.8; unlike
		// drawProgress, this maps over the whole width.
		float standardX = standardValue/maxProgress*(width);
		rectF.left = standardX - height - bgPaintWidth;
		rectF.right = standardX-bgPaintWidth;
		bgPath.arcTo(rectF,270,180);
		bgPath.close();
		canvas.drawPath(bgPath,groupPaint);
	}

	protected void drawProgress(Canvas canvas) {
		if(progress!= 0){
			// Maps progress over width minus height and adds half the height, giving the centre of
			// the right cap. Example: width 198, height 20 and 50 of 100 give 89 + 10 = 99, so the
			// cap spans 89 to 109.
			float progressX = (float)progress/maxProgress * (width-height);
			progressX+=height/2;
			progressPath.reset();
			// The left cap is inset by the stroke width to sit inside the outline, and extends 1
			// px further above and below.
			RectF rectFP = new RectF(bgPaintWidth, bgPaintWidth-1, progressX < (
				height/2) ? progressX : height, height-bgPaintWidth+1);
			if(progressX<height/2){
				progressPath.arcTo(rectFP,0,360);
			}else{
				progressPath.arcTo(rectFP,90,180);
				rectFP.left = progressX-height/2;
				rectFP.right = height/2+progressX;
				progressPath.arcTo(rectFP,270,180);
			}
			progressPath.close();
			canvas.drawPath(progressPath,progressPaint);
		}
	}
}
