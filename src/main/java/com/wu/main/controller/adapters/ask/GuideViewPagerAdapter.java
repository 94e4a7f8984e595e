/*
 * Serves a fixed set of pre-built pages: each View is attached to the ViewPager when requested and
 * detached when it leaves, and the View itself is the page key.
 */
package com.wu.main.controller.adapters.ask;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per given view, in list order. The caller's list is kept as given.
 */
public class GuideViewPagerAdapter extends PagerAdapter {

    private List<View> viewList;

    public GuideViewPagerAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Keys are the views themselves, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        // The view must have no parent at this point, since adding a View that already has one
        // throws.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
