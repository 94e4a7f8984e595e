/*
 * Shows a user's profile page: a header with avatar, name, counts, follow button and a horizontal
 * photo strip, above a list of that user's trends that pages when pulled up. receiveParam reads
 * the user id and decides whether the page is the viewer's own. initViews builds the title, the
 * list and the header holder. initData then starts three independent loads: user info, the photo
 * strip and the first trends page. The user-info callback attaches and binds the header, the
 * trends callbacks fill the adapter and manage an empty-state footer, and EventProxy events
 * refresh the header or praise state until onDestroy.
 */
package com.wu.main.controller.activities.user;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ClickEffectTextView;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.adapters.user.user_profile.PhotoListAdapter;
import com.wu.main.controller.adapters.user.user_profile.UserTrendsAdapter;
import com.wu.main.model.data.circle.CircleData;
import com.wu.main.model.data.user.UserData;
import com.wu.main.model.info.circle.RelationEnum;
import com.wu.main.model.info.circle.TrendInfo;
import com.wu.main.model.info.user.UserInfo;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.widget.button.FollowButton;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;

/**
 * One instance serves as the CircleData trends callback, the EventProxy observer and the title's
 * right-button listener, so all three streams land on the same fields.
 */
public class UserProfileActivity extends BaseActivity implements CircleData.IUserTrendInfoListener, EventObserver, TitleView.IOnRightBtnClickListener {
    public static final String KEY_USER_ID = "user_id";
    /**
     * Built in code rather than taken from the layout, and attached to the list as a footer only
     * while the trends list is empty.
     */
    private BaseTextView mEmptyView;

    /**
     * A null or empty id starts nothing, so callers never open a page without a user.
     */
    public static void open(Context context, String userId) {
        if (!TextUtils.isEmpty(userId)) {
            Intent intent = new Intent(context, UserProfileActivity.class);
            intent.putExtra(KEY_USER_ID, userId);
            context.startActivity(intent);
        }
    }

    /**
     * Compared as a string against the logged-in id in several places to tell the own profile from
     * someone else's.
     */
    private String mUserId;                         // 主页用户的ID
    private boolean mIsSelf = false;                // true 表示 当前用户是本人 否则为他人
    private UserTrendsAdapter mAdapter;
    private ListView listView;
    private PullToRefreshListView mListView;
    private CircleData mCircleData;
    /**
     * Stays null until the user-info callback arrives; the blacklist menu and the header click
     * handlers read it.
     */
    private UserInfo mUserInfo;
    private UserData mUserData;
    private UserHomeHeaderHolder mHeaderHolder;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        mUserId = getIntent().getStringExtra(KEY_USER_ID);
        // finish() only schedules the close, so the next line still runs; equals on a null mUserId
        // simply gives false.
        if (TextUtils.isEmpty(mUserId)) {
            finish();
        }
        // The logged-in id is turned into a string with String.valueOf so it can be compared with
        // the string extra.
        mIsSelf = (String.valueOf(BaseUserInfo.getUserId()).equals(mUserId));
    }

    @Override
    protected void initViews() {
        super.initViews();
        // This instance is used only for the blacklist calls; loadUserInfo creates its own
        // UserData.
        mUserData = new UserData(this);
        setContentView(R.layout.user_profile_layout);
        // The holder's constructor reads mIsSelf to hide or show buttons, so receiveParam has to
        // have run by this point.
        mHeaderHolder = new UserHomeHeaderHolder();
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(getString(mIsSelf ? R.string.user_profile_my_title : R.string.user_profile_user_title));
        // Only other users' pages get the right-hand icon that opens the blacklist menu.
        if (!mIsSelf) {
            titleView.setRightType(1);
            titleView.setRightIcon(R.mipmap.public_more_white);
            titleView.setRightClickListener(this);
        }
        mEmptyView = new BaseTextView(this);
        mEmptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setTextColor(getResources().getColor(R.color.black_normal));
        mEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.font_normal));
        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        // Only pulling from the end is enabled, which is why onPullDownToRefresh does nothing.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<BaseListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<BaseListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<BaseListView> refreshView) {
                // With no items there is no last create time to page from, so the spinner is
                // simply stopped.
                if (mAdapter.getCount() == 0) {
                    mListView.onRefreshComplete();
                } else {
                    // Pages by cursor: the create time of the last shown item becomes the offset.
                    // If the last item was created at 1500, the request asks for trends after
                    // 1500, and onSuccess appends them because the offset is nonzero.
                    loadTrendsInfo(mAdapter.getItem(mAdapter.getCount() - 1).getCreateTime());
                }
            }
        });
        listView = mListView.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setHeaderDividersEnabled(false);
        mAdapter = new UserTrendsAdapter(this);
        listView.setAdapter(mAdapter);

        mCircleData = new CircleData(this);
        // Listens for both events for the activity's lifetime; onDestroy removes the listener.
        EventProxy.addEventListener(this, IEventConstant.EVENT_UPDATE_USER_INFO, IEventConstant.EVENT_PRAISE_SUCCESS);
    }

    @Override
    protected void initData() {
        super.initData();
        loadUserInfo();
        loadUserPhotoList();
        // Offset 0 marks the first page, which onSuccess uses to replace rather than append the
        // adapter data.
        loadTrendsInfo(0l);
    }

    private void loadUserInfo() {
        new UserData(this).getUserInfo(mUserId, true, new UserData.IUserInfoListener() {
            @Override
            public void userInfo(UserInfo userInfo) {
                // 重新加载时避免重复添加头部
                listView.removeHeaderView(mHeaderHolder.getHeadView());
                listView.addHeaderView(mHeaderHolder.getHeadView());
                mUserInfo = userInfo;
                mHeaderHolder.bindData(mUserInfo);
            }

            @Override
            public void failed() {

            }
        });
    }

    private void loadUserPhotoList() {
        // The photo strip is requested only once with offset 0; it has no paging.
        mCircleData.userPhotoList(0, mUserId, new CircleData.IPhotoListListener() {
            @Override
            public void onSuccess(ArrayList<TrendInfo> trendInfoList) {
                mHeaderHolder.setPhotoListData(trendInfoList);
            }

            @Override
            public void onFailed(String errMsg) {

            }
        });
    }

    private void loadTrendsInfo(long offset) {
        mCircleData.userTrendsInfo(offset, mUserId, this);
    }

    @Override
    public void onSuccess(long offsetTime, ArrayList<TrendInfo> trendInfoList) {
        // Ends the pull-up spinner before the new page is applied.
        if (mListView.isRefreshing()) {
            mListView.onRefreshComplete();
        }
        if (mListView.isRefreshing()) {
            mListView.onRefreshComplete();
        }
        // A first-page result replaces the list, and the section subtitle is shown only if that
        // page has items; later pages are appended.
        if (offsetTime == 0) {
            mAdapter.setData(trendInfoList);
            mHeaderHolder.showSubTitle(mAdapter.getCount() > 0);

        } else {
            mAdapter.addData(trendInfoList);
        }
        if (mAdapter.getCount() == 0) {
            // The footer fills the space left below the header. With a list height of 1600 and a
            // header height of 900, the empty view gets 1600 - 900 - 200 = 500 pixels.
            int listHeight = mListView.getHeight();
            int height = mHeaderHolder.getHeadView().getHeight();
            int emptyViewHeight = listHeight - height - 200;
            listView.addFooterView(mEmptyView);
            mEmptyView.getLayoutParams().height = emptyViewHeight;
            // Own profile and other users' profiles use different empty messages.
            mEmptyView.setText(mUserId.equals("" + BaseUserInfo.getUserId()) ? R.string.user_profile_no_trends : R.string.user_profile_no_trends2);
        } else {
            // Once any item exists the empty footer is taken off the list.
            listView.removeFooterView(mEmptyView);
        }
    }

    @Override
    public void onFailed(String errMsg) {
        // A failed load only stops the spinner; items already shown stay.
        if (mListView.isRefreshing()) {
            mListView.onRefreshComplete();
        }
    }

    /**
     * 事件回调
     */
    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        // On one's own profile, event 9 re-binds the header from the logged-in user's info. Event
        // 15 expects a feed id in args[0] and updates the photo strip and the trends list.
        switch (eventId) {
            case IEventConstant.EVENT_UPDATE_USER_INFO:
                if (mIsSelf) {
                    mHeaderHolder.bindData(BaseUserInfo.getUserInfo());
                }
                break;
            case IEventConstant.EVENT_PRAISE_SUCCESS:
                // The event is expected to carry the feed id in its first argument.
                String feedId = args[0].toString();
                if (!TextUtils.isEmpty(feedId)) {
                    // The praise is applied to both the photo strip and the trends list so both
                    // views stay in step.
                    mHeaderHolder.praise(feedId);
                    mAdapter.praise(feedId);
                }
                break;
        }
    }

    @Override
    public void onRightBtnClick() {
        // The menu appears only after user info has loaded, since its first entry depends on the
        // follow type.
        if (mUserInfo != null) {
            final ArrayList<String> operationList = new ArrayList<>();
            // A blacklisted user is offered removal from the blacklist; anyone else is offered
            // adding.
            operationList.add(getString(mUserInfo.getFollowType() == RelationEnum.BLACK ? R.string.user_profile_black_cancel : R.string.user_profile_black));
            operationList.add(getString(R.string.cancel));
            new JiaoChangDialog.Builder(this)
                    .dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                    .dialogList(operationList)
                    .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
                        @Override
                        public void onSelectItem(int position) {
                            // The chosen entry is identified by comparing its label text, so the
                            // three strings must stay distinct.
                            String item = operationList.get(position);
                            if (item.equals(getString(R.string.user_profile_black))) {
                                addBlackList();
                            } else if (item.equals(getString(R.string.user_profile_black_cancel))) {
                                deleteBlack();
                            } else if (item.equals(getString(R.string.cancel))) {
                                JiaoChangDialog.closeDialog();
                            }
                        }
                    })
                    .build()
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops event callbacks from reaching a destroyed activity.
        EventProxy.removeEventListener(this);
    }

    /**
     * 添加到黑名单
     */
    private void addBlackList() {
        mUserData.addBlackList(new UserData.IAddBlackListener() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    // After adding to the blacklist the full user info is reloaded, which
                    // re-attaches and re-binds the header.
                    loadUserInfo();
                }
            }
        }, mUserInfo.getUserId());
    }

    /**
     * 取消黑名单
     */
    private void deleteBlack() {
        // Removal passes the integer user id, while adding passes the string id.
        mUserData.deleteBlackList(new UserData.IDeleteBlackListener() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    // Removal updates the follow type locally to 0 and re-binds the header without
                    // a reload.
                    mUserInfo.setFollowType(0);
                    mHeaderHolder.bindData(mUserInfo);
                }
            }
        }, mUserInfo.getUserIntId());
    }

    /**
     * 用户主页头部的视图持有者
     */
    class UserHomeHeaderHolder {
        private View headView;
        private HeaderImageView mAvatarIv;
        private FollowButton mFollowBtn;
        private NicknameTextView mNickNameTv;
        private BaseTextView mDistrictTv;
        private BaseTextView mInstructionTv;
        private ImageView mSexFlag;
        private ClickEffectTextView mEditorBtn;
        private NumberTextView mFollowCountTv;
        private NumberTextView mFansCountTv;
        private Click mClick = new Click();
        private RecyclerView mPhotoListView;
        private PhotoListAdapter mAdapter;
        private RelativeLayout mPhotoTitleLayout;
        private LinearLayout followAndFanLayout;
        private LinearLayout subTitleLayout;

        UserHomeHeaderHolder() {
            // Inflated with no parent; the view becomes the list's header only when user info
            // arrives.
            headView = LayoutInflater.from(UserProfileActivity.this).inflate(R.layout.user_profile_header_layout, null, false);
            // Inside the holder findViewById is its own overload, which searches the header view
            // instead of the activity layout.
            findViewById(R.id.avatar_layout).setOnClickListener(mClick);
            mAvatarIv = (HeaderImageView) findViewById(R.id.avatar_iv);
            mSexFlag = (ImageView) findViewById(R.id.sex_flag_iv);
            mEditorBtn = (ClickEffectTextView) findViewById(R.id.editor_info_btn);
            mEditorBtn.setOnClickListener(mClick);
            mNickNameTv = (NicknameTextView) findViewById(R.id.user_nick_tv);
            mDistrictTv = (BaseTextView) findViewById(R.id.user_district_tv);
            mInstructionTv = (BaseTextView) findViewById(R.id.user_instruction_tv);
            followAndFanLayout = (LinearLayout) findViewById(R.id.follow_and_fan_layout);
            subTitleLayout = (LinearLayout)findViewById(R.id.sub_title_layout);
            mFollowBtn = (FollowButton) findViewById(R.id.follow_btn);
            mFollowBtn.isUserProfile(true);
            mFollowBtn.setOnFollowListener(new FollowButton.IOnFollowListener() {
                @Override
                public void onFollow(int followType) {
                    // Adjusts the fan count locally without a reload: follow type 1 or 3 adds one,
                    // 2 or 0 subtracts one, any other value changes nothing. With 10 fans, follow
                    // type 1 shows 11.
                    if (mUserInfo != null) {
                        if (followType == 1 || followType == 3) {
                            mUserInfo.setFans(mUserInfo.getFans() + 1);
                            mFansCountTv.setText(String.valueOf(mUserInfo.getFans()));
                        } else if (followType == 2 || followType == 0) {
                            mUserInfo.setFans(mUserInfo.getFans() - 1);
                            mFansCountTv.setText(String.valueOf(mUserInfo.getFans()));
                        }
                    }
                }
            });
            findViewById(R.id.follow_layout).setOnClickListener(mClick);
            findViewById(R.id.fans_layout).setOnClickListener(mClick);
            mFollowCountTv = (NumberTextView) findViewById(R.id.follow_tv);
            mFansCountTv = (NumberTextView) findViewById(R.id.fans_tv);
            mPhotoTitleLayout = (RelativeLayout) findViewById(R.id.photo_title_layout);
            mPhotoTitleLayout.setOnClickListener(mClick);
            mPhotoListView = (RecyclerView) findViewById(R.id.photo_list_view);
            mPhotoListView.setOnClickListener(mClick);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(UserProfileActivity.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mPhotoListView.setLayoutManager(linearLayoutManager);
            mAdapter = new PhotoListAdapter(UserProfileActivity.this);
            mPhotoListView.setAdapter(mAdapter);
            // 只有本人的主页显示编辑信息的按钮
            mEditorBtn.setVisibility(mIsSelf ? View.VISIBLE : View.GONE);
            // On one's own page both the follow-and-fan block and the follow entry are hidden.
            followAndFanLayout.setVisibility(mIsSelf? View.GONE : View.VISIBLE);
            findViewById(R.id.follow_layout).setVisibility(mIsSelf ? View.GONE : View.VISIBLE);

        }

        View getHeadView() {
            return headView;
        }

        void bindData(UserInfo userInfo) {
            if (userInfo != null) {
                // Keeps the stored user's avatar id in step when binding from another object, such
                // as the logged-in user's info after an update event.
                if (mUserInfo != null) {
                    mUserInfo.setAvatarId(userInfo.getAvatarId());
                }
                mAvatarIv.setImage(userInfo.getAvatarUrl());
                mNickNameTv.setText(userInfo.getNickname());
                mNickNameTv.setIdentity(userInfo.getIdentity(), true);
                mDistrictTv.setText(userInfo.getDistrict());
                // The instruction line is shown only for the teacher identity, though its text is
                // set for every user.
                if (userInfo.getIdentity() == SimpleUserInfo.IDENTITY_TEACHER) {
                    mInstructionTv.setVisibility(View.VISIBLE);
                } else {
                    mInstructionTv.setVisibility(View.GONE);
                }
                mInstructionTv.setText(userInfo.getIdentityInfo());
                mSexFlag.setVisibility(View.VISIBLE);
                // Gender 1 selects the me_man icon; any other value selects me_woman.
                mSexFlag.setImageResource(userInfo.getGender() == 1 ? R.mipmap.me_man : R.mipmap.me_woman);
                mFollowCountTv.setText(String.valueOf(userInfo.getFollow()));
                mFansCountTv.setText(String.valueOf(userInfo.getFans()));
                mFollowBtn.setUserInfo(userInfo);
                // The follow button is never shown on one's own page.
                mFollowBtn.setVisibility(mIsSelf ? View.GONE : View.VISIBLE);
                // Nothing in bindData sets this block visible again, so once an official account
                // hides it, it stays hidden.
                if(userInfo.getIdentity() == SimpleUserInfo.IDENTITY_OFFICIAL){
                    followAndFanLayout.setVisibility(View.GONE);
                }
            }
        }

        // 照片列表数据
        void setPhotoListData(ArrayList<TrendInfo> trendInfos) {
            // A null or empty list leaves the strip and its title exactly as they were.
            if (!CollectionUtils.isEmpty(trendInfos)) {
                mAdapter.setList(trendInfos);
                int size = mAdapter.getItemCount();
                // Visibility follows the adapter's count after setList rather than the size of the
                // list passed in.
                mPhotoTitleLayout.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
                mPhotoListView.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Scopes every lookup in the holder to the inflated header view.
         */
        private View findViewById(int id) {
            return headView.findViewById(id);
        }

        /**
         * Called with whether the first trends page had any items.
         */
        void showSubTitle(boolean showSubTitle){
            subTitleLayout.setVisibility(showSubTitle? View.VISIBLE : View.GONE);
        }

        /**
         * Forwards the praise to the photo strip adapter.
         */
        public void praise(String feedId) {
            if (mAdapter != null) {
                mAdapter.praise(feedId);
            }
        }

        /**
         * One listener serves all clickable header views and dispatches on the view id.
         */
        class Click extends OnBaseClickListener {
            @Override
            public void onBaseClick(View view) {
                switch (view.getId()) {
                    // 关注
                    case R.id.follow_layout:
                        // The title uses a string resource on one's own page; for others it is
                        // built from the nickname, so mUserInfo must already be loaded.
                        FansListActivity.open(UserProfileActivity.this, mUserId.equals("" + BaseUserInfo.getUserId()) ? getString(R.string.user_profile_my_follow) : mUserInfo.getNickname() + "的关注", mUserId, false);
                        break;
                    // 粉丝
                    case R.id.fans_layout:
                        FansListActivity.open(UserProfileActivity.this, mUserId.equals("" + BaseUserInfo.getUserId()) ? getString(R.string.user_profile_my_fans) : mUserInfo.getNickname() + "的粉丝", mUserId, true);
                        break;
                    // 头像
                    case R.id.avatar_layout:
                        Intent intent = new Intent(UserProfileActivity.this, UserHeaderActivity.class);
                        // The avatar screen receives the image URL under the "user_header_url"
                        // key.
                        intent.putExtra("user_header_url", mUserInfo.getAvatarUrl());
                        startActivity(intent);
                        break;
                    // 编辑
                    case R.id.editor_info_btn:
                        startActivity(new Intent(UserProfileActivity.this, UserInfoActivity.class));
                        break;
                    // 照片列表
                    case R.id.photo_title_layout:
                    // Both the photo title row and the strip itself open the full photo grid for
                    // this user.
                    case R.id.photo_list_view:
                        PhotoGridActivity.open(UserProfileActivity.this, mUserId);
                        break;

                }
            }
        }
    }

}
