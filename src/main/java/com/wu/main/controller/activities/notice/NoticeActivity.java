/*
 * Activity whose initViews and initData overrides do nothing and do not call the BaseActivity
 * versions.
 */
package com.wu.main.controller.activities.notice;

import com.wu.main.app.base.BaseActivity;

public class NoticeActivity extends BaseActivity {
    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }
}
