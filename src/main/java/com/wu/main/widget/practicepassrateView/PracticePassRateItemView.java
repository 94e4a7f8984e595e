/*
 * Draws one animated column of a pass-rate chart: a date label along the bottom, a bar whose
 * height is the result percentage, and the percentage text riding on the bar's top. onSizeChanged
 * derives the bar's vertical range and the pixels per percent, and setData turns a result into a
 * target top and a growth speed. startAnimation advances a shared millisecond counter from a
 * background task, while onDraw reads that counter to place the bar. setData relies on the
 * geometry from onSizeChanged, so it has to run after the view has been sized.
 */
package com.wu.main.widget.practicepassrateView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.info.course.TrainHistoryResultModel;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

public class PracticePassRateItemView extends View {

	private Paint bottomTextPaint;
	private Paint histogramPaint;
	private Paint rateTextPaint;

	private int viewHeight;

	private float centreX;
	private float growthSpeed;
	private float histogramWidth;
	private float histogramBottomY;
	private float histogramTopMaxY;
	private float currentRateY;
	private float tagRateY;
	private float paddingNormal;
	private LinearGradient gradient;

	private int animationTime = 200;
	private int animationCurrentTime = 0;
	/**
	 * Percentage shown in the label; onDraw updates it during the animation and sets it to
	 * resultRate at the end.
	 */
	private int currentRate = 0;
	private int resultRate = 0;

	/**
	 * Pixels of bar height per percent: the bottom-to-top range divided by 100.
	 */
	private float rate;
	private String timeString;

	private boolean isChecked = false;

	public PracticePassRateItemView(Context context) {
		this(context,null);
	}

	public PracticePassRateItemView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PracticePassRateItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		bottomTextPaint = new Paint();
		bottomTextPaint.setTextSize(getResources().getDimension(R.dimen.font_min));
		bottomTextPaint.setAntiAlias(true);
		bottomTextPaint.setColor(getResources().getColor(R.color.black_large));

		rateTextPaint = new Paint();
		rateTextPaint.setTextSize(getResources().getDimension(R.dimen.font_small));
		rateTextPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN_Medium.ttf"));
		rateTextPaint.setAntiAlias(true);
		rateTextPaint.setColor(getResources().getColor(R.color.black_normal));

		histogramPaint = new Paint();
		histogramPaint.setTextSize(getResources().getDimension(R.dimen.font_small));
		histogramPaint.setAntiAlias(true);
		histogramPaint.setColor(getResources().getColor(R.color.maincolor));

		histogramWidth = DipPxConversion.dip2px(getContext(), 20);
		paddingNormal = getResources().getDimension(R.dimen.padding_normal);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewHeight = h;

		// Integer division: a 101 px wide view gets a centre of 50.
		centreX = w/2;

		Paint.FontMetrics fontMetrics = bottomTextPaint.getFontMetrics();
		float textHeight = fontMetrics.bottom - fontMetrics.top;
		// The bar's base sits above the bottom text: half its line height, 7 dp and 10 px are
		// taken off the view height.
		histogramBottomY = h - textHeight / 2 - DipPxConversion.dip2px(getContext(), 7) - 10;

		fontMetrics = rateTextPaint.getFontMetrics();
		textHeight = fontMetrics.bottom - fontMetrics.top;
		histogramTopMaxY = getResources().getDimension(R.dimen.padding_normal) + textHeight / 2 + 10;

		// Example: with the base at 250 and the top limit at 50, one percent is 2 px.
		rate = (histogramBottomY - histogramTopMaxY)/100;

		// The gradient spans the full 0 to 100% range in view coordinates, so a short bar shows
		// only the colours near the bottom end.
		gradient = new LinearGradient(0, histogramTopMaxY,
			0, histogramBottomY,new int[]{getResources().getColor(R.color.g3), getResources().getColor(R.color.maincolor)},
			new float[]{0.0f,1.0f}, Shader.TileMode.MIRROR);

		currentRateY = histogramBottomY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn until setData has supplied a non-empty date string.
		if(!TextUtils.isEmpty(timeString)){

			if(isChecked){
				bottomTextPaint.setColor(getResources().getColor(R.color.black_huge));
				rateTextPaint.setColor(getResources().getColor(R.color.black_huge));
			}

			canvas.drawColor(getResources().getColor(R.color.white));

			float currentTimeLength = bottomTextPaint.measureText(timeString);
			float currentX = centreX - currentTimeLength/2;
			canvas.drawText(timeString,currentX,viewHeight-10,bottomTextPaint);

			// Before the first animation tick, only the label is drawn, at 0% on the bar's base.
			if(animationCurrentTime != 0){
				// A zero result shows a fixed grey stub without the gradient, and the label stays
				// at 0%.
				if(resultRate == 0){
					currentRateY = tagRateY;
					histogramPaint.setColor(getResources().getColor(R.color.black_min));
					histogramPaint.setShader(null);
				}else{
					// Once the counter passes the duration, the bar snaps to its target so the
					// label ends on the exact result rather than a truncated value.
					if(animationCurrentTime >= animationTime){
						currentRate = resultRate;
						currentRateY = tagRateY;
					}else{
						// The bar grows linearly by growthSpeed px per ms. For 60% at rate 2 over 200
						// ms, the speed is 0.6 px/ms, so at 100 ms the bar is 60 px tall and the
						// label reads 30%.
						currentRateY = histogramBottomY - growthSpeed * animationCurrentTime;
						currentRate = (int)(((histogramBottomY - currentRateY)/(histogramBottomY - histogramTopMaxY))*100);
					}
					histogramPaint.setShader(gradient);
				}


				RectF rectF = new RectF(centreX - histogramWidth / 2,
					currentRateY,
					centreX + histogramWidth / 2, histogramBottomY);
				canvas.drawRoundRect(rectF,2,2,histogramPaint);
			}

			float rateCurrentTimeLength = rateTextPaint.measureText(currentRate + "%");
			// A full score draws the label in the accent colour; the colour stays on the paint for
			// later frames.
			if(currentRate == 100){
				rateTextPaint.setColor(getResources().getColor(R.color.subcolor));
			}
			// The label's baseline sits paddingNormal minus 5 px above the bar's current top, so
			// the label climbs with the bar.
			canvas.drawText(currentRate + "%",centreX - rateCurrentTimeLength/2,currentRateY - paddingNormal + 5,rateTextPaint);
		}
	}

	public void setData(TrainHistoryResultModel trainHistoryResultModel,boolean isChecked){
		resultRate = trainHistoryResultModel.getPercent();
		// Example: 60% at 2 px per percent gives a 120 px bar, so tagRateY is the base minus 120.
		float resultY = resultRate * rate;
		// A zero height would draw no bar, so the target is set 8 dp above the base to leave a
		// visible stub.
		if(resultY == 0){
			tagRateY = histogramBottomY - DipPxConversion.dip2px(getContext(),8);
		}else{
			tagRateY = histogramBottomY - resultY;
		}

		// Dividing the full height by the duration lets onDraw reach the target exactly at
		// animationTime.
		growthSpeed = resultY/animationTime;

		timeString = TimeUtils.getCommonFormatTime(getContext(),trainHistoryResultModel.getCreateTime());
		this.isChecked = isChecked;
	}

	/**
	 * Returns this for chaining; setData reads this value to compute growthSpeed, so set it first.
	 */
	public PracticePassRateItemView setAnimationTime(int animationTime) {
		this.animationTime = animationTime;
		return this;
	}

	public void startAnimation(){
		// message 0 runs the animation loop in the background, message 1 redraws on the UI thread
		new Task(0, new ITaskHandler() {
			@Override
			public void handler(Task task, int taskMode, Object[] params) {
				if(taskMode == 0){
					// Each step sleeps 10 ms and then requests a redraw. For 300 ms the loop runs
					// 31 times and ends with the counter at 310.
					while(animationCurrentTime <= animationTime){
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						new Task(1,this).postToUI();
						animationCurrentTime += 10;
					}
				}else if(taskMode == 1){
					invalidate();
				}
			}
		}).postToBackground();
	}
}
