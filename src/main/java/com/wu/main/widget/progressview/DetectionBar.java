/*
 * Filled capsule bar that shows a detection result against group boundaries. It reuses
 * PracticeProgressView's paints and fields but redraws everything: a full-height background
 * capsule, a progress capsule whose right cap ends at the current value, and thin vertical
 * dividers. The dividers are drawn last so they sit on top. setGroupValue sets both the dividers
 * and the maximum, and setProgress clamps against that maximum, so calling setProgress first
 * clamps against the default 100.
 */
package com.wu.main.widget.progressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;

/**
 * 用于显示检测结果的分界线
 */
public class DetectionBar extends PracticeProgressView {

	private float progressHeight;
	private Path mBgPath;
	private Path progressPath;
	private int[] groupValue;

	public DetectionBar(Context context) {
		super(context);
		init(context);
	}


	public DetectionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DetectionBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		bgPaint.setStyle(Paint.Style.FILL);
		// The background is filled rather than stroked; bgPaintWidth stays 10 dp and only serves
		// as the right-hand inset in drawBg.
		bgPaintWidth = DipPxConversion.dip2px(context,10);
		bgPaint.setStrokeWidth(bgPaintWidth);
		bgPaint.setStrokeCap(Paint.Cap.ROUND);

		groupPaint.setColor(getResources().getColor(R.color.white_large));
		progressPaint.setColor(getResources().getColor(R.color.subcolor));
		progressPaint.setStrokeWidth(DipPxConversion.dip2px(context,1));

		progressPath = new Path();
		mBgPath = new Path();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The bar is as tall as the view, and each cap's arc rectangle is a square of that size.
		progressHeight = h;
		bgPaint.setStrokeWidth(progressHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBg(canvas);
		drawProgress(canvas);
		drawGroup(canvas);
	}

	@Override
	protected void drawBg(Canvas canvas) {
		mBgPath.reset();
		RectF rectFP = new RectF(0, 0, progressHeight, progressHeight);
		mBgPath.arcTo(rectFP,90,180);
		// The right cap is pulled in from the edge by bgPaintWidth.
		rectFP.left = width - progressHeight - bgPaintWidth;
		rectFP.right = width - bgPaintWidth;
		mBgPath.arcTo(rectFP,270,180);
		mBgPath.close();
		canvas.drawPath(mBgPath,bgPaint);
	}

	@Override
	protected void drawProgress(Canvas canvas) {
		if(progress!= 0){
			progressPath.reset();
			RectF rectFP = new RectF(0, 0, progressHeight, progressHeight);
			// Maps progress onto the span between the two cap centres. Example: usable width 200,
			// height 20 and 50 of 100 give 90, shifted by 10 to a cap centre at 100. Values under
			// half a cap snap to the left cap, so a tiny value draws a circle.
			float progressX = (float)progress/maxProgress * (width-progressHeight);
			if(progressX<progressHeight/2){
				progressX =  progressHeight/2;
			}else{
				progressX += progressHeight/2;
			}

			progressPath.arcTo(rectFP,90,180);
			rectFP.left = progressX-progressHeight/2;
			rectFP.right = progressHeight/2+progressX;
			progressPath.arcTo(rectFP,270,180);
			progressPath.close();

			canvas.drawPath(progressPath,progressPaint);
		}
	}

	@Override
	protected void drawGroup(Canvas canvas) {
		if(groupValue!=null){
			int index = 0;
			for(int value : groupValue){
				// The last value is taken as the end and gets no divider; for example {30, 60,
				// 100} draws lines at 30 and 60.
				if(index>=groupValue.length-1){
					break;
				}
				// Uses the same mapping as the progress cap centre, so a progress equal to a group
				// value ends on its divider.
				float progressX = (float)value/maxProgress*(width-progressHeight)+progressHeight/2;
				canvas.drawLine(progressX,0,progressX,progressHeight,groupPaint);
				index++;
			}
		}
	}

	/**
	 * Needs at least one value, since groupValue[0] throws on an empty array. The largest value
	 * becomes maxProgress.
	 */
	public void setGroupValue(int... groupValue) {
		this.groupValue = groupValue;
		int maxValue = groupValue[0];
		for(int value : groupValue){
			if(maxValue < value){
				maxValue = value;
			}
		}
		setMaxProgress(maxValue);
	}

	@Override
	public void setProgress(int progress) {
		// Unlike the parent, this leaves the progress colour as set in init.
		this.progress = progress>maxProgress?maxProgress:progress;
		invalidate();
	}
}
