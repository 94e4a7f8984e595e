/*
 * Builds the home page: the cached HomeInfo is painted first (voice ability scores, practice plan
 * and, for non-teachers, the body-diagnosis panel), then CourseData is asked for fresh data. Its
 * callback is counted by httpCount, so the first answer refreshes detection, the second the plan
 * and the third the diagnosis, and each answer is written back to the cache. A first-run guide
 * overlay moves through voice, intonation and gamut steps as EVENT_HOME_GUIDE_COMPLETE arrives,
 * while plan-practice events advance the plan strip. Shared flags such as isHomeGuideComplete,
 * isUserNoPlan and isLoadingNetWorkData decide whether a reload or the guide runs. initView must
 * bind the views before initData reads the cache, because every refresh method writes to those
 * fields.
 */
package com.wu.main.controller.fragments;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.scrollView.BaseScrollView;
import com.dravoza.haochang.widget.scrollView.IScrollViewScrollListener;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.JiaoChangActivity;
import com.wu.main.R;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.app.offline.ResultUploadManager;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.ShareUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.NotifyActivity;
import com.wu.main.controller.activities.ask.GuideDetailActivity;
import com.wu.main.controller.activities.course.OffLineDataActivity;
import com.wu.main.controller.activities.course.detection.BaseDetectionActivity;
import com.wu.main.controller.activities.course.detection.gamut.GamutDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.gamut.GamutDetectionResultActivity;
import com.wu.main.controller.activities.course.detection.intonation.IntonationDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.intonation.IntonationDetectionResultActivity;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionResultActivity;
import com.wu.main.controller.activities.course.practise.PractiseListActivity;
import com.wu.main.controller.activities.course.practise.breath.CourseBreathPractiseActivity;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationPractiseActivity;
import com.wu.main.controller.activities.lesson.LessonDetailActivity;
import com.wu.main.controller.adapters.plan.PlanCalenderAdapter;
import com.wu.main.controller.adapters.plan.PlanDetailAdapter;
import com.wu.main.model.data.RemindData;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.model.data.course.TrainData;
import com.wu.main.model.info.ask.DiagnoseInfo;
import com.wu.main.model.info.home.HomeInfo;
import com.wu.main.model.info.plan.PlanDetail;
import com.wu.main.model.info.share.DetectionResultShareInfo;
import com.wu.main.model.info.share.ResultShareInfo;
import com.wu.main.model.info.share.ShareType;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.image.HumanDiagnosisView;
import com.wu.main.widget.listview.BaseGridView;
import com.wu.main.widget.listview.VerticalCarouselView;
import com.wu.main.widget.recycleview.NoScrollRecycleView;
import com.wu.main.widget.title.TitleView;
import com.wu.main.widget.view.PracticePlanFailedView;
import com.wu.main.widget.view.VoiceAbilityView1;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseFragment extends BaseFragment implements EventObserver, ResultUploadManager.IUploadStatusListener, VoiceAbilityView1.IVoiceAbilityClick, IScrollViewScrollListener {

    public static final String TAG = CourseFragment.class.getName();

    /** 网络请求返回次数 */
    private int httpCount;
    /** 正在加载数据 */
    private boolean isLoadingNetWorkData = false;
    /** 首页引导动画是否全部完成 */
    private boolean isHomeGuideComplete = true;
    /** 显示人体检测引导动画 */
    private boolean isShowDiagnosis = true;
    /** 用户没有计划，不显示引导动画 */
    private boolean isUserNoPlan = false;
    /** 当前显示的是第几个日历 */
    private int indexCalender = -1;
    /** 当前是否是从引导完成进入的plan */
    private boolean isGuideToPlan = false;
    /** 网络是否返回 */
    private boolean networkDataReturn = false;

    /**
     * Root view inflated in onCreateView; initView and the animation code look up every child
     * through it.
     */
    private View view;
    /** title标题栏 */
    private TitleView mTitleView;
    /** 声音检测引导 */
    private View mVGuideOneVoice;
    /** 音准引导 */
    private View mVGuideTwoIntonation;
    /** 音域引导 */
    private View mVGuideThreeGamut;
    /** 首页引导界面 */
    private View mVGuide;
    /** 引导首页 */
    private View mVGuideIndex;
    /** 引导首页标题 */
    private View mVGuideIndexTitle;
    /** 开始按钮 */
    private View mVGuideIndexStart;
    /** 引导声音测试 */
    private View mVGuideOne;
    /** 引导音准 */
    private View mVGuideTwo;
    /** 引导音域 */
    private View mVGuideThree;

    /** 滚动容器 */
    private BaseScrollView mBsvScroll;
    /** 自由练习 */
    private View mVFreePractise;
    /** 计划 */
    private View mVPlan;
    /** 检测前布局 */
    private View mVDetectionBefore;
    /** 检测后布局容器 */
    private View mVDetectionAfter;
    /** 嗓音态势分析面板 */
    private VoiceAbilityView1 mVavAbility;
    /** 嗓音分析面板介绍 */
    private BaseTextView mBtvDetection;
    /** 音域 */
    private View mVGamut;
    /** 音准 */
    private View mVIntonation;
    /** 发声 */
    private View mVVoice;
    /** 动画布局 */
    private View mVAnim;
    /** 音域 */
    private BaseTextView mBtvGamut;
    /** 音准 */
    private BaseTextView mBtvIntonation;
    /** 声音 */
    private BaseTextView mBtvVoice;
    /** 关闭检测动画按钮 */
    private ImageView mIvDetectionCancel;
    /** 音域动画 */
    private ImageView mIvGamut;
    /** 音准动画 */
    private ImageView mIvIntonation;
    /** 声音动画 */
    private ImageView mIvVoice;
    /** 计划失败提示文字 */
    private BaseTextView mBtvPlanFailTip;
    /** 计划正常提醒 */
    private BaseTextView mVPlanNormalTip;
    /** 完成用户轮播 */
    private VerticalCarouselView mVVertical;
    /** 计划详情 */
    private HorizontalScrollView mHsvPlan;
    /**
     * Bound to the same layout id as mHsvPlan: mHsvPlan is used for scrolling, this field for
     * showing or hiding the plan strip.
     */
    private View mVPlanDetail;
    /** 月日历 */
    private BaseGridView mBgvCalendar;
    /**
     * Wraps the calendar grid; refreshCalender hides it when the plan has no days.
     */
    private View mVCalender;
    /** 失败提示界面 */
    private View mVPlanFail;
    /**
     * Filled with the practice count when the plan has expired.
     */
    private BaseTextView mBtvPlanExpireInsistCount;
    /**
     * Filled with the give-up count when the plan has expired.
     */
    private BaseTextView mBtvPlanExpireAbandonCount;
    /**
     * Colour swatch beside the practice count, drawn as a rounded rectangle in initView.
     */
    private ImageView mIvPlanExpireInsist;
    private ImageView mIvPlanExpireAbandon;
    /**
     * Opens the rebuild dialog from onClick.
     */
    private BaseTextView mBtvRebuildPlan;
    /**
     * Chart that receives the practice and give-up counts of an expired plan.
     */
    private PracticePlanFailedView mPfvPlanFail;
    /** 计划失败提示 */
    private View mVPlanFailTip;

    /**
     * Visible only while the upload queue holds items; a tap opens OffLineDataActivity.
     */
    private LinearLayout mOffLineDataLayout;//未上传数据列表入口
    /**
     * showUploadListView switches it between the uploading icon and the failure icon.
     */
    private ImageView upload_flag;//未上传数据的小图标

    /** 没有计划界面 */
    private View mVPlanNoData;
    /** 开始检测按钮 */
    private BaseTextView mBtvPlanDetectionStart;
    /** 人体诊断 */
    private View mVDiagnosis;
    /**
     * Assigned only for non-teacher users and stays null for teachers, so onScrollListener checks
     * it for null first.
     */
    private HumanDiagnosisView mHdvDiagnosis;
    /**
     * Shown when the diagnosis list is empty and hidden otherwise; assigned only for non-teacher
     * users.
     */
    private BaseTextView mBtvDiagnosisTip;
    /**
     * Share button; onClick shares the values currently drawn on the ability panel.
     */
    private View mVShare;

    /**
     * Copied from mVDetectionBefore's size on each global layout pass and used to estimate icon
     * positions when the expanded menu has not yet been laid out.
     */
    private int mVDetectionAfterWidth;
    private int mVDetectionAfterHeight;

    /**
     * Horizontal list of the selected day's items. For targets beyond the last visible item,
     * moveToPosition hands the scroll over to recyclerListener.
     */
    private NoScrollRecycleView mHlvPlan;
    private LinearLayoutManager linearLayoutManager;
    private NoScrollRecycleView.NoScrollRecyclerListener recyclerListener;
    /**
     * Cached home state. Each successful network answer stores its JSON here and calls
     * keepHomeCache, so the next start paints from it.
     */
    private HomeInfo homeInfo;
    /**
     * Parsed from the latest plan JSON. It is null until refreshPlanViewGroup first receives
     * non-null JSON, and getCourseData treats null as having no plan.
     */
    private PlanDetail planDetail;
    /**
     * Created on the first refreshPlan call; later calls only replace its data.
     */
    private PlanDetailAdapter planDetailAdapter;
    /**
     * Created on the first refreshCalender call and reused afterwards.
     */
    private PlanCalenderAdapter planCalenderAdapter;
    /**
     * Taken from the diagnosis JSON and passed to GuideDetailActivity when the diagnosis view is
     * tapped.
     */
    private String questionId;
    /**
     * The day currently shown in the strip. The item click handler reads it at click time, so it
     * always reflects the latest refreshPlan call.
     */
    private PlanDetail.DetailsBean mCurrentDetailsBean;

    @Override
    protected String buildTalkingDataName() {
        return "page_index";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, and kept in view for the later lookups.
        view = inflater.inflate(R.layout.fragment_home_layout, container, false);
        return view;
    }

    /**
     * Lights the avatar badge when at least one new fan exists and passes the notification count
     * to the title. Before initView has set mTitleView it does nothing; for example, setRemind(0,
     * 5) hides the badge and shows 5.
     */
    public void setRemind(int fanCount, int notifyCount) {
        if (mTitleView != null) {
            mTitleView.setLeftAvatarLamp(fanCount > 0 ? View.VISIBLE : View.GONE);
            mTitleView.setRightRemind(notifyCount);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        mTitleView = (TitleView) view.findViewById(R.id.title_view);
        HeaderImageView avatarView = new HeaderImageView(getActivity());
        avatarView.setImage(BaseUserInfo.getUserInfo().getAvatarUrl());
        mTitleView.setLeftAvatar(BaseUserInfo.getUserInfo().getAvatarUrl());
        // The left button casts the host to JiaoChangActivity to open its drawer, so the fragment
        // has to be hosted by that activity.
        mTitleView.setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                ((JiaoChangActivity) getActivity()).openDrawer();
            }
        }).setRightClickListener(new TitleView.IOnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                startActivity(new Intent(getActivity(), NotifyActivity.class));
            }
        });

        // The starting badge values come from stored reminder counts, and each defaults to 0 when
        // unset.
        setRemind(HelperUtils.getHelperUserInstance().getIValue(RemindData.FANS, 0),
                HelperUtils.getHelperUserInstance().getIValue(RemindData.NOTIFY, 0));

        mBsvScroll = (BaseScrollView) view.findViewById(R.id.bsv_scroll);
        // Scroll events drive onScrollListener, which starts the diagnosis animation once the
        // panel is fully on screen.
        mBsvScroll.setScrollListener(this);
        //下面是未上传的控制器
        mOffLineDataLayout = (LinearLayout) view.findViewById(R.id.off_line_data_layout);
        upload_flag = (ImageView) view.findViewById(R.id.upload_flag);
        // Every setOnClickListener(this) in this class routes taps to onClick, which switches on
        // the view id.
        mOffLineDataLayout.setOnClickListener(this);

        // 计划显示内容

        mVPlan = view.findViewById(R.id.ll_plan);
        // Hidden until refreshPlanViewGroup receives plan JSON.
        mVPlan.setVisibility(View.GONE);
        //嗓音任务监测
        mVDetectionBefore = view.findViewById(R.id.ll_detection_before);
        mVavAbility = (VoiceAbilityView1) view.findViewById(R.id.va_ability);
        // Taps on the three axes of the ability panel arrive in clickLeft, clickTop and
        // clickRight.
        mVavAbility.setIVoiceAbilityClick(this);

        mBtvDetection = (BaseTextView) view.findViewById(R.id.btv_detection);
        mVDetectionAfter = view.findViewById(R.id.ll_detection_after);
        // The expanded detection menu starts hidden; detectionAfterShowAnimation reveals it and
        // detectionAfterCloseAnimation hides it again.
        mVDetectionAfter.setVisibility(View.GONE);
        mVGamut = view.findViewById(R.id.ll_gamut);
        mVIntonation = view.findViewById(R.id.rl_intonation);
        mVVoice = view.findViewById(R.id.rl_voice);
        mVAnim = view.findViewById(R.id.rl_anim);
        mIvDetectionCancel = (ImageView) view.findViewById(R.id.iv_close);

        // The introduction text opens the menu, the close icon collapses it, and each of the three
        // items opens its demo activity.
        mBtvDetection.setOnClickListener(this);
        mIvDetectionCancel.setOnClickListener(this);
        mVGamut.setOnClickListener(this);
        mVVoice.setOnClickListener(this);
        mVIntonation.setOnClickListener(this);

        mIvGamut = (ImageView) view.findViewById(R.id.iv_gamut);
        mIvVoice = (ImageView) view.findViewById(R.id.iv_voice);
        mIvIntonation = (ImageView) view.findViewById(R.id.iv_intonation);

        mBtvGamut = (BaseTextView) view.findViewById(R.id.btv_gamut);
        mBtvIntonation = (BaseTextView) view.findViewById(R.id.btv_intonation);
        mBtvVoice = (BaseTextView) view.findViewById(R.id.btv_voice);

        mVShare = view.findViewById(R.id.iv_share);
        mVShare.setOnClickListener(this);

        //计划失败及提示
        mVPlanFailTip = view.findViewById(R.id.ll_practice_plan_expire);
        mBtvPlanFailTip = (BaseTextView) view.findViewById(R.id.btv_practice_plan_expire);
        mVPlanNormalTip = (BaseTextView) view.findViewById(R.id.btv_practice_plan_tip);

        //自由练习
        mVFreePractise = view.findViewById(R.id.ll_free_practise);
        mVFreePractise.setOnClickListener(this);
        //计划内容
        mHsvPlan = (HorizontalScrollView) view.findViewById(R.id.ll_plan_detail);
        mVPlanDetail = view.findViewById(R.id.ll_plan_detail);
        mVVertical = (VerticalCarouselView) view.findViewById(R.id.vcv_carousel);
        mHlvPlan = (NoScrollRecycleView) view.findViewById(R.id.hlv_plan);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHlvPlan.setLayoutManager(linearLayoutManager);
        // Listener created as an inner instance of this list. moveToPosition gives it the target
        // position when the target lies past the visible items.
        recyclerListener = mHlvPlan.new NoScrollRecyclerListener(mHlvPlan);
        mHlvPlan.setRecyclerListener(recyclerListener);
        mVCalender = view.findViewById(R.id.rl_calender);
        mBgvCalendar = (BaseGridView) view.findViewById(R.id.bgv_calender);
        // Taps are ignored when the plan has expired. Otherwise the tapped day is marked,
        // remembered in indexCalender so reloads keep it, and shown without the first-appearance
        // scroll.
        mBgvCalendar.setOnItemClickListener(new OnBaseItemClickListener() {
            @Override
            public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (planDetail.getStatus() != PlanDetail.constant_status_plan_expire) {
                    planCalenderAdapter.setSelectedPosition(position);
                    indexCalender = position;
                    refreshPlan(planCalenderAdapter.getItem(position), false);
                }
            }
        });

        //计划失败
        mVPlanFail = view.findViewById(R.id.rl_plan_fail);
        mPfvPlanFail = (PracticePlanFailedView) view.findViewById(R.id.pfv_plan);
        mBtvPlanExpireInsistCount = (BaseTextView) view.findViewById(R.id.btv_practice_plan_expire_insist);
        mBtvPlanExpireAbandonCount = (BaseTextView) view.findViewById(R.id.btv_practice_plan_expire_abandon);
        mIvPlanExpireInsist = (ImageView) view.findViewById(R.id.iv_practice_plan_expire_insist);
        // One 2dp-radius rounded rectangle is shared by both swatches; the eight radii are the x
        // and y values of the four corners. Each ShapeDrawable has its own paint, subcolor for
        // kept days and alert_large for given-up days.
        int radius = DipPxConversion.dipToPx(getActivity(), 2);
        float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
        ShapeDrawable insistDrawable = new ShapeDrawable(roundRectShape);
        insistDrawable.getPaint().setColor(getResources().getColor(R.color.subcolor));
        mIvPlanExpireInsist.setImageDrawable(insistDrawable);
        mIvPlanExpireInsist.setBackgroundDrawable(insistDrawable);
        mIvPlanExpireAbandon = (ImageView) view.findViewById(R.id.iv_practice_plan_expire_abandon);
        ShapeDrawable abandonDrawable = new ShapeDrawable(roundRectShape);
        abandonDrawable.getPaint().setColor(getResources().getColor(R.color.alert_large));
        mIvPlanExpireAbandon.setImageDrawable(abandonDrawable);
        mIvPlanExpireAbandon.setBackgroundDrawable(abandonDrawable);
        mBtvRebuildPlan = (BaseTextView) view.findViewById(R.id.btv_build_plan);
        mBtvRebuildPlan.setOnClickListener(this);

        //没有计划
        mVPlanNoData = view.findViewById(R.id.rl_plan_no_data);
        mBtvPlanDetectionStart = (BaseTextView) view.findViewById(R.id.btv_detection_start);
        mBtvPlanDetectionStart.setOnClickListener(this);

        // 人体诊断
        mVDiagnosis = view.findViewById(R.id.ll_diagnosis);
        //教练不显示人体诊断
        if (BaseUserInfo.getUserInfo().getIdentity() != SimpleUserInfo.IDENTITY_TEACHER) {
            mVDiagnosis.setVisibility(View.GONE);
            mHdvDiagnosis = (HumanDiagnosisView) view.findViewById(R.id.hdv_ability);
            mHdvDiagnosis.setOnClickListener(this);
            mBtvDiagnosisTip = (BaseTextView) view.findViewById(R.id.btv_diagnosis_tip);
        }

        // 获取焦点不让EditView获取得到，达到让EditView失去焦点的目的
        mTitleView.setFocusable(true);
        mTitleView.setFocusableInTouchMode(true);
        mTitleView.requestFocus();

        // Runs on every layout pass, so the two size fields always hold the last measured size of
        // the collapsed panel.
        mVDetectionBefore.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mVDetectionAfterWidth = mVDetectionBefore.getWidth();
                mVDetectionAfterHeight = mVDetectionBefore.getHeight();
            }
        });

        // Registers for upload status changes; onDestroyView removes the registration.
        ResultUploadManager.getInstance(getActivity()).addIUploadStatusListener(this);
    }

    //引导View
    private void initGuideView() {
        // Binds the guide overlay, which starts GONE until startGuide shows it. Only initData
        // calls this, when the guide is unfinished; the same subscription call also covers
        // practice completion, which initData otherwise subscribes to alone.
        mVGuide = view.findViewById(R.id.rl_guide);
        mVGuide.setVisibility(View.GONE);
        mVGuide.setOnClickListener(this);
        mVGuideIndex = view.findViewById(R.id.rl_index);
        mVGuideOne = view.findViewById(R.id.rl_one);
        mVGuideTwo = view.findViewById(R.id.rl_two);
        mVGuideThree = view.findViewById(R.id.rl_three);

        mVGuideIndexTitle = view.findViewById(R.id.btv_guide_index_title);
        mVGuideIndexStart = view.findViewById(R.id.btv_start);
        mVGuideIndexStart.setOnClickListener(this);

        mVGuideOneVoice = view.findViewById(R.id.rl_guide_voice);
        mVGuideTwoIntonation = view.findViewById(R.id.rl_guide_intonation);
        mVGuideThreeGamut = view.findViewById(R.id.ll_guide_gamut);

        mVGuideOneVoice.setOnClickListener(this);
        mVGuideTwoIntonation.setOnClickListener(this);
        mVGuideThreeGamut.setOnClickListener(this);

        // 34: 引导进度事件，35: 练习完成事件
        EventProxy.addEventListener(this, IEventConstant.EVENT_HOME_GUIDE_COMPLETE, IEventConstant.EVENT_HOME_PLAN_PRACTISE_COMPLETE);
    }

    /**
     * Shows the overlay and the first unfinished step: the index page when voice is not done, step
     * two when voice is done but intonation is not, and step three otherwise. For example, voice
     * done and intonation not done shows mVGuideTwo. initGuideView must have run first so that the
     * guide views are bound.
     */
    private void startGuide() {
        mVGuide.setVisibility(View.VISIBLE);
        if (!homeInfo.isVoice()) {
            mVGuideIndex.setVisibility(View.VISIBLE);
        } else if (!homeInfo.isIntonation()) {
            mVGuideTwo.setVisibility(View.VISIBLE);
        } else {
            mVGuideThree.setVisibility(View.VISIBLE);
        }
    }

    /** 嗓音检测菜单展开动画 */
    private void detectionAfterShowAnimation() {
        // Fades the collapsed panel out over 300 ms. The expanded menu appears only when that fade
        // ends, so the two are never visible together.
        final AlphaAnimation alphaOut = new AlphaAnimation(1.0F, 0.0F);
        alphaOut.setDuration(300);
        alphaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //检测结果展开
                mVDetectionBefore.setVisibility(View.GONE);
                mVDetectionAfter.setVisibility(View.VISIBLE);

                // INVISIBLE keeps the real items' layout positions, which serve as flight targets,
                // while three copies inside mVAnim fly out from the centre.
                mVGamut.setVisibility(View.INVISIBLE);
                mVIntonation.setVisibility(View.INVISIBLE);
                mVVoice.setVisibility(View.INVISIBLE);
                mVAnim.setVisibility(View.VISIBLE);

                final View gamut = view.findViewById(R.id.iv_anim_gamut);
                gamut.setVisibility(View.VISIBLE);
                final View intonation = view.findViewById(R.id.iv_anim_intonation);
                intonation.setVisibility(View.VISIBLE);
                final View voice = view.findViewById(R.id.iv_anim_voice);
                voice.setVisibility(View.VISIBLE);

                //位移，缩放
                Interpolator interpolator = new AccelerateDecelerateInterpolator();
                ScaleAnimation scaleAnimation1 = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F,
                        Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                ScaleAnimation scaleAnimation2 = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F,
                        Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                ScaleAnimation scaleAnimation3 = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F,
                        Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);


                AnimationSet animationSet1 = new AnimationSet(true);
                animationSet1.setInterpolator(interpolator);
                // The gamut copy's position is the common start point for all three flights; each
                // target is the final screen position of the matching icon.
                final int[] pGamut = new int[2];
                int[] pIntonation = new int[2];
                int[] pVoice = new int[2];
                final int[] pAnimGamut = new int[2];

                mIvGamut.getLocationOnScreen(pGamut);
                mIvIntonation.getLocationOnScreen(pIntonation);
                mIvVoice.getLocationOnScreen(pVoice);
                gamut.getLocationOnScreen(pAnimGamut);

                // 目标控件尚未布局时，按尺寸估算三个图标的位置
                if (pGamut[0] <= 0) {
                    final int[] parentChild = new int[2];
                    mVAnim.getLocationOnScreen(parentChild);

                    int dp50 = DipPxConversion.dip2px(getActivity(), 50);
                    int dp210 = DipPxConversion.dip2px(getActivity(), 210);
                    int left = mVDetectionAfterWidth / 2 - dp50 / 2 + parentChild[0];
                    int top = mVDetectionAfterHeight / 2 - dp50 / 2 + parentChild[1];
                    int left2 = left;
                    int top2 = top - dp210 / 2;

                    int right = dp210 / 2 - dp50 / 2 + left + DipPxConversion.dipToPx(getActivity(), 13);
                    int top3 = dp50 / 2 + top + dp210 / 2 - DipPxConversion.dipToPx(getActivity(), 35) - dp50;

                    int left3 = (left - dp210 / 2) + dp50 / 2 - DipPxConversion.dipToPx(getActivity(), 13);
                    int top4 = top3;

                    pAnimGamut[0] = left;
                    pAnimGamut[1] = top;

                    pGamut[0] = left2;
                    pGamut[1] = top2;

                    pIntonation[0] = right;
                    pIntonation[1] = top3;

                    pVoice[0] = left3;
                    pVoice[1] = top4;
                }

                //上
                TranslateAnimation anim1 = null;
                // Translates in absolute pixels from 0 to target minus start, so the gamut copy
                // ends over the gamut icon while it scales from 0 to full size about its own
                // centre.
                anim1 = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE,
                        pGamut[0] - pAnimGamut[0], Animation.ABSOLUTE, 0.0F,
                        Animation.ABSOLUTE, pGamut[1] - pAnimGamut[1]);
                animationSet1.setDuration(300L);
                animationSet1.addAnimation(anim1);
                animationSet1.addAnimation(scaleAnimation1);

                //右
                AnimationSet animationSet2 = new AnimationSet(true);
                animationSet2.setInterpolator(interpolator);
                TranslateAnimation anim2 = null;
                anim2 = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE,
                        pIntonation[0] - pAnimGamut[0], Animation.ABSOLUTE, 0.0F,
                        Animation.ABSOLUTE, pIntonation[1] - pAnimGamut[1]);
                animationSet2.setDuration(300L);
                animationSet2.addAnimation(anim2);
                animationSet2.addAnimation(scaleAnimation2);

                //左
                AnimationSet animationSet3 = new AnimationSet(true);
                animationSet3.setInterpolator(interpolator);
                TranslateAnimation anim3 = null;
                anim3 = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE,
                        pVoice[0] - pAnimGamut[0], Animation.ABSOLUTE, 0.0F,
                        Animation.ABSOLUTE, pVoice[1] - pAnimGamut[1]);
                animationSet3.setDuration(300L);
                animationSet3.addAnimation(anim3);
                animationSet3.addAnimation(scaleAnimation3);

                // Fill-after is requested on each translate so the copies stay at their targets
                // once the 300 ms flight ends, until mVAnim is hidden.
                anim1.setFillEnabled(true);
                anim2.setFillEnabled(true);
                anim3.setFillEnabled(true);

                anim1.setFillAfter(true);
                anim2.setFillAfter(true);
                anim3.setFillAfter(true);

                // Clearing first drops any transform left from an earlier run, so each flight
                // starts from the copy's layout position.
                gamut.clearAnimation();
                intonation.clearAnimation();
                voice.clearAnimation();

                gamut.startAnimation(animationSet1);
                intonation.startAnimation(animationSet2);
                voice.startAnimation(animationSet3);

                // Only the gamut set is watched. All three sets last 300 ms, so its end marks the
                // end of the flight.
                animationSet1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        int[] parentChild = new int[2];
                        mIvDetectionCancel.getLocationOnScreen(parentChild);

                        // Swaps the copies for the real items, then spins the three icons once
                        // over 500 ms with a plain background image; one RotateAnimation instance
                        // is shared by all three.
                        mVGamut.setVisibility(View.VISIBLE);
                        mVIntonation.setVisibility(View.VISIBLE);
                        mVVoice.setVisibility(View.VISIBLE);
                        mVAnim.setVisibility(View.GONE);

                        mIvDetectionCancel.setVisibility(View.VISIBLE);
                        RotateAnimation rotateAnimationVoice = new RotateAnimation(0.0F, 360.0F,
                                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                        rotateAnimationVoice.setDuration(500);
                        mIvGamut.setImageResource(R.mipmap.home_test_icon_bg);
                        mIvIntonation.setImageResource(R.mipmap.home_test_icon_bg);
                        mIvVoice.setImageResource(R.mipmap.home_test_icon_bg);
                        mIvGamut.startAnimation(rotateAnimationVoice);
                        mIvIntonation.startAnimation(rotateAnimationVoice);
                        mIvVoice.startAnimation(rotateAnimationVoice);
                        rotateAnimationVoice.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // After the spin the real icons return, and the icons and labels
                                // fade in together over 300 ms using one shared AlphaAnimation.
                                AlphaAnimation alphaAnimationAnim = new AlphaAnimation(0F, 1F);
                                alphaAnimationAnim.setDuration(300);
                                alphaAnimationAnim.setFillEnabled(false);

                                mIvDetectionCancel.setVisibility(View.VISIBLE);
                                mIvGamut.setImageResource(R.mipmap.test_range);
                                mIvIntonation.setImageResource(R.mipmap.test_intonation);
                                mIvVoice.setImageResource(R.mipmap.test_stability);

                                mBtvGamut.startAnimation(alphaAnimationAnim);
                                mBtvIntonation.startAnimation(alphaAnimationAnim);
                                mBtvVoice.startAnimation(alphaAnimationAnim);
                                mIvGamut.startAnimation(alphaAnimationAnim);
                                mIvIntonation.startAnimation(alphaAnimationAnim);
                                mIvVoice.startAnimation(alphaAnimationAnim);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mVDetectionBefore.startAnimation(alphaOut);
    }

    /** 嗓音检测菜单收起动画 */
    private void detectionAfterCloseAnimation() {
        // Fades the cancel button, icons and labels from opaque to transparent over 500 ms with
        // one shared instance; its end starts the flight back to the centre.
        final AlphaAnimation alphaIn = new AlphaAnimation(1.0F, 0.0F);
        alphaIn.setDuration(500);
        alphaIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mVGamut.setVisibility(View.INVISIBLE);
                mVIntonation.setVisibility(View.INVISIBLE);
                mVVoice.setVisibility(View.INVISIBLE);
                final View animView = view.findViewById(R.id.rl_anim);
                animView.setVisibility(View.VISIBLE);

                // Global visible rects are measured while the items are still laid out. Each
                // icon's offset from the gamut copy's rest position becomes the start of its
                // translate, so the copies fly from the icons back to the centre while shrinking
                // to zero.
                Rect gamutRect = new Rect();
                Rect intonationRect = new Rect();
                Rect voiceRect = new Rect();
                Rect animGamutRect = new Rect();
                mIvGamut.getGlobalVisibleRect(gamutRect);
                mIvIntonation.getGlobalVisibleRect(intonationRect);
                mIvVoice.getGlobalVisibleRect(voiceRect);
                view.findViewById(R.id.iv_anim_gamut).getGlobalVisibleRect(animGamutRect);

                // AccelerateInterpolator makes the copies speed up toward the centre, unlike the
                // accelerate-decelerate flight used when opening.
                Interpolator interpolator = new AccelerateInterpolator();
                ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F,
                        Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F,
                        Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                ScaleAnimation scaleAnimation3 = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F,
                        Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                AnimationSet animationSet1 = new AnimationSet(true);

                animationSet1.setInterpolator(interpolator);
                TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.ABSOLUTE,
                        gamutRect.left - animGamutRect.left, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE,
                        gamutRect.top - animGamutRect.top, Animation.ABSOLUTE, 0.0F);
                animationSet1.setDuration(300);
                animationSet1.addAnimation(translateAnimation1);
                animationSet1.addAnimation(scaleAnimation1);

                AnimationSet animationSet2 = new AnimationSet(true);
                animationSet2.setInterpolator(interpolator);
                TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.ABSOLUTE,
                        intonationRect.left - animGamutRect.left, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE,
                        intonationRect.top - animGamutRect.top, Animation.ABSOLUTE, 0.0F);
                animationSet2.setDuration(300);
                animationSet2.addAnimation(translateAnimation2);
                animationSet2.addAnimation(scaleAnimation2);

                AnimationSet animationSet3 = new AnimationSet(true);
                animationSet3.setInterpolator(interpolator);
                TranslateAnimation translateAnimation3 = new TranslateAnimation(Animation.ABSOLUTE,
                        voiceRect.left - animGamutRect.left, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE,
                        voiceRect.top - animGamutRect.top, Animation.ABSOLUTE, 0.0F);
                animationSet3.setDuration(300);
                animationSet3.addAnimation(translateAnimation3);
                animationSet3.addAnimation(scaleAnimation3);
                view.findViewById(R.id.iv_anim_gamut).startAnimation(animationSet1);
                view.findViewById(R.id.iv_anim_intonation).startAnimation(animationSet2);
                view.findViewById(R.id.iv_anim_voice).startAnimation(animationSet3);
                animationSet1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    // When the gamut flight ends, the expanded menu is removed and the collapsed
                    // panel fades back in over 300 ms.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mVDetectionBefore.setVisibility(View.VISIBLE);
                        mVDetectionAfter.setVisibility(View.GONE);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
                        alphaAnimation.setDuration(300);
                        mVDetectionBefore.startAnimation(alphaAnimation);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mIvDetectionCancel.startAnimation(alphaIn);
        mIvGamut.startAnimation(alphaIn);
        mIvIntonation.startAnimation(alphaIn);
        mIvVoice.startAnimation(alphaIn);
        mBtvGamut.startAnimation(alphaIn);
        mBtvIntonation.startAnimation(alphaIn);
        mBtvVoice.startAnimation(alphaIn);
    }

    /** 发声能力 */
    @Override
    public void clickLeft() {
        // Opens the stability result only when cached detection JSON exists. The whole JSON is
        // passed as detection_json with isFromHome=true, and the click is logged with the
        // stability check id.
        if (!TextUtils.isEmpty(homeInfo.getDetectionJsonStr())) {
            Intent intent = new Intent(getActivity(), VoiceStabilityDetectionResultActivity.class);
            intent.putExtra("isFromHome", true);
            intent.putExtra("detection_json", homeInfo.getDetectionJsonStr());
            startActivity(intent);
            clickEvent("testlist_btn_result_click", String.valueOf(BaseDetectionActivity.DetectionTypeEnum.BREATH_STABILITY.getCheckId()));
        }
    }

    /** 音域能力 */
    @Override
    public void clickTop() {
        // Same gate and extras as clickLeft, but opens the gamut result and logs the gamut check
        // id.
        if (!TextUtils.isEmpty(homeInfo.getDetectionJsonStr())) {
            Intent intent = new Intent(getActivity(), GamutDetectionResultActivity.class);
            intent.putExtra("isFromHome", true);
            intent.putExtra("detection_json", homeInfo.getDetectionJsonStr());
            startActivity(intent);
            clickEvent("testlist_btn_result_click", String.valueOf(BaseDetectionActivity.DetectionTypeEnum.GAMUT.getCheckId()));
        }
    }

    /** 音准能力 */
    @Override
    public void clickRight() {
        // Same gate and extras as clickLeft, but opens the intonation result and logs the
        // intonation check id.
        if (!TextUtils.isEmpty(homeInfo.getDetectionJsonStr())) {
            Intent intent = new Intent(getActivity(), IntonationDetectionResultActivity.class);
            intent.putExtra("isFromHome", true);
            intent.putExtra("detection_json", homeInfo.getDetectionJsonStr());
            startActivity(intent);
            clickEvent("testlist_btn_result_click", String.valueOf(BaseDetectionActivity.DetectionTypeEnum.INTONATION.getCheckId()));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // talkingId stays null for taps that log nothing or log on their own; after the switch, a
        // non-empty id is sent with label, which stays empty unless a case set it.
        String talkingId = null;
        String label = "";
        switch (v.getId()) {
            case R.id.btv_detection://嗓音检测介绍
                detectionAfterShowAnimation();
                break;
            case R.id.rl_guide_voice://声音检测引导
                startActivity(new Intent(getActivity(), VoiceStabilityDetectionDemoActivity.class)
                        .putExtra(IntentConstant.IntentKey_home_guide, true));
                break;
            case R.id.rl_guide_intonation://音准检测示范
                // isMan is true only when the stored gender equals 1.
                startActivity(new Intent(getActivity(), IntonationDetectionDemoActivity.class)
                        .putExtra("isMan", BaseUserInfo.getUserInfo().getGender() == 1 ? true : false)
                        .putExtra(IntentConstant.IntentKey_home_guide, true));
                break;
            case R.id.ll_guide_gamut://音域检测示范
                startActivity(new Intent(getActivity(), GamutDetectionDemoActivity.class)
                        .putExtra(IntentConstant.IntentKey_home_guide, true));
                break;
            case R.id.iv_share://分享
                // Shares the values now drawn on the ability panel rather than parsing the JSON
                // again, together with the QR code and the user's avatar and nickname.
                DetectionResultShareInfo resultInfo = new DetectionResultShareInfo(mVavAbility.getGamut(),
                        mVavAbility.getVoice(),
                        mVavAbility.getIntonation(),
                        ApiConfig.QR_CODE,
                        BaseUserInfo.getUserInfo().getAvatarUrl(),
                        BaseUserInfo.getUserInfo().getNickname());

                ResultShareInfo resultShareInfo = new ResultShareInfo(resultInfo, ShareType.DetectionResult);
                ShareUtils.getInstance(getActivity()).shareInfo(resultShareInfo);
                break;
            case R.id.off_line_data_layout://未上传数据列表
                startActivity(new Intent(getActivity(), OffLineDataActivity.class));
                break;
            case R.id.rl_voice://声音稳定性检测
                startActivity(new Intent(getActivity(), VoiceStabilityDetectionDemoActivity.class));
                talkingId = "testlist_btn_inter_click";
                label = String.valueOf(BaseDetectionActivity.DetectionTypeEnum.BREATH_STABILITY.getCheckId());
                break;
            case R.id.rl_intonation://音准检测
                startActivity(new Intent(getActivity(), IntonationDetectionDemoActivity.class)
                        .putExtra("isMan", BaseUserInfo.getUserInfo().getGender() == 1 ? true : false));
                talkingId = "testlist_btn_inter_click";
                label = String.valueOf(BaseDetectionActivity.DetectionTypeEnum.INTONATION.getCheckId());
                break;
            case R.id.ll_gamut://音域检测
                startActivity(new Intent(getActivity(), GamutDetectionDemoActivity.class));
                talkingId = "testlist_btn_inter_click";
                label = String.valueOf(BaseDetectionActivity.DetectionTypeEnum.GAMUT.getCheckId());
                break;
            case R.id.iv_close://关闭检测
                detectionAfterCloseAnimation();
                break;
            case R.id.ll_free_practise://练声场
                startActivity(new Intent(getActivity(), PractiseListActivity.class));
                talkingId = "index_btn_addcount_click";
                break;
            case R.id.btv_build_plan://重建计划
                // The option order matters: position 0 rebuilds the plan, position 1 scrolls up
                // and opens the detection menu, and position 2 only dismisses the dialog.
                List<String> dataList = new ArrayList<>(3);
                dataList.add("沿用当前计划");
                dataList.add("重新检测");
                dataList.add("取消");
                new JiaoChangDialog.Builder(getActivity())
                        .dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                        .dialogList(dataList)
                        .cancelableOnTouchOutside(true)
                        .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
                            @Override
                            public void onSelectItem(int position) {
                                if (position == 0) {
                                    rebuildPlan();
                                } else if (position == 1) {
                                    scrollTopAndAutoOpenDetectionMenu();
                                }
                            }
                        })
                        .build()
                        .show();
                break;
            case R.id.btv_detection_start://开始检测
                scrollTopAndAutoOpenDetectionMenu();
                break;
            case R.id.hdv_ability://人体诊断
                GuideDetailActivity.open(getActivity(), questionId);
                clickEvent("index_btn_coach_click", "");
                break;
            case R.id.btv_start://引导层主页
                // Disabled so that a second tap during the fade cannot start it again. The same
                // animation runs on the title and the button, and its end swaps the index page for
                // step one.
                mVGuideIndexStart.setClickable(false);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_disappear_300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mVGuideIndex.setVisibility(View.GONE);
                        mVGuideOne.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mVGuideIndexTitle.startAnimation(animation);
                mVGuideIndexStart.startAnimation(animation);
                break;
        }
        if (!TextUtils.isEmpty(talkingId)) {
            clickEvent(talkingId, label);
        }
    }

    @Override
    public void onScrollListener(int l, int t, int oldl, int oldt) {
        // Starts the diagnosis animation once per arming, only when the view is visible and its
        // visible rect is at least its full height. For example, with height 400, a rect from 900
        // to 1300 triggers it and one from 900 to 1200 does not.
        if (mHdvDiagnosis != null && mHdvDiagnosis.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            mHdvDiagnosis.getGlobalVisibleRect(rect);
            if (isShowDiagnosis && (rect.bottom >= rect.top + mHdvDiagnosis.getHeight())) {
                isShowDiagnosis = false;
                System.out.println("CourseFragment.onScrollListener   显示指导动画");
                mHdvDiagnosis.startAnimation();
            }
        }
    }

    @Override
    protected void initData() {
        // Paints cached data first. With the guide unfinished, it binds the guide and starts it
        // right away only if voice detection is already done; otherwise it only subscribes to
        // practice completion.
        super.initData();

        loadLocalData();
        if (!isHomeGuideComplete) {
            initGuideView();
            if (homeInfo.isVoice()) {//如果声音检测已经过了就启动引导界面
                startGuide();
            }
        } else {
            EventProxy.addEventListener(this, IEventConstant.EVENT_HOME_PLAN_PRACTISE_COMPLETE);
        }

        // The network request runs when the guide is complete or voice is not done yet. With a
        // partly finished guide it is skipped here, and onResume and onHiddenChanged apply their
        // own conditions.
        if (isHomeGuideComplete || !homeInfo.isVoice()) {
            getCourseData();
        }
    }

    private void loadLocalData() {
        // Recomputes isHomeGuideComplete from the cache on every call, so an interrupted guide
        // resumes at the right step. Null JSON from an empty cache hides the matching panel.
        CourseUtils.deletePracticeInfo();
        homeInfo = CourseUtils.homeCache();
        isHomeGuideComplete = homeInfo.isGamut() && homeInfo.isIntonation() && homeInfo.isVoice();
        refreshDetectionViewGroup(JsonUtils.getJSONObject(homeInfo.getDetectionJsonStr()));
        refreshPlanViewGroup(JsonUtils.getJSONObject(homeInfo.getPlanJsonStr()), -1, false);
        if (BaseUserInfo.getUserInfo().getIdentity() != SimpleUserInfo.IDENTITY_TEACHER) {//教练不显示人体诊断
            refreshDiagnosisViewGroup(JsonUtils.getJSONObject(homeInfo.getQaJsonStr()));
        } else {
            mVDiagnosis.setVisibility(View.GONE);
        }
    }

    /** 请求网络数据 */
    private void getCourseData() {
        // Returns early only while a request is in flight and has not returned. Otherwise it
        // resets the counters, so each set of answers starts from httpCount 0.
        if (isLoadingNetWorkData && !networkDataReturn) {
            return;
        } else {
            isLoadingNetWorkData = true;
            networkDataReturn = false;
            httpCount = 0;
            isUserNoPlan = false;

            // Captured before the plan answer replaces planDetail: true when there was no plan or
            // the plan said no_plan. It later triggers the plan reveal animation if a plan
            // arrives.
            final boolean isPlanFormEmptyToFull = planDetail == null || planDetail.getStatus() == PlanDetail.constant_status_no_plan;
            //教练没有人体诊断请求，所以只有2次返回
            final int httpMax = BaseUserInfo.getUserInfo().getIdentity() != SimpleUserInfo.IDENTITY_TEACHER ? 3 : 2;
            new CourseData(getActivity())
                    .getDetectionResult(new CourseData.ICourse() {
                        @Override
                        public void onResult(boolean isSuccess, JSONObject jsonObject) {
                            // Each callback advances the count whether or not it succeeded, so
                            // answers are taken in the order detection, plan, diagnosis. A failed
                            // answer leaves its panel on cached data.
                            httpCount++;
                            System.out.println("CourseFragment.onResult   " + httpCount + "-" + isSuccess);
                            if (isSuccess) {
                                switch (httpCount) {
                                    case 1://嗓音检测
                                        refreshDetectionViewGroup(jsonObject);
                                        // Arms the diagnosis animation again whenever the
                                        // detection JSON differs from the cached string, comparing
                                        // before the cache is overwritten.
                                        isShowDiagnosis = isShowDiagnosis || !jsonObject.toString().equals(homeInfo.getDetectionJsonStr());
                                        homeInfo.setDetectionJsonStr(jsonObject.toString());
                                        CourseUtils.keepHomeCache(homeInfo);
                                        break;
                                    case 2://任务
                                        // Read from the raw JSON before refreshPlanViewGroup so
                                        // that showGuide sees the new status on the last callback.
                                        isUserNoPlan = JsonUtils.getInt(jsonObject, "status") == PlanDetail.constant_status_no_plan;
                                        refreshPlanViewGroup(jsonObject, indexCalender, isPlanFormEmptyToFull);
                                        homeInfo.setPlanJsonStr(jsonObject.toString());
                                        CourseUtils.keepHomeCache(homeInfo);
                                        break;
                                    case 3://人体诊断
                                        refreshDiagnosisViewGroup(jsonObject);
                                        homeInfo.setQaJsonStr(jsonObject.toString());
                                        CourseUtils.keepHomeCache(homeInfo);
                                        break;
                                }
                                // On the last expected callback, successful or not, the loading
                                // flags clear; unless showGuide starts the guide, the plan reveal
                                // runs for a plan that has just gone from none to present.
                                if (httpCount >= httpMax) {
                                    isLoadingNetWorkData = false;
                                    networkDataReturn = true;
                                    if (!showGuide()) {
                                        if (isPlanFormEmptyToFull && !isUserNoPlan) {
                                            showPlanAnimation();
                                        }
                                    }
                                }
                            } else {
                                if (httpCount >= httpMax) {
                                    isLoadingNetWorkData = false;
                                    networkDataReturn = true;
                                    if (!showGuide()) {
                                        if (isPlanFormEmptyToFull && !isUserNoPlan) {
                                            showPlanAnimation();
                                        }
                                    }
                                }
                            }
                        }
                    }, TextUtils.isEmpty(homeInfo.getDetectionJsonStr()));
        }
    }

    /** 首页引导启动时机 */
    private boolean showGuide() {
        // Starts the guide only while it is unfinished and the user either has no plan or has done
        // at least one detection step. For example, voice done with intonation and gamut not done
        // takes the second branch and shows step two. The return value lets the caller skip the
        // plan animation.
        boolean isShowGuide;
        if (!isHomeGuideComplete && isUserNoPlan) {//没有计划且检测未全部完成时，显示引导动画
            startGuide();
            isShowGuide = true;
        } else if (!isHomeGuideComplete && (homeInfo.isVoice() || homeInfo.isIntonation() || homeInfo.isGamut())) {
            //如果检测引导只完成了其中的某几样（异常退出情况下是可能的），则直接显示引导过程中的某一步
            startGuide();
            isShowGuide = true;
        } else {
            isShowGuide = false;
        }
        return isShowGuide;
    }

    private void rebuildPlan() {
        // On success it repaints the plan with -1, so the first day not yet over is chosen, uses
        // the first-appearance scroll and caches the JSON; on failure the page is left unchanged.
        new CourseData(getActivity())
                .rebuildPlan(new CourseData.ICourse() {
                    @Override
                    public void onResult(boolean isSuccess, JSONObject jsonObject) {
                        if (isSuccess) {
                            refreshPlanViewGroup(jsonObject, -1, true);
                            homeInfo.setPlanJsonStr(jsonObject.toString());
                            CourseUtils.keepHomeCache(homeInfo);
                        }
                    }
                });
    }

    /**
     * Brings item position of the horizontal plan strip into view.
     */
    private void moveToPosition(int position) {

        //先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();
        //然后区分情况
        if (position <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            mHlvPlan.scrollToPosition(position);

        } else if (position <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int left = mHlvPlan.getChildAt(position - firstItem).getLeft();
            mHsvPlan.smoothScrollBy(left, 0);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            mHlvPlan.scrollToPosition(position);
            recyclerListener.setMove(true, position);
        }
    }

    /** 显示安排**/
    private void refreshPlan(PlanDetail.DetailsBean detailsBean, final boolean isPlanFormEmptyToFull) {
        // Stored before anything else because the click handler below reads this field when a tap
        // happens, not when the handler was created.
        mCurrentDetailsBean = detailsBean;
        List<PlanDetail.DetailsBean.JoinedBean> joinedBeanList = detailsBean.getJoined();
        if (planDetailAdapter == null) {
            planDetailAdapter = new PlanDetailAdapter(getActivity());
            planDetailAdapter.setItemClickListener(new PlanDetailAdapter.IPlanDetail1AdapterClick() {
                @Override
                public void onItemClick(int position) {
                    PlanDetail.DetailsBean.JoinedBean joinedBean = planDetailAdapter.getItem(position);
                    // Plan dates are in seconds, so the current time in milliseconds is divided by
                    // 1000.
                    long currentTime = TimeUtils.getCurrentTimeMilli() / 1000L;
                    int warningMsgRes = 0;
                    boolean isPractised;
                    // A course counts as practised only when its score is exactly 1; other types
                    // count as practised when the score is above the not-practised constant.
                    if (joinedBean.getType() == PlanDetail.DetailsBean.JoinedBean.constant_type_course) {
                        isPractised = joinedBean.getScore() == 1;
                    } else {
                        isPractised = joinedBean.getScore() > PlanDetail.DetailsBean.JoinedBean.constant_train_not_practise;
                    }
                    // Future days are blocked. A day counts as past once now is more than 86400 s
                    // after its date, and past items are blocked only when practised. For example,
                    // date=1000 and now=90000 is past because 90000 > 87400.
                    if (mCurrentDetailsBean.getDate() > currentTime) {//明日题目
                        warningMsgRes = R.string.plan_detail_tomorrow_entrance_forbidden;
                    } else if (currentTime > (mCurrentDetailsBean.getDate() + 86400L) && isPractised) {//已过了的已完成练习
                        warningMsgRes = R.string.plan_detail_yesterday_entrance_forbidden;
                    }
                    // warningMsgRes stays 0 when entry is allowed, so a positive value means a
                    // warning was chosen.
                    if (warningMsgRes > 0) {
                        new WarningDialog.Builder(getActivity())
                                .setContent(warningMsgRes)
                                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                .isDismissOnKeyBack(true)
                                .isDismissOnTouchOutside(true)
                                .setPositiveText(R.string.plan_detail_entrance_forbidden_positive)
                                .build()
                                .show();
                    } else {
                        // Opens the practice screen for the item's type with the day's date and
                        // instance id; a type outside these three does nothing.
                        switch (joinedBean.getType()) {
                            case PlanDetail.DetailsBean.JoinedBean.constant_type_breath://练声
                                CourseBreathPractiseActivity.open(getActivity(), joinedBean.getId(),
                                        TrainData.PRACTICE_PLAN, mCurrentDetailsBean.getDate(), joinedBean.getInstanceId(),
                                        null, 0);
                                break;
                            case PlanDetail.DetailsBean.JoinedBean.constant_type_intonation://音准
                                CourseIntonationPractiseActivity.open(getActivity(), joinedBean.getId(),
                                        TrainData.PRACTICE_PLAN, mCurrentDetailsBean.getDate(), joinedBean.getInstanceId(),
                                        null, 0);
                                break;
                            case PlanDetail.DetailsBean.JoinedBean.constant_type_course://课程
                                LessonDetailActivity.open(getActivity(), joinedBean.getId(),
                                        joinedBean.getInstanceId(), mCurrentDetailsBean.getDate());
                                break;
                        }
                    }
                }
            });
            mHlvPlan.setAdapter(planDetailAdapter);
        }
        // For a day that is over, the carousel of finishing users shows with the finished count
        // unless the day itself is finished. For today and future days it is hidden.
        if ((mCurrentDetailsBean.getDate() + 86400L) < (TimeUtils.getCurrentTimeMilli() / 1000L)) {//当前日期已过,显示话题完成度
            if (detailsBean.isFinished()) {
                mVVertical.setVisibility(View.GONE);
            } else {
                mVVertical.setVisibility(View.VISIBLE);
                mVVertical.setData(planDetail.getDisplayedUsers());
                mVVertical.setCount(detailsBean.getFinishedCount());
            }
        } else {
            mVVertical.setVisibility(View.GONE);
        }

        // Picks the tip by status. Expired shows the failure text and completed shows the
        // completion tip. For an ongoing plan, a failure notice wins; otherwise a past day shows
        // the completion tip and a current day shows how many users own the plan.
        if (planDetail.getStatus() == PlanDetail.constant_status_plan_expire) {
            mVPlanNormalTip.setVisibility(View.GONE);
            mVPlanFailTip.setVisibility(View.VISIBLE);
            mBtvPlanFailTip.setText(R.string.practice_plan_expiry_data_fail);
        } else if (planDetail.getStatus() == PlanDetail.constant_status_plan_complete) {//计划完成提示
            mVPlanNormalTip.setVisibility(View.VISIBLE);
            mVPlanFailTip.setVisibility(View.GONE);
            mVPlanNormalTip.setText(R.string.practice_plan_complete_tip);
        } else if (planDetail.getStatus() == PlanDetail.constant_status_plan_insistence) {
            if (mCurrentDetailsBean.getDate() + 86400L < TimeUtils.getCurrentTimeMilli() / 1000L) {
                if (planDetail.isFailtureNotify()) {
                    mVPlanNormalTip.setVisibility(View.GONE);
                    mVPlanFailTip.setVisibility(View.VISIBLE);
                    mBtvPlanFailTip.setText(R.string.practice_plan_expiry_data);
                } else {
                    mVPlanNormalTip.setVisibility(View.VISIBLE);
                    mVPlanFailTip.setVisibility(View.GONE);
                    mVPlanNormalTip.setText(R.string.practice_plan_complete_tip);
                }
            } else {
                if (planDetail.isFailtureNotify()) {
                    mVPlanNormalTip.setVisibility(View.GONE);
                    mVPlanFailTip.setVisibility(View.VISIBLE);
                    mBtvPlanFailTip.setText(R.string.practice_plan_expiry_data);
                } else {//计划参与人数提示
                    mVPlanNormalTip.setVisibility(View.VISIBLE);
                    mVPlanFailTip.setVisibility(View.GONE);
                    mVPlanNormalTip.setText(String.format(Locale.getDefault(), getString(R.string.practice_plan_join_tip), planDetail.getOwnedPlanCount()));
                }
            }
        }
        // The adapter receives the day's date with its items, as the item states are drawn against
        // that date.
        planDetailAdapter.setData(joinedBeanList, detailsBean.getDate());
        if (CollectionUtils.isEmpty(joinedBeanList)) {
            mHlvPlan.setVisibility(View.GONE);
        } else {
            if (mHlvPlan.getVisibility() != View.VISIBLE) {
                mHlvPlan.setVisibility(View.VISIBLE);
            }
            // Runs only on a plan's first appearance. It consumes isGuideToPlan and scrolls the
            // strip right by min(itemCount,3)*158dp plus the carousel width, so showPlanAnimation
            // can slide it back; five items with the carousel hidden gives 474dp.
            if (isPlanFormEmptyToFull) {
                boolean isShowToast = false;
                if (isGuideToPlan && !homeInfo.isPlan()) {
                    isGuideToPlan = false;
                    homeInfo.setPlan(1);
                    CourseUtils.keepHomeCache(homeInfo);
                    if (mHlvPlan.getVisibility() == View.VISIBLE) {
                        isShowToast = true;
                    }
                }
                int vVerticalWidth = mVVertical.getVisibility() == View.VISIBLE ? mVVertical.getWidth() : 0;
                int itemCount = planDetailAdapter.getItemCount() > 3 ? 3 : planDetailAdapter.getItemCount();
                mHsvPlan.scrollTo(DipPxConversion.dipToPx(getActivity(), 158) * itemCount + vVerticalWidth, 0);
                if (isShowToast) {
                    // The 50 ms delay lets layout settle before the vertical scroll. With the
                    // bubble, the page scrolls to 60dp above the plan and shows it; otherwise it
                    // returns to the top.
                    mBsvScroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBsvScroll.smoothScrollTo(0, mVPlan.getTop() - DipPxConversion.dipToPx(getActivity(), 60));
                            showGuideToast();
                        }
                    }, 50);
                } else {
                    mBsvScroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBsvScroll.smoothScrollTo(0, 0);
                        }
                    }, 50);
                }
            }
        }
    }


    /** 刷新计划日历 */
    private void refreshCalender(List<PlanDetail.DetailsBean> data, int indexCalender) {
        // With an out-of-range index it selects the first day whose date plus 86400 s is not
        // before now; if every day is over, it only notifies the adapter. For example, dates 0,
        // 86400 and 172800 with now=100000 select index 1.
        if (planCalenderAdapter == null) {
            planCalenderAdapter = new PlanCalenderAdapter(getActivity());
            mBgvCalendar.setAdapter(planCalenderAdapter);
        }
        planCalenderAdapter.setData(data);
        if (CollectionUtils.isEmpty(data)) {
            mVCalender.setVisibility(View.GONE);
        } else {
            mVCalender.setVisibility(View.VISIBLE);
            if (indexCalender < 0 || indexCalender >= data.size()) {
                int i = -1;
                int size = data.size();
                for (i = 0; i < size; i++) {
                    PlanDetail.DetailsBean detailsBean = data.get(i);
                    //显示今日内容
                    if (detailsBean.getDate() + 86400L >= (TimeUtils.getCurrentTimeMilli() / 1000L)) {
                        planCalenderAdapter.setSelectedPosition(i);
                        break;
                    }
                }
                if (i >= size) {
                    planCalenderAdapter.notifyDataSetChanged();
                }
            } else {
                planCalenderAdapter.setSelectedPosition(indexCalender);
            }
        }
    }

    private void refreshDetectionViewGroup(JSONObject jsonObject) {
        if (jsonObject == null) {
            // INVISIBLE rather than GONE keeps the collapsed panel's space while no detection data
            // exists.
            mVDetectionBefore.setVisibility(View.INVISIBLE);
            mVDetectionAfter.setVisibility(View.GONE);
        } else {
            mVDetectionBefore.setVisibility(View.VISIBLE);
            mVDetectionAfter.setVisibility(View.GONE);

            JSONObject gamutCheck = JsonUtils.getJSONObject(jsonObject, "gamutCheck");
            int high = JsonUtils.getInt(gamutCheck, "high");
            int low = JsonUtils.getInt(gamutCheck, "low");

            JSONObject stabilityCheck = JsonUtils.getJSONObject(jsonObject, "stabilityCheck");
            int stabilityScore = JsonUtils.getInt(stabilityCheck, "score");

            JSONObject intonationCheck = JsonUtils.getJSONObject(jsonObject, "intonationCheck");
            int intonationScore = JsonUtils.getInt(intonationCheck, "score");

            // The range counts notes from low to high inclusive and is zero only when both are 0.
            // For example, low 40 and high 64 give 25, and high=low=50 gives 1.
            int gamut;
            if (high != low || high != 0) {
                gamut = high - low + 1;
            } else {
                gamut = 0;
            }
            // Arguments go in the order stability, gamut, intonation, matching the panel's left,
            // top and right axes.
            mVavAbility.setValue(stabilityScore, gamut, intonationScore);
        }
    }

    /**
     * Rebuilds planDetail from the JSON and shows one layout per status. Null JSON hides the
     * section with INVISIBLE, and planDetail keeps its previous value.
     */
    private void refreshPlanViewGroup(JSONObject jsonObject, int indexCalender, final boolean isPlanFormEmptyToFull) {
        if (jsonObject == null) {
            mVPlan.setVisibility(View.INVISIBLE);
        } else {
            if (mVPlan.getVisibility() != View.VISIBLE) {
                mVPlan.setVisibility(View.VISIBLE);
            }
            planDetail = new PlanDetail(jsonObject);
            switch (planDetail.getStatus()) {
                // With no plan, every sub-view of the plan section is hidden and only the section
                // frame stays visible.
                case PlanDetail.constant_status_no_plan://没有计划
                    mVPlanNormalTip.setVisibility(View.GONE);
                    mVPlanFailTip.setVisibility(View.GONE);
                    mVPlanDetail.setVisibility(View.GONE);
                    mVPlanFail.setVisibility(View.GONE);
                    mVCalender.setVisibility(View.GONE);
                    mVPlanNoData.setVisibility(View.GONE);
                    break;
                case PlanDetail.constant_status_plan_insistence://计划正常
                    if (planDetail.isFailtureNotify()) {
                        mVPlanNormalTip.setVisibility(View.GONE);
                        mVPlanFailTip.setVisibility(View.VISIBLE);
                        mBtvPlanFailTip.setText(R.string.practice_plan_expiry_data);
                        mVVertical.setVisibility(View.VISIBLE);
                        mVVertical.setData(planDetail.getDisplayedUsers());
                    } else {
                        mVPlanNormalTip.setVisibility(View.VISIBLE);
                        mVPlanNormalTip.setText(String.format(Locale.getDefault(), getString(R.string.practice_plan_join_tip), JsonUtils.getInt(jsonObject, "ownedPlanCount")));
                        mVPlanFailTip.setVisibility(View.GONE);
                        mVVertical.setVisibility(View.GONE);
                    }
                    mVPlanDetail.setVisibility(View.VISIBLE);
                    mVPlanFail.setVisibility(View.GONE);
                    mVCalender.setVisibility(View.VISIBLE);
                    mVPlanNoData.setVisibility(View.GONE);

                    if (!CollectionUtils.isEmpty(planDetail.getDetails())) {
                        //显示计划
                        if (indexCalender < 0 || indexCalender >= planDetail.getDetails().size()) {
                            long currentTime = TimeUtils.getCurrentTimeMilli() / 1000L;
                            int i = 0;
                            for (PlanDetail.DetailsBean bean : planDetail.getDetails()) {
                                if ((bean.getDate() + 86400L) >= currentTime) {
                                    this.indexCalender = i;
                                    refreshPlan(bean, isPlanFormEmptyToFull);
                                    break;
                                }
                                i++;
                            }
                        } else {
                            refreshPlan(planDetail.getDetails().get(indexCalender), isPlanFormEmptyToFull);
                        }
                        refreshCalender(planDetail.getDetails(), this.indexCalender);
                    }
                    break;
                // A completed plan hides the strip and calendar and shows the no-data view, whose
                // start button reopens detection.
                case PlanDetail.constant_status_plan_complete://计划完成
                    mVPlanNormalTip.setVisibility(View.VISIBLE);
                    mVPlanNormalTip.setText(R.string.practice_plan_complete_tip);
                    mVPlanFailTip.setVisibility(View.GONE);
                    mVPlanDetail.setVisibility(View.GONE);
                    mVPlanFail.setVisibility(View.GONE);
                    mVCalender.setVisibility(View.GONE);
                    mVPlanNoData.setVisibility(View.VISIBLE);
                    break;
                // An expired plan shows the failure chart and counts. The calendar gets -1 so it
                // selects the current day again, and calendar taps are ignored in this state.
                case PlanDetail.constant_status_plan_expire://计划失败
                    mVPlanNormalTip.setVisibility(View.GONE);
                    mVPlanFailTip.setVisibility(View.VISIBLE);
                    mBtvPlanFailTip.setText(R.string.practice_plan_expiry_data_fail);
                    mVPlanDetail.setVisibility(View.GONE);
                    mVPlanFail.setVisibility(View.VISIBLE);
                    mVCalender.setVisibility(View.VISIBLE);
                    mVPlanNoData.setVisibility(View.GONE);
                    mPfvPlanFail.setData(planDetail.getPracticeCount(), planDetail.getGiveUpCount());
                    mBtvPlanExpireInsistCount.setText(String.format(Locale.getDefault(), getString(R.string.practice_plan_expire_insist_tip), planDetail.getPracticeCount()));
                    mBtvPlanExpireAbandonCount.setText(String.format(Locale.getDefault(), getString(R.string.practice_plan_expire_abandon_tip), planDetail.getGiveUpCount()));
                    refreshCalender(planDetail.getDetails(), -1);
                    break;
            }
        }
    }

    /**
     * Builds one DiagnoseInfo per array element. A missing array gives an empty list, in which
     * case the tip text is shown instead of diagnosis data.
     */
    private void refreshDiagnosisViewGroup(JSONObject jsonObject) {
        if (jsonObject == null) {
            mVDiagnosis.setVisibility(View.INVISIBLE);
        } else {
            if (mVDiagnosis.getVisibility() != View.VISIBLE) {
                mVDiagnosis.setVisibility(View.VISIBLE);
            }
            questionId = JsonUtils.getString(jsonObject, "questionId");
            JSONArray diagnoseInfoArray = JsonUtils.getJSONArray(jsonObject, "diagnoseInfo");
            int length = diagnoseInfoArray == null ? 0 : diagnoseInfoArray.length();
            List<DiagnoseInfo> data = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                data.add(new DiagnoseInfo(diagnoseInfoArray.optJSONObject(i)));
            }
            mHdvDiagnosis.setData(data, true);
            if (CollectionUtils.isEmpty(data)) {
                mBtvDiagnosisTip.setVisibility(View.VISIBLE);
            } else {
                mBtvDiagnosisTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Jumps the page to the top without smoothing so the detection menu is in view when it opens.
     */
    private void scrollTopAndAutoOpenDetectionMenu() {
        mBsvScroll.scrollTo(0, 0);
        detectionAfterShowAnimation();
    }

    /**
     * Jumps the strip to the last item's left plus the carousel width, then smooth-scrolls back to
     * 0, so the items slide in from the right. It runs only when the adapter exists and has at
     * least as many items as laid-out children; if the last child is not laid out, only the
     * carousel width is used. The calendar fades in over 250 ms.
     */
    private void showPlanAnimation() {
        int scrollX;
        if (planDetailAdapter != null) {
            if (planDetailAdapter.getItemCount() >= mHlvPlan.getChildCount()) {
                scrollX = mVVertical.getVisibility() == View.VISIBLE ? mVVertical.getWidth() : 0;
                scrollX = mHlvPlan.getChildAt(planDetailAdapter.getItemCount() - 1) != null ? scrollX + mHlvPlan.getChildAt(planDetailAdapter.getItemCount() - 1).getLeft() : scrollX;
                mHsvPlan.scrollTo(scrollX, 0);
                mHsvPlan.smoothScrollTo(0, 0);
            }
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(0F, 1F);
        alphaAnimation.setDuration(250L);
        mBgvCalendar.startAnimation(alphaAnimation);
    }

    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        // args[0] is the finished step: 1 voice, 2 intonation, 3 gamut. Each step updates the
        // overlay and saves its flag, so an interrupted guide resumes where it stopped; step 3
        // also closes the overlay and sets isGuideToPlan.
        if (eventId == IEventConstant.EVENT_HOME_GUIDE_COMPLETE) {//引导进度
            switch ((int) args[0]) {
                case 1://声音检测完成，进入音准检测引导阶段
                    mVGuideOne.setVisibility(View.GONE);
                    mVGuideTwo.setVisibility(View.VISIBLE);
                    homeInfo.setVoice(1);
                    CourseUtils.keepHomeCache(homeInfo);
                    break;
                case 2:
                    mVGuideTwo.setVisibility(View.GONE);
                    mVGuideThree.setVisibility(View.VISIBLE);
                    homeInfo.setIntonation(1);
                    CourseUtils.keepHomeCache(homeInfo);
                    break;
                case 3:
                    mVGuide.setVisibility(View.GONE);
                    isHomeGuideComplete = true;
                    homeInfo.setGamut(1);
                    CourseUtils.keepHomeCache(homeInfo);
                    isGuideToPlan = true;
                    break;
            }
        } else if (eventId == IEventConstant.EVENT_HOME_PLAN_PRACTISE_COMPLETE) {//练习完成，刷新计划并移到下一项
            if (planDetailAdapter != null) {
                // args carry a String and an int for the adapter, which returns the updated
                // position. If another item follows, the strip moves to it; with 4 items, an
                // update at 2 moves to 3 and an update at 3 does nothing.
                int updatePosition = planDetailAdapter.refreshPractiseComplete((String) args[0], (int) args[1]);
                if (planDetailAdapter.getItemCount() > updatePosition + 1) {
                    moveToPosition(updatePosition + 1);
                }
            }
        }
    }

    @Override
    public void onResume() {
        Logger.d("Fucker", "coursefragment onresume");
        super.onResume();
        // Skipped while hidden, because onHiddenChanged handles the fragment becoming visible. The
        // upload entry is refreshed from the queue, where status 1 means uploading.
        if (!isHidden()) {
            mTitleView.setLeftAvatar(BaseUserInfo.getUserInfo().getAvatarUrl());
            //更新需要每一次显示的时候去查看队列中的数据

            ResultUploadManager uploadManager = ResultUploadManager.getInstance(getActivity());
            boolean isUploading = uploadManager.getQueueStatus() == 1;
            int count = uploadManager.getAllData().size();
            showUploadListView(isUploading, count);
            // Skips the reload while loading, or when the guide is unfinished and the user has no
            // plan, which is the state where the guide fills the page.
            if (isLoadingNetWorkData || !(isHomeGuideComplete || !isUserNoPlan)) {
                return;
            }
            getCourseData();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the event subscriptions made in initData or initGuideView.
        EventProxy.removeEventListener(this);
        super.onDestroy();
    }

    @Override
    public void uploadStatusChange(boolean isUploading, int failedCount, int waitCount) {
        // The entry is shown when failed plus waiting uploads exceed zero.
        showUploadListView(isUploading, failedCount + waitCount);
    }

    /** 显示引导气泡 */
    private void showGuideToast() {
        // Adds a full-screen translucent view to the activity's window. It is not focusable, so
        // key input stays with the activity, and tapping the view removes it. The tip's top margin
        // is set to the title's bottom plus the tip's height before the view is added.
        final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        mParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.gravity = Gravity.TOP | Gravity.LEFT;

        final WindowManager windowManager = getActivity().getWindowManager();

        final View guideView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_guide, null);
        View course_layout = guideView.findViewById(R.id.btv_plan_tip);

        Rect rect = new Rect();
        mVPlan.getGlobalVisibleRect(rect);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) course_layout.getLayoutParams();
        layoutParams.topMargin = mTitleView.getBottom() + course_layout.getHeight();

        windowManager.addView(guideView, mParams);

        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(guideView);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible it refreshes the upload entry and reloads unless the guide is
        // unfinished and the user has no plan. getCourseData's own check stops a reload from
        // overlapping a request still in flight.
        if (!hidden) {
            ResultUploadManager uploadManager = ResultUploadManager.getInstance(getActivity());
            boolean isUploading = uploadManager.getQueueStatus() == 1;
            int count = uploadManager.getAllData().size();
            showUploadListView(isUploading, count);
            if (isHomeGuideComplete || !isUserNoPlan) {
                getCourseData();
            }
        }
    }

    private void showUploadListView(boolean isUpLoading, int allCount) {
        // The entry shows only for a positive count, and the icon follows the uploading flag.
        mOffLineDataLayout.setVisibility(allCount > 0 ? View.VISIBLE : View.GONE);
        upload_flag.setImageResource(isUpLoading ? R.mipmap.public_uploading : R.mipmap.public_failalert);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration at the end of initView.
        ResultUploadManager.getInstance(getActivity()).removeIUploadStatusListener(this);
    }
}
