/*
 * Hosts the circle screen: a two-tab bar that switches between the plaza and followed trend pages,
 * and a title bar whose right button opens the feed creation screen. Both pages are child
 * fragments found by tag and kept alive. A switch adds a page the first time and only shows it
 * afterward, hiding the previous page in the same transaction. mCurrentFragmentFlag and
 * mLastFragmentFlag carry the shown and previously shown page between calls, and currentTabIndex
 * makes repeated taps on the current tab do nothing. initView opens the plaza tab.
 */
package com.wu.main.controller.fragments;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravoza.haochang.widget.tab.TabView;
import com.wu.main.R;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.circle.CircleCreateFeedActivity;
import com.wu.main.controller.fragments.circle.FollowTrendsFragment;
import com.wu.main.controller.fragments.circle.PlazaTrendsFragment;
import com.wu.main.widget.title.TitleView;

/**
 * 朋友圈的fragment
 */

public class CircleFragment extends BaseFragment implements TabView.OnTabItemClickListener, TitleView.IOnRightBtnClickListener {
    public static final String TAG = CircleFragment.class.getName();

    /**
     * Starts at -1 so the first onTabClick(0) from initView is not skipped as a repeat.
     */
    private int    currentTabIndex = -1;
    private View   view;
    /**
     * Tag of the page shown before the current one. It is null until the first switch completes,
     * which onTabClick uses to detect its first call.
     */
    private String mLastFragmentFlag;
    private String mCurrentFragmentFlag;

    private TitleView mTitleView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView looks up the tab and title views in it, so initView
        // must run after this.
        view = inflater.inflate(R.layout.fragment_circle_layout, container, false);
        return view;
    }

    @Override
    protected void initView() {
        super.initView();
        TabView mTabView = (TabView) view.findViewById(R.id.tab_view);
        mTabView.setItemTitle("广场", "已关注");
        mTabView.setClickable(true);
        mTabView.setOnTabItemClickListener(this);
        //标题栏
        mTitleView = ((TitleView) view.findViewById(R.id.title_view)).setRightClickListener(this);

        //去除  首次进入界面的标识
        HelperUtils.getHelperAppInstance().remove("isFirstEntryCirclePage");

        // Selects the plaza page; with currentTabIndex still at -1, this call always goes through.
        onTabClick(0);
    }

    @Override
    public void onRightBtnClick() {
        //点击了右上角按钮 跳转到创作界面
        CircleCreateFeedActivity.open(getActivity());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private FragmentManager getComChildFragmentManager() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getChildFragmentManager() :
                getFragmentManager();
    }

    @Override
    public void onTabClick(int index) {
        if (currentTabIndex != index) {
            currentTabIndex = index;
            FragmentManager fragmentManager = getComChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            switch (index) {
                case 0:
                    showPlazaFragment(fragmentManager, transaction);
                    break;
                case 1:
                    showFollowFragment(fragmentManager, transaction);
                    break;
                // Any other index returns before commit, so the transaction is never applied.
                default:
                    return;
            }
            // The previous page is hidden in the same transaction that shows the new one. On the
            // first call the other page is hidden if it was restored with the saved state.
            String hideFlag = mLastFragmentFlag;
            if (TextUtils.isEmpty(hideFlag))
                hideFlag = PlazaTrendsFragment.TAG.equals(mCurrentFragmentFlag) ? FollowTrendsFragment.TAG : PlazaTrendsFragment.TAG;
            Fragment hideFragment = fragmentManager.findFragmentByTag(hideFlag);
            if (hideFragment != null)
                transaction.hide(hideFragment);
            // mCurrentFragmentFlag is never null here, because both handled cases set it before
            // this point.
            if (!mCurrentFragmentFlag.equals(mLastFragmentFlag))
                mLastFragmentFlag = mCurrentFragmentFlag;
            transaction.commit();
        }

    }

    /**
     * Reuses the plaza page by tag so its state survives tab switches. A page not yet in the
     * manager is added to the content container under its tag, which later lookups rely on.
     */
    private void showPlazaFragment(FragmentManager fragmentManager, FragmentTransaction transaction) {
        mCurrentFragmentFlag = PlazaTrendsFragment.TAG;
        Fragment fragment = fragmentManager.findFragmentByTag(PlazaTrendsFragment.TAG);
        if (fragment == null) {
            fragment = new PlazaTrendsFragment();
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.circle_content_layout, fragment, PlazaTrendsFragment.TAG);
        }
    }

    /**
     * Same pattern as showPlazaFragment, for the followed page under its own tag.
     */
    private void showFollowFragment(FragmentManager fragmentManager, FragmentTransaction transaction) {
        mCurrentFragmentFlag = FollowTrendsFragment.TAG;
        Fragment fragment = fragmentManager.findFragmentByTag(FollowTrendsFragment.TAG);
        if (fragment == null) {
            fragment = new FollowTrendsFragment();
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.circle_content_layout, fragment, FollowTrendsFragment.TAG);
        }
    }

}
