/*
 * Star rating bar built as a horizontal LinearLayout of ImageViews inside this FrameLayout. The
 * constructor sets the default sizes, and init reads the XML attributes and creates the row.
 * initView rebuilds one child per star, while refreshViews restyles the existing children in
 * place. Each child is a touchWidth by touchHeight cell whose padding centres a starWidth by
 * starHeight icon, and the first checkedStarsNum cells show the checked drawable. When the view is
 * not an indicator, the x position of a touch is turned into a star count, the row is refreshed
 * and the listener is told. The setters keep each touch size at least as large as the matching
 * star size.
 */
package com.wu.main.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;
import com.wu.main.tools.haochang.log.Logger;

public class RatingView extends FrameLayout{
	public interface IOnRatingChangeListener {
		void onChanged(int checkedStarsNum);
	}

	/**
	 * Defaults to true, so touches are ignored unless the attribute or setIndicator turns this
	 * off.
	 */
	private boolean isIndicator = true;// 是否为指示器，即是否可以触摸响应
	private LinearLayout rootView;
	private int numStars = 5;// 等级条的星星数量，默认为5
	/**
	 * init and setCheckedStarsNum keep this between 0 and numStars; a touch sets it between 1 and
	 * numStars.
	 */
	private int checkedStarsNum = 0;// 等级，也就是被check的有多少星星
	private Drawable unCheckDrawable;// 未选中的星星
	private Drawable checkedDrawable;// 已经选中的星星
	private IOnRatingChangeListener listener;// 星星数变化监听
	private final float STAR_HEIGHT_DEFAULT;
	private final float STAR_WIDTH_DEFAULT;
	private final float TOUCH_HEIGHT_DEFAULT;
	private final float TOUCH_WIDTH_DEFAULT;

	/**
	 * Also the divisor that turns a touch x offset into a star index.
	 */
	private float touchWidth;//触摸区域宽度
	private float touchHeight;//触摸区域高度
	private float starHeight;//星星图标高度
	private float starWidth;//星星图标宽度

	public RatingView(@NonNull Context context) {
		this(context, null);
	}

	public RatingView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RatingView(@NonNull Context context, @Nullable AttributeSet attrs,
			@AttrRes int defStyle) {
		super(context, attrs, defStyle);
		STAR_HEIGHT_DEFAULT = context.getResources().getDimension(R.dimen.icon_medium);
		STAR_WIDTH_DEFAULT = context.getResources().getDimension(R.dimen.icon_medium);
		// Default touch cell of 40dp by 40dp in pixels.
		TOUCH_HEIGHT_DEFAULT = DipPxConversion.dip2px(context, 40);
		TOUCH_WIDTH_DEFAULT = DipPxConversion.dip2px(context, 40);
		init(context, attrs);
	}

	/**
	 * 读取属性并初始化视图
	 */
	private void init(Context context, AttributeSet attrs) {
		// 默认对应的样式
		unCheckDrawable = context.getResources().getDrawable(R.mipmap.ask_rate_uncheck);
		checkedDrawable = context.getResources().getDrawable(R.mipmap.ask_rate_check);
		// These defaults are set first so they hold when attrs is null, as when the view is built
		// in code.
		starHeight = STAR_HEIGHT_DEFAULT;
		starWidth = STAR_WIDTH_DEFAULT;
		touchWidth = TOUCH_WIDTH_DEFAULT;
		touchHeight = TOUCH_HEIGHT_DEFAULT;


		if (attrs != null) {

			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingView);
			// 默认对应的样式
			if (a.hasValue(R.styleable.RatingView_rv_unCheckDrawable)) {
				unCheckDrawable = a.getDrawable(R.styleable.RatingView_rv_unCheckDrawable);
			}
			if (a.hasValue(R.styleable.RatingView_rv_checkedDrawable)) {
				checkedDrawable = a.getDrawable(R.styleable.RatingView_rv_checkedDrawable);
			}

			isIndicator = a.getBoolean(R.styleable.RatingView_rv_isIndicator,
					true);

			// 默认星星数量
			numStars = a.getInt(R.styleable.RatingView_rv_numStars, 5);

			// 默认选中的星星数
			checkedStarsNum = a.getInt(R.styleable.RatingView_rv_checkedStarsNum, 0);
			// 防止修改数量之后，选中的星星数大于总星数的情况，处理办法为选中星星数初始化为0
			if (checkedStarsNum < 0 || checkedStarsNum > numStars) {
				checkedStarsNum = 0;
			}

			// The touch sizes are read before the star sizes and then raised to at least the star
			// size; a star height of 30 with a touch height of 20 gives a touch height of 30 and
			// no vertical padding.
			touchWidth = a.getDimension(R.styleable.RatingView_rv_touchWidth, TOUCH_WIDTH_DEFAULT);
			touchHeight = a.getDimension(R.styleable.RatingView_rv_touchHeight, TOUCH_HEIGHT_DEFAULT);

			starHeight = a.getDimension(R.styleable.RatingView_rv_starHeight, STAR_HEIGHT_DEFAULT);
			// A zero or negative star height falls back to the default.
			starHeight = starHeight <= 0 ? STAR_HEIGHT_DEFAULT : starHeight;
			touchHeight = (touchHeight < starHeight) ? starHeight : touchHeight;

			starWidth = a.getDimension(R.styleable.RatingView_rv_starWidth, STAR_WIDTH_DEFAULT);
			if (starWidth <= 0) {
				starWidth = STAR_WIDTH_DEFAULT;
			}
			touchWidth = (touchWidth < starWidth) ? starWidth : touchWidth;
			a.recycle();
		}
		// Clears this FrameLayout so only the single row remains inside it.
		removeAllViews();
		rootView = new LinearLayout(getContext());
		this.addView(rootView);
		rootView.setOrientation(LinearLayout.HORIZONTAL);
		rootView.setGravity(Gravity.CENTER_VERTICAL);
		initView();
	}

	/**
	 * 星星网格
	 */
	private void initView() {
		// Removes the old stars so setNumStars can rebuild with the new count; if numStars is not
		// positive, the row stays empty.
		rootView.removeAllViews();
		if (numStars > 0) {
			ImageView iv;

			for (int i = 0; i < numStars; i++) {
				iv = new ImageView(getContext());
				rootView.addView(iv);
				// addView has just given the child default LinearLayout params, so they are
				// non-null and are edited in place.
				ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
				layoutParams.height = (int)touchHeight;
				layoutParams.width = (int)touchWidth;
				// The padding on each side is half the gap between cell and icon; a cell 40 wide
				// with a star 24 wide gives (int)16.0/2 = 8, and a gap of 17 is cut down to 8.
				iv.setPadding((int)(touchWidth - starWidth)/2, (int)(touchHeight - starHeight)/2,(int)(touchWidth - starWidth)/2, (int)(touchHeight - starHeight)/2);
				if (i < checkedStarsNum) {
					iv.setImageDrawable(checkedDrawable);
				} else {
					iv.setImageDrawable(unCheckDrawable);
				}
			}
		}
	}

	/**
	 * 星星数变化时通知
	 */
	public void setOnRatingChangeListener(IOnRatingChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 刷新
	 */
	private void refreshViews() {
		// Only restyles the children that already exist, so a change in count must go through
		// initView.
		int childCount = rootView.getChildCount();
		if (childCount > 0) {
			ImageView iv;
			for (int i = 0; i < childCount; i++) {
				iv = (ImageView) rootView.getChildAt(i);
				//重设layoutParam
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
				layoutParams.height = (int)touchHeight;
				layoutParams.width = (int)touchWidth;
				// setLayoutParams is called again so the new cell sizes trigger a layout pass.
				iv.setLayoutParams(layoutParams);
				iv.setPadding((int)(touchWidth - starWidth)/2, (int)(touchHeight - starHeight)/2,(int)(touchWidth - starWidth)/2, (int)(touchHeight - starHeight)/2);

				if (i < checkedStarsNum) {
					iv.setImageDrawable(checkedDrawable);
				} else {
					iv.setImageDrawable(unCheckDrawable);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 只有非指示器才可以触摸
		if (!isIndicator) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// x is compared with the row's left and right edges in this FrameLayout's
				// coordinates.
				float mx = event.getX();
				Logger.d("Fuck", "ACTION_MOVE:" + mx);
				int mleft = rootView.getLeft();
				int mright = rootView.getRight();
				if (mx >= mleft && mx <= mright) {
					// 按触摸位置计算所在星星的序号，多余部分舍去
					int num = Math.min((int) ((mx - mleft) / touchWidth), numStars - 1);
					// While moving, the view refreshes and notifies only when the count actually
					// changes.
					if (checkedStarsNum != (num + 1)) {
						checkedStarsNum = (num + 1);
						// 属性变换之后刷新视图
						refreshViews();
						if (listener != null) {
							listener.onChanged(checkedStarsNum);
						}
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				float dx = event.getX();
				Logger.d("Fuck", "ACTION_DOWN:" + dx);
				int dleft = rootView.getLeft();
				int dright = rootView.getRight();
				if (dx >= dleft && dx <= dright) {
					// 按触摸位置计算所在星星的序号，多余部分舍去
					int num = Math.min((int) ((dx - dleft) / touchWidth), numStars - 1);
					// On press, the count is always set, and the listener is notified even when
					// the count is the same.
					checkedStarsNum = num + 1;
					// 属性变换之后刷新视图
					refreshViews();
					if (listener != null) {
						listener.onChanged(checkedStarsNum);
					}
				}
				// Returning true for ACTION_DOWN makes the following move events come to this
				// view; a move event falls through to super's result.
				return true;
			default:
				// 此处不做处理
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 设置选中星星的个数
	 * 
	 * @param checkedStarsNum
	 *            选中星星的个数
	 */
	public void setCheckedStarsNum(int checkedStarsNum) {
		// Accepts 0 to numStars and does not notify the listener.
		if (checkedStarsNum > numStars || checkedStarsNum < 0) {
			return;
		}
		this.checkedStarsNum = checkedStarsNum;
		// 属性变换之后刷新视图
		refreshViews();
	}
	
	/**
	 * 获取选中星星的个数
	 */
	public int getCheckedStarsNum() {
		return checkedStarsNum;
	}

	/**
	 * 设置星星总数
	 * 
	 * @param numStars
	 *            星星总数
	 */
	public void setNumStars(int numStars) {
		if (numStars <= 0) {
			return;
		}
		// initView rebuilds the stars and reads checkedStarsNum as it is.
		this.numStars = numStars;
		// 属性变换之后刷新视图
		initView();
	}
	
	/**
	 * 获取星星总数
	 */
	public int getNumStars() {
		return numStars;
	}

	/**
	 * 设置未选中的星星图片
	 */
	public void setUnCheckDrawable(Drawable unCheckDrawable) {
		// A null drawable is ignored, so the previous image stays.
		if (null == unCheckDrawable) {
			return;
		}
		this.unCheckDrawable = unCheckDrawable;
		// 属性变换之后刷新视图
		refreshViews();
	}

	/**
	 * 获取未选中的星星图片
	 */
	public Drawable getUnCheckDrawable() {
		return unCheckDrawable;
	}
	
	/**
	 * 设置选中的星星图片
	 */
	public void setCheckedDrawable(Drawable checkedDrawable) {
		if (null == checkedDrawable) {
			return;
		}
		this.checkedDrawable = checkedDrawable;
		// 属性变换之后刷新视图
		refreshViews();
	}
	/**
	 * 获取选中的星星图片
	 */
	public Drawable getCheckedDrawable() {
		return checkedDrawable;
	}
	
	/**
	 * 返回是否只是指示器，即是否为不需要改变选中星星数量
	 */
	public boolean isIndicator() {
		return isIndicator;
	}

	/**
	 * 设置是否为指示器，即是否为不需要改变选中星星数量
	 */
	public void setIndicator(boolean isIndicator) {
		// Only gates onTouchEvent, so nothing needs redrawing.
		this.isIndicator = isIndicator;
	}

	public float getTouchWidth() {
		return touchWidth;
	}

	public void setTouchWidth(float touchWidth) {
		// A value smaller than starWidth is ignored, which keeps the horizontal padding from going
		// negative.
		if(touchWidth>=starWidth)
			this.touchWidth = touchWidth;
		else
			return;
		refreshViews();
	}

	public float getTouchHeight() {
		return touchHeight;
	}

	public void setTouchHeight(float touchHeight) {
		if(touchHeight >= starHeight)
			this.touchHeight = touchHeight;
		else
			return;
		refreshViews();
	}

	public float getStarHeight() {
		return starHeight;
	}

	public void setStarHeight(float starHeight) {
		if(starHeight > 0){
			// A star taller than the touch cell also grows the cell; setting 50 when touchHeight
			// is 40 makes both 50, with no padding.
			if(starHeight<=touchHeight){
				this.starHeight = starHeight;
			}else{
				this.starHeight = starHeight;
				touchHeight = starHeight;
			}
			refreshViews();
		}
	}

	public float getStarWidth() {
		return starWidth;
	}

	public void setStarWidth(float starWidth) {
		// A star wider than the touch cell also widens the cell to the same value.
		if(starWidth > 0){
			if(starWidth<=touchWidth){
				this.starWidth = starWidth;
			}else{
				this.starWidth = starWidth;
				touchWidth = starWidth;
			}
			refreshViews();
		}
	}
}
