/*
 * A horizontal row of equal-width tabs built from XML attributes, with check state kept across the
 * items. The constructor calls init, which reads the attributes, and then initItem, which inflates
 * one item per tab and wraps each in a light or dark holder chosen by mViewType. All items share
 * one Click listener: it recovers the holder from the view tag, checks that tab, unchecks the rest
 * and reports the index. The holders are inner classes that read TabView's drawables, line height
 * and mCanChange, so boldCanChange affects only the check changes that come after it.
 */
package com.dravoza.haochang.widget.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dravoza.R;
import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;

import java.util.ArrayList;

/**
 * 基本的分页描述
 */
public class TabView extends LinearLayout
{
	// Tab类型：亮色分页
	public final static int PAGING_LIGHT = 0x01;
	// Tab类型：暗色分页
	public final static int PAGING_DARK = 0x02;
	
	// 分页的个数
	private int mTabCount;
	// 页签类型
	private int mViewType;
	// 默认选中第一项
	private int mDefaultCheckIndex = 0;
	
	/**
	 * One holder per tab, where list position i matches child position i; filled only by initItem.
	 */
	private ArrayList<ItemViewHolder> mItemViewList;
	
	// 选中item时，Index线的高度和背景颜色
	private int mIndexLineBgHeight = 0;
	private int mIndexLineBgColor = 0;
	
	/**
	 * Copied into each holder's mBoldCanChange on every setIsCheck call.
	 */
	private boolean mCanChange = false;
	// 标签的点击事件
	private OnTabItemClickListener mOnTabItemClickListener;
	
	private Drawable mIndexDrawable;
	// 暗色样式,选中时背景
	private Drawable mCheckedDrawable;
	// 暗色样式,未选中时背景
	private Drawable mUnCheckedDrawable;

	class Click extends OnBaseClickListener {

		@Override
		public void onBaseClick(View v)
		{
			// Only the TabView's own clickable flag gates the switch.
			if (TabView.this.isClickable())
			{
				ItemViewHolder viewHolder = (ItemViewHolder)v.getTag();
        		int index = viewHolder.mIndex;
        		// Runs even when the tab that is already selected is clicked again, so the
        		// listener is called for that repeat click too.
        		for (int i = 0; i < mTabCount; i++)
        		{
        			mItemViewList.get(i).setIsCheck(i == index);
        		}
        		if (mOnTabItemClickListener != null)
        		{
        			mOnTabItemClickListener.onTabClick(index);
        		}
			}
		}
		
	}
	
	public TabView(Context context)
	{
	    this(context, null);
	}
	
	public TabView(Context context, AttributeSet attrs)
	{
	    this(context, attrs, 0);
	}

	public TabView(Context context, AttributeSet attrs, int defStyle)
	{
	    super(context, attrs, defStyle);
	    init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs)
    {
    	TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabView);
    	mTabCount = ta.getInt(R.styleable.TabView_tab_count, 2);
    	mViewType = ta.getInt(R.styleable.TabView_tab_view_type, PAGING_LIGHT);
    	mDefaultCheckIndex = ta.getInt(R.styleable.TabView_default_checked, 0);
    	mIndexLineBgHeight = ta.getDimensionPixelOffset(R.styleable.TabView_index_line_bg_height, DipPxConversion.dip2px(getContext(), 0.5f));
    	mIndexLineBgColor = ta.getColor(R.styleable.TabView_index_line_bg_color, getResources().getColor(R.color.black_min));
    	if (ta.hasValue(R.styleable.TabView_index_drawable))
        {
            mIndexDrawable = ta.getDrawable(R.styleable.TabView_index_drawable);
        }
    	else
    	{
    		mIndexDrawable = getResources().getDrawable(R.drawable.paging_light_tab_item_index);
    	}
    	mCheckedDrawable = ta.getDrawable(R.styleable.TabView_dark_checked_bg);
    	mUnCheckedDrawable = ta.getDrawable(R.styleable.TabView_dark_unchecked_bg);
    	ta.recycle();
    	// An index past the last tab falls back to the first; for example, tab_count 3 with
    	// default_checked 3 gives 0.
    	if (mDefaultCheckIndex  >= mTabCount)
    	{
    		mDefaultCheckIndex = 0;
    	}
    	
    	initItem();
    }
	
	// 初始化各项数据
	private void initItem()
	{
		setOrientation(LinearLayout.HORIZONTAL);
		mItemViewList = new ArrayList<ItemViewHolder>();
		// A width of 0 with weight 1 splits the row equally; this one params object is shared by
		// every item.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, getResources().getDimensionPixelOffset(R.dimen.tab_height), 1f);
		removeAllViews();
		Click click = new Click();
		for (int i = 0; i < mTabCount; i++)
        {
            // Any type other than PAGING_LIGHT gets the dark layout and holder.
            View itemView = inflate(getContext(), mViewType == PAGING_LIGHT ? R.layout.paging_light_tab_item : R.layout.paging_dark_tab_item, null);
            itemView.setLayoutParams(layoutParams);
            itemView.setOnClickListener(click);
            if (mViewType == PAGING_LIGHT)
            {
            	mItemViewList.add(new LightItemViewHolder(i, itemView));
            }
            else
            {
            	mItemViewList.add(new DarkItemViewHolder(i, itemView));
            }
            
        	mItemViewList.get(i).setIsCheck(i == mDefaultCheckIndex);
            
        	addView(itemView);
        }
	}
	
	// 标题粗体样式是否随选中状态改变
	public void boldCanChange(boolean canChange)
	{
		mCanChange = canChange;
	}
	
	// 设置当前选中
	public void setCurrent(int current)
	{
		// For example, with 3 tabs a current of 5 becomes 0.
		if (current > mTabCount)
		{
			current = 0;
		}
		for (int i = 0; i < mTabCount; i++)
		{
			mItemViewList.get(i).setIsCheck(i == current);
		}
	}
	
	public void setOnTabItemClickListener(OnTabItemClickListener listener)
	{
		mOnTabItemClickListener = listener;
	}
	
	public interface OnTabItemClickListener
	{
		public void onTabClick(int index);
	}
	
	/**
	 * 亮色样式
	 */
	class LightItemViewHolder extends ItemViewHolder
	{
		// 标题下面的指示器图片
		private View mIndex;
		
		/**
		 * Here mIndex is the indicator view and hides the int index. Click reads it through the
		 * ItemViewHolder type, so it still gets the int.
		 */
		LightItemViewHolder(int index, View view) {
			super(index, view);
        	mIndex = view.findViewById(R.id.item_index);
        	mIndex.setBackgroundDrawable(mIndexDrawable);
        	View indexBg = view.findViewById(R.id.item_index_bg);
        	// This edits the indicator background's layout params in place before the item is
        	// added to the row, so the height is used at first layout.
        	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indexBg.getLayoutParams();
        	lp.height = mIndexLineBgHeight;
        }
		
		public void setIsCheck(boolean isCheck)
		{
			// Copied before calling super so the base class sees the current bold setting.
			mBoldCanChange = mCanChange;
			super.setIsCheck(isCheck);
			// GONE frees the indicator's space, and unchecked titles are drawn at half opacity.
			mIndex.setVisibility(isCheck ? VISIBLE : GONE);
			mTitle.setAlpha(isCheck ? 1f : 0.5f);
		}
		
	}
	
	/**
	 * 暗色样式
	 */
	class DarkItemViewHolder extends ItemViewHolder {

		DarkItemViewHolder(int index, View view) {
			super(index, view);
        }
		
		public void setIsCheck(boolean isCheck)
		{
			mBoldCanChange = mCanChange;
			super.setIsCheck(isCheck);
			mTitle.setBackgroundDrawable(isCheck ? mCheckedDrawable : mUnCheckedDrawable);
			// 选中与未选中使用不同的文字颜色
			mTitle.setTextColor(getResources().getColor(isCheck ? R.color.white : R.color.white_normal));
		}
		
	}
	
	/**
	 * Extra titles are ignored, and tabs beyond the given titles keep their current text.
	 */
	public void setItemTitle(String... titles)
	{
		for (int i = 0; i < mTabCount; i++)
		{
			if (i < titles.length)
			{
				mItemViewList.get(i).mTitle.setText(titles[i]);
			}
		}
	}
	
}
