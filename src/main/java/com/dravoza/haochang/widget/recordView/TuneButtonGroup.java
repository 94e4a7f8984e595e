/*
 * Arranges TuneButton children either in a horizontal row or along an arc of a large circle,
 * chosen by the tuneButtonLinedStyle XML attribute, and makes them act as radio buttons. The
 * constructor derives sizes from the screen width, and onMeasure and onLayout use them. Each
 * layout pass also settles the checked state, gives missing ids, and attaches one shared tap
 * listener to every child. That listener keeps a single selection and forwards each change to the
 * group's IOnCheckChangedListener. Children are cast to TuneButton without checks.
 */
package com.dravoza.haochang.widget.recordView;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.dravoza.R;
import com.dravoza.haochang.tools.log.Logger;
import com.dravoza.haochang.tools.others.DipPxConversion;

/**
 * 类的介绍 TuneButton的容器
 * 
 */
public class TuneButtonGroup extends ViewGroup {
	private int childViewRadius;// 子View的半径
	private int padding;// 子View之间的间隔(菜单线性布局)
	private int centreX;// 扇形圆心的x坐标
	private int centreY;// 扇形圆心的y坐标
	/**
	 * The arc radius in pixels (275dp). ANGLE is the gap in degrees between neighbouring children.
	 */
	private final int RADIUS;// 扇形的半径
	private final float ANGLE = 15.0f;// 子View的间隔
	private IOnCheckChangedListener listener;
	private final int ARC = 0;
	private final int LINE = 1;
	/**
	 * Holds ARC (0) or LINE (1), with LINE as the default. Any other value from XML leaves
	 * childViewRadius at 0.
	 */
	private int linedStyle = LINE;// 当前的布局形式(扇形或线性)

	public TuneButtonGroup(Context context) {
		this(context, null);
	}

	public TuneButtonGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TuneButtonGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TuneButtonGroup);
			linedStyle = a.getInt(R.styleable.TuneButtonGroup_tuneButtonLinedStyle, LINE);
			a.recycle();
		}
		RADIUS = DipPxConversion.dip2px(context, 275.0f);
		Resources resources = context.getResources();
		int width = resources.getDisplayMetrics().widthPixels;
		if (linedStyle == ARC) {
			// For ARC, five buttons with six 7.5dp gaps fill the screen width. For example, width
			// 720px at density 2 gives (720 - 6*15) / 5 / 2 = 63px.
			childViewRadius = (width - DipPxConversion.dip2px(context, 7.5f) * 6) / 5 / 2;
		} else if (linedStyle == LINE) {
			childViewRadius = DipPxConversion.dip2px(context, 28.0f);
		}
		// The circle's center lies RADIUS below a child's center at 90 degrees. That child is
		// therefore centered at y = childViewRadius and touches the top edge.
		centreY = RADIUS + childViewRadius;
		// The LINE gap is the screen width minus 15dp margins on both sides and five 56dp buttons,
		// split over four gaps. For example, 720px at density 2 gives (720 - 60 - 560) / 4 = 25px.
		padding = (width - DipPxConversion.dip2px(context, 30.0f) - DipPxConversion.dip2px(context, 56.0f) * 5) / 4;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Logger.d("onLayout");
		int childCount = getChildCount();
		// Children fan out 15 degrees apart, symmetric about 90 degrees. With five children the
		// angles run 120, 105, 90, 75, 60 from left to right.
		float leftAngle = 90 + ANGLE * (childCount - 1) / 2;// 起始角度
		centreX = getMeasuredWidth() / 2;
		MySingleTapListener tapListener = new MySingleTapListener();
		for (int i = 0; i < childCount; i++) {
			int x = 0;
			int y = 0;
			if (linedStyle == ARC) {
				float angle = leftAngle - i * ANGLE;
				x = (int) (centreX + RADIUS * Math.cos(angle * Math.PI / 180));
				y = (int) (centreY - RADIUS * Math.sin(angle * Math.PI / 180));
			} else if (linedStyle == LINE) {
				y = getHeight() / 2;
				// For LINE, the first center is a 15dp margin plus one radius from the left. Each
				// next center is one diameter plus padding further right.
				x = DipPxConversion.dip2px(getContext(), 15.0f) + i * (childViewRadius * 2 + padding) + childViewRadius;
			}
			TuneButton v = (TuneButton) getChildAt(i);
			// xml文件中默认设置的选中的button
			if (i == 0) {
				// Child 0 is checked on every pass. A later child that is already checked then
				// clears all earlier ones, so the last checked child after index 0 wins. For
				// example, with child 2 checked, children 0 and 1 end up unchecked; with none
				// checked, child 0 stays checked.
				v.setChecked(true);
			} else {
				if (v.isChecked()) {
					clearViewChecked(i);
				}
			}
			if (v.getId() == View.NO_ID) {
				// Children without an id get their position, and that is the index the listeners
				// receive.
				v.setId(i);
			}
			// A new listener instance is made per layout pass, and all children share it.
			v.setOnSingleTapListener(tapListener);
			v.layout(x - childViewRadius, y - childViewRadius, x + childViewRadius, y + childViewRadius);
		}
	}

	/**
	 * 方法的介绍 清除子View的选中状态
	 * 
	 */
	private void clearViewChecked(int count) {
		// Clears children 0 to count-1, skipping any index past the current child count.
		for (int i = 0; i < count; i++) {
			if (i < getChildCount()) {
				TuneButton v = (TuneButton) getChildAt(i);
				v.setChecked(false);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (linedStyle == ARC) {
			int childCount = getChildCount();
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// For ARC, each dimension comes from the outermost children when its spec is AT_MOST,
			// and otherwise from the spec size.
			int measureWidth = getMeasureWidth(widthMeasureSpec, childCount);
			int measureHeight = getMeasureHeight(heightMeasureSpec, childCount);
			setMeasuredDimension(measureWidth, measureHeight);
		} else if (linedStyle == LINE) {
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			// LINE ignores the specs: the group is the full screen width and one button diameter
			// tall.
			setMeasuredDimension(width, childViewRadius * 2);
		}
	}

	/**
	 * 方法的介绍 获取容器宽度
	 * 
	 * @param widthMeasureSpec
	 *            ,childCount
	 * @return 容器宽度
	 */
	private int getMeasureWidth(int widthMeasureSpec, int childCount) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		switch (widthMode) {
		case MeasureSpec.AT_MOST:
			float angle = 90 + ANGLE * (childCount - 1) / 2;
			int x = (int) (RADIUS * Math.cos(angle * Math.PI / 180));
			// The half-width is the outermost child's horizontal reach plus its radius. With five
			// children cos(120°) = -0.5, so width = 2 * (RADIUS/2 + childViewRadius).
			width = (x < 0 ? -x : x) + childViewRadius;
			width *= 2;
			break;
		default:
			break;
		}
		return width;
	}

	/**
	 * 方法的介绍 获取容器的高度
	 * 
	 * @param heightMeasureSpec
	 *            ,childCount
	 * @return 容器高度
	 */
	private int getMeasureHeight(int heightMeasureSpec, int childCount) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		switch (heightMode) {
		case MeasureSpec.AT_MOST:
			float angle = 90 + ANGLE * (childCount - 1) / 2;
			int y = (int) (centreY - RADIUS * Math.sin(angle * Math.PI / 180));
			// The height reaches the bottom edge of the outermost children, which sit lowest on
			// the arc. With five children sin(120°) ≈ 0.866, giving about 2 * childViewRadius +
			// 0.134 * RADIUS.
			height = y + childViewRadius;
			break;
		default:
			break;
		}
		return height;
	}

	/**
	 * 这里是Group的选中状态发生变化时的回调接口
	 * 
	 * @param listener
	 */
	public void setOnCheckChangedListener(IOnCheckChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 方法的介绍 设置默认选中的TuneButton
	 * 
	 */
	public void setSelectedChild(int index) {
		// Checks only the child at index and unchecks the rest, without notifying the listener. An
		// out-of-range index leaves every child unchecked.
		for (int i = 0; i < getChildCount(); i++) {
			TuneButton v = (TuneButton) getChildAt(i);
			if (i != index) {
				v.setChecked(false);
			} else {
				v.setChecked(true);
			}
		}
	}

	/**
	 * 类的介绍 组内子按钮点击回调接口
	 * 
	 */
	private class MySingleTapListener implements TuneButton.IOnSingleTapListener {

		@Override
		public void onSingleTap(TuneButton button, int index) {
			// A tap on the already-checked button, or any tap while the group is disabled, changes
			// nothing and fires no callback.
			if (!button.isChecked()) {
				if (isEnabled()) {
					int count = getChildCount();
					for (int i = 0; i < count; i++) {
						((TuneButton) getChildAt(i)).setChecked(false);
					}
					button.setChecked(true);
					if (listener != null) {
						listener.onCheckChanged(button, index);
					}
				}
			}
		}
	}

	/**
	 * 类的介绍 菜单选中状态发生变化的回调接口
	 * 
	 */
	public interface IOnCheckChangedListener {
		/**
		 * 方法的介绍
		 * 
		 * @param button
		 *            点击的按钮
		 * @param index
		 *            点击按钮的id
		 */
		public void onCheckChanged(TuneButton button, int index);
	}
}
