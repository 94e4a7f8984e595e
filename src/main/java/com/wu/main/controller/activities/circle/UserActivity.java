/*
 * Shows the current user's summary (avatar, nickname with identity, city, and feed, follow and
 * fans counts) and sends taps to the profile page, the follow and fans lists, practice and test
 * history, and settings. Each onResume binds the cached BaseUserInfo at once, then asks the server
 * for fresh info and binds again. Through EventProxy it reacts to three events: a user-info update
 * rebinds, praise success re-reads the stored fans count for the reminder lamp, and screen-present
 * closes the activity. bindData and refreshRemindFlag write into the views found in initViews.
 */
package com.wu.main.controller.activities.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.remind.RemindLampView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.app.utils.xmlHelper.XMLSPHelper;
import com.wu.main.controller.activities.setting.SettingActivity;
import com.wu.main.controller.activities.user.FansListActivity;
import com.wu.main.controller.activities.user.PracticeHistoryActivity;
import com.wu.main.controller.activities.user.TestRecordActivity;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.model.data.RemindData;
import com.wu.main.model.data.user.UserData;
import com.wu.main.model.info.user.UserInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;
import com.wu.main.widget.title.TitleView;

public class UserActivity extends BaseActivity implements EventObserver {

    private HeaderImageView     mUserHeader;
    private NicknameTextView    mNickNameTv;

    private BaseTextView        mConcernCountTv;
    private BaseTextView        mFansCount;

    private BaseTextView        mDistrictTv;
    private BaseTextView        mTrendsTv;

    private RemindLampView      mFansRemind, mConcernRemind;

    /**
     * Snapshot taken by bindData from BaseUserInfo; the follow and fans clicks read its user id,
     * so it stays null until bindData has run from onResume.
     */
    private UserInfo            mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the fans reminder lamp from the stored count when the activity is created;
        // EVENT_PRAISE_SUCCESS repeats the same check later.
        refreshRemindFlag();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.user_centre_layout);
        // 9: 刷新个人信息, 21: 关闭页面, 15: 提醒变化
        EventProxy.addEventListener(UserActivity.this, IEventConstant.EVENT_UPDATE_USER_INFO, IEventConstant.EVENT_SCREEN_PRESENT, IEventConstant.EVENT_PRAISE_SUCCESS);

        // One Click instance serves every clickable row below and dispatches on the view id.
        Click click = new Click();

        mUserHeader = (HeaderImageView) findViewById(R.id.user_header_iv);

        TitleView mTitleView = (TitleView) findViewById(R.id.title_view);
        mTitleView.setRightIcon(R.mipmap.public_setting);
        mTitleView.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                startActivity(new Intent(UserActivity.this, SettingActivity.class));
            }
        });
        findViewById(R.id.user_header_layout).setOnClickListener(click);
        findViewById(R.id.trends_layout).setOnClickListener(click);
        findViewById(R.id.follow_layout).setOnClickListener(click);
        findViewById(R.id.fans_layout).setOnClickListener(click);

        //个人信息
        mNickNameTv 	    = (NicknameTextView) findViewById(R.id.user_name_tv);
        mDistrictTv 	    = (BaseTextView) findViewById(R.id.district_tv);
        mTrendsTv           = (BaseTextView) findViewById(R.id.trends_tv);
        mConcernCountTv		= (BaseTextView) findViewById(R.id.concern_count_tv);
        mFansCount  		= (BaseTextView) findViewById(R.id.fans_count_tv);

        //提醒
        mConcernRemind      = (RemindLampView) findViewById(R.id.concern_remind);
        mFansRemind 	    = (RemindLampView) findViewById(R.id.fans_remind);

        //练习记录
        findViewById(R.id.practiceHistoryLayout).setOnClickListener(click);
        //测试记录
        findViewById(R.id.testRecordLayout).setOnClickListener(click);
    }

    /**
     * Binds the cached user first so the counts appear at once, then requests the current user's
     * info; on success it binds again from BaseUserInfo rather than from the info argument, and on
     * failure the cached values stay on screen.
     */
    private void requestData(){
        bindData();
        new UserData(this).getUserInfo(String.valueOf(BaseUserInfo.getUserId()), false, new UserData.IUserInfoListener() {
            @Override public void userInfo(UserInfo info) {
                UserActivity.this.bindData();
            }
            @Override public void failed() {}
        });
    }

    /**
     * 进行View数据的绑定
     */
    private void bindData(){
        // Every view below is filled from this one snapshot, which the click handler also uses
        // later.
        mUserInfo = BaseUserInfo.getUserInfo();

        //头像
        mUserHeader.setImage(mUserInfo.getAvatarUrl());
        //昵称
        mNickNameTv.setText(mUserInfo.getNickname());
        mNickNameTv.setIdentity(mUserInfo.getIdentity());
        //地区
        if (mUserInfo.getLocation() != null && !TextUtils.isEmpty(mUserInfo.getLocation().getCity())) {
            mDistrictTv.setText(mUserInfo.getLocation().getCity());
        } else {
            // Reached when the location is null or its city is null or empty.
            mDistrictTv.setText(R.string.unknow_district);
        }
        //动态、关注、粉丝
        mTrendsTv.setText(String.valueOf(mUserInfo.getFeed()));
        // Counts are written with String.valueOf, so 1200 follows shows as "1200" with no grouping
        // or abbreviation.
        mConcernCountTv.setText(String.valueOf(mUserInfo.getFollow()));
        mFansCount.setText(String.valueOf(mUserInfo.getFans()));
    }

    /**
     * 点击个人头像
     */
    private void onAvatarClick(){
        // Opens the same profile screen as toTrends, keyed by the current user's id from
        // BaseUserInfo.
        UserProfileActivity.open(this, String.valueOf(BaseUserInfo.getUserId()));
    }

    /**
     * 进入我的动态的列表
     */
    private void toTrends(){
        UserProfileActivity.open(this, String.valueOf(BaseUserInfo.getUserId()));
    }

    @Override
    public  void onDestroy(){
        super.onDestroy();
        // Removes the listener registered for EVENT_UPDATE_USER_INFO, EVENT_SCREEN_PRESENT and
        // EVENT_PRAISE_SUCCESS, so onNotify stops reaching this activity after it is destroyed.
        EventProxy.removeEventListener(this);
    }

    @Override
    public void onNotify(Object sender, int type, Object... args) {
        switch (type) {
            case IEventConstant.EVENT_UPDATE_USER_INFO:
                // Rebinds from the cached BaseUserInfo only, without the server request that
                // onResume makes.
                bindData();
                break;
            case IEventConstant.EVENT_PRAISE_SUCCESS:
                refreshRemindFlag();
                break;
            case IEventConstant.EVENT_SCREEN_PRESENT:
                finish();
                break;
            default:
                break;
        }
    }

    private void refreshRemindFlag(){
        XMLSPHelper helper = HelperUtils.getHelperUserInstance();
        // Reads the fans count from the user-scoped preferences, defaulting to 0 when the key is
        // absent; a stored 3 shows the lamp, while 0 or a missing key hides it.
        int num = helper.getIValue(RemindData.FANS,0);

        if (num > 0){
            mFansRemind.setVisibility(View.VISIBLE);
        } else {
            mFansRemind.setVisibility(View.GONE);
        }
    }

    class Click extends OnBaseClickListener {
        @Override
        public void onBaseClick(View v) {
            // Ids not listed fall through to default and do nothing.
            switch (v.getId()) {
                //点击头像
                case R.id.user_header_layout:
                    onAvatarClick();
                    break;
                //动态
                case R.id.trends_layout:
                    toTrends();
                    break;
                //进入我的关注列表
                case R.id.follow_layout:
                    // Takes the user id from the last bindData snapshot, not from
                    // BaseUserInfo.getUserId().
                    FansListActivity.open(UserActivity.this, "我的关注", mUserInfo.getUserId(), false);
                    break;
                //进入我的粉丝列表
                case R.id.fans_layout:
                    // Hides the lamp on screen only; the stored FANS count is left as it is, so
                    // refreshRemindFlag shows the lamp again while that count stays above 0.
                    if (mFansRemind.getVisibility() == View.VISIBLE) {
                        mFansRemind.setVisibility(View.GONE);
                    }
                    FansListActivity.open(UserActivity.this, "我的粉丝", mUserInfo.getUserId(), true);
                    break;
                //跳转到练习记录
                case R.id.practiceHistoryLayout:
                    startActivity(new Intent(UserActivity.this, PracticeHistoryActivity.class));
                    break;
                //跳转到测试记录
                case R.id.testRecordLayout:
                    startActivity(new Intent(UserActivity.this, TestRecordActivity.class));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Every return to this screen, for example from the profile or settings page, refreshes the
     * header and counts through requestData.
     */
    @Override
    public void onResume() {
        super.onResume();

        //刷新个人信息
        requestData();
    }
}
