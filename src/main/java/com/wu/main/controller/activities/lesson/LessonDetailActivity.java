/*
 * Shows one lesson: either a paid-content preview with a buy button or the full lesson, plus a
 * ratings section that loads page by page. The static open overloads put extras on the launching
 * Intent, receiveParam reads them into fields, and initData calls requestData, whose result goes
 * to bindData and then requestRate. bindData picks the preview or the full layout from the lesson
 * status and the user identity. Buying runs through PayManager and showPaySuccessPanel, whose
 * dismissal fetches the detail again. Rating runs through showRatePanel and submitRating.
 * Orientation callbacks from LessonContentView and VideoPlayerView hide or restore the page chrome
 * and save and restore the scroll position in videoY.
 */
package com.wu.main.controller.activities.lesson;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.listview.NoScrollListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshScrollView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.scrollView.BaseScrollView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.pay.PayManager;
import com.wu.main.app.pay.PayType;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.activities.train.UserLessonActivity;
import com.wu.main.controller.adapters.lesson.LessonListAdapter;
import com.wu.main.controller.adapters.lesson.LessonRatingAdapter;
import com.wu.main.entity.course.TrainLevel;
import com.wu.main.entity.course.TrainType;
import com.wu.main.model.data.ask.QAData;
import com.wu.main.model.data.lesson.LessonData;
import com.wu.main.model.info.ask.DiagnoseInfo;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.model.info.lesson.LessonDetailInfo;
import com.wu.main.model.info.lesson.LessonRatingInfo;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.widget.AudioPlayerView;
import com.wu.main.widget.MediaPlayCompletedListener;
import com.wu.main.widget.MediaViewObserver;
import com.wu.main.widget.PraiseListView;
import com.wu.main.widget.VideoPlayerView;
import com.wu.main.widget.button.RatingView;
import com.wu.main.widget.image.VocalAnatomyView;
import com.wu.main.widget.listview.CourseLabelView;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.widget.title.TitleView;
import com.wu.main.widget.view.VoiceAbilityView;
import com.wu.main.widget.view.courses_content.LessonContentView;

import java.util.ArrayList;
import java.util.List;

public class LessonDetailActivity extends BaseActivity implements LessonContentView.IOnChangeScreenOrientation {
    /**
     * Stays 0 when the Intent carries no lessonId; receiveParam then shows the lesson-removed
     * dialog.
     */
    private int mLessonId;
    private LessonData mLessonData;
    private QAData mQAData;
    private TitleView titleView;
    private View container;
    private BaseTextView lessonTitleTv;
    private LinearLayout labelLayout;
    private NumberTextView browseCountTv;
    private LessonContentView lessonContentView;
    private ImageViewWithEffects tipView;
    private LinearLayout browseLayout;
    private LinearLayout tipLineLayout;
    private BaseTextView tipCountTv;
    private PraiseListView praiseListView;
    private LinearLayout lessonListLayout;
    private NoScrollListView listView;
    private BaseTextView lesson_des_tv;
    private VocalAnatomyView vocal_anatomy_view;
    private BaseTextView btv_buy;
    private VoiceAbilityView voice_ability_view;
    private VideoPlayerView video_player;
    private AudioPlayerView audio_player;
    private LessonDetailInfo mDetailInfo;
    /**
     * Optional context passed to getLessonDetail; a non-empty instanceId with an empty groupId
     * also triggers the practise-complete event after loading.
     */
    private String instanceId;
    /**
     * Long extra forwarded as-is to getLessonDetail; 0 when absent.
     */
    private long data;
    private String questionId;
    private String groupId;
    private RelativeLayout contentView;
    private View header_layout;
    private View vocal_anatomy_tv;
    private ViewGroup not_obtain_layout;
    private ViewGroup obtained_layout;
    private View lesson_layout;
    private PullToRefreshScrollView ptrScrollView;
    /**
     * Scroll offset saved when the player goes full screen (orientation 0), restored 50 ms after
     * returning to orientation 1.
     */
    private int videoY;
    private View rate_layout;
    private View my_rate_layout;
    private RatingView ratingBar;
    private View user_rate_layout;
    private NoScrollListView rate_list_view;
    private LessonRatingAdapter mRatingAdapter;
    /**
     * Rate panel from the latest showRatePanel call; submitRating dismisses it.
     */
    private Dialog dialog;
    /**
     * Comment field of the rate panel, null until showRatePanel has run; submitRating reads it.
     */
    private BaseEditText rate_btv;
    /**
     * Star picker inside the rate panel (not the page's ratingBar); submitRating takes the star
     * count from here.
     */
    private RatingView ratingView;
    /**
     * Boxed so that "not given" (null) can be told apart from 0 when passed to getLessonDetail.
     */
    private Integer ordinal=null;

    @Override
    protected void initViews() {
        super.initViews();
        // Inflated with a null parent and kept as a field, so it can be used later to post delayed
        // scroll restores.
        contentView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.lesson_detail_layout, null);
        setContentView(contentView);
        titleView = (TitleView) findViewById(R.id.title_view);
        container = findViewById(R.id.content_layout);
        lesson_layout = findViewById(R.id.lesson_layout);
        header_layout = findViewById(R.id.header_layout);
        lessonTitleTv = (BaseTextView) findViewById(R.id.lesson_title_tv);
        labelLayout = (LinearLayout) findViewById(R.id.label_layout);
        browseCountTv = (NumberTextView) findViewById(R.id.browse_count_tv);
        lessonContentView = (LessonContentView) findViewById(R.id.lesson_content_view);
        lessonContentView.setActivity(this);
        lessonContentView.setIOnChangeScreenOrientation(this);
        tipView = (ImageViewWithEffects) findViewById(R.id.tip_view);
        tipView.setOnClickListener(clickListener);
        tipLineLayout = (LinearLayout) findViewById(R.id.tip_line_layout);
        browseLayout = (LinearLayout) findViewById(R.id.browse_layout);
        tipCountTv = (BaseTextView) findViewById(R.id.tip_count_tv);
        praiseListView = (PraiseListView) findViewById(R.id.praise_list_view);
        lessonListLayout = (LinearLayout) findViewById(R.id.lesson_list_view);
        listView = (NoScrollListView) findViewById(R.id.list_view);
        not_obtain_layout = (ViewGroup) findViewById(R.id.not_obtain_layout);
        lesson_des_tv = (BaseTextView) findViewById(R.id.lesson_des_tv);
        vocal_anatomy_view = (VocalAnatomyView) findViewById(R.id.vocal_anatomy_view);
        vocal_anatomy_tv = findViewById(R.id.vocal_anatomy_tv);
        btv_buy = (BaseTextView) findViewById(R.id.btv_buy);
        btv_buy.setVisibility(View.GONE);
        btv_buy.setOnClickListener(clickListener);
        voice_ability_view = (VoiceAbilityView) findViewById(R.id.voice_ability_view);
        video_player = (VideoPlayerView) findViewById(R.id.video_player);
        audio_player = (AudioPlayerView) findViewById(R.id.audio_player);
        obtained_layout = (ViewGroup) findViewById(R.id.obtained_layout);
        ptrScrollView = (PullToRefreshScrollView) findViewById(R.id.ptrScrollView);
        // Only pulling up from the bottom is enabled; each pull loads the next page of ratings
        // through requestRate.
        ptrScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<BaseScrollView>() {

            // Left empty because PULL_FROM_END never fires a pull-down refresh.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<BaseScrollView> refreshView) {


            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<BaseScrollView> refreshView) {
                requestRate();
            }
        });
        // Stops the inner ScrollView's own overscroll glow, so only the pull-to-refresh header and
        // footer react at the edges.
        ptrScrollView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        //rate_layout
        rate_layout = findViewById(R.id.rate_layout);
        rate_layout.setVisibility(View.GONE);
        my_rate_layout = findViewById(R.id.my_rate_layout);
        ratingBar = (RatingView) findViewById(R.id.ratingBar);
        // Tapping a star count on the page's rating bar opens the rate panel, preselected with
        // that count.
        ratingBar.setOnRatingChangeListener(new RatingView.IOnRatingChangeListener() {
            @Override
            public void onChanged(int selectedNum) {
                showRatePanel(selectedNum);
            }
        });
        user_rate_layout = findViewById(R.id.user_rate_layout);
        rate_list_view = (NoScrollListView) findViewById(R.id.rate_list_view);
        mRatingAdapter = new LessonRatingAdapter(this);
        rate_list_view.setAdapter(mRatingAdapter);
        // Data helpers are created last, after every view exists, so callbacks from them always
        // find initialized views.
        mLessonData = new LessonData(this);
        mQAData = new QAData(this);
    }

    /**
     * The isBuy extra defaults to true, so only the fragment open overload with isBuy false gives
     * the unpaid page name.
     */
    @Override
    protected String buildTalkingDataName() {
        boolean isBuy = getIntent().getBooleanExtra("isBuy", true);
        return isBuy?"page_lesson_paid":"page_lesson_unpay";
    }

    /**
     * Opens with just the lesson id; the lesson is loaded without question, instance or group
     * context.
     */
    public static void open(Activity context, int lessonId) {
        context.startActivity(new Intent(context, LessonDetailActivity.class).putExtra("lessonId", lessonId));
    }

    /**
     * Teachers get only the lesson id; other users also pass questionId through to
     * getLessonDetail.
     */
    public static void open(Activity context, int lessonId, String questionId) {
        if(BaseUserInfo.getUserInfo().isTeacher()){
            context.startActivity(new Intent(context, LessonDetailActivity.class).putExtra("lessonId", lessonId));
        }else {
            context.startActivity(new Intent(context, LessonDetailActivity.class).putExtra("lessonId", lessonId).putExtra("questionId", questionId));
        }
    }

    /**
     * For non-teachers, a non-empty instanceId with no groupId makes requestData fire the
     * practise-complete event; passing a groupId suppresses it.
     */
    public static void open(Activity context, int lessonId, String instanceId, String groupId) {
        if(BaseUserInfo.getUserInfo().isTeacher()){
            context.startActivity(new Intent(context, LessonDetailActivity.class).putExtra("lessonId", lessonId));
        }else{
            context.startActivity(new Intent(context, LessonDetailActivity.class).putExtra("lessonId", lessonId).putExtra("instanceId", instanceId).putExtra("groupId", groupId));
        }
    }

    /**
     * Like the instance/group overload, but also forwards ordinal; teachers again get only the
     * lesson id.
     */
    public static void open(Activity context, int lessonId, String instanceId, String groupId,Integer ordinal) {
        if(BaseUserInfo.getUserInfo().isTeacher()){
            context.startActivity(new Intent(context, LessonDetailActivity.class).putExtra("lessonId", lessonId));
        }else{
            context.startActivity(new Intent(context, LessonDetailActivity.class).putExtra("lessonId", lessonId).putExtra("instanceId", instanceId).putExtra("groupId", groupId).putExtra("ordinal",ordinal));
        }
    }

    /**
     * Unlike the other overloads, this one does not check the teacher role.
     */
    public static void open(Activity context, int lessonId, String instanceId, long data) {
        context.startActivity(new Intent(context, LessonDetailActivity.class).putExtra("lessonId", lessonId).putExtra("instanceId", instanceId).putExtra("data", data));
    }

    /**
     * Started for a result; on payment success the activity sets RESULT_OK with the lessonSet
     * extra for this caller.
     */
    public static void open(BaseFragment context, int lessonId, boolean isBuy, int requestCode) {
        context.startActivityForResult(new Intent(context.getActivity(), LessonDetailActivity.class).putExtra("lessonId", lessonId).putExtra("isBuy", isBuy), requestCode);
    }

    /**
     * Every field is read only when its extra exists, so absent extras leave the defaults (null
     * strings, data 0, ordinal null).
     */
    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        if (intent.hasExtra("lessonId")) {
            mLessonId = intent.getIntExtra("lessonId", 0);
        }
        if (intent.hasExtra("instanceId")) {
            instanceId = intent.getStringExtra("instanceId");
        }
        if (intent.hasExtra("data")) {
            data = intent.getLongExtra("data", 0L);
        }
        if (intent.hasExtra("questionId")) {
            questionId = intent.getStringExtra("questionId");
        }
        if (intent.hasExtra("groupId")) {
            groupId = intent.getStringExtra("groupId");
        }
        if (intent.hasExtra("ordinal")) {
            ordinal= intent.getIntExtra("ordinal",0);
        }
        // A missing id, or an explicit 0, means there is no lesson to load, so the removed-lesson
        // dialog shows and closes the screen.
        if (mLessonId == 0) {
            lessonLose();
        }
    }

    @Override
    protected void initData() {
        super.initData();

        requestData(false);
    }

    /**
     * isPaySuccess is true only when called from the pay-success panel's dismissal; it forces the
     * obtained layout and skips loading ratings again.
     */
    private void requestData(final boolean isPaySuccess) {
        mLessonData.getLessonDetail(mLessonId, instanceId, data, questionId, groupId,ordinal, new LessonData.ILessonInfoListener() {
            @Override
            public void onSuccess(LessonDetailInfo detailInfo) {

                mDetailInfo = detailInfo;
                // Status -1 is any non-zero value, so bindData takes the full-content branch even
                // if the server response still marks the lesson as not obtained.
                if (isPaySuccess && mDetailInfo != null) {
                    mDetailInfo.setLessonStatus(-1L);
                }
                bindData();
                // Fired only for plan practice (instance id without group id), with instanceId and
                // 1 as payload.
                if (!TextUtils.isEmpty(instanceId) && TextUtils.isEmpty(groupId)) {
                    EventProxy.notifyEvent(IEventConstant.EVENT_HOME_PLAN_PRACTISE_COMPLETE, instanceId, 1);
                }
                // Ratings are already in the adapter after a payment refresh; loading again would
                // append the same page a second time.
                if(!isPaySuccess){
                    requestRate();
                }
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                // Error 2028, when the framework has not handled it, means the lesson is
                // unavailable and the screen closes through lessonLose.
                if (!isHandledInFramework && 2028 == errno) {
                    lessonLose();
                }
            }
        });
    }

    /**
     * Paging cursor: the adapter's last rating time tells the server where the next page starts,
     * and the results are appended.
     */
    private void requestRate() {
        mLessonData.getLessonRating(mLessonId, mRatingAdapter.getLastRatingTime(), new LessonData.IOnLessonRatingListener() {
            @Override
            public void onSuccess(List<LessonRatingInfo> list) {
                mRatingAdapter.addList(list);
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {

            }

            // Runs after success or error, so the pull footer always resets; visibility is
            // computed only once detail info exists.
            @Override
            public void onFinish() {
                ptrScrollView.onRefreshComplete();
                if (mDetailInfo == null) {
                    return;
                }
                // Rules: hide the whole section when there are no ratings and the lesson is not
                // obtained (status 0). Example: status -1, star 4 and no ratings shows rate_layout
                // and my_rate_layout with 4 read-only stars, and hides user_rate_layout.
                if (mRatingAdapter.getCount() <= 0 && mDetailInfo.getLessonStatus() == 0) {
                    rate_layout.setVisibility(View.GONE);
                } else {
                    rate_layout.setVisibility(View.VISIBLE);
                    // Only owners of the lesson may rate, so my_rate_layout is hidden at status 0.
                    if (mDetailInfo.getLessonStatus() == 0) {
                        my_rate_layout.setVisibility(View.GONE);
                    } else {
                        my_rate_layout.setVisibility(View.VISIBLE);
                        // A star value of -1 means the user has not rated yet, so the bar stays
                        // tappable; otherwise it only displays the saved value.
                        if (mDetailInfo.getStar() == -1) {
                            ratingBar.setIndicator(false);
                        } else {
                            ratingBar.setIndicator(true);
                            ratingBar.setCheckedStarsNum(mDetailInfo.getStar());
                        }
                    }

                    if(mRatingAdapter.getCount()>0){
                        user_rate_layout.setVisibility(View.VISIBLE);
                    }else{
                        user_rate_layout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * A null detail means nothing to show, so the screen closes through lessonLose; otherwise all
     * shared views fill from mDetailInfo.
     */
    private void bindData() {

        if (mDetailInfo == null) {
            lessonLose();
        } else {
            container.setVisibility(View.VISIBLE);
            lessonTitleTv.setText(mDetailInfo.getName());
            bindLabel();
            browseLayout.setVisibility(View.VISIBLE);
            browseCountTv.setText(String.valueOf(mDetailInfo.getStudy()));
            lesson_des_tv.setText(mDetailInfo.getDescription());
            // Preview mode: lesson not obtained (status 0) and identity not 2; any other case
            // shows the full content.
            if (mDetailInfo.getLessonStatus() == 0 && BaseUserInfo.getUserInfo().getIdentity() != 2) {
                not_obtain_layout.setVisibility(View.VISIBLE);
                obtained_layout.setVisibility(View.GONE);
                btv_buy.setVisibility(View.VISIBLE);
                // Button text is "购买 " followed by the formatted cost and "元".
                btv_buy.setText(String.format("%s%s%s", "购买 ", DigitalUtils.priceFormat(mDetailInfo.getCost()), "元"));
                voice_ability_view.setData(mDetailInfo.getAbility1());
                List<DiagnoseInfo> ability2 = mDetailInfo.getAbility2();
                if (CollectionUtils.isEmpty(ability2)) {
                    vocal_anatomy_view.setVisibility(View.GONE);
                    vocal_anatomy_tv.setVisibility(View.GONE);
                } else {
                    vocal_anatomy_view.setVisibility(View.VISIBLE);
                    vocal_anatomy_tv.setVisibility(View.VISIBLE);
                    vocal_anatomy_view.setData(ability2);
                }
                // At most one sample plays: audio wins when both URLs exist, and sampleView stays
                // null when neither exists.
                MediaViewObserver sampleView = null;
                if (!TextUtils.isEmpty(mDetailInfo.getExampleAudio())) {
                    sampleView = audio_player;
                    audio_player.setVisibility(View.VISIBLE);
                    audio_player.setAttrs(mDetailInfo.getExampleAudioAttrs());
                    audio_player.setUrl(AppConfig.getDownloadUrl(mDetailInfo.getExampleAudio()));
                    audio_player.setLessonDetailActivity(true, false, mLessonId);
                } else if (!TextUtils.isEmpty(mDetailInfo.getExampleVideo())) {
                    sampleView = video_player;
                    video_player.setVisibility(View.VISIBLE);
                    video_player.setLessonDetailActivity(true, false, mLessonId);
                    // The video's orientation callback uses 0 for full screen and any other value
                    // for normal; it hides the page chrome and pull-to-refresh in full screen and
                    // rebuilds them on return.
                    video_player.setOrientationListener(new VideoPlayerView.OnOrientationListener() {
                        @Override
                        public void onChangeScreenOrientation(View view, int orientation) {
                            if (orientation == 0) {
                                ptrScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
                            } else {
                                ptrScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            }
                            // The scroll offset is saved before children are hidden, since hiding
                            // them changes the scroll range.
                            if (orientation == 0) {
                                ScrollView scrollView = ptrScrollView.getRefreshableView();
                                videoY = scrollView.getScrollY();
                            }
                            int visibility = 0 == orientation ? View.GONE : View.VISIBLE;
                            header_layout.setVisibility(visibility);
                            titleView.setVisibility(visibility);
                            btv_buy.setVisibility(visibility);

                            //rate_layout
                            if (orientation == 0) {
                                rate_layout.setVisibility(View.GONE);
                            } else {
                                // Same visibility rules as requestRate's onFinish, applied again
                                // because full screen forced rate_layout to GONE.
                                if (mRatingAdapter.getCount() <= 0 && mDetailInfo.getLessonStatus() == 0) {
                                    rate_layout.setVisibility(View.GONE);
                                } else {
                                    rate_layout.setVisibility(View.VISIBLE);
                                    if (mDetailInfo.getLessonStatus() == 0) {
                                        my_rate_layout.setVisibility(View.GONE);
                                    } else {
                                        my_rate_layout.setVisibility(View.VISIBLE);
                                        if (mDetailInfo.getStar() == -1) {
                                            ratingBar.setIndicator(false);
                                        } else {
                                            ratingBar.setIndicator(true);
                                            ratingBar.setCheckedStarsNum(mDetailInfo.getStar());
                                        }
                                    }
                                    if(mRatingAdapter.getCount()>0){
                                        user_rate_layout.setVisibility(View.VISIBLE);
                                    }else{
                                        user_rate_layout.setVisibility(View.GONE);
                                    }
                                }
                            }
                            // The video stays visible in both modes, audio is always hidden (only
                            // the video sample is in use here), and every other preview child
                            // follows the chrome visibility.
                            for (int i = 0; i < not_obtain_layout.getChildCount(); ++i) {
                                View childAt = not_obtain_layout.getChildAt(i);
                                if (childAt == video_player) {
                                    childAt.setVisibility(View.VISIBLE);
                                } else if (childAt == audio_player) {
                                    childAt.setVisibility(View.GONE);
                                } else {
                                    childAt.setVisibility(visibility);
                                }
                            }
                            // The margins are changed on the player's existing LayoutParams: zero
                            // in full screen so the video fills the screen, padding values
                            // otherwise.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) video_player.getLayoutParams();
                            if (orientation == 0) {
                                layoutParams.leftMargin = 0;
                                layoutParams.rightMargin = 0;
                                layoutParams.topMargin = 0;
                                layoutParams.bottomMargin = 0;
                            } else {
                                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.padding_large);
                                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.padding_large);
                                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.padding_super);
                                layoutParams.bottomMargin = 0;
                            }
                            // Delayed 50 ms so the restored children are laid out first; scrolling
                            // earlier would clamp to the smaller full-screen range.
                            if (1 == orientation) {
                                contentView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScrollView scrollView = ptrScrollView.getRefreshableView();
                                        scrollView.scrollTo(0, videoY);
                                    }
                                }, 50);
                            }
                        }
                    });
                    video_player.setUrl(this, AppConfig.getDownloadUrl(mDetailInfo.getExampleVideo()));
                }
                // When a sample finishes, a one-button dialog asks the user to buy the lesson to
                // see the full content.
                if (sampleView != null) {
                    sampleView.setOnMediaPlayCompletedListener(new MediaPlayCompletedListener() {
                        @Override
                        public void onCompleted(boolean isAudio) {
                            new WarningDialog.Builder(LessonDetailActivity.this).setButtonEnum(WarningDialog.warningButtonEnum.single).setContent("购买该教材查看完整内容").build().show();
                        }
                    });
                }
                // The 55dp bottom padding is reset to 0 when the pay-success panel is dismissed.
                lesson_layout.setPadding(0, 0, 0, DipPxConversion.dip2px(this, 55));
            } else {
                // Broadcasts the lesson id and its non-zero status once full content is bound.
                EventProxy.notifyEvent(IEventConstant.EVENT_LESSON_REQUEST_COMPLETE, mDetailInfo.getLessonId(), mDetailInfo.getLessonStatus());
                not_obtain_layout.setVisibility(View.GONE);
                obtained_layout.setVisibility(View.VISIBLE);
                btv_buy.setVisibility(View.GONE);
                // The content list receives the JSON content array along with the lesson id.
                lessonContentView.setData(mDetailInfo.getContentToJSONArray(), true, mLessonId);

                tipView.setVisibility(View.VISIBLE);
                bindTipList();
                // Related lessons get a fresh adapter each time; onChangeScreenOrientation
                // rebuilds it in the same way on return to portrait.
                if (CollectionUtils.isEmpty(mDetailInfo.getCorrelationLesson())) {
                    lessonListLayout.setVisibility(View.GONE);
                } else {
                    lessonListLayout.setVisibility(View.VISIBLE);
                    LessonListAdapter adapter = new LessonListAdapter(this);
                    adapter.setData(mDetailInfo.getCorrelationLesson());
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new OnBaseItemClickListener() {
                        @Override
                        public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Opens a new instance of this screen with only the related lesson's
                            // id, so no question, instance or group context is carried over.
                            startActivity(new Intent(LessonDetailActivity.this, LessonDetailActivity.class).putExtra("lessonId", mDetailInfo.getCorrelationLesson().get(position).getLessonId()));
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the label rows: the default labels first, then the lesson's tags, split across
     * CourseLabelView rows that fit the content width.
     */
    private void bindLabel() {
        List<String> tempLabelList = CourseLabelView.getTrainDefaultLabel(TrainType.NONE, TrainLevel.NULL);

        if (!CollectionUtils.isEmpty(mDetailInfo.getTag())) {

            tempLabelList.addAll(new ArrayList<>(mDetailInfo.getTag()));
        }

        // Usable width is the screen width minus large padding on both sides.
        float viewWidth = DeviceConfig.displayWidthPixels() - getResources().getDimension(R.dimen.padding_large) * 2;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.padding_small), 0, 0);

        int count = 0;
        int starIndex = 0;
        int labelCount = tempLabelList.size();
        List<String> label = null;
        CourseLabelView labelView = null;
        List<String> copyLabelList = null;

        // Old rows are cleared so rebinding does not stack duplicates.
        labelLayout.removeAllViews();

        // do-while: at least one row is always added, even when there are no labels.
        do {
            labelView = new CourseLabelView(this);
            labelView.setLayoutParams(lp);
            // A fresh copy each pass, so the subList view below does not share structure with
            // tempLabelList.
            copyLabelList = new ArrayList<>(tempLabelList);
            // count is the number of labels the view reports for this row at viewWidth; it is what
            // moves starIndex forward.
            count = labelView.getLabelCount(tempLabelList, viewWidth);
            // Each row receives the labels from starIndex to the end. Example: 5 labels and count
            // 3 give row one labels 0–4, then starIndex becomes 3 and row two gets labels 3–4.
            label = copyLabelList.subList(starIndex, labelCount);
            labelView.setLabels(TrainType.NONE, TrainLevel.NULL, label);
            // The loop stops on a zero count or when starIndex passes labelCount; when it equals
            // labelCount, one more row is added with an empty sublist.
            starIndex += count;
            labelLayout.addView(labelView);
        } while (count > 0 && starIndex <= labelCount);
    }

    private void bindTipList() {

        // The tip row appears only when there are reward users; the count text comes from
        // getRewardCount, not from the list size.
        if (!CollectionUtils.isEmpty(mDetailInfo.getRewardUsers())) {
            praiseListView.setVisibility(View.VISIBLE);
            tipLineLayout.setVisibility(View.VISIBLE);
            tipCountTv.setText(getString(R.string.lesson_tip_count_str, mDetailInfo.getRewardCount()));

            // Avatars are 30dp with 2dp spacing, and 7 is passed as the maximum count.
            praiseListView.setImageSize(DipPxConversion.dip2px(this, 30));
            praiseListView.setMaxCount(7);
            praiseListView.setMarginsRight(DipPxConversion.dip2px(this, 2));
            praiseListView.setTipList(mDetailInfo.getRewardUsers());

        } else {
            praiseListView.setVisibility(View.GONE);
            tipLineLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Bottom sheet shown after a successful purchase; dismissing it switches the page to the
     * obtained state.
     */
    private void showPaySuccessPanel() {
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // show() comes first because the AlertDialog installs its own content when shown; setting
        // the window content afterwards replaces it.
        dialog.show();
        // Clearing these flags lets the dialog window take focus and the input method, which
        // AlertDialog blocks by default.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Window dialogWindow = dialog.getWindow();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_pay_success_panel, null);
        dialogWindow.setContentView(view, layoutParams);
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();  // 获取对话框当前的参数值
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(attributes);
        dialog.setCanceledOnTouchOutside(true);
        // Every way of closing (outside tap, either link) ends here: it fetches the detail again
        // with isPaySuccess and updates the local state right away, so the obtained layout appears
        // before the response.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                requestData(true);
                // Null when the detail never loaded; the local switch is then skipped and only the
                // refetch runs.
                if (mDetailInfo != null) {
                    mDetailInfo.setLessonStatus(-1);
                    //rate_layout
                    if (rate_layout.getVisibility() != View.VISIBLE) {
                        rate_layout.setVisibility(View.VISIBLE);
                    }
                    if (my_rate_layout.getVisibility() != View.VISIBLE) {
                        my_rate_layout.setVisibility(View.VISIBLE);
                    }
                    ratingBar.setIndicator(false);
                    not_obtain_layout.setVisibility(View.GONE);
                    obtained_layout.setVisibility(View.VISIBLE);
                    btv_buy.setVisibility(View.GONE);
                    lesson_layout.setPadding(0, 0, 0, 0);
                }
            }
        });
        BaseTextView my_lesson_tv = (BaseTextView) view.findViewById(R.id.my_lesson_tv);
        // Dismisses first, which triggers the refetch above, then closes this screen and opens the
        // user's lesson list.
        final View.OnClickListener myLessonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                startActivity(new Intent(LessonDetailActivity.this, UserLessonActivity.class));
            }
        };
        // A local span that forwards clicks to the listener and draws in color b1 with no
        // underline.
        class Clickable extends ClickableSpan {
            private final View.OnClickListener mListener;

            public Clickable(View.OnClickListener listener) {
                mListener = listener;
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.b1));// 设置文本颜色
                ds.setUnderlineText(false);// 去除下划线
            }

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        }
        String text = my_lesson_tv.getText().toString();
        SpannableString span = new SpannableString(text);
        // The layout text must contain "我的教材"; the span covers its 4 characters, and if indexOf
        // returned -1 the negative start would make setSpan throw.
        int start = text.indexOf("我的教材");
        int end = start + 4;
        span.setSpan(new Clickable(myLessonListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        my_lesson_tv.setText(span);
        // Without LinkMovementMethod the TextView ignores clicks on ClickableSpans.
        my_lesson_tv.setMovementMethod(LinkMovementMethod.getInstance());
        BaseTextView look_lesson_tv = (BaseTextView) view.findViewById(R.id.look_lesson_tv);
        // Just closes the panel; the dismiss listener still refreshes the lesson.
        look_lesson_tv.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Requires showRatePanel to have run first, since both panel widgets are null until then.
     */
    private void submitRating() {
        if (rate_btv != null && ratingView != null) {
            final int star = ratingView.getCheckedStarsNum();
            String content = rate_btv.getText().toString();
            // The star count is captured as final before the call, so the callback uses the
            // submitted value even if the panel changes later.
            mLessonData.postLessonRating(mLessonId, star, content, new LessonData.IOnSubmitRatingListener() {
                @Override
                public void onSuccess(LessonRatingInfo info) {

                    // The dialog is dismissed below before this response arrives, and its dismiss
                    // listener resets ratingBar to 0; this callback then sets the real star count
                    // and makes the bar read-only.
                    if (user_rate_layout.getVisibility() != View.VISIBLE) {
                        user_rate_layout.setVisibility(View.VISIBLE);
                    }
                    ratingBar.setCheckedStarsNum(star);
                    mDetailInfo.setStar(star);
                    ratingBar.setIndicator(true);
                    mRatingAdapter.addMyRatingInfo(info);
                }

                @Override
                public void onError(int errno, String errMsg, boolean isHandledInFramework) {

                }
            });
        }
        // The dialog closes right away whether or not a request was sent, and failures are silent.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * selectedNum must be 1 to 5: it indexes the 5-entry label array at selectedNum - 1, so 0
     * would throw.
     */
    private void showRatePanel(int selectedNum) {
        dialog = new AlertDialog.Builder(this).create();
        // Same show-then-replace-content order as the pay-success panel; the cleared focus flags
        // let the comment field open the keyboard.
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Window dialogWindow = dialog.getWindow();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_rate_panel, null);
        dialogWindow.setContentView(view, layoutParams);
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();  // 获取对话框当前的参数值
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(attributes);
        dialog.setCanceledOnTouchOutside(true);
        // Empties the page's rating bar on any close; only a successful submit sets it again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ratingBar.setCheckedStarsNum(0);
            }
        });
        // Example: selectedNum 3 shows strList[2], "一般".
        final String[] strList = {"非常差", "差", "一般", "好", "非常好"};
        final BaseTextView rate_tv = (BaseTextView) view.findViewById(R.id.rate_tv);
        ratingView = (RatingView) view.findViewById(R.id.ratingView);
        rate_tv.setText(strList[selectedNum - 1]);
        // Changes in the panel are mirrored to the page's bar; the range check keeps the array
        // index within 0 to 4.
        ratingView.setOnRatingChangeListener(new RatingView.IOnRatingChangeListener() {
            @Override
            public void onChanged(int selectedNum) {
                if (selectedNum > 0 && selectedNum <= 5) {
                    ratingBar.setCheckedStarsNum(selectedNum);
                    rate_tv.setText(strList[selectedNum - 1]);
                }
            }
        });
        // The panel's picker starts at the count tapped on the page.
        ratingView.setCheckedStarsNum(selectedNum);
        // Kept in fields so that submitRating, started from the shared click listener, can read
        // the panel's values.
        rate_btv = (BaseEditText) view.findViewById(R.id.rate_btv);
        View submit_btn = view.findViewById(R.id.submit_btn);
        // The shared click listener tells the submit button apart from the others by its view id.
        submit_btn.setOnClickListener(clickListener);
    }


    /**
     * Tells the user the lesson was taken down, then closes the screen.
     */
    private void lessonLose() {
        // The dialog cannot be closed with back; only its single button, which reports
        // onOnlyCancelClick and finishes the activity, leaves it.
        new WarningDialog.Builder(this).setButtonEnum(WarningDialog.warningButtonEnum.single).setContent("课程已下架").isDismissOnKeyBack(false).isDismissOnKeyBack(false).setListener(new WarningDialog.IOnWarningDialogListener() {
            @Override
            public void onPositiveClick() {
                finish();
            }

            @Override
            public void onNegativeClick() {

            }

            // The single-button layout reports its button through this callback, so it also
            // finishes.
            @Override
            public void onOnlyCancelClick() {
                finish();
            }
        }).build().show();
    }


    /**
     * Shows the text in a JiaoChangDialog with no buttons.
     */
    private void alertBox2(String content) {
        new JiaoChangDialog.Builder(this).dialogEnum(JiaoChangDialog.DialogEnum.NO_BUTTON).contentName(content).build().show();
    }

    /**
     * Opens the tip panel for a result with request code 513, which onActivityResult handles.
     */
    private void toTip() {
        TipPanelActivity.open(this, String.valueOf(mLessonId), PayType.lessonTip, 513);

    }

    /**
     * One listener for the buy button, tip view and rate-panel submit button, dispatched by view
     * id.
     */
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.submit_btn:
                    submitRating();
                    break;
                case R.id.btv_buy:
                    // Payment needs mDetailInfo for the cost; the buy button is only made visible
                    // by bindData's preview branch, after the detail has loaded.
                    PayManager.getInstance(LessonDetailActivity.this).payLesson(mLessonId, mDetailInfo.getCost());
                    // The listener is registered right after payLesson; its callbacks decide what
                    // the page does with the outcome.
                    PayManager.getInstance(LessonDetailActivity.this).setPayListener(new PayManager.PayListener() {
                        @Override
                        public void success(String orderId, QAInfo qaInfo) {
                            // Sets the result for a caller that used the fragment open overload,
                            // carrying the lessonSet value.
                            setResult(RESULT_OK, new Intent().putExtra("lessonSet", mDetailInfo.getLessonSet()));
                            showPaySuccessPanel();
                        }

                        @Override
                        public void failed(int errno, String errMsg, boolean isHandledInFramework) {
                        }

                        @Override
                        public void priceChange() {
                            // Price changed on the server: a one-button warning is shown and no
                            // purchase is completed here.
                            new WarningDialog.Builder(LessonDetailActivity.this).setContent(R.string.qa_question_price_changed).setIconEnum(WarningDialog.warningIconEnum.warning).setButtonEnum(WarningDialog.warningButtonEnum.single).build().show();
                        }

                        @Override
                        public void cancel() {

                        }
                    });

                    // Analytics event tagged with the lesson id.
                    clickEvent("lesson_btn_pay_click", String.valueOf(mLessonId));
                    break;
                case R.id.tip_view:
                    toTip();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * In landscape, back goes to whichever player is full screen instead of closing; the check
     * needs mDetailInfo to be loaded.
     */
    @Override
    public void onBackPressed() {
        int ori = this.getResources().getConfiguration().orientation; //获取设置的配置信息
        // Orientations other than landscape and portrait do nothing on back.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            if (mDetailInfo.getLessonStatus() == 0 && BaseUserInfo.getUserInfo().getIdentity() != 2) {
                // Preview mode, matching bindData's condition: the sample video owns full screen.
                video_player.onBackPressed();
            } else {
                lessonContentView.onBackPressed();
            }
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            super.onBackPressed();
        }
    }

    /**
     * Passes the restart on to the content view so it can resume its media.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        lessonContentView.onRestart();
    }

    /**
     * Players are released before the activity finishes; lessonLose calls finish too, which is
     * safe because initViews creates all three.
     */
    @Override
    public void finish() {
        lessonContentView.finish();
        audio_player.finish();
        video_player.finish();
        super.finish();
    }

    /**
     * The content view resumes after the activity does.
     */
    @Override
    public void onResume() {
        super.onResume();
        lessonContentView.onResume();
    }

    /**
     * The content view pauses before the activity does.
     */
    @Override
    public void onPause() {
        lessonContentView.onPause();
        super.onPause();
    }


    /**
     * Only successful results count; a successful tip adds the user's avatar locally and rebinds
     * the tip row instead of fetching again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 513:
                    mDetailInfo.addTipUser(BaseUserInfo.getUserInfo().getAvatarId());
                    bindTipList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Content-view orientation callback: 0 means full screen; other values restore the page. The
     * modes are also compared with Configuration.ORIENTATION_PORTRAIT, whose value is 1.
     */
    @Override
    public void onChangeScreenOrientation(View view, int orientation) {
        int visibility = 0 == orientation ? View.GONE : View.VISIBLE;
        // Pull-to-refresh is off in full screen so a pull cannot start loading ratings.
        if (orientation == 0) {
            ptrScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            ptrScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        // Saved while the page is still full height, before children are hidden.
        if (orientation == 0) {
            ScrollView scrollView = ptrScrollView.getRefreshableView();
            videoY = scrollView.getScrollY();
        }
        // Preview and full layouts hide different children, so the branch uses the same status and
        // identity test as bindData.
        if (mDetailInfo.getLessonStatus() == 0 && BaseUserInfo.getUserInfo().getIdentity() != 2) {
            header_layout.setVisibility(visibility);
            titleView.setVisibility(visibility);
            btv_buy.setVisibility(visibility);
            //rate_layout
            if (orientation == 0) {
                rate_layout.setVisibility(View.GONE);
            }
            // Same child rules as the video orientation callback: video always shown, audio always
            // hidden, the rest follow visibility.
            for (int i = 0; i < not_obtain_layout.getChildCount(); ++i) {
                View childAt = not_obtain_layout.getChildAt(i);
                if (childAt == video_player) {
                    childAt.setVisibility(View.VISIBLE);
                } else if (childAt == audio_player) {
                    childAt.setVisibility(View.GONE);
                } else {
                    childAt.setVisibility(visibility);
                }
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) video_player.getLayoutParams();
            if (orientation == 0) {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
            } else {
                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.padding_large);
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.padding_large);
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.padding_super);
                layoutParams.bottomMargin = 0;
            }
        } else {
            // Full-content mode: the buy button is already gone, so only the header and title are
            // toggled.
            header_layout.setVisibility(visibility);
            titleView.setVisibility(visibility);
            if (orientation == 0) {
                rate_layout.setVisibility(View.GONE);
            }
            // Every child except the LessonContentView follows visibility; the content view stays
            // visible to host full screen.
            for (int i = 0; i < obtained_layout.getChildCount(); ++i) {
                View childView = obtained_layout.getChildAt(i);
                if (childView != null) {
                    if (!(childView instanceof LessonContentView)) {
                        childView.setVisibility(visibility);
                    } else {
                        childView.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) childView.getLayoutParams());
                        // Example: orientation 1 gives large padding on both sides; orientation 0
                        // gives zero margins.
                        lp.setMargins(Configuration.ORIENTATION_PORTRAIT == orientation ? getResources().getDimensionPixelOffset(R.dimen.padding_large) : 0, 0, Configuration.ORIENTATION_PORTRAIT == orientation ? getResources().getDimensionPixelOffset(R.dimen.padding_large) : 0, 0);

                    }
                }
            }
        }

        // Work needed only on return to portrait; full screen hides these sections, so they are
        // rebuilt here.
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            if (CollectionUtils.isEmpty(mDetailInfo.getCorrelationLesson())) {
                lessonListLayout.setVisibility(View.GONE);
            } else {
                lessonListLayout.setVisibility(View.VISIBLE);
                // A new adapter and click listener, as in bindData, so the list matches
                // mDetailInfo after full screen.
                LessonListAdapter adapter = new LessonListAdapter(this);
                adapter.setData(mDetailInfo.getCorrelationLesson());
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new OnBaseItemClickListener() {
                    @Override
                    public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                        startActivity(new Intent(LessonDetailActivity.this, LessonDetailActivity.class).putExtra("lessonId", mDetailInfo.getCorrelationLesson().get(position).getLessonId()));
                    }
                });
            }
            //rate_layout
            if (mRatingAdapter.getCount() <= 0 && mDetailInfo.getLessonStatus() == 0) {
                // Same rating visibility rules as requestRate's onFinish.
                rate_layout.setVisibility(View.GONE);
            } else {
                rate_layout.setVisibility(View.VISIBLE);
                if (mDetailInfo.getLessonStatus() == 0) {
                    my_rate_layout.setVisibility(View.GONE);
                } else {
                    my_rate_layout.setVisibility(View.VISIBLE);
                    if (mDetailInfo.getStar() == -1) {
                        ratingBar.setIndicator(false);
                    } else {
                        ratingBar.setIndicator(true);
                        ratingBar.setCheckedStarsNum(mDetailInfo.getStar());
                    }
                }
                if(mRatingAdapter.getCount()>0){
                    user_rate_layout.setVisibility(View.VISIBLE);
                }else{
                    user_rate_layout.setVisibility(View.GONE);
                }
            }
            // Delayed 50 ms so restored children are laid out before scrolling back to videoY.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScrollView scrollView = ptrScrollView.getRefreshableView();
                    scrollView.scrollTo(0, videoY);
                }
            }, 50);
        }

    }


    /**
     * Glide.with is called after super.onDestroy, so Glide's lifecycle link to this activity
     * already sees it destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses requests only on the main thread and only when the activity is not finishing,
        // that is when the system destroys it for another reason.
        if (Util.isOnMainThread() && !isFinishing()) {
            Glide.with(this).pauseRequests();
        }
    }
}
