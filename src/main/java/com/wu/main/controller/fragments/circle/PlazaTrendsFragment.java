package com.wu.main.controller.fragments.circle;

import android.os.Bundle;

/**
 * 广场
 */

public class PlazaTrendsFragment extends BaseTrendsFragment{
    public static final String TAG = PlazaTrendsFragment.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 0 is the plaza feed, same as the base default.
        mTrendsType = 0;
    }
}
