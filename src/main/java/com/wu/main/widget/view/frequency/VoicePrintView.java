/*
 * A custom Android view that draws a scrolling sound-level chart: each added sample becomes a
 * vertical bar centred on a horizontal axis, with second markers, optional 200 ms tick marks along
 * the top, a vertical time cursor and an optional elapsed-time readout in the bottom right.
 * onSizeChanged runs calculate, which derives the layout coordinates and rebuilds the second and
 * tick lists from the width, and onDraw paints with those values. setVoicePrint appends a sample,
 * recycles second and tick entries that have scrolled off the left and requests a redraw.
 * getCurrentTimeX supplies the x of time zero and the cursor x, and every drawing method offsets
 * by them.
 */
package com.wu.main.widget.view.frequency;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 声波图
 */
public class VoicePrintView extends View
{
	//坐标轴
	protected Paint axlePaint;
	//坐标尺寸数字画笔,刻度文字画笔
	protected Paint xAxleValuePaint;
	//坐标项目画笔
	protected Paint xAxleHintPaint;
	//坐标点圆点画笔
	protected Paint xPointPaint;
	//声波图线条画笔
	protected Paint frequencyPaint;
	//轴线计时线画笔
	protected Paint timeLinePaint;
	
	private Paint recordFlagPaint;
	private Paint bottomHintPaint;
	private Paint bottomTimePaint;
	
	/**
	 * Square of side recordFlagSize placed just left of the time readout, with its bottom on the
	 * text baseline; built in calculate.
	 */
	private RectF recordFlagRectF;
	private float bottomHintBaseY;
	protected float recordFlagSize;
	private float timeStartX;
	private float hintStartX;
    
	//当前控件宽度
	protected float viewWidth;
	//当前控件高度
	protected float viewHeight;
	
	//控制距离左边的距离
	protected float paddingLeft;
	//控制距离右边的距离
	protected float paddingRight;
	//控制距离上面的距离
	protected float paddingTop;
	//控制距离下面的距离
	protected float paddingBottom;
	
	//x坐标远点x轴坐标
	protected float origin_X;
	//x坐标远点y轴坐标
	protected float origin_Y;
	
	//1秒的长度
	protected float secondLength;
	
	//频率-时间 x坐标基准线
	protected float frequencyCentreLine;
	
	//频率-时间 x坐标点圆点大小
	protected float timePositionSize;
	
	//频率你-时间 x坐标项目距离x轴距离
	protected float timeY;
	
	//声波图开始Y坐标
	protected float frequencyTopY;
	//声波图结束Y坐标
	protected float frequencyBottomY;
	
	//声线底部轴线y坐标
	protected float bottomLineY;
	
	//时间线圆弧半径
	public float timeLineRadius = 10;
	
	//x Axle名称
	protected String time_hint = "时间/秒";
	
	//时间数据长度
	protected int timeListSize;
	//刻度数据长度
	protected int timeListScaleSize;
	
	//Y最大值
	protected float yMaxValue = 100;
	
	//声纹显示变化位置比例
	protected float mVoicePrintWithPercent = 0.5f;
	
	//音高-时间 告诉比率
	protected float rateY;
	
	//音高-时间时间线path
	protected Path timeLinePath;
	
	//是否显示底部时间
	private boolean showBottomTime = true;	
	/**
	 * Read by calculate to choose origin_Y and by drawXAxle to draw ticks, so changing it moves
	 * origin_Y only when calculate runs again.
	 */
	private boolean mShowTimeScale = true;
	
	/**
	 * 声波数据
	 */
	protected ArrayList<FrequencyModel> voicePrintData = new ArrayList<FrequencyModel>();
	
	/**
	 * 时间列表
	 */
	protected ArrayList<Integer> timeList = new ArrayList<Integer>();
	
	/**
	 * 时间刻度列表（毫秒）
	 */
	protected ArrayList<Float> timeScaleList = new ArrayList<Float>();
	
	public VoicePrintView(Context context)
    {
		this(context, null);
    }
	
	public VoicePrintView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
	
	public VoicePrintView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		// Only paints are created here; every coordinate stays zero until onSizeChanged calls
		// calculate.
		init();
	}

	private void init()
	{
		paddingLeft = getPaddingLeft();
		paddingTop = getPaddingTop();
		paddingRight = getPaddingRight();
		paddingBottom = getPaddingBottom();
		initPaint();
	}

	private void initPaint()
	{
		//x坐标Init
		axlePaint = new Paint();
		axlePaint.setAntiAlias(true);
		axlePaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), 1));
		axlePaint.setColor(getResources().getColor(R.color.black_min));
		
		xAxleValuePaint = new Paint();
		xAxleValuePaint.setAntiAlias(true);
		xAxleValuePaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.font_minimum));	
		// The same asset typeface is shared by xAxleValuePaint and bottomTimePaint.
		Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/DIN_Medium.ttf");
		xAxleValuePaint.setTypeface(typeFace);
		xAxleValuePaint.setColor(getResources().getColor(R.color.black_large));
		
		xAxleHintPaint = new Paint();
		xAxleHintPaint.setAntiAlias(true);
		xAxleHintPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.font_min));
		xAxleHintPaint.setColor(getResources().getColor(R.color.black_min));
		
		xPointPaint = new Paint();
		xPointPaint.setAntiAlias(true);
		xPointPaint.setStyle(Paint.Style.FILL);
		xPointPaint.setColor(getResources().getColor(R.color.subcolor));
		
		//声波频率init
		frequencyPaint = new Paint();
		frequencyPaint.setAntiAlias(true);
		frequencyPaint.setStrokeWidth(DipPxConversion.dip2px(getContext(), 1));
		frequencyPaint.setColor(getResources().getColor(R.color.maincolor));
		
		//时间线
		timeLinePaint = new Paint();
		timeLinePaint.setAntiAlias(true);
		timeLinePaint.setStrokeWidth(1);
		timeLinePaint.setColor(getResources().getColor(R.color.subcolor));
		timeLinePath = new Path();
		
		recordFlagPaint = new Paint();
		recordFlagPaint.setAntiAlias(true);
		recordFlagPaint.setColor(getResources().getColor(R.color.alert));

		bottomHintPaint = new Paint();
		bottomHintPaint.setAntiAlias(true);
		bottomHintPaint.setColor(getResources().getColor(R.color.black_large));
		bottomHintPaint.setTextSize(getResources().getDimension(R.dimen.font_tiny));
		
		bottomTimePaint = new Paint();
		bottomTimePaint.setAntiAlias(true);
		bottomTimePaint.setColor(getResources().getColor(R.color.black_large));
		bottomTimePaint.setTypeface(typeFace);
		bottomTimePaint.setTextSize(getResources().getDimension(R.dimen.font_min));
		
		recordFlagSize = DipPxConversion.dip2px(getContext(), 7);
	}
	 
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		viewWidth = w;
		viewHeight = h;
		// Calculating again rebuilds the second and tick lists starting from zero, whatever
		// samples already exist.
		calculate();
	}
	
	protected void calculate()
	{
		secondLength = DipPxConversion.dip2px(getContext(), 35);
		
		origin_X = 0;
		
		timePositionSize = DipPxConversion.dip2px(getContext(), 5);
		
		// When ticks are shown, a band of padding_normal at the top is kept for them and the chart
		// starts below it.
		origin_Y = mShowTimeScale ? getContext().getResources().getDimension(R.dimen.padding_normal) : 0;
		
		timeLineRadius =  DipPxConversion.dip2px(getContext(), 7) / 2;
		// Half a radius above the bottom edge, where the cursor's lower circle ends.
		bottomLineY = viewHeight - timeLineRadius / 2;
		
		frequencyBottomY = bottomLineY - 5;
		
		frequencyTopY = origin_Y + 5;
		
		// Value units per pixel of the band; a sample's bar height is db / rateY. With yMaxValue
		// 100 and a 200 px band, rateY is 0.5 and db 50 gives a 100 px bar. setMaxValue only
		// changes yMaxValue, so rateY follows it only after calculate runs again.
		rateY = yMaxValue / (frequencyBottomY - frequencyTopY);
		
		frequencyCentreLine = frequencyBottomY - (frequencyBottomY - frequencyTopY)/2;
		
		//时间计算
		Paint.FontMetrics fontMetrics = xAxleHintPaint.getFontMetrics();
		float xValueHeight = (fontMetrics.bottom - fontMetrics.top);
		// Baseline for second labels: below the centre line by half a marker dot plus
		// padding_small, then down by the text ascent (height minus descent), so the label's top
		// sits under the dot.
		timeY = frequencyCentreLine +
				timePositionSize / 2 + getResources().getDimension(R.dimen.padding_small) + xValueHeight - fontMetrics.bottom;
		
		// Seconds that fit across the width plus two spare; a 1080 px width with 70 px per second
		// gives 15.4, so 17 entries.
		timeListSize = (int)((viewWidth / secondLength) + 2);
		timeList = new ArrayList<Integer>();
		for(int i = 0; i < timeListSize; i++)
		{
			timeList.add(i);
		}
		
		timeScaleList.clear();
		// Five ticks per second, 200 ms apart, stored in milliseconds.
		timeListScaleSize = timeListSize * 5;
		for(int i = 0; i < timeListScaleSize; i++)
		{
			timeScaleList.add(i * 200f);
		}
		
		float padding_small = getContext().getResources().getDimension(R.dimen.padding_small);
		// Width reserved for the readout, measured from a fixed eight-character sample.
		float timeWidth = bottomTimePaint.measureText("00:00:00");
		
		Paint.FontMetrics bottomFontMetrics = xAxleValuePaint.getFontMetrics();
		bottomHintBaseY = viewHeight - bottomFontMetrics.bottom - padding_small;
		
		//时间位置,位于右下角 如00:15:21
		timeStartX = viewWidth - padding_small - timeWidth;
		
		//录音项目名称开始x坐标位置，位于时间左边 如:录音时间：00:0:00
		float hintWidth = bottomHintPaint.measureText(time_hint);
		// Right-to-left layout: time text, a padding_small gap, the flag, another gap, then the
		// hint text.
		hintStartX = timeStartX - padding_small * 2 - recordFlagSize - hintWidth;
		
		recordFlagRectF = new RectF(timeStartX - padding_small - recordFlagSize, bottomHintBaseY - recordFlagSize,
				timeStartX - padding_small, bottomHintBaseY);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Bars and cursor are drawn last so they sit over the axis and markers.
		drawXAxle(canvas);
		
		drawBottomLine(canvas);
		
		if (showBottomTime) {
			drawBottomTime(canvas);
		}
		
		drawVoicePrint(canvas);
		
		drawTimeVerticalLine(canvas);
	}
	
	/**
	 * 绘制x坐标
	 * @param canvas
	 */
	protected void drawXAxle(Canvas canvas)
	{
		canvas.drawLine(0, frequencyCentreLine, viewWidth, frequencyCentreLine, axlePaint);
		
		int timeSize = timeList.size();
		
		// Cursor x; a second marker whose left edge reaches left of it is skipped, so markers show
		// only to the right of the cursor.
		float endX = getCurrentTimeX()[1];
		
		for(int i = 0; i < timeListSize && i < timeSize; i++)
		{
			int second = timeList.get(i);			
			float x = second * secondLength + getCurrentTimeX()[0];
			
			if(x - timePositionSize / 2 < endX)
			{
				continue;
			}
			
			RectF rectF = new RectF(x - timePositionSize / 2, frequencyCentreLine - timePositionSize / 2, timePositionSize / 2 + x, frequencyCentreLine + timePositionSize / 2);
			
			canvas.drawArc(rectF, 0, 360, false, xPointPaint);
			
			String secondStr = String.valueOf(second);
			float fontWidth = xAxleValuePaint.measureText(secondStr);
			
			// The dot can be drawn while the wider label is still hidden, until the label's left
			// edge clears the cursor.
			if(x - fontWidth / 2 < endX)
			{
				continue;
			}
			
			canvas.drawText(secondStr, x - fontWidth/2, timeY, xAxleValuePaint);
		}
		
		if (mShowTimeScale) {
			//刻度绘制
			for(int i = 0; i < timeListScaleSize; i++)
			{
				float second = timeScaleList.get(i);
				// Tick value in ms converted to seconds before scaling to pixels.
				float x = second/1000 * secondLength + getCurrentTimeX()[0];
				
				if(x < origin_X)
				{
					continue;
				}
				
				// 整秒刻度较长
				float scaleLength = (second % 1000 > 0) ? 10 : 20;
				float endY = origin_Y + DipPxConversion.dip2px(getContext(), scaleLength);
				
				canvas.drawLine(x, origin_Y, x, endY, axlePaint);
			}
		}
	}
	
	/**
	 * 绘制底部横线
	 * @param canvas
	 */
	protected void drawBottomLine(Canvas canvas)
	{
		canvas.drawLine(0, viewHeight, viewWidth, viewHeight, axlePaint);
	}
	
	/**
	 * 绘制底部录音时间
	 * @param canvas
	 */
	protected void drawBottomTime(Canvas canvas)
	{
		int currentTime = (int)(getTotalTime()/1000);
		// Flag blinks once per second of recorded time: 3.4 s truncates to 3, odd, so it is
		// hidden; 4.1 s shows it.
		if(currentTime % 2 == 0)
		{
			canvas.drawOval(recordFlagRectF, recordFlagPaint);
		}
		
		canvas.drawText(time_hint, hintStartX, bottomHintBaseY, bottomHintPaint);
		// getTotalTime is in seconds, so it is multiplied to milliseconds for formatting.
		canvas.drawText(TimeUtils.formatTime((long)(getTotalTime()*1000)), timeStartX, bottomHintBaseY, bottomTimePaint);
	}
	
	/**
	 * 绘制声线
	 * @param canvas
	 */
	protected void drawVoicePrint(Canvas canvas)
	{
		int size = voicePrintData.size();
		
		for(int i = 0; i < size; i++)
		{
			// Sample time in seconds times pixels per second, offset from the current time-zero x.
			float length = voicePrintData.get(i).getTime() * secondLength;
			float x = getCurrentTimeX()[0] + length;
			
			float height = voicePrintData.get(i).getDb() / rateY;
			
			// Bar is split evenly above and below the centre line.
			float top = frequencyCentreLine - height / 2;
			float bottom = frequencyCentreLine + height / 2;

			canvas.drawLine(x, top, x, bottom, frequencyPaint);
		}
	}
	
	/**
	 * 绘制时间线
	 * @param canvas
	 */
	protected void drawTimeVerticalLine(Canvas canvas)
	{
		float timeLineX = getCurrentTimeX()[1];
		
		timeLinePath.reset();
		
		RectF sRectF = new RectF(timeLineX - timeLineRadius, origin_Y, timeLineRadius + timeLineX, origin_Y + timeLineRadius * 2);
		
	    // 增加road圆弧
	    timeLinePath.arcTo(sRectF, 103, 334);
	    sRectF.top = bottomLineY - timeLineRadius * 2;
	    sRectF.bottom = bottomLineY;
	    
	    timeLinePath.arcTo(sRectF, 283, 334);
	    timeLinePath.close();
		
		canvas.drawPath(timeLinePath, timeLinePaint);
	}
	
	/**
	 * 返回x最小坐标值和时间线坐标
	 * @return
	 */
	 protected float[] getCurrentTimeX()
	 {
		 // No data: time zero and cursor both sit at the left edge.
		 if(voicePrintData.size() == 0)
		 {
			 return new float[] {origin_X, origin_X};
		 }
		 
		 float endX = getEndX();
		 
		 float timeLength = getTotalTime() * secondLength;
		 
		 // While elapsed time fits left of endX, bars grow from the left and the cursor moves
		 // right; afterwards the cursor stays at endX and time zero goes negative to scroll. With
		 // endX 500, 70 px per second and 10 s, time zero is at -200.
		 if(origin_X + timeLength < endX)
		 {
			 return new float[]{origin_X, timeLength +origin_X};
		 }
		 else
		 {
			 return new float[]{endX - timeLength, endX};
		 }
	 }
	 
	 protected float getEndX()
	 {
		 // Cursor's resting x as a fraction of the width, half by default.
		 return viewWidth * mVoicePrintWithPercent;
	 }
	
	/**
	 * 获取声音总时间
	 * @return 单位：秒
	 */
	public float getTotalTime()
	{
		if(voicePrintData.size() == 0)
		{
			return 0;
		}
		
		// Total time is the last appended sample's time, so samples are expected in increasing
		// time order.
		return voicePrintData.get(voicePrintData.size() - 1).getTime();
	}
	
	/**
	 * 是否显示刻度线
	 * @param showTimeScale
	 * @return
	 */
	public VoicePrintView showTimeScale(boolean showTimeScale) {
		mShowTimeScale = showTimeScale;
		return this;
	}
	
	/**
	 * 设置y最大范围值
	 * @param maxDecibel
	 * @return
	 */
	public VoicePrintView setMaxValue(float maxDecibel) {
		yMaxValue = maxDecibel;
		return this;
	}
	
	/**
	 * 设置声音数据
	 * @param power
	 * @param time
	 * @param db
	 */
	public void setVoicePrint(float power, float time, float db)
	{
		// Note the model receives time first, then power, then db.
		voicePrintData.add(new FrequencyModel(time, power, db));
		
		float currentStartX = getCurrentTimeX()[0];
		
		// Before the first layout timeList is empty, so the sample is stored but no redraw is
		// requested.
		if(CollectionUtils.isEmpty(timeList))
		{
			return;
		}
		
		float x = timeList.get(0) * secondLength + currentStartX;
		
		// Once the first second marker is more than one second of pixels off the left edge it is
		// removed and the next second appended, keeping the count fixed; at most one per call.
		if(x < 0 - secondLength)
		{
			timeList.remove(0);
			timeList.add(timeList.get(timeList.size() - 1) + 1);
		}
		
		// Ticks are recycled the same way, each removed leading entry replaced by one 200 ms after
		// the last; the loop stops at the first entry it finds still in range.
		for(int i = 0; i < timeListScaleSize; i++)
		{
			x = (timeScaleList.get(i)/1000) * secondLength + currentStartX;
			
			if(x < 0 - secondLength)
			{
				timeScaleList.remove(0);
				timeScaleList.add(timeScaleList.get(timeScaleList.size() - 1) + 200f);
			}
			else
			{
				break;
			}
		}
		
		invalidate();
	}
	
	/**
	 * 是否显示底部时间
	 * @param showBottomTimeValue
	 */
	public void showBottomTime(boolean showBottomTimeValue)
	{
		// No redraw is requested; the change shows on the next onDraw.
		showBottomTime = showBottomTimeValue;
	}
	
	/**
	 * 重置内容
	 */
	public void reset()
	{
		timeList.clear();
		// Same rebuild as calculate but without recomputing geometry; before layout secondLength
		// is 0, the float division gives NaN and the cast yields 0, leaving both lists empty.
		timeListSize = (int)((viewWidth / secondLength) + 2);
		timeList = new ArrayList<Integer>();
		for(int i = 0; i < timeListSize; i++)
		{
			timeList.add(i);
		}
		
		voicePrintData.clear();
		
		timeScaleList.clear();
		timeListScaleSize = timeListSize * 5;
		for(int i = 0; i < timeListScaleSize; i++)
		{
			timeScaleList.add(i * 200f);
		}
		
		invalidate();
	}
	
	public ArrayList<FrequencyModel> getData()
	{
		// Returns the view's own list, so changes to it affect what is drawn.
		return voicePrintData;
	}
}
