/*
 * Shows the signed-in user's profile summary: avatar, nickname, city, and the feed, follow and
 * fans counts, plus reminder markers for notifications and new fans. onCreateView inflates the
 * layout into the view field, and initView looks up every widget from that field, so initView must
 * run after onCreateView. Each resume while the fragment is visible binds the cached user info at
 * once, then requests fresh info and binds again when it arrives. Reminder counts are read from
 * the per-user key-value store.
 */
package com.wu.main.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.remind.RemindLampView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.NotifyActivity;
import com.wu.main.controller.activities.setting.SettingActivity;
import com.wu.main.controller.activities.user.DetectionRecordActivity;
import com.wu.main.controller.activities.user.FansListActivity;
import com.wu.main.controller.activities.user.PracticeHistoryActivity;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.model.data.RemindData;
import com.wu.main.model.data.user.UserData;
import com.wu.main.model.info.user.UserInfo;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;
import com.wu.main.widget.title.TitleView;

public class UserFragment extends BaseFragment implements TitleView.IOnLeftBtnClickListener, TitleView.IOnRightBtnClickListener {

    public static final String TAG = UserFragment.class.getName();

    private HeaderImageView mUserHeader;

    private View view;

    private NicknameTextView mNickNameTv;//昵称

    private BaseTextView mDistrictTv;//地区

    private BaseTextView mTrendsTv;//动态

    private BaseTextView mConcernCountTv;//关注

    private BaseTextView mFansCount;//粉丝

    private UserInfo mUserInfo;

    private RemindLampView mFansRemind;

    private TitleView mTitleView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView and every widget lookup read from it, not from a
        // parameter.
        view = inflater.inflate(R.layout.user_centre_layout, container, false);
        return view;
    }

    @Override
    protected void initView() {
        super.initView();
        Click click = new Click();
        mUserHeader = (HeaderImageView) view.findViewById(R.id.user_header_iv);
        mTitleView = (TitleView) view.findViewById(R.id.title_view);
        // The fragment handles both title buttons itself: left opens notifications, right opens
        // settings.
        mTitleView.setLeftClickListener(this).setRightClickListener(this);
        // Stored notification count for the user, 0 when nothing is saved, passed on to the title
        // bar's left reminder.
        setLeftRemind(HelperUtils.getHelperUserInstance().getIValue(RemindData.NOTIFY, 0));

        view.findViewById(R.id.user_header_layout).setOnClickListener(click);
        view.findViewById(R.id.trends_layout).setOnClickListener(click);
        view.findViewById(R.id.follow_layout).setOnClickListener(click);
        view.findViewById(R.id.fans_layout).setOnClickListener(click);

        mNickNameTv = (NicknameTextView) view.findViewById(R.id.user_name_tv);
        mDistrictTv = (BaseTextView) view.findViewById(R.id.district_tv);
        mTrendsTv = (BaseTextView) view.findViewById(R.id.trends_tv);
        mConcernCountTv = (BaseTextView) view.findViewById(R.id.concern_count_tv);
        mFansCount = (BaseTextView) view.findViewById(R.id.fans_count_tv);
        mFansRemind = (RemindLampView) view.findViewById(R.id.fans_remind);

        view.findViewById(R.id.practiceHistoryLayout).setOnClickListener(click);
        view.findViewById(R.id.testRecordLayout).setOnClickListener(click);

        refreshRemindFlag();
    }

    public void setLeftRemind(int count) {
        // The null check lets this be called before initView has found the title view.
        if (mTitleView != null)
            mTitleView.setLeftRemind(count);
    }

    @Override
    public void onLeftBtnClick() {
        startActivity(new Intent(getActivity(), NotifyActivity.class));
    }

    @Override
    public void onRightBtnClick() {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    /**
     * One listener serves every clickable row and dispatches on the clicked view's id.
     */
    class Click extends OnBaseClickListener {

        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.user_header_layout:
                    // The header and the trends row both open the current user's own profile.
                    UserProfileActivity.open(getActivity(), String.valueOf(BaseUserInfo.getUserId()));
                    break;
                case R.id.trends_layout:
                    UserProfileActivity.open(getActivity(), String.valueOf(BaseUserInfo.getUserId()));
                    break;
                case R.id.follow_layout:
                    // mUserInfo is set only by bindData, so this relies on bindData having run,
                    // which onResume does while the fragment is visible.
                    FansListActivity.open(getActivity(), "我的关注", mUserInfo.getUserId(), false);
                    break;
                case R.id.fans_layout:
                    // Opening the fans list hides the new-fans marker on screen only; the stored
                    // count is not changed here.
                    if (mFansRemind.getVisibility() == View.VISIBLE)
                        mFansRemind.setVisibility(View.GONE);
                    FansListActivity.open(getActivity(), "我的粉丝", mUserInfo.getUserId(), true);
                    break;
                case R.id.practiceHistoryLayout://练歌记录
                    startActivity(new Intent(getActivity(), PracticeHistoryActivity.class));
                    break;
                case R.id.testRecordLayout://检测记录
                    startActivity(new Intent(getActivity(), DetectionRecordActivity.class));
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is requested while the fragment is hidden.
        if (!isHidden())
            requestData();
    }

    private void bindData() {
        // Reads BaseUserInfo rather than a parameter, so the same method serves both the immediate
        // bind and the bind after the reply.
        mUserInfo = BaseUserInfo.getUserInfo();
        mUserHeader.setImage(mUserInfo.getAvatarUrl());
        mNickNameTv.setText(mUserInfo.getNickname());
        mNickNameTv.setIdentity(mUserInfo.getIdentity());

        // Falls back to the unknown-district text when there is no location or its city is empty.
        if (mUserInfo.getLocation() != null && !TextUtils.isEmpty(mUserInfo.getLocation().getCity()))
            mDistrictTv.setText(mUserInfo.getLocation().getCity());
        else
            mDistrictTv.setText(R.string.unknow_district);
        mTrendsTv.setText(String.valueOf(mUserInfo.getFeed()));
        mConcernCountTv.setText(String.valueOf(mUserInfo.getFollow()));
        mFansCount.setText(String.valueOf(mUserInfo.getFans()));
    }

    /**
     * 请求用户信息
     */
    private void requestData() {
        // Binding the cached data first fills the screen before the network reply arrives.
        bindData();
        new UserData(getActivity()).getUserInfo(String.valueOf(BaseUserInfo.getUserId()), true, new UserData.IUserInfoListener() {
            @Override
            public void userInfo(UserInfo userInfo) {
                // Rebinds from BaseUserInfo; the userInfo argument itself is not read.
                bindData();
            }

            @Override
            public void failed() {

            }
        });
    }

    /**
     * 更新提醒标志
     */
    private void refreshRemindFlag() {
        // 是否有新的粉丝
        int newFans = HelperUtils.getHelperUserInstance().getIValue(RemindData.FANS, 0);
        // Any positive count shows the marker; zero, or the default when the key is unset, hides
        // it.
        if (newFans > 0)
            mFansRemind.setVisibility(View.VISIBLE);
        else
            mFansRemind.setVisibility(View.GONE);

    }

}
