package com.wu.main.controller.fragments.circle;

import android.os.Bundle;

import com.wu.main.R;

/**
 * 关注
 */

public class FollowTrendsFragment extends BaseTrendsFragment{
    public static final String TAG = FollowTrendsFragment.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate and before initData runs, so the first load fetches followed
        // trends.
        mTrendsType = 1;
    }

    @Override
    protected void initView() {
        super.initView();
        setEmptyTv(R.string.circle_follow_no_trends);
    }
}
