/*
 * Draws a circular progress ring in one of three display modes chosen from XML: a centered icon, a
 * percentage number, or a large number above a hint line. init reads the style attributes once.
 * onSizeChanged turns the view size into the outline path, the progress rectangle and the
 * configured paints. onDraw then reads mState, mProgress and mMaxProgress and paints the outline,
 * the icon, the progress arc and the text, in that order. setProgress and setState change the
 * state and request a redraw with postInvalidate, so they may be called from a background thread.
 */
package com.dravoza.haochang.widget.progressview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.R;
import com.dravoza.haochang.tools.others.DipPxConversion;

/**
 * 环形进度条控件
 */
public class RoundProgressView extends View {

	/**
	 * 外形宽度
	 */
	private float mWidth;

	/**
	 * 外形高度
	 */
	private float mHeight;

	/**
	 * 进度指示器宽度
	 */
	private float mProgressBorder;

	/**
	 * 进度指示器颜色
	 */
	private int mProgressColor;

	/**
	 * 进度指示器等待颜色
	 */
	private int mWaitColor;

	/**
	 * 进度颜色是否重叠
	 */
	private boolean mProgressSuperposition = true;

	/**
	 * 间隔
	 */
	private float mPadding = 2;

	/**
	 * 外边线宽度
	 */
	private float mOutLineWidth;

	/**
	 * 外边线颜色
	 */
	private int mBorderColor;

	/**
	 * 画笔实例
	 */
	private Paint mProgressBorderPaint = new Paint();

	/**
	 * 外边线画笔实例
	 */
	private Paint outLinePaint = new Paint();

	/**
	 * 外边线路径
	 */
	private Path mPath = new Path();

	/**
	 * 进度条路径
	 */
	private Path mProgressPath = new Path();

	/**
	 * 文字画笔
	 */
	private Paint mProgressNumberPaint = new Paint();
	/**
	 * Paint for the hint line under the number; it is drawn only in TYPE_PROGRESS_HINT, and its
	 * size and color are applied in onSizeChanged.
	 */
	private Paint mProgressHintPaint = new Paint();

	/**
	 * 进度条文字颜色
	 */
	private int mProgressNumColor = Color.parseColor("#000000");

	/**
	 * 进度条提示文字颜色
	 */
	private int mProgressHintColor = Color.parseColor("#000000");

	/**
	 * 进度最大值
	 */
	private float mMaxProgress;

	/**
	 * 当前进度值
	 */
	private float mProgress;

	/**
	 * 进度画笔区域
	 */
	private RectF mProgressRectF;

	/**
	 * 当前进度状态
	 */
	private State mState = State.COMMON;

	/**
	 * 进度显示类型
	 */
	private int mProgressViewType = TYPE_ICON;

	/**
	 * 进度颜色类型
	 */
	private int mProgressType = PURE_COLOR;

	/**
	 * 提示字符串
	 */
	private String hintStr = "test";

	/**
	 * 进度显示width的百分比
	 */
	private boolean mProgressWidthPercent = true;

	/**
	 * 下载图案类型进度显示区域宽度
	 */
	private float mIconWidth;

	/**
	 * 下载图案类型进度显示区域高度
	 */
	private float mIconHeight;

	/**
	 * 下载图案样式
	 */
	private Bitmap mIconBitmap;

	/**
	 * 等待下载图案样式
	 */
	private Bitmap mWaitBitmap;

	/**
	 * 进度条文字大小
	 */
	private float mFontSize;

	/**
	 * Read from XML only for TYPE_PROGRESS_HINT; for the other types it stays 0.
	 */
	private float mHintFontSize;

	/**
	 * Colors for the sweep gradient; the shader is built from this array in onSizeChanged, and
	 * only when mProgressType is GRADUAL_COLOR.
	 */
	private int[] gradualColors;

	/**
	 * 普通颜色类型进度条
	 */
	public static final int PURE_COLOR = 0;

	/**
	 * 渐变颜色类型进度条
	 */
	public static final int GRADUAL_COLOR = 1;

	/**
	 * Drives onDraw. WAITING swaps in the wait color and the wait icon. DOWNLOADING is the only
	 * state that draws the progress arc. COMMON shows just the outline plus the icon or the text.
	 */
	public enum State {
		/**
		 * 未下载
		 */
		COMMON,
		/**
		 * 下载中
		 */
		DOWNLOADING,
		/**
		 * 排队下载
		 */
		WAITING
	}

	/**
	 * 下载图案类型
	 */
	public static final int TYPE_ICON = 0;
	/**
	 * 数字类型
	 */
	public static final int TYPE_NUM = 1;
	/**
	 * 作品圆形进度条类型
	 */
	public static final int TYPE_PROGRESS_HINT = 2;

	public RoundProgressView(Context context) {
		this(context, null);
	}

	public RoundProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	/**
	 * Replaces the icon and the size used to center it; the icon is drawn only when the view type
	 * is TYPE_ICON.
	 */
	public void setIconBitmap(int bitmapId){
		mIconBitmap = BitmapFactory.decodeResource(this.getContext().getResources(),
				bitmapId);
		mIconWidth = mIconBitmap.getWidth();
		mIconHeight = mIconBitmap.getHeight();
		invalidate();
	}

	public void setBorderColor(int colorResId){
		mBorderColor = getResources().getColor(colorResId);
		invalidate();
	}

	/**
	 * Ignored unless the color type is GRADUAL_COLOR.
	 */
	public void setGradualColors(int[] gradualColors){
		if (mProgressType == GRADUAL_COLOR) {
			this.gradualColors = gradualColors;
			invalidate();
		}
	}

	public void setHintText(String hintStr){
		this.hintStr = hintStr;
	}

	/**
	 * Each view type reads only its own attributes, so bitmaps are decoded only for TYPE_ICON and
	 * font sizes only for the two text types; the other fields keep their defaults. Every read
	 * must happen before the TypedArray is recycled at the end.
	 */
	private void init(AttributeSet attrs) {
		Context context = getContext();
		gradualColors = new int[]{Color.parseColor("#000000"),Color.parseColor("#000000")};
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.roundProgress);
		mProgressViewType = ta.getInt(R.styleable.roundProgress_progress_type,TYPE_ICON);
		if (mProgressViewType == TYPE_ICON){
			mIconBitmap = BitmapFactory.decodeResource(this.getContext().getResources(),
					ta.getResourceId(R.styleable.roundProgress_download_icon, R.drawable.public_arrow_blue_down));
			mWaitBitmap = BitmapFactory.decodeResource(this.getContext().getResources(),
					ta.getResourceId(R.styleable.roundProgress_wait_icon, R.drawable.public_arrow_gray_down));
			mIconWidth = mIconBitmap.getWidth();
			mIconHeight = mIconBitmap.getHeight();
		}else if (mProgressViewType == TYPE_NUM){
			mFontSize = ta.getDimension(R.styleable.roundProgress_font_size, DipPxConversion.sp2px(getContext(),22));
			mProgressNumColor = ta.getColor(R.styleable.roundProgress_font_color,Color.parseColor("#000000"));
		}else if (mProgressViewType == TYPE_PROGRESS_HINT){
			mFontSize = ta.getDimension(R.styleable.roundProgress_font_size, DipPxConversion.sp2px(getContext(),58));
			mProgressNumColor = ta.getColor(R.styleable.roundProgress_font_color,Color.parseColor("#d5000000"));
			mHintFontSize = ta.getDimension(R.styleable.roundProgress_hint_font_size,DipPxConversion.sp2px(getContext(),8));
			mProgressHintColor = ta.getColor(R.styleable.roundProgress_hint_color,Color.parseColor("#70000000"));
		}
		// The remaining attributes apply to all view types.
		mProgressType = ta.getInt(R.styleable.roundProgress_progress_color_type,PURE_COLOR);
		mProgressSuperposition = ta.getBoolean(R.styleable.roundProgress_progress_superposition, true);
		mOutLineWidth = ta.getDimension(R.styleable.roundProgress_border_size, 2);
		mBorderColor = ta.getColor(R.styleable.roundProgress_border_color,Color.parseColor("#4ca3ff"));
		mProgressBorder = ta.getDimension(R.styleable.roundProgress_progress_with, 4);
		mProgressColor = ta.getInt(R.styleable.roundProgress_progress_color, Color.parseColor("#4ca3ff"));
		mWaitColor = ta.getColor(R.styleable.roundProgress_wait_border_color, Color.parseColor("#a8a8a8"));
		mMaxProgress = ta.getFloat(R.styleable.roundProgress_max_progress, 100);
		ta.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		// A stroke is centered on its path, so the outline circle is inset by the padding plus
		// half the stroke width. For example, a 100 px view with padding 2 and outline 2 gives a
		// rect from 3 to 97, and the stroke spans 2 to 98 without clipping.
		RectF rectF = new RectF(mPadding + mOutLineWidth / 2, mPadding + mOutLineWidth / 2,
				mWidth - mPadding - mOutLineWidth / 2, mHeight - mPadding - mOutLineWidth / 2);
		mPath.reset();
		mPath.addArc(rectF, 0, 360);
		outLinePaint.setAntiAlias(true);
		outLinePaint.setStyle(Paint.Style.STROKE);
		outLinePaint.setStrokeWidth(mOutLineWidth);
		// With superposition the arc runs on the same circle as the outline and covers it.
		// Otherwise the arc sits inside the outline, offset by its own half width. For example,
		// padding 2, outline 2 and progress width 4 in a 100 px view give left 5 and right 95. Top
		// and bottom reuse these horizontal values, so the ring is sized from the width.
		if (mProgressSuperposition) {
			mProgressRectF = new RectF(rectF);
		} else {
			float left = mPadding + mOutLineWidth + mProgressBorder / 2 - 1;
			float right = mWidth - mPadding - mOutLineWidth - mProgressBorder / 2 + 1;
			mProgressRectF = new RectF(left, left, right, right);
		}
		mProgressBorderPaint.setAntiAlias(true);
		mProgressBorderPaint.setStyle(Paint.Style.STROKE);
		mProgressBorderPaint.setStrokeWidth(mProgressBorder);
		// Round caps extend each arc end by half the stroke width.
		mProgressBorderPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressBorderPaint.setColor(mProgressColor);
		if (mProgressType == GRADUAL_COLOR){
			// SweepGradient starts at 0 degrees (3 o'clock) and runs clockwise. Rotating it by -93
			// degrees about the center moves that start to 267 degrees, just before the top, where
			// the progress arc begins at 270.
			SweepGradient sweepGradient = new SweepGradient(mWidth / 2.0F,
					mHeight / 2.0F,
					gradualColors, null);
			Matrix matrix = new Matrix();
			matrix.setRotate(-93, mWidth / 2.0F, mHeight / 2.0F);
			sweepGradient.setLocalMatrix(matrix);
			this.mProgressBorderPaint.setShader(sweepGradient);
		}
		mProgressNumberPaint.setAntiAlias(true);
		mProgressNumberPaint.setTextSize(mFontSize);
		mProgressNumberPaint.setColor(mProgressNumColor);
		// The typeface is loaded from the app assets here only for TYPE_PROGRESS_HINT; TYPE_NUM
		// sets its typeface inside onDraw instead.
		if (mProgressViewType == TYPE_PROGRESS_HINT){
			mProgressNumberPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/DINPro_Bold.ttf"));
		}
		mProgressHintPaint.setAntiAlias(true);
		mProgressHintPaint.setTextSize(mHintFontSize);
		mProgressHintPaint.setColor(mProgressHintColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The outline color is chosen every frame because setState can change the state between
		// draws.
		if (mState == State.WAITING){
			outLinePaint.setColor(mWaitColor);
		}else {
			outLinePaint.setColor(mBorderColor);
		}
		canvas.drawPath(mPath, outLinePaint);
		// This guard matches init, which decodes both bitmaps only for TYPE_ICON. The icon is
		// centered by subtracting half its size from the view center.
		if (mProgressViewType == TYPE_ICON){
			if (mState == State.WAITING){
				canvas.drawBitmap(mWaitBitmap,mWidth /2 - mIconWidth /2,mHeight / 2 - mIconHeight / 2,outLinePaint);
			}else {
				canvas.drawBitmap(mIconBitmap,mWidth /2 - mIconWidth /2,mHeight / 2 - mIconHeight / 2,outLinePaint);
			}
		}

		if (mState == State.DOWNLOADING) {
			mProgressPath.reset();
			float angle;
			// The sweep is capped at a full circle. For example, progress 25 of max 100 gives 90
			// degrees, drawn clockwise from 270 (the top) to 3 o'clock.
			if (mProgress >= mMaxProgress) {
				angle = 360;
			} else {
				angle = (mProgress / mMaxProgress) * 360;
			}
			mProgressPath.addArc(mProgressRectF, 270, angle);
			canvas.drawPath(mProgressPath, mProgressBorderPaint);
		}
		//digital text
		if (mProgressViewType == TYPE_NUM){
			Paint.FontMetrics fontMetrics = mProgressNumberPaint.getFontMetrics();
			// mProgressWidthPercent chooses between strings like "37%" and "37"; the same choice
			// is measured and drawn, so the centering matches the text.
			float progressTextWidth = mProgressNumberPaint.measureText(mProgressWidthPercent?getProgressPercentUnit():getProgressPercent());
			float progressTextHeight = fontMetrics.bottom - fontMetrics.top;
			// The baseline is placed a quarter of the text height below the center: startY is half
			// the height, and only half of startY is added.
			float startY = progressTextHeight / 2;
			// This is set after measureText, so the width above comes from whatever typeface the
			// paint held before this call.
			mProgressNumberPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/DIN_Medium.ttf"));
			canvas.drawText(mProgressWidthPercent?getProgressPercentUnit():getProgressPercent(),mWidth /2 - progressTextWidth / 2, mHeight / 2 + startY / 2, mProgressNumberPaint);
		}else if (mProgressViewType == TYPE_PROGRESS_HINT){
			Paint.FontMetrics fontMetrics = mProgressNumberPaint.getFontMetrics();
			float progressTextWidth = mProgressNumberPaint.measureText(getProgressPercent());
			float progressTextHeight = fontMetrics.bottom - fontMetrics.top;
			// Both heights are halved, and their sum is halved again, to get a reference line
			// below the center. The number baseline sits 10 px above that line and the hint
			// baseline half a hint height below it.
			progressTextHeight /= 2;
			Paint.FontMetrics fontMetricsHint = mProgressHintPaint.getFontMetrics();
			float hintWidth = mProgressHintPaint.measureText(hintStr);
			float hintHeight = fontMetricsHint.bottom - fontMetricsHint.top;
			hintHeight  /= 2;
			float startY = mHeight / 2 + (progressTextHeight + hintHeight) / 2;
			canvas.drawText(getProgressPercent(), mWidth / 2 - progressTextWidth / 2, startY - 10,mProgressNumberPaint);
			canvas.drawText(hintStr,mWidth / 2 - hintWidth / 2, startY + hintHeight,mProgressHintPaint);
		}
	}

	private String getProgressPercent(){
		// The fraction is truncated toward zero, so 37.9 of 100 gives "37".
		return "" + (int) ((mProgress / mMaxProgress) * 100);
	}

	private String getProgressPercentUnit(){
		// Same truncated value as getProgressPercent, with "%" appended.
		return (int) ((mProgress / mMaxProgress) * 100) + "%";
	}

	public float getProgress() {
		return mProgress;
	}

	public void setProgress(float progress) {
		// Negative values are clamped to 0, and any positive value switches the state to
		// DOWNLOADING. A value of 0 leaves the state as it was, so a WAITING view stays WAITING
		// until real progress arrives.
		this.mProgress = progress < 0 ? 0 : progress;
		if (this.mProgress > 0) {
			mState = State.DOWNLOADING;
		}
		postInvalidate();
	}

	public float getMaxProgress() {
		return mMaxProgress;
	}

	public void setMaxProgress(float maxProgress) {
		// No redraw is requested here; the new max is used on the next draw.
		this.mMaxProgress = maxProgress;
	}

	public State getState() {
		return mState;
	}

	public void setState(State state) {
		this.mState = state;
		postInvalidate();
	}

	public void progressWidthPercent(boolean percent){
		// Chooses whether TYPE_NUM shows the "%" suffix; the choice is read on the next draw.
		mProgressWidthPercent = percent;
	}
}
