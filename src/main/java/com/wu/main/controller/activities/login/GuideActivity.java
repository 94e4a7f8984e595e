/*
 * Shows an auto-scrolling banner of three guide pages and a join button that leads to the login
 * screen. receiveParam builds the page list that initViews hands to a GuidePageAdapter, so
 * receiveParam must run first. A version check runs both when the views are built and on every
 * resume. Back calls AppUtils.closeApp instead of the default back handling, and finish stops the
 * banner's auto-scroll before the activity ends.
 */
package com.wu.main.controller.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravoza.haochang.widget.Indicator.ColorStyle;
import com.dravoza.haochang.widget.banner.BannerView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.AppUtils;
import com.wu.main.controller.adapters.login.GuidePageAdapter;
import com.wu.main.model.data.AppData;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

    private ArrayList<Integer> mGuidePages;
    private BannerView mBannerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_guide";
    }

    @Override
    protected void receiveParam() {
        // Three page keys, 0 to 2, which initViews passes to GuidePageAdapter.
        mGuidePages = new ArrayList<>();
        mGuidePages.add(0);
        mGuidePages.add(1);
        mGuidePages.add(2);
    }

    @Override
    protected void initViews() {
        getWindow().setBackgroundDrawableResource(R.mipmap.guide_start_bg);
        setContentView(R.layout.guide_layout);
        // The activity itself handles clicks on the join button, in onClick below.
        findViewById(R.id.join_app).setOnClickListener(this);

        mBannerView = (BannerView) findViewById(R.id.banner_view);
        mBannerView.setIndicatorColorStyle(ColorStyle.Style2);

        GuidePageAdapter mGuidePageAdapter = new GuidePageAdapter(getSupportFragmentManager(), mBannerView);
        mGuidePageAdapter.setData(mGuidePages);
        mBannerView.setAdapter(mGuidePageAdapter);
        mBannerView.setCurrentItem(1);
        mBannerView.startAutoScroll();
        //检测
        new AppData().checkVersion(GuideActivity.this, false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.join_app:
                // Finishing right after opening login means back from the login screen does not
                // come back here.
                LoginActivity.open(this);
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new AppData().checkVersion(GuideActivity.this, false);
    }

    @Override
    public void onBackPressed() {
        AppUtils.closeApp();
    }

    @Override
    public void finish() {
        // Because finish() is overridden, the join button's path also stops auto-scroll before the
        // activity closes.
        mBannerView.stopAutoScroll();
        super.finish();
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }
}
