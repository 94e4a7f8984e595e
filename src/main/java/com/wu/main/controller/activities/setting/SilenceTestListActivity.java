/*
 * Offers two mute-test entries that open MuteTestActivity with the back view shown and no
 * forwarded intent, one for the earphones-in test and one for the earphones-out test.
 */
package com.wu.main.controller.activities.setting;

import android.view.View;

import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.widget.title.TitleView;

/**
 * 静音测试列表页
 *
 */
public class SilenceTestListActivity extends BaseActivity {
    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.silence_test_list_layout);
        ((TitleView) findViewById(R.id.title)).setTitle(R.string.setting_silence_test);
        // Both rows route through this activity's onClick.
        findViewById(R.id.earphones_silence_layout).setOnClickListener(this);
        findViewById(R.id.surroundings_silence_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.earphones_silence_layout:
                // 插耳机
                MuteTestActivity.open(this, true, true,null);
                break;
            case R.id.surroundings_silence_layout:
                // 拔耳机
                MuteTestActivity.open(this, false, true,null);
                break;
        }
    }
}
