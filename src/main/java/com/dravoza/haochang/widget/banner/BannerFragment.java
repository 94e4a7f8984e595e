/*
 * Base fragment for banner pages that keeps a reference to its own view. Subclasses build the view
 * in onCreateViewCustom. onCreateView stores the inflater and that view and clears mViewDestoried.
 * onDestroyView sets the flag and removes the stored view from its parent before the framework
 * teardown, so subclasses can test mViewDestoried after the view is gone.
 */
package com.dravoza.haochang.widget.banner;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BannerFragment extends Fragment
{
    protected LayoutInflater mInflater;
    protected boolean        mViewDestoried;
    private   View           mView;

    public abstract View onCreateViewCustom(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle
            savedInstanceState);

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState)
    {
        mInflater = inflater;
        mView = onCreateViewCustom(inflater, container, savedInstanceState);
        mViewDestoried = false;
        return mView;
    }

    /**
     * 销毁时将视图从父容器中移除
     */
    @Override
    public final void onDestroyView()
    {
        mViewDestoried = true;
        if (mView != null)
        {
            ViewGroup group = (ViewGroup) mView.getParent();
            if (group != null)
            {
                group.removeView(mView);
                // The reference is cleared only when the view had a parent; a view without a
                // parent stays referenced.
                mView = null;
            }
        }
        super.onDestroyView();
    }
}
