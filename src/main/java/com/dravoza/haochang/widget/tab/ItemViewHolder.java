/*
 * Holds one tab's title view and index, and registers itself as the item view's tag so a click
 * handler can find it again. It optionally makes the title bold while the tab is checked.
 */
package com.dravoza.haochang.widget.tab;

import android.view.View;

import com.dravoza.R;
import com.dravoza.haochang.widget.textview.BaseTextView;

public class ItemViewHolder
{
	// tab项的文字和样式对象
	protected BaseTextView mTitle;
	// 对应的索引值
	protected int mIndex;
	// 是否被选中
	protected boolean mIsCheck = false;
	
	protected boolean mBoldCanChange = false;
	
	// 初始化视图对象
	ItemViewHolder(int index, View view)
	{
		mIndex = index;
		mTitle = (BaseTextView)view.findViewById(R.id.tab_title);
		view.setTag(this);
	}
	
	// 外部修改选中状态
	public void setIsCheck(boolean isCheck){
		mIsCheck = isCheck;
		if (mBoldCanChange)
		{
			mTitle.setBold(isCheck);
			mTitle.invalidate();
		}
	}
	
	public ItemViewHolder boldStyleChange(boolean canChange)
	{
		mBoldCanChange = canChange;
		return this;
	}
}
