/*
 * A horizontal seek bar drawn as a pill-shaped background with optional labels at each end. The
 * slider track lies between the labels, and the thumb position cx is kept within it. onMeasure
 * fixes the view size, computes the track from the label widths and places cx from current. Touch
 * events move cx through setCx, which converts the position back into current and reports it to
 * the listener; setCurrent goes the other way, from a value to cx. cx, cy, paintCircle and the
 * size constants are protected, so subclasses can draw the thumb and trail with them.
 */
package com.dravoza.haochang.widget.recordView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dravoza.R;
import com.dravoza.haochang.tools.others.DipPxConversion;

/**
 * 拖动进度条的基类
 *
 */

abstract public class BaseSeekBar extends BaseProgressBar {
	public BaseSeekBar(Context context) {
		this(context, null);
	}

	public BaseSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseSeekBar(Context context, AttributeSet attrs, int defStyle) {
		// Java runs the field initializers declared below after super returns and before init, so
		// the dp sizes and paddings are already set when init reads or overwrites them.
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	protected String leftText = "";//左边文字
	protected String rightText = "";//右边文字
	private Paint paintBg;//外面的背景线
	private Paint paintBgStroke;//背景的边线
	protected Paint paintCircle;//中间的圆
	private Paint paintText;//文字的画笔
	protected int cx, cy;

	//背景的矩形,和背景边界的矩形
	private final RectF mRectFBackground = new RectF();
	private final RectF mRectFOfBgStroke = new RectF();

	private float textSize;
	private int textColor;
	private float textOffset;

	protected int measuredHeight,measuredWidth;//view的width，height，程序初始化值的时候会用到

	private boolean isInCircle;
	private float rawX, rawY;//点击屏幕的记录坐标，判断是否在圆圈的控制区域

	protected int progressLeft, progressRight, progressWidth;//线条的可滑动的左边坐标，右边坐标，宽度

	/**
	 * Used both as the default measured height and as the height of the background pill.
	 */
	private final int HEIGHT_DEFAULT = DipPxConversion.dip2px(getContext(), 25);//默认的控件高度
	protected final int RADIUS_CIRCLE = DipPxConversion.dip2px(getContext(), 10);//中间按钮半径
	protected final int HEIGHT_TRAIL = DipPxConversion.dipToPx(getContext(), 5);//滑过时的线条粗细
	private final int HEIGHT_LINE = DipPxConversion.dipToPx(getContext(), 1);//底下背景线条粗细

	/**
	 * When ProgressPadding is given in XML, both paddings are replaced by that single value.
	 */
	private int paddingBound = DipPxConversion.dip2px(getContext(), 10);//边界留多少空白
	private int paddingContent = DipPxConversion.dip2px(getContext(), 10);//显示内容距边界越大

	private void init(Context context, AttributeSet attrs) {
		//attr
		textSize = getResources().getDimensionPixelSize(R.dimen.font_min);
		textColor = getResources().getColor(R.color.spaceline);
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseSeekBar);
			setLeftText(typedArray.getString(R.styleable.BaseSeekBar_LeftText));
			setRightText(typedArray.getString(R.styleable.BaseSeekBar_RightText));

			int textSizeDefault = getResources().getDimensionPixelSize(R.dimen.font_min);//字体大小默认值
			textSize = typedArray.getDimension(R.styleable.BaseSeekBar_ProgressTextSize, textSizeDefault);
			//字号最好去dimen文件里修改

			int textColorDefault = getResources().getColor(R.color.spaceline);//字体颜色默认值
			textColor = typedArray.getColor(R.styleable.BaseSeekBar_ProgressTextColor, textColorDefault);

			//边距
			int paddingDefault = DipPxConversion.dip2px(context, 10);
			float padding = typedArray.getDimension(R.styleable.BaseSeekBar_ProgressPadding, paddingDefault);
			paddingBound = (int) padding;
			paddingContent = (int) padding;
			typedArray.recycle();
		}

		//绘制外形的画笔
		paintBg = new Paint();
		paintBg.setColor(getResources().getColor(R.color.black));
		paintBg.setAntiAlias(true);//抗锯齿效果

		//背景边界的画笔
		paintBgStroke = new Paint();
		paintBgStroke.setColor(getResources().getColor(R.color.deepgraylow));
		paintBgStroke.setAntiAlias(true);
		paintBgStroke.setStyle(Paint.Style.STROKE);//Paint样式分3种类型，1填充，2画圈，3填充和画圈都有
		paintBgStroke.setStrokeWidth(HEIGHT_LINE);

		//绘制中间圆圈的画笔
		//当setStyle方法参数设置为Paint.Style.STROKE时，表示：空心圆，只有边框，可以使用setStrokeWidth设置边的宽度
		paintCircle = new Paint();
		paintCircle.setAntiAlias(true);
		paintCircle.setColor(Color.WHITE);
		paintCircle.setStyle(Paint.Style.FILL);//Paint样式分3种类型，1填充，2画圈，3填充和画圈都有

		//文字
		paintText = new Paint();
		paintText.setColor(textColor);
		paintText.setTextSize(textSize);
		paintText.setTextAlign(Paint.Align.CENTER);
		paintText.setAntiAlias(true);
		// textOffset is half of top plus bottom, which is negative when the ascent is larger than
		// the descent. Drawing at cy - textOffset centers the text box on cy.
		Paint.FontMetrics fontMetrics = paintText.getFontMetrics();
		float top = fontMetrics.top;
		float bottom = fontMetrics.bottom;
		textOffset = (bottom + top) / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int modeW = MeasureSpec.getMode(widthMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);

		int modeH = MeasureSpec.getMode(heightMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		//计算view的宽高
		switch (modeW) {
			// A wrap_content or unspecified width falls back to a fixed 480 px; an EXACTLY spec
			// keeps the given size.
			case MeasureSpec.AT_MOST:
			case MeasureSpec.UNSPECIFIED:
				w = 480;//预设的宽度
				break;
		}

		switch (modeH) {
			case MeasureSpec.AT_MOST:
			case MeasureSpec.UNSPECIFIED:
				h = HEIGHT_DEFAULT;
				break;
		}

		setMeasuredDimension(w, h);

		// The track and thumb are recomputed on every measure; passing null as the flag places the
		// thumb without calling the listener.
		cy = h / 2;//周中间，上下居中
		measuredWidth = w;
		measuredHeight = h;
		measureProgressWidth();

		setCx(measureCx(current), null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//计算矩形，圆圈的位置
		mRectFBackground.set(0, (measuredHeight - (HEIGHT_DEFAULT)) / 2, measuredWidth, (measuredHeight + (HEIGHT_DEFAULT )) / 2);
		mRectFOfBgStroke.set(HEIGHT_LINE/2 , (measuredHeight - (HEIGHT_DEFAULT)) / 2 +HEIGHT_LINE/2, measuredWidth-HEIGHT_LINE/2, (measuredHeight + (HEIGHT_DEFAULT)) / 2 -HEIGHT_LINE/2);
		//绘制背景
		canvas.drawRoundRect(mRectFBackground, HEIGHT_DEFAULT / 2, HEIGHT_DEFAULT / 2, paintBg);
		//绘制背景边界
		canvas.drawRoundRect(mRectFOfBgStroke, HEIGHT_DEFAULT / 2, HEIGHT_DEFAULT / 2, paintBgStroke);
		//左边文字
		if(!TextUtils.isEmpty(leftText)) {
			// The alignment is set for each label because the same paint draws both.
			paintText.setTextAlign(Paint.Align.LEFT);//左对齐
			canvas.drawText(leftText, paddingBound, cy - textOffset, paintText);
		}
		//右边文字
		if(!TextUtils.isEmpty(rightText)){
			paintText.setTextAlign(Paint.Align.RIGHT);//右对齐
			canvas.drawText(rightText, measuredWidth-paddingBound, cy - textOffset, paintText);
		}

		//计算进度条宽度
		measureProgressWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {//是否支持触摸滑动
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//按下的当前坐标
					rawX = event.getX();
					rawY = event.getY();
					// The hit area is the square around cx, cy with half side RADIUS_CIRCLE.
					isInCircle = isInCircle(rawX, rawY);
					break;
				case MotionEvent.ACTION_MOVE:
					// Dragging only follows a press that began on the thumb.
					if (isInCircle) {
						setCx(event.getX(), true);
					}
					break;
				case MotionEvent.ACTION_UP:
					//松开的当前坐标
					float x = event.getX();
					float y = event.getY();
					// A press that started off the thumb counts as a tap only if it ends within 20
					// px of where it began; the thumb then jumps to that spot, clamped to the
					// track.
					if (!isInCircle) {
						//计算在当前的区域
						double distances = Math.sqrt(Math.pow(x - rawX, 2) + Math.pow(y - rawY, 2));
						if (distances < 20) {//点击小于20像素时点击生效点击
							setCx(x, true);
						}
					}
					break;
			}
		}
		// BaseProgressBar's handler is called even when the view is disabled, so the listener
		// still gets start and stop tracking.
		return super.onTouchEvent(event);//调用父类的onTouchEvent
	}

	/**
	 * 设置拖动条的坐标
	 * @param x 坐标
	 * @param isFromSlide 是否来在拖动条拖动
	 */
	protected void setCx(float x, Boolean isFromSlide) {
		//判断x的坐标是否超出左右边界
		if (x > progressRight) {
			// Positions outside the track are clamped to its nearest end.
			cx = progressRight;
		} else if (x < progressLeft) {
			cx = progressLeft;
		} else {
			cx = (int) x;
		}
		invalidate();//重新绘制的,内部帮助我们调用onDraw这个相关的绘制方法
		//回调拖动
		if(isFromSlide!=null) {
			// With true, current is recomputed from cx. With false, current is kept and only
			// reported. With null, as from onMeasure, both steps are skipped.
			if (isFromSlide) {
				// Integer math with the multiplication first: progressLeft 50, progressWidth 200,
				// max 100 and cx 150 give 100 * 100 / 200 = 50.
				current = max * (cx - progressLeft) / (progressWidth);
			}
			if (listener != null) {
				listener.onSlideChanged(isFromSlide, current);
			}
		}
	}

	/**
	 * 其他调用方设置当前数据坐标
	 * @param current
	 */
	@Override
	public void setCurrent(int current) {
		// The value is clamped to 0..max before the comparison, so repeated or out-of-range values
		// that land on the same number do no work.
		if(current > max){
			current = max;
		}else if(current < 0){
			current = 0;
		}
		if (this.current!=current) {
			this.current = current;
			// Before the first measure progressWidth is 0 and the thumb is left alone; onMeasure
			// later places it from current.
			if (progressWidth > 0) {
				setCx(measureCx(current), false);
			}
		}
	}

	/**
	 * 判断是否点击中圆圈
	 * @param x 坐标
	 * @param y 坐标
	 * @return
	 */
	private boolean isInCircle(float x, float y) {
		// A new RectF is built on every call from the current cx and cy.
		return new RectF(cx - RADIUS_CIRCLE, cy - RADIUS_CIRCLE, cx + RADIUS_CIRCLE, cy + RADIUS_CIRCLE).contains(x, y);
	}

	/**
	 * 根据当前进度获得对应的坐标
	 * @param current 进度
	 * @return
	 */
	private float measureCx(int current) {
		// The integer division truncates: progressLeft 50, progressWidth 200, max 100 and current
		// 33 give 50 + 6600 / 100 = 116.
		return progressLeft + progressWidth * current / max;//等比计算
	}

	/**
	 * 计算滑动线条的可移动的坐标范围
	 */
	private void measureProgressWidth() {
		int leftTextWidth=getTextWidth(paintText,leftText);
		int rightTextWidth=getTextWidth(paintText,rightText);
		// With width 480, both paddings 10, radius 10 and labels 30 px wide, left is 10+30+10+10 =
		// 60, right is 480-30-10-10-10 = 420 and the width is 360. The radius margin keeps the
		// whole thumb between the labels.
		progressLeft = paddingBound+leftTextWidth+paddingContent+RADIUS_CIRCLE;//控制左边距以及留出的空间
		progressRight = measuredWidth-rightTextWidth-paddingBound-paddingContent-RADIUS_CIRCLE;
		progressWidth = progressRight - progressLeft;
	}

	/**
	 * 计算文字的宽度
	 * @param paint 画笔
	 * @param str 内容
	 * @return
	 */
	private int getTextWidth(Paint paint, String str) {
		int textWidth = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				// Each character width is rounded up before summing, so the total can be a few
				// pixels wider than the drawn text; null or empty text gives 0.
				textWidth += (int) Math.ceil(widths[j]);
			}
		}
		return textWidth;
	}

	public void setLeftText(String leftText){
		// Only a redraw is requested; onDraw recomputes the track bounds from the new label width.
		this.leftText = leftText;
		invalidate();
	}

	public void setRightText(String rightText){
		this.rightText = rightText;
		invalidate();
	}
}
