/*
 * Feeds a BannerViewPager with one fragment per data item, and pads the list so the pager can
 * loop. When the list has more than one item, setData copies it into mDatas with the last item
 * added in front and the first item added at the end, so [A,B,C] becomes [C,A,B,C,A]. getItem
 * passes each padded position to the subclass's getItem(T) to get its fragment. After each setData
 * the pager jumps, without animation, to the first real item, and auto scroll is stopped when
 * there is one page or none.
 */
package com.dravoza.haochang.widget.banner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerAdapter<T> extends FragmentStatePagerAdapter
{
    private BannerView     mBannerView;
    private BannerViewPager mBannerViewPager;
    protected ArrayList<T> mDatas;

    public BannerAdapter(FragmentManager fm, BannerView pager)
    {
        super(fm);
        this.mBannerView = pager;
        this.mBannerViewPager = pager.viewPager;
        this.mDatas = new ArrayList<>();
    }

    @Override
    public final Fragment getItem(int position)
    {
        return getItem(mDatas.get(position));
    }

    /**
     * 设置数据并更新
     */
    public final void setData(List<T> list)
    {
        mDatas.clear();
        if (list != null)
        {
            //首尾增加两个元素
            if (list.size() > 1)
                mDatas.add(list.get(list.size() - 1));

            mDatas.addAll(list);
            if (list.size() > 1)
                mDatas.add(list.get(0));
        }
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the new
        // list.
        notifyDataSetChanged();

        if (list != null)
        {
            // With padding, index 1 holds the first real item; a single item has no padding and
            // sits at 0.
            if (list.size() > 1)
                mBannerViewPager.setCurrentItem(1, false);
            else
                mBannerViewPager.setCurrentItem(0, false);
        }
        // 如果图片当只有一张或者没有时停止自动轮播
        if(mDatas.size() <= 1)
        {
            // With one page or none, the pager's own check would also refuse to start scrolling
            // again.
            mBannerView.stopAutoScroll();
        }
        mBannerView.invalidate();
    }

    protected BannerView getView()
    {
        return mBannerView;
    }

    protected BannerViewPager getViewPager()
    {
        return mBannerViewPager;
    }

    public abstract BannerFragment getItem(T data);

    @Override
    public final int getCount()
    {
        return mDatas.size();
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Treats every fragment as changed, so notifyDataSetChanged recreates all pages.
        return POSITION_NONE;
    }

    /**
     * 是否显示下方的指示器
     */
    public boolean showIndicator()
    {
        return true;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        try
        {
            super.destroyItem(container, position, object);
        }
        catch (Exception e)
        {

        }
    }
}
