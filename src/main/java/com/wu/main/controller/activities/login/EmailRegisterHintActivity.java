/*
 * Confirmation screen shown after an email registration or a resend; its one button closes it. The
 * boolean extra isFromAccountManagerActivity, false when absent, chooses the title background,
 * page background, text color and button margins.
 */
package com.wu.main.controller.activities.login;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.widget.title.TitleView;

/**
 *
 * Function: 邮箱注册提示界面
 *
 */
public class EmailRegisterHintActivity extends BaseActivity {
    private BaseTextView mHintTv;
    private boolean isFromAccountManagerActivity;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // A missing extra gives false, which is what the login and register screens get because
        // they set no extra.
        isFromAccountManagerActivity = getIntent().getBooleanExtra("isFromAccountManagerActivity", false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Inflated by hand so the root view stays available for the background change below.
        View parentView = LayoutInflater.from(this).inflate(R.layout.email_register_hint_layout, null);
        setContentView(parentView);

        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(R.string.register_xi_tan_permit);
        // Type 0 is used when opened from account management and 1 otherwise.
        titleView.setBgType(isFromAccountManagerActivity ? 0 : 1);

        ShapeButton sureBtn = (ShapeButton) findViewById(R.id.sure_btn);
        // The activity itself is the listener, and onClick closes it for this id.
        sureBtn.setOnClickListener(this);
        mHintTv = (BaseTextView) findViewById(R.id.hint_tv);

        if (isFromAccountManagerActivity) {
            parentView.setBackgroundResource(R.color.tabbarbackground);
            mHintTv.setTextColor(getResources().getColor(R.color.black_normal));
            // The cast needs the button's parent to be a LinearLayout. Left and right margins are
            // margin_min, the top is 60dp converted to pixels, and the bottom is 0.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sureBtn.getLayoutParams();
            params.setMargins(getResources().getDimensionPixelOffset(R.dimen.margin_min),
                    DipPxConversion.dip2px(this, 60.0F), getResources().getDimensionPixelOffset(R.dimen.margin_min), 0);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sure_btn:
                finish();
                break;
        }
    }
}
