/*
 * The app's home screen: it hosts five tab fragments in one container under a bottom bar, plus a
 * side drawer showing the user's profile counts and shortcuts. receiveParam reads the post-login
 * action and the starting tab from the intent. initData passes that tab to onUiContentChanged,
 * which hides the other cached fragments and shows or adds the chosen one in a single transaction,
 * then refreshes the Q&A unread dot. Opening the drawer calls requestUserData to fill the panel.
 * Event listeners are added in initViews and removed in onDestroy. The back key first closes the
 * drawer, then returns to the discovery tab, and finally needs two presses within MAX_TIME to
 * exit.
 */
package com.wu.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.remind.RemindLampView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.utils.AppUtils;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.ask.GuideDetailActivity;
import com.wu.main.controller.activities.ask.answer.QAAnswerActivity;
import com.wu.main.controller.activities.ask.question.QAQuestionActivity;
import com.wu.main.controller.activities.setting.SettingActivity;
import com.wu.main.controller.activities.train.UserLessonActivity;
import com.wu.main.controller.activities.user.DetectionRecordActivity;
import com.wu.main.controller.activities.user.FansListActivity;
import com.wu.main.controller.activities.user.PracticeHistoryActivity;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.controller.fragments.CircleFragment;
import com.wu.main.controller.fragments.CourseFragment;
import com.wu.main.controller.fragments.MessageFragment;
import com.wu.main.controller.fragments.QAFragment;
import com.wu.main.controller.fragments.TrainFragment;
import com.wu.main.controller.fragments.train.TrainClassFragment;
import com.wu.main.controller.service.JCEntranceService;
import com.wu.main.model.data.AppData;
import com.wu.main.model.data.RemindData;
import com.wu.main.model.data.user.UserData;
import com.wu.main.model.info.app.LoginCompleteAction;
import com.wu.main.model.info.user.UserInfo;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;

/**
 * 教唱首页
 */
public class JiaoChangActivity extends BaseActivity implements EventObserver
{
    /** 当前页面*/
    public static final String CURRENT_INDEX_KEY="current_index";

    /**发现区域*/
    public static final int mIndexCourse = 1;

    /** 问答区*/
    public static final int mIndexQA = 2;

    /** 圈子区 社交圈*/
    public static final int mIndexCircle = 3;

    /** 消息区*/
    public static final int mIndexMessage = 4;

    /** 训练区,训练课程*/
    public static final int mIndexTrain = 5;

    /** 用来保存登录后设置不同身份的后需要显示的页面*/
    private LoginCompleteAction action;

    /** 当前页码*/
    private int mCurrentIndex = 0;
    /**
     * Tag of the fragment picked by the latest show*Fragment call; onRestart compares it with
     * QAFragment.TAG to decide whether to refresh the Q&A tab.
     */
    public String mCurrentFragmentFlag = "";
    /**底部导航栏 4个 */
    private ImageView mIvIndex1,mIvIndex2,mIvIndex3,mIvIndex4;
    /**
     * Labels paired with the four side icons; updateTabState colours the selected one with
     * maincolor and the rest black.
     */
    private BaseTextView mBtvIndex1,mBtvIndex2,mBtvIndex3,mBtvIndex4;

    /** home 中间按钮 训练*/
    private ImageView mIvIndexCentre;
    /**
     * Label under the centre training icon, coloured the same way as the side tabs.
     */
    private BaseTextView mBtvIndexCentre;
    /** 训练区域灰色背景*/
    private View nav_bg_iv;
    /** 训练点击区域*/
    private View ll_index_centre;

    /**imageview flag */
    private View mIvIndex1Flag,mIvIndex2Flag,mIvIndex3Flag,mIvIndex4Flag;
    /** 上一个显示的fragment标记*/
    public String mLastFragmentFlag;
    /** 中间*/
    private View mIvIndexCentreFlag;
    /** drawer 侧滑菜单*/
    private View drawer;
    /** 用户头像*/
    private HeaderImageView mUserHeader;
    /**
     * Nickname and city labels in the drawer header, filled by refreshPanelView.
     */
    private NicknameTextView mNickNameTv;
    /**
     * Shows the user's city, or the unknown-district string when no city is set.
     */
    private BaseTextView mDistrictTv;
    /** 侧滑菜单，动态数*/
    private BaseTextView mTrendsTv;
    /** 侧滑菜单，关注的数量*/
    private BaseTextView mConcernCountTv;
    /** 侧滑菜单，粉丝的数量*/
    private BaseTextView mFansCount;
    /**新粉丝提醒*/
    private RemindLampView mFansRemind;
    /** 底部tab模块,5个fragment*/
    private Fragment mTrainFragmet;
    /**
     * Each tab fragment stays null until its tab is first shown, and it is re-fetched by tag from
     * the FragmentManager on every show.
     */
    private Fragment mAskFragment;
    /**
     * Also checked for null before hiding, so tabs that were never opened are skipped.
     */
    private Fragment mMessageFragment;
    /**
     * Cast to nothing here; it is only shown or hidden through onUiContentChanged.
     */
    private Fragment mCircleFragment;
    /**
     * Default tab's fragment, shown when the index is 0 or mIndexCourse.
     */
    private Fragment mCourseFragment;
    /** 缓存用户信息（圈子人物头，未读、关注、粉丝数量的数据）*/
    private UserInfo mUserInfo;

    /**
     * Tab to show on the next initData, replaced by the intent extra or by the saved state. A
     * value of 0 (missing extra) is turned into mIndexCourse by onUiContentChanged.
     */
    private int defaultIndex=mIndexCourse;

    /*** 侧滑菜单，默认可侧滑，设置不能*/
    private DrawerLayout mDlDrawer;
    /**
     * Time of the last back press that showed the exit hint. Starting at 0 means the first press
     * always shows the hint, because now minus 0 exceeds MAX_TIME.
     */
    private long onKeyDown_BACK_TouchTime = 0;
    /**
     * Window in milliseconds within which a second back press on the discovery tab closes the app.
     */
    public final long MAX_TIME = 3000;

    /**
     * Binds the tab bar and drawer views, wires their clicks to onClick, registers event listeners
     * and runs a pending login identity check.
     */
    @Override
    protected void initViews()
    {
        // Must come first, since every findViewById below looks up views in this layout.
        setContentView(R.layout.jiao_chang_layout);
        //发现
        this.findViewById(R.id.ll_index1).setOnClickListener(this);
        mIvIndex1 = (ImageView) this.findViewById(R.id.iv_index1);
        mBtvIndex1 = (BaseTextView) this.findViewById(R.id.btv_index1);
        mIvIndex1Flag = this.findViewById(R.id.iv_index1_flag);
        //Q&A
        this.findViewById(R.id.ll_index2).setOnClickListener(this);
        mIvIndex2 = (ImageView) this.findViewById(R.id.iv_index2);
        mBtvIndex2 = (BaseTextView) this.findViewById(R.id.btv_index2);
        mIvIndex2Flag = this.findViewById(R.id.iv_index2_flag);
        //middle train
        nav_bg_iv = this.findViewById(R.id.nav_bg_iv);
        ll_index_centre = this.findViewById(R.id.ll_index_centre);
        // The centre area opens the training tab through onClick.
        ll_index_centre.setOnClickListener(this);
        mIvIndexCentre = (ImageView) this.findViewById(R.id.iv_index_centre);
        mBtvIndexCentre = (BaseTextView) this.findViewById(R.id.btv_index_centre);
        mIvIndexCentreFlag = this.findViewById(R.id.iv_index_centre_flag);
        //圈子
        this.findViewById(R.id.ll_index4).setOnClickListener(this);
        mIvIndex4 = (ImageView) this.findViewById(R.id.iv_index4);
        mBtvIndex4 = (BaseTextView) this.findViewById(R.id.btv_index4);
        mIvIndex4Flag = this.findViewById(R.id.iv_index4_flag);
        //消息
        this.findViewById(R.id.ll_index3).setOnClickListener(this);
        mIvIndex3 = (ImageView) this.findViewById(R.id.iv_index3);
        mBtvIndex3 = (BaseTextView) this.findViewById(R.id.btv_index3);
        mIvIndex3Flag = this.findViewById(R.id.iv_index3_flag);
        //注册提醒相关事件
        mIvIndex3Flag.setVisibility(View.GONE);
        // Subscribes to three events that onNotify handles; removeEventListener in onDestroy
        // undoes this.
        EventProxy.addEventListener(JiaoChangActivity.this, IEventConstant.EVENT_CIRCLE_MESSAGE_COUNT_REFRESH, IEventConstant.EVENT_HOME_PAGE_FINISH, IEventConstant.EVENT_UPDATE_USER_INFO);

        //侧滑菜单栏,设置没有侧滑的手势
        mDlDrawer = (DrawerLayout) this.findViewById(R.id.dl_drawer);
        // Swipe gestures cannot open the drawer; only openDrawer opens it, by code, which this
        // lock mode still allows.
        mDlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawer = findViewById(R.id.fl_drawer);
        // The no-op listener makes the drawer panel clickable, so taps on its empty areas are
        // consumed by it instead of reaching the content underneath.
        drawer.setOnClickListener(new OnBaseClickListener()
        {
            @Override
            public void onBaseClick(View v)
            {

            }
        });
        mDlDrawer.closeDrawer(drawer);
        // Draws the given drawable as the shadow beside the left-edge drawer.
        mDlDrawer.setDrawerShadow(R.drawable.back_5s_btn_bg, Gravity.LEFT);
        mDlDrawer.setDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {

            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                // Every time the drawer finishes opening, the profile panel is redrawn and the
                // user info is fetched again.
                requestUserData();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState)
            {
            }
        });
        /** 登录完成后的身份检查*/
        if (action != null)
        {
            // Runs the post-login identity check once; clearing action stops onNewIntent or a
            // later call from repeating it.
            JCEntranceService.identityCheck(this, action);
            action = null;
        }

        //侧滑菜单的UI
        this.findViewById(R.id.user_header_layout).setOnClickListener(this);
        mUserHeader = (HeaderImageView) this.findViewById(R.id.user_header_iv);
        mNickNameTv = (NicknameTextView) this.findViewById(R.id.user_name_tv);
        mDistrictTv = (BaseTextView) this.findViewById(R.id.district_tv);
        //动态数量
        this.findViewById(R.id.trends_layout).setOnClickListener(this);
        //关注
        this.findViewById(R.id.follow_layout).setOnClickListener(this);
        //粉丝
        this.findViewById(R.id.fans_layout).setOnClickListener(this);
        //训练课程
        this.findViewById(R.id.train_layout).setOnClickListener(this);
        //我的问答
        this.findViewById(R.id.my_guide_layout).setOnClickListener(this);
        //我的组班相关
        this.findViewById(R.id.me_class_layout).setOnClickListener(this);
        //我的课表 练唱计划
        if (BaseUserInfo.getUserInfo().getIdentity() == SimpleUserInfo.IDENTITY_TEACHER){
            // Teachers get no lesson entry; the click listener is attached only when the row is
            // visible.
            this.findViewById(R.id.lesson_layout).setVisibility(View.GONE);
        }else {
            this.findViewById(R.id.lesson_layout).setVisibility(View.VISIBLE);
            this.findViewById(R.id.lesson_layout).setOnClickListener(this);
        }
        //我的练歌历史
        this.findViewById(R.id.practiceHistoryLayout).setOnClickListener(this);
        //我的测试记录
        this.findViewById(R.id.testRecordLayout).setOnClickListener(this);

        //动态数量
        mTrendsTv = (BaseTextView) this.findViewById(R.id.trends_tv);
        mConcernCountTv = (BaseTextView) this.findViewById(R.id.concern_count_tv);
        mFansCount = (BaseTextView) this.findViewById(R.id.fans_count_tv);
        //新粉丝提醒
        mFansRemind = (RemindLampView) this.findViewById(R.id.fans_remind);
        //本地设置
        this.findViewById(R.id.setting_tv).setOnClickListener(this);
    }

    /**
     * @Note 请求用户数据
     */
    private void requestUserData()
    {
        // Draws the panel at once from the cached user, then again when the fetch returns, so the
        // drawer never shows empty fields while waiting.
        refreshPanelView();
        UserData userData = new UserData(this);
        userData.getUserInfo(String.valueOf(BaseUserInfo.getUserId()), false, new UserData.IUserInfoListener()
        {
            @Override
            public void userInfo(UserInfo userInfo)
            {
                // Redraws from BaseUserInfo.getUserInfo() rather than from the userInfo argument.
                refreshPanelView();
            }
            // On failure the panel keeps what the first refreshPanelView drew.
            @Override
            public void failed()
            {

            }
        });
    }

    /**
     * Opens the home screen, reusing the one in the task: the screens above it close.
     */
    public static void openJiaoChangActivity(Context context) {
        context.startActivity(new Intent(context, JiaoChangActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * 接收intent数据
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        // setIntent replaces the stored intent, so getIntent inside receiveParam reads the new
        // extras rather than the ones from launch.
        super.onNewIntent(intent);
        setIntent(intent);
        receiveParam();
        // Switches to the tab named by the new intent. If it is already the current tab,
        // onUiContentChanged does nothing.
        initData();
        /** 登录完成后的身份检查*/
        if (action != null)
        {
            JCEntranceService.identityCheck(this, action);
            action = null;
        }
    }

    @Override
    protected void receiveParam()
    {
        super.receiveParam();
        Intent intent = getIntent();
        // action changes only when the extra is present; otherwise it keeps its value, which is
        // null once a check has run.
        if (intent.hasExtra(IntentConstant.IntentKey_login_action))
        {
            action = (LoginCompleteAction) intent.getParcelableExtra(IntentConstant.IntentKey_login_action);
        }
        // A missing extra gives 0, which onUiContentChanged maps to the discovery tab.
        defaultIndex = getIntent().getIntExtra(CURRENT_INDEX_KEY,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setFirstResume();
        // After recreation, the saved tab wins over the field default. A bundle without the key
        // falls back to mIndexCourse.
        if (savedInstanceState != null) {
            defaultIndex = savedInstanceState.getInt(CURRENT_INDEX_KEY, mIndexCourse);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves the visible tab so a recreated activity reopens on it.
        outState.putInt(CURRENT_INDEX_KEY, mCurrentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // Applies the restored tab at once through initData, with the key missing meaning
            // mIndexCourse.
            defaultIndex = savedInstanceState.getInt(CURRENT_INDEX_KEY, mIndexCourse);
            initData();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void initData()
    {
        super.initData();
        // Shows the chosen tab first, so refreshRemindMeFlag can pass the unread value to a Q&A
        // fragment created by that step.
        onUiContentChanged(defaultIndex);
        refreshRemindMeFlag();
    }

    /**
     * @Note 刷新侧滑面板UI
     */
    private void refreshPanelView()
    {
        // Caches the user in mUserInfo; the follow and fans clicks later read getUserId from it.
        // The drawer must have opened once for it to be set.
        mUserInfo = BaseUserInfo.getUserInfo();
        mUserHeader.setImage(mUserInfo.getAvatarUrl());
        mNickNameTv.setText(mUserInfo.getNickname());
        mNickNameTv.setIdentity(mUserInfo.getIdentity());
        // Both a location object and a non-empty city are needed; otherwise the unknown-district
        // text is shown.
        if (mUserInfo.getLocation()!=null&& !TextUtils.isEmpty(mUserInfo.getLocation().getCity())) {
            mDistrictTv.setText(mUserInfo.getLocation().getCity());
        }else {
            mDistrictTv.setText(R.string.unknow_district);
        }

        // Post, follow and fan counts are shown as plain numbers.
        mTrendsTv.setText(String.valueOf(mUserInfo.getFeed()));
        mConcernCountTv.setText(String.valueOf(mUserInfo.getFollow()));
        mFansCount.setText(String.valueOf(mUserInfo.getFans()));

        //新粉丝提醒
        int newFans = HelperUtils.getHelperUserInstance().getIValue(RemindData.FANS, 0);
        if (newFans > 0)
        {
            mFansRemind.setVisibility(View.VISIBLE);
        }
        else
        {
            mFansRemind.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //检查版本更新
        new AppData().checkVersion(this, false);

    }

    /**
     * @Note-导航栏栏目切换
     */
    private void onUiContentChanged(int newIndex) {
        // 0 stands for no selection and becomes the discovery tab. For example,
        // onUiContentChanged(0) behaves like onUiContentChanged(1).
        if (newIndex == 0) newIndex = mIndexCourse;
        // Picking the current tab again does nothing. Because mCurrentIndex starts at 0, the first
        // real call always goes through.
        if (mCurrentIndex != newIndex) {
            mCurrentIndex = newIndex;
            updateTabState(mCurrentIndex);
            FragmentManager fragmentManager = getFragmentManager();
            // All hides and the single show or add go into this one transaction, so they take
            // effect together at commit.
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            //隐藏指定 fragment
            if (!TextUtils.isEmpty(mLastFragmentFlag)) {
                //隐藏 发现
                if (mCourseFragment != null && mIndexCourse != mCurrentIndex) {
                    // The current-index check keeps the fragment about to be shown from being
                    // hidden in the same transaction.
                    transaction.hide(mCourseFragment);
                }

                //隐藏 消息
                if (mMessageFragment != null && mIndexMessage != mCurrentIndex) {
                    // Same rule for the message tab: hide only when it exists and is not the
                    // target.
                    transaction.hide(mMessageFragment);
                }

                //隐藏 问答区
                if (mAskFragment != null && mIndexQA != mCurrentIndex) {
                    // Q&A tab, hidden unless it is the target.
                    transaction.hide(mAskFragment);
                }

                //隐藏 圈子区
                if (mCircleFragment != null && mIndexCircle != mCurrentIndex) {
                    // Circle tab, hidden unless it is the target.
                    transaction.hide(mCircleFragment);
                }

                //隐藏 训练区
                if (mTrainFragmet !=null && mIndexTrain != mCurrentIndex){
                    // Training tab, hidden unless it is the target.
                    transaction.hide(mTrainFragmet);
                }
            }
            //初始化 fragment
            switch (mCurrentIndex)
            {
                //发现：
                case mIndexCourse:
                    // Each case sets mCurrentFragmentFlag and queues a show or add. An index
                    // outside 1 to 5 matches no case, so the tab bar updates but nothing is shown.
                    showCourseFragment(fragmentManager,transaction);
                    break;
                //消息：
                case mIndexMessage:
                    showMessageFragment(fragmentManager,transaction);
                    break;
                //问答:
                case mIndexQA:
                    showAskFragment(fragmentManager,transaction);
                    break;
                //圈子:
                case mIndexCircle:
                    showCircleFragment(fragmentManager,transaction);
                    break;
                //训练区域
                case mIndexTrain:
                    showTrainFragment(fragmentManager,transaction);
                    break;
            }
            // Records the tag just shown, so later switches know a fragment is already in the
            // container.
            if (!mCurrentFragmentFlag.equals(mLastFragmentFlag))
            {
                mLastFragmentFlag = mCurrentFragmentFlag;
            }
            // Committed only inside the changed-index branch; an unchanged index opens no
            // transaction at all.
            transaction.commit();
        }
    }

    /**
     * @param fragmentManager,transaction
     * @Note 加载1.发现区域  默认
     */
    private void showCourseFragment(FragmentManager fragmentManager,FragmentTransaction transaction){
        // Looks up by tag first, so a fragment already held by the manager, such as one restored
        // after recreation, is reused instead of being added twice.
        mCurrentFragmentFlag = CourseFragment.TAG;
        mCourseFragment = fragmentManager.findFragmentByTag(CourseFragment.TAG);
        if (mCourseFragment == null)
        {
            mCourseFragment = new CourseFragment();
        }
        // A fragment that is already added is only shown. A new one is added with its TAG so the
        // next findFragmentByTag finds it.
        if (mCourseFragment.isAdded())
        {
            transaction.show(mCourseFragment);
        }
        else
        {
            // Adding makes the fragment visible, so no separate show call is needed.
            transaction.add(R.id.container, mCourseFragment, CourseFragment.TAG);
        }
    }

    /**
     * @param fragmentManager,transaction
     * @Note 加载2.问答区域
     */
    private void showAskFragment(FragmentManager fragmentManager,FragmentTransaction transaction){
        // Same find, create, then show-or-add pattern as the discovery tab, keyed by
        // QAFragment.TAG.
        mCurrentFragmentFlag = QAFragment.TAG;
        mAskFragment = fragmentManager.findFragmentByTag(QAFragment.TAG);
        if (mAskFragment == null)
        {
            mAskFragment = new QAFragment();
        }
        if (mAskFragment.isAdded())
        {
            transaction.show(mAskFragment);
        }
        else
        {
            transaction.add(R.id.container, mAskFragment, QAFragment.TAG);
        }
    }


    /**
     * @param fragmentManager,transaction
     * @Note 加载3.圈子区域
     */
    private void showCircleFragment(FragmentManager fragmentManager,FragmentTransaction transaction){
        // Same pattern for the circle tab, keyed by CircleFragment.TAG.
        mCurrentFragmentFlag = CircleFragment.TAG;
        mCircleFragment = fragmentManager.findFragmentByTag(CircleFragment.TAG);
        if (mCircleFragment == null)
        {
            mCircleFragment = new CircleFragment();
        }
        if (mCircleFragment.isAdded())
        {
            transaction.show(mCircleFragment);
        }
        else
        {
            transaction.add(R.id.container, mCircleFragment, CircleFragment.TAG);
        }
    }


    /**
     * @param fragmentManager,transaction
     * @Note 加载4.消息区域
     */
    private void showMessageFragment(FragmentManager fragmentManager,FragmentTransaction transaction){

        // Same pattern for the message tab, keyed by MessageFragment.TAG.
        mCurrentFragmentFlag = MessageFragment.TAG;
        mMessageFragment = fragmentManager.findFragmentByTag(MessageFragment.TAG);
        if (mMessageFragment == null)
        {
            mMessageFragment = new MessageFragment();
        }
        if (mMessageFragment.isAdded())
        {
            transaction.show(mMessageFragment);
        }
        else
        {
            transaction.add(R.id.container, mMessageFragment, MessageFragment.TAG);
        }
    }


    /**
     * @param fragmentManager,transaction
     * @Note 加载5.训练区域
     */
    private void showTrainFragment(FragmentManager fragmentManager,FragmentTransaction transaction){

        // Same pattern for the training tab, keyed by TrainFragment.TAG.
        mCurrentFragmentFlag = TrainFragment.TAG;
        mTrainFragmet = fragmentManager.findFragmentByTag(TrainFragment.TAG);
        if (mTrainFragmet == null)
        {
            mTrainFragmet = new TrainFragment();
        }
        if (mTrainFragmet.isAdded())
        {
            transaction.show(mTrainFragmet);
        }
        else
        {
            transaction.add(R.id.container, mTrainFragmet, TrainFragment.TAG);
        }
    }

    /**
     * @Note 更新底部导航栏UI
     */
    private void updateTabState(int index)
    {
        // Each of the five tabs is set on every call, so exactly the one matching index shows the
        // checked icon and colour and the other four show unchecked.
        int checkedColor = getResources().getColor(R.color.maincolor);
        int unCheckedColor = getResources().getColor(R.color.black);
        //发现
        mIvIndex1.setImageResource(index == mIndexCourse ? R.mipmap.public_nav_home_check : R.mipmap.public_nav_home_uncheck);
        mBtvIndex1.setTextColor(index == mIndexCourse ? checkedColor : unCheckedColor);
        //问答区
        mIvIndex2.setImageResource(index == mIndexQA ? R.mipmap.public_nav_ask_check : R.mipmap.public_nav_ask_uncheck);
        mBtvIndex2.setTextColor(index == mIndexQA ? checkedColor : unCheckedColor);
        //消息区
        mIvIndex3.setImageResource(index == mIndexMessage ? R.mipmap.public_nav_message_check : R.mipmap.public_nav_message_uncheck);
        mBtvIndex3.setTextColor(index == mIndexMessage ? checkedColor : unCheckedColor);
        //圈子区
        mIvIndex4.setImageResource(index == mIndexCircle ? R.mipmap.public_nav_social_check : R.mipmap.public_nav_social_uncheck);
        mBtvIndex4.setTextColor(index == mIndexCircle ? checkedColor : unCheckedColor);
        //训练
        mIvIndexCentre.setImageResource(index == mIndexTrain ? R.mipmap.public_nav_training_check : R.mipmap.public_nav_training_uncheck);
        mBtvIndexCentre.setTextColor(index == mIndexTrain ? checkedColor : unCheckedColor);
    }

    // 点击事件及统计
    @Override
    public void onClick(View v) {
        // Only the five bottom-tab cases set an analytics id; the drawer entries report no click
        // event.
        String talkingId = null;
        switch (v.getId()) {
            case R.id.ll_index1://发现
                onUiContentChanged(mIndexCourse);
                talkingId = "menu_btn_course_click";//点击唱练发现：
                break;
            case R.id.ll_index2://问答：
                onUiContentChanged(mIndexQA);
                talkingId = "menu_btn_ask_click";//点击答疑：
                break;
            case R.id.ll_index_centre://训练：
                onUiContentChanged(mIndexTrain);
                talkingId = "menu_btn_my_click";//点击我：
                break;
            case R.id.ll_index3://改变消息区：
                onUiContentChanged(mIndexMessage);
                talkingId = "menu_btn_my_click";//点击我：
                break;
            case R.id.ll_index4://改变圈子：
                onUiContentChanged(mIndexCircle);
                talkingId = "menu_btn_circle_click";//点击圈子：
                break;
            // The header row and the post-count row both open the current user's own profile.
            case R.id.user_header_layout:
                closeDrawer();
                UserProfileActivity.open(this, String.valueOf(BaseUserInfo.getUserId()));
                break;
            case R.id.trends_layout:
                closeDrawer();
                UserProfileActivity.open(this, String.valueOf(BaseUserInfo.getUserId()));
                break;
            case R.id.follow_layout:
                closeDrawer();
                // Uses mUserInfo, which refreshPanelView fills when the drawer opens, so it is set
                // before any drawer row can be tapped.
                FansListActivity.open(this, "我的关注", mUserInfo.getUserId(), false);
                break;
            case R.id.fans_layout:
                closeDrawer();
                // Hides the lamp here only; the stored new-fan count is left unchanged, so the
                // next refreshPanelView shows the lamp again while that count stays above 0.
                if (mFansRemind.getVisibility() == View.VISIBLE) {
                    mFansRemind.setVisibility(View.GONE);
                }
                FansListActivity.open(this, "我的粉丝", mUserInfo.getUserId(), true);
                break;
            case R.id.lesson_layout:
                closeDrawer();
                startActivity(new Intent(this, UserLessonActivity.class));
                break;
            case R.id.practiceHistoryLayout:
                closeDrawer();
                startActivity(new Intent(this,PracticeHistoryActivity.class));
                break;
            case R.id.testRecordLayout:
                closeDrawer();
                startActivity(new Intent(this,DetectionRecordActivity.class));
                break;
            case R.id.train_layout:
                closeDrawer();
                // The training row in the drawer switches tabs instead of starting a new screen.
                onUiContentChanged(mIndexTrain);
                break;
            case R.id.my_guide_layout:
                closeDrawer();
                // Teachers open the answer screen; all other identities open the question screen.
                if (BaseUserInfo.getUserInfo().getIdentity() == SimpleUserInfo.IDENTITY_TEACHER){
                    startActivity(new Intent(this,QAAnswerActivity.class));
                }else {
                    startActivity(new Intent(this,QAQuestionActivity.class));
                }
                break;
            case R.id.me_class_layout:
                closeDrawer();
                // This drawer entry leads to the message tab.
                onUiContentChanged(mIndexMessage);
                break;
            case R.id.setting_tv:
                closeDrawer();
                startActivity(new Intent(this, SettingActivity.class));
                break;
            default:
                break;
        }
        // An analytics event is sent only when one of the tab cases set an id.
        if (!TextUtils.isEmpty(talkingId)) {
            clickEvent(talkingId, "");
        }
    }

    /**
     * @Note 关闭菜单
     */
    private void closeDrawer() {
        // The drawer closes 500 ms later, after onClick has already requested the new screen or
        // tab switch.
        mDlDrawer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDlDrawer.closeDrawer(drawer);
            }
        }, 500L);
    }

    /**
     * 注销事件监听
     */
    @Override
    protected void onDestroy() {
        // Removes the listeners added in initViews before the base teardown.
        EventProxy.removeEventListener(this);
        super.onDestroy();
    }

    /**
     * @param event
     * @Note 侧滑菜单 back down up按钮的侦听
     * 如果非教唱页面则 设置默认页面到 唱练发现
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        //KeyEvent.KEYCODE_BACK 点击回退按键
        boolean result = true;
        // Only a back key-down is handled here and always returns true; all other key events go to
        // the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // The order matters: an open drawer closes first, then a non-discovery tab returns to
            // discovery, and only on discovery can back exit.
            if (mDlDrawer.isDrawerOpen(drawer))
            {
                //关闭侧滑
                mDlDrawer.closeDrawer(drawer);
            }
            else if (mCurrentIndex != mIndexCourse)
            {
                onUiContentChanged(mIndexCourse);
            }
            else
            {
                // Example: a press at 10000 ms shows the hint and stores 10000. A press at 12000
                // differs by 2000, which is within 3000, so the app closes. A press at 14000
                // instead differs by 4000, so the hint shows again.
                long currentTime = System.currentTimeMillis();
                if ((currentTime - onKeyDown_BACK_TouchTime) > MAX_TIME)
                {
                    PromptToast toast=new PromptToast(this);
                    toast.show(PromptToast.ToastType.WARNING, String.format(getString(R.string.main_back_hint), getString(R.string.app_name)));
                    onKeyDown_BACK_TouchTime = currentTime;
                } else
                {
                    AppUtils.closeApp();
                }
            }
        }
        else
        {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }


    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Requests remind data on every restart with a null callback.
        new RemindData().requestRemind(this, null);
        // Refreshes Q&A only when it is the visible tab and its fragment exists.
        if (QAFragment.TAG.equalsIgnoreCase(mCurrentFragmentFlag) && mAskFragment != null) {
            ((QAFragment) mAskFragment).refresh();
        }
    }

    @Override
    public void onNotify(Object sender, int eventId, Object... args)
    {
        switch (eventId)
        {
            // Another part of the app can close the home screen by posting this event.
            case IEventConstant.EVENT_HOME_PAGE_FINISH:
                finish();
                break;
            case IEventConstant.EVENT_CIRCLE_MESSAGE_COUNT_REFRESH:
            case IEventConstant.EVENT_UPDATE_USER_INFO:
                // Both events recompute the Q&A unread dot from the stored value.
                refreshRemindMeFlag();
                break;
        }
    }

    /**
     * 设置消息未读标记
     * @param unread
     */
    public void setMsgUnread(boolean unread) {
        // Dot on the message tab icon, toggled from outside this class.
        mIvIndex3Flag.setVisibility(unread ? View.VISIBLE : View.GONE);
    }

    /**
     * @Note 是否位于消息区
     * @return true 属于
     */
    public boolean isInMessageFragment()
    {
        // True only while the message tab is the selected one.
        return mCurrentIndex == mIndexMessage;
    }

    /**
     * @Note 刷新问答区的未读标记
     */
    private void refreshRemindMeFlag()
    {
        // Reads the stored question value, defaulting to 0, and passes it to the Q&A fragment if
        // one has been created.
        int questionValue = HelperUtils.getHelperUserInstance().getIValue(RemindData.QUESTION, 0);
        if (mAskFragment != null)
        {
            ((QAFragment) mAskFragment).setUnReadFlag(questionValue);
        }

        //学生问问题的未读消息
        if (BaseUserInfo.getUserInfo().getIdentity()!= SimpleUserInfo.IDENTITY_TEACHER)
        {
            switch (questionValue)
            {
                case 1:case 4:case 5:
                    mIvIndex2Flag.setVisibility(View.VISIBLE);
                    break;
                default:
                    mIvIndex2Flag.setVisibility(View.GONE);
                    break;
            }
        }
        else//老师未读消息
        {
            switch (questionValue)
            {
                case 3:case 4:case 6:
                    mIvIndex2Flag.setVisibility(View.VISIBLE);
                    break;
                default:
                    mIvIndex2Flag.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case QAFragment.LRC_REQUEST_CODE:
                    if (data != null)
                    {
                        // Sends the returned lyric text to the Q&A fragment.
                        String lyric = data.getStringExtra("lyric");
                        ((QAFragment) mAskFragment).recordToLyric(lyric);
                    }
                    break;
                // Request code 512 carries a "complete" flag and a question id. The Q&A status is
                // reset first, then either the success window shows or the question's detail
                // screen opens.
                case 512:
                    if (data != null)
                    {
                        boolean isComplete = data.getBooleanExtra("complete", false);
                        String questionId = data.getStringExtra("questionId");
                        if (mAskFragment != null)
                        {
                            ((QAFragment) mAskFragment).refreshStatus(QAFragment.COMMON_STATUS);
                        }
                        if (isComplete)
                        {
                            if (mAskFragment != null)
                            {
                                ((QAFragment) mAskFragment).showSubmitSuccessWindow();
                            }
                        }
                        else
                        {
                            // Opens the detail screen for the returned question id under the extra
                            // "question_id".
                            startActivity(new Intent(this, GuideDetailActivity.class).putExtra("question_id", questionId));
                        }
                    }
                    break;
                case TrainClassFragment.TrainClassEnrollRequestCode:
                    // A successful class enrolment switches to the message tab.
                    onUiContentChanged(mIndexMessage);
                    break;
            }
        }
    }

    /**
     * @Note 打开侧滑菜单
     */
    public void openDrawer()
    {
        // Opens the drawer by code despite the closed lock; the drawer listener then calls
        // requestUserData.
        mDlDrawer.openDrawer(drawer);
    }
}
