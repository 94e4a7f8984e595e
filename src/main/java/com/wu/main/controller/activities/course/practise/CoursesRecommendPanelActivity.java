/*
 * Package-private screen that only inflates its panel layout; initData adds nothing beyond the
 * base behaviour.
 */
package com.wu.main.controller.activities.course.practise;

import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;

/**
 * 推荐课程
 */
class CoursesRecommendPanelActivity extends BaseActivity {

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.courses_recommend_panel_layout);
    }

    @Override
    protected void initData() {
        super.initData();
    }
}
