/*
 * Shows the about screen: a title, a fixed contact email and a fixed version text, plus four rows
 * whose taps all go to one Click listener. The terms-of-service and privacy-policy rows both open
 * the same page in WebViewActivity. The check-update row asks AppData to check the version.
 */
package com.wu.main.controller.activities.setting;

import android.content.Intent;
import android.view.View;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.activities.WebViewActivity;
import com.wu.main.model.data.AppData;
import com.wu.main.widget.title.TitleView;

/**
 * 关于版本
 */

public class AboutActivity extends BaseActivity {
    private BaseTextView cooperation_email_tv;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.about_activity_layout);
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle("关于");

        Click click = new Click();

        BaseTextView mVersionsTv = (BaseTextView) findViewById(R.id.versions_tv);
        cooperation_email_tv = (BaseTextView) findViewById(R.id.cooperation_email_tv);
        cooperation_email_tv.setText("contact@company.example");

        // The version text is a fixed string and is not read from the installed package.
        mVersionsTv.setText("v1.8.0");

        findViewById(R.id.cooperation_layout).setOnClickListener(click);
        findViewById(R.id.terms_of_service_layout).setOnClickListener(click);
        findViewById(R.id.privacy_policy_layout).setOnClickListener(click);
        findViewById(R.id.check_update_tv).setOnClickListener(click);
    }

    @Override
    protected void initData() {
        super.initData();

    }

    /**
     * Shared by all four rows; only ids with a case in the switch lead to an action.
     */
    class Click extends OnBaseClickListener {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {

                // Both rows fall through to the same WebViewActivity page.
                case R.id.terms_of_service_layout://服务条款
                case R.id.privacy_policy_layout://隐私协议
                    startActivity(new Intent(AboutActivity.this, WebViewActivity.class).putExtra("url", "https://terms.example/static/serve.html"));
                    break;
                case R.id.check_update_tv://版本升级
                    // A new AppData is created for each tap on the check-update row.
                    new AppData().checkVersion(AboutActivity.this, true);
                    break;
            }
        }
    }
}
