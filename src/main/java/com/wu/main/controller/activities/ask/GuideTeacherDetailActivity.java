/*
 * Runs the teacher's review screen for one question: it loads the question, shows the asker and
 * the recorded audio with its spectrogram, and lets the teacher pin remark tags on the spectrogram
 * timeline. A tag is built in a fixed order through a four-page pager: pick a node, grade it,
 * choose a guide type, then edit that guide in another screen opened for a result. The working tag
 * is held in tempTagInfo and shared by the click handler, the label callbacks, the editor results
 * and playback, and each of these resets or advances it. Clicks are ignored until the question
 * detail has loaded. A broadcast answer-success event closes the screen.
 */
package com.wu.main.controller.activities.ask;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SoftKeyboardUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.scrollView.BaseScrollView;
import com.dravoza.haochang.widget.tab.TabView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.ask.answer.BodyDiagnosisDetailActivity;
import com.wu.main.controller.activities.ask.answer.QAAudioEditActivity;
import com.wu.main.controller.activities.ask.answer.QALessonEditActivity;
import com.wu.main.controller.activities.ask.answer.QAPlanEditActivity;
import com.wu.main.controller.activities.ask.answer.QATextEditActivity;
import com.wu.main.controller.adapters.ask.GuideViewPagerAdapter;
import com.wu.main.model.data.ask.QAData;
import com.wu.main.model.info.ask.AskDetailInfo;
import com.wu.main.model.info.ask.DialogueInfo;
import com.wu.main.model.info.ask.GuideInfo;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.model.info.ask.RemarkTagInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.pager.GuideViewPager;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.widget.title.TitleView;
import com.wu.main.widget.view.ask.EvaluationType;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Builds on BaseGuideActivity, which supplies the members used but not declared here:
 * mSpectrogram_view, mediaManager, mQuestionId, playback helpers and the label intro holder type.
 * It listens for events through EventObserver.
 */
public class GuideTeacherDetailActivity extends BaseGuideActivity implements EventObserver{

    /**
     * Opens the screen in normal review mode; without the isRevert extra, receiveParam reads
     * false.
     */
    public static void open(Context context, String questionId) {
        Intent intent = new Intent(context, GuideTeacherDetailActivity.class)
                .putExtra("question_id", questionId);
        context.startActivity(intent);
    }

    /**
     * Opens the screen with an explicit revert flag. When the flag is true, the back prompt asks
     * about abandoning the revert, and loading the detail does not set a result.
     */
    public static void openForRevert(BaseActivity context, String questionId, boolean isRevert) {
        Intent intent = new Intent(context, GuideTeacherDetailActivity.class)
                .putExtra("question_id", questionId);
        intent.putExtra("isRevert", isRevert);
        context.startActivity(intent);
    }


    /**
     * Reads the launch extras before the views and data are set up. mQuestionId is the key for the
     * detail request and is also passed on to the diagnosis screen.
     */
    @Override
    protected void receiveParam() {
        super.receiveParam();
        mQuestionId = getIntent().getStringExtra("question_id");
        isRevert = getIntent().getBooleanExtra("isRevert", false);
    }

    /**
     * Sets the layout after the base setup. bindViews must come after setContentView, or every
     * findViewById in it returns null.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.guide_teacher_detail_layout);
        mContent = findViewById(R.id.guide_content_layout);
        bindViews();
        // Registered here and removed in onDestroy. EVENT_ANSWERS_QUESTION_SUCCESS finishes this screen in onNotify.
        EventProxy.addEventListener(this, IEventConstant.EVENT_ANSWERS_QUESTION_SUCCESS);
    }

    /**
     * Loads the question detail. On success it fills the header, enables clicks and, in normal
     * mode, prepares a summary result for the caller.
     */
    @Override
    protected void initData() {
        super.initData();
        new QAData(this).questionDetail(mQuestionId, new QAData.QuestionDetailListener() {
            @Override
            public void success(AskDetailInfo detailInfo) {
                bindData(detailInfo);
                // Only a successful load sets this flag. Until then mClickListener drops every
                // click, so no tag can be started before the audio and header are bound.
                canClick = true;
                // In normal mode the caller gets a QAInfo built from the freshly loaded status,
                // asker, type, first dialogue text and status time. In revert mode the result is
                // left as it is.
                if (!isRevert) {
                    QAInfo qaInfo = new QAInfo();
                    qaInfo.setQuestionId(mQuestionId);
                    qaInfo.setQuestionStatus(detailInfo.getQuestionStatus());
                    qaInfo.setUser(detailInfo.getQuestioner());
                    qaInfo.setQuestionType(detailInfo.getQuestionType().type);
                    // The text is copied only when the dialogue list has at least one entry;
                    // otherwise the QAInfo keeps no text.
                    if (!CollectionUtils.isEmpty(detailInfo.getDialogueList()) && detailInfo.getDialogueList().size() > 0) {
                        DialogueInfo dialogueInfo = detailInfo.getDialogueList().get(0);
                        qaInfo.setText(dialogueInfo.getText());
                    }
                    qaInfo.setStatusTime(detailInfo.getStatusTime());

                    // This only stages the result. The caller receives it when the screen
                    // finishes, whether through the back dialog or the answer-success event.
                    setResult(RESULT_OK, new Intent().putExtra(IntentConstant.IntentKey_QA_DETAIL, qaInfo));
                }
            }

            // A failed load does nothing, so canClick stays false and the screen shows an empty
            // header that ignores clicks.
            @Override
            public void failed(int errno, String errMsg) {

            }
        });
    }

    /**
     * 绑定头部数据
     */
    private void bindData(AskDetailInfo askDetailInfo) {
        //绑定头像视图
        mUser_header_iv.setImage(askDetailInfo.getQuestioner().getAvatarUrl());
        //绑定提问用户昵称
        mUser_nickname_tv.setText(askDetailInfo.getQuestioner().getNickname());
        //绑定提问时间
        DialogueInfo dialogueInfo = askDetailInfo.getDialogueList().get(0);
        // The first dialogue entry is the asked question, and bindData reads it without an empty
        // check. The numeric create time is turned into a string with + "" because
        // TimeUtils.getTime takes a string.
        mUser_create_time_tv.setText(TimeUtils.getTime(this, dialogueInfo.getCreateTime() + "", TimeUtils.TIMETYPE.yyyy_MM_dd_HH_mm));
        //绑定问的问题
        mUser_question_tv.setText(String.valueOf(dialogueInfo.getText()));
        //绑定频谱图和音频数据
        initSpectrogramView(AppConfig.getDownloadUrl(dialogueInfo.getDataFile()), null, dialogueInfo.getSoundTime());
        setVoiceUrl(dialogueInfo.getSoundFile());
    }

    /**
     * When playback starts, any half-built tag is dropped. Its temporary label is deleted,
     * tempTagInfo is cleared, all choices are unchecked and the pager returns to the node page.
     */
    @Override
    protected void mediaOnPlay() {
        super.mediaOnPlay();
        // The 200 ms delay lets layout settle before the spectrogram's window coordinates are
        // read. Those coordinates are then used as the scroll offset, so the spectrogram block is
        // brought into view.
        mScroll_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                mSpectrogram_layout.getLocationInWindow(location);
                mScroll_view.scrollTo(location[0], location[1]);
            }
        }, 200);
        mSpectrogram_view.deleteTempLabel();
        tempTagInfo = null;
        clearSelectStatus();
        slideViewPager(0);
    }

    /**
     * Removes the listener added in initViews before the base teardown, so a later answer-success
     * event does not reach a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        EventProxy.removeEventListener(IEventConstant.EVENT_ANSWERS_QUESTION_SUCCESS, this);
        super.onDestroy();
    }

    //from View
    private HeaderImageView mUser_header_iv;
    private BaseTextView mUser_nickname_tv;
    private NumberTextView mUser_create_time_tv;
    private BaseTextView mUser_question_tv;
    private TabView mTab_view;
    private GuideViewPager mView_pager;
    private FrameLayout mBottom_operation_panel;
    private BaseScrollView mScroll_view;
    private RelativeLayout mSpectrogram_layout;
    private View mContent;
    //点评弹出层的textview
    private EditText mNodeEditView;
    //点评弹出层完成编辑btn
    private View mCompletedBtn;
    /**
     * Set only by a successful detail load, and checked at the top of mClickListener.
     */
    private boolean canClick = false;
    /**
     * Created lazily by showNodeEditWindow on the first custom-node click and then reused. Back
     * press dismisses it first when it is showing.
     */
    private PopupWindow mPopupWindow;
    /**
     * Read from the launch intent. It picks the back dialog text and whether initData sets a
     * result.
     */
    private boolean isRevert;
    private BaseGuideActivity.LabelIntroLayoutViewHolder labelIntroLayoutViewHolder;
    /**
     * Holds the seven node radio buttons of page 0. They are kept mutually exclusive by hand in
     * mClickListener, and clearSelectStatus unchecks them all.
     */
    private ArrayList<RadioButton> nodeRadioList;

    /**
     * Wires the title bar, header views and the four pager pages, in this order: node (0), grade
     * (1), guide (2) and label intro (3). It then builds the grade and guide holder lists, whose
     * positions are the indices used by gradeSelect and guideSelect.
     */
    private void bindViews() {
        TitleView mTitle_view = (TitleView) findViewById(R.id.title_view);
        // The title's left button goes through the same confirm dialog as the back key, so leaving
        // always asks first.
        mTitle_view.setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                showHintSaveDialog();
            }
        });
        // The right button opens the body diagnosis screen with the tags currently on the
        // spectrogram.
        mTitle_view.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                toHumanActivity();
            }
        });
        mScroll_view = (BaseScrollView) findViewById(R.id.scroll_view);
        mSpectrogram_layout = (RelativeLayout) findViewById(R.id.spectrogram_layout);
        mUser_header_iv = (HeaderImageView) findViewById(R.id.user_header_iv);
        mUser_nickname_tv = (BaseTextView) findViewById(R.id.user_nickname_tv);
        mUser_create_time_tv = (NumberTextView) findViewById(R.id.user_create_time_tv);
        mUser_question_tv = (BaseTextView) findViewById(R.id.user_question_tv);
        //5s
        findViewById(R.id.black_5s_btn).setOnClickListener(mClickListener);

        mTab_view = (TabView) findViewById(R.id.tab_view);
        mView_pager = (GuideViewPager) findViewById(R.id.view_pager);
        mBottom_operation_panel = (FrameLayout) findViewById(R.id.bottom_operation_panel);
        //设置底部tab内容
        mTab_view.setItemTitle("1节点定位", "2表现如何", "3进行指导");

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mView_pager.getLayoutParams();
        // The pager height follows the screen width. For example, 1080 px wide gives (int)(1080 /
        // 2.3) = 469 px.
        lp.height = (int) (DeviceConfig.displayWidthPixels() / 2.3);
        mView_pager.setLayoutParams(lp);
        //设置viewpager内容
        ArrayList<View> viewPagerList = new ArrayList<>(4);

        LayoutInflater inflater = LayoutInflater.from(this);

        // The order in which pages are added fixes their indices. Node is 0, grade is 1, guide is
        // 2 and intro is 3, and slideViewPager, onPageSelected and the back buttons rely on these
        // numbers.
        View noteView = inflater.inflate(R.layout.guide_node_layout, null);
        viewPagerList.add(noteView);
        View gradeView = inflater.inflate(R.layout.guide_grade_layout, null);
        viewPagerList.add(gradeView);
        View guideView = inflater.inflate(R.layout.guide_guide_layout, null);
        viewPagerList.add(guideView);

        // Page 3 shows a finished tag. Its back arrow goes through mClickListener and returns to
        // the guide page.
        View introDetailView = inflater.inflate(R.layout.label_intro_layout, null);
        introDetailView.findViewById(R.id.label_intro_back_iv).setOnClickListener(mClickListener);
        labelIntroLayoutViewHolder = new LabelIntroLayoutViewHolder(introDetailView, false, null);
        // Double-tapping the intro reopens the editor that matches the shown tag's guide type. It
        // does nothing when no tag is held, and any other guide type falls through the switch.
        labelIntroLayoutViewHolder.setIntroDoubleClick(new IntroDoubleClick() {
            @Override
            public void onDoubleClick() {
                Logger.d("Fucker", "onDoubleClick");
                if (tempTagInfo != null)
                    switch (tempTagInfo.getGuide().getType()) {
                        case GuideInfo.TEXT:
                            toTextEditAc();
                            break;
                        case GuideInfo.VOICE:
                            toAudioEditAc();
                            break;
                        case GuideInfo.PLAN:
                            toPlanAc();
                            break;
                        case GuideInfo.TEXTBOOK:
                            toTextBookAc();
                            break;
                    }
            }
        });

        viewPagerList.add(introDetailView);
        mView_pager.setAdapter(new GuideViewPagerAdapter(viewPagerList));
        mView_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The tab highlight follows the pager while it is still scrolling, not only when a
                // page settles.
                mTab_view.setCurrent(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 3 has no tab, so the tab strip is hidden there. slideViewPager does the
                // same when the page is changed in code.
                mTab_view.setVisibility(position == 3 ? View.GONE : View.VISIBLE);
                // Case 0 has no break, so landing on page 0 clears both the grade and the guide
                // selections, while page 1 clears only the guide selection.
                switch (position) {
                    case 0:
                        gradeSelect(-1);
                    case 1:
                        guideSelect(-1);
                        break;
                }
            }
        });

        // A tab tap goes through the same delayed slide as code-driven page changes.
        mTab_view.setOnTabItemClickListener(new TabView.OnTabItemClickListener() {
            @Override
            public void onTabClick(int position) {
                slideViewPager(position);
            }
        });
        //初始化单选按钮组
        nodeRadioList = new ArrayList<>(7);
        // The ids are listed in radio1 to radio7 order. radio7 is the one that opens the
        // custom-node editor instead of moving on to grading.
        nodeRadioList.add((RadioButton) noteView.findViewById(R.id.radio1));
        nodeRadioList.add((RadioButton) noteView.findViewById(R.id.radio2));
        nodeRadioList.add((RadioButton) noteView.findViewById(R.id.radio3));
        nodeRadioList.add((RadioButton) noteView.findViewById(R.id.radio4));
        nodeRadioList.add((RadioButton) noteView.findViewById(R.id.radio5));
        nodeRadioList.add((RadioButton) noteView.findViewById(R.id.radio6));
        nodeRadioList.add((RadioButton) noteView.findViewById(R.id.radio7));
        for (RadioButton radioBtn : nodeRadioList) {
            radioBtn.setOnClickListener(mClickListener);
        }

        //初始化表现如何按钮组
        gradeList = new ArrayList<>(3);
        // The back arrow on the grade page returns to the node page and clears the grade choice.
        gradeView.findViewById(R.id.grade_back_iv).setOnClickListener(mClickListener);

        View merit = gradeView.findViewById(R.id.merit_layout);
        // The list order is good, bad, worse. It matches the indices 0, 1 and 2 that the merit,
        // question and bad clicks pass to gradeSelect. Each holder constructor also attaches
        // mClickListener to its view.
        gradeList.add(new GradeViewHolder(merit, (BaseTextView) gradeView.findViewById(R.id.merit_label_tv), EvaluationType.good));

        View question = gradeView.findViewById(R.id.question_layout);
        gradeList.add(new GradeViewHolder(question, (BaseTextView) gradeView.findViewById(R.id.question_label_tv), EvaluationType.bad));

        View badView = gradeView.findViewById(R.id.bad_layout);
        gradeList.add(new GradeViewHolder(badView, (BaseTextView) gradeView.findViewById(R.id.bad_label_tv), EvaluationType.worse));
        //初始化表现指导按钮组
        guideView.findViewById(R.id.guide_back_iv).setOnClickListener(mClickListener);
        // The list order is TEXT, VOICE, PLAN, TEXTBOOK. It matches the indices 0 to 3 that
        // toTextEditAc, toAudioEditAc, toPlanAc and toTextBookAc pass to guideSelect.
        guideList = new ArrayList<>(4);
        View textLayout = guideView.findViewById(R.id.guide_text_layout);
        guideList.add(new GuideItemViewHolder(textLayout, (BaseTextView) guideView.findViewById(R.id.guide_text_tv), (ImageView) guideView.findViewById(R.id.guide_text_icon), GuideInfo.TEXT));
        View voice_layout = guideView.findViewById(R.id.guide_voice_layout);
        guideList.add(new GuideItemViewHolder(voice_layout, (BaseTextView) guideView.findViewById(R.id.guide_voice_tv), (ImageView) guideView.findViewById(R.id.guide_voice_icon), GuideInfo.VOICE));
        View plan_layout = guideView.findViewById(R.id.guide_plan_layout);
        guideList.add(new GuideItemViewHolder(plan_layout, (BaseTextView) guideView.findViewById(R.id.guide_plan_tv), (ImageView) guideView.findViewById(R.id.guide_plan_icon), GuideInfo.PLAN));
        View textbook_layout = guideView.findViewById(R.id.guide_textbook_layout);
        guideList.add(new GuideItemViewHolder(textbook_layout, (BaseTextView) guideView.findViewById(R.id.guide_textbook_tv), (ImageView) guideView.findViewById(R.id.guide_textbook_icon), GuideInfo.TEXTBOOK));

        initBottomOperationPanelHeight();
    }

    /**
     * Sets the bottom panel's margins: 3 dp on each side, a top margin scaled to the content
     * width, and the large margin at the bottom.
     */
    private void initBottomOperationPanelHeight() {
        LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) mBottom_operation_panel.getLayoutParams();
        int horizontalMargin = DipPxConversion.dip2px(this, 3);
        // The content width is the screen width minus the large padding on both sides.
        int mWidth = DeviceConfig.displayWidthPixels() - getResources().getDimensionPixelOffset(R.dimen.padding_large) * 2;
        // The top margin is the content width divided by 11.5. For example, a 1080 px screen with
        // 30 px of padding gives 1020 / 11.5 = 88.7, truncated to 88 px.
        bottomLayoutParams.setMargins(horizontalMargin, (int) ((float) mWidth / 11.5F), horizontalMargin, getResources().getDimensionPixelOffset(R.dimen.margin_large));
        mBottom_operation_panel.setLayoutParams(bottomLayoutParams);
    }

    /**
     * The tag being built or edited. A node click creates it, the grade and guide steps fill it,
     * and the editor results complete it. Playback, deleting a label or clicking a completed label
     * resets it to null.
     */
    private RemarkTagInfo tempTagInfo;

    /**
     * The single handler for the node, grade, guide, back, intro-back, 5-second and popup buttons.
     * It dispatches on the clicked view's id.
     */
    private OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Until the detail has loaded, every click is swallowed here.
            if (canClick)
                switch (v.getId()) {
                    case R.id.grade_back_iv:
                        slideViewPager(0);
                        gradeSelect(-1);
                        break;
                    case R.id.guide_back_iv:
                        slideViewPager(1);
                        guideSelect(-1);
                        break;
                    case R.id.guide_text_layout:
                        toTextEditAc();
                        break;
                    case R.id.guide_voice_layout:
                        toAudioEditAc();
                        break;
                    case R.id.guide_textbook_layout:
                        toTextBookAc();
                        break;
                    case R.id.guide_plan_layout:
                        toPlanAc();
                        break;
                    case R.id.radio1:
                    case R.id.radio2:
                    case R.id.radio3:
                    case R.id.radio4:
                    case R.id.radio5:
                    case R.id.radio6:
                    case R.id.radio7:
                        // Each radio button is checked only if it is the one clicked, so the seven
                        // behave as one group even though they are not in a RadioGroup.
                        for (RadioButton radioBtn : nodeRadioList) {
                            radioBtn.setChecked(radioBtn.getId() == v.getId());
                        }
                        // radio7 asks for a custom node name in the popup. Moving on to grading
                        // waits until the popup's complete button is pressed with non-empty text.
                        if (v.getId() == R.id.radio7) {
                            showNodeEditWindow();
                        } else {
                            slideViewPager(1);
                        }
                        // A new tag is created only when none is held, at the spectrogram's
                        // current time. Re-picking a node on an existing tag keeps its time and
                        // just renames it.
                        if (tempTagInfo == null) {
                            tempTagInfo = new RemarkTagInfo();
                            //获取当前频谱图的节点
                            float time = mSpectrogram_view.getCurrentTime();
                            tempTagInfo.setTime(time);
                            tempTagInfo.setRead(true);
                        }
                        RadioButton radioButton = (RadioButton) v;
                        String name = radioButton.getText().toString();
                        tempTagInfo.setType(name);
                        // Status 2 is the value a node choice sets. onLabelClick ignores labels
                        // with this status.
                        tempTagInfo.setStatus(2);
                        // The label is placed on the spectrogram right away. The same object is
                        // added again with status 3 once a guide edit returns complete.
                        mSpectrogram_view.addLabel(tempTagInfo);
                        // Playback is paused so the tag's time stays where it was picked while the
                        // teacher goes through the steps.
                        pausePlay();
                        break;
                    // A grade highlights its button and moves on to the guide page. The to*Ac
                    // methods refuse to open an editor until an evaluation is set here.
                    case R.id.merit_layout:
                        gradeSelect(0);
                        slideViewPager(2);
                        // The grade is kept only on a tag that a node choice has created.
                        if (tempTagInfo != null)
                            tempTagInfo.setEvaluation(EvaluationType.good);
                        break;
                    case R.id.question_layout:
                        gradeSelect(1);
                        slideViewPager(2);
                        if (tempTagInfo != null)
                            tempTagInfo.setEvaluation(EvaluationType.bad);
                        break;
                    case R.id.bad_layout:
                        gradeSelect(2);
                        slideViewPager(2);
                        if (tempTagInfo != null)
                            tempTagInfo.setEvaluation(EvaluationType.worse);
                        break;
                    // Takes the custom node name from the popup, trimmed. The field is cleared
                    // either way.
                    case R.id.note_edit_complete_btn:
                        String node = mNodeEditView.getText().toString().trim();
                        mNodeEditView.setText("");
                        // Blank input leaves the popup open and the tag unchanged. Otherwise the
                        // name becomes the tag type and the pager moves to grading.
                        if (!TextUtils.isEmpty(node)) {
                            tempTagInfo.setType(node);
                            slideViewPager(1);
                            if (mPopupWindow != null)
                                mPopupWindow.dismiss();
                        }
                        break;
                    // Steps the playback position back 5 seconds, stopping at zero. For example,
                    // 12.3 s becomes 7.3 s (7300 ms) and 3 s becomes 0. A value at or below zero
                    // is passed on unchanged.
                    case R.id.black_5s_btn:
                        float currentTime = mSpectrogram_view.getCurrentTime();
                        if (currentTime > 0) {
                            if (currentTime > 5) {
                                currentTime -= 5;
                            } else {
                                currentTime = 0;
                            }
                        }
                        // The spectrogram and the player take milliseconds, so the seconds value
                        // is multiplied by 1000 and truncated. The player is skipped when no media
                        // manager exists.
                        mSpectrogram_view.setTime((int) (currentTime * 1000));
                        if (mediaManager != null)
                            mediaManager.playSeek((int) (currentTime * 1000));
                        break;
                    case R.id.label_intro_back_iv:
                        slideViewPager(2);
                        break;
                }
        }
    };

    /**
     * Changes the pager page after a 50 ms post, with animation. The tab visibility is set at
     * once, so the strip hides before the slide to page 3 starts.
     */
    private void slideViewPager(final int currentItemIndex) {
        mTab_view.setVisibility(currentItemIndex == 3 ? View.GONE : View.VISIBLE);
        mView_pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                mView_pager.setCurrentItem(currentItemIndex, true);
            }
        }, 50);
    }

    private ArrayList<GradeViewHolder> gradeList;

    /**
     * Highlights the grade holder at the given index and resets all the others. An index of -1
     * matches none, so all are reset.
     */
    private void gradeSelect(int index) {
        int size = gradeList.size();
        for (int i = 0; i < size; i++) {
            GradeViewHolder viewHolder = gradeList.get(i);
            if (i == index) {
                viewHolder.select();
            } else {
                viewHolder.cleanStatus();
            }
        }
    }

    /**
     * Binds one grade button to its evaluation type. The type picks the highlight colours, and the
     * constructor routes its clicks into mClickListener.
     */
    private class GradeViewHolder {

        View view;

        BaseTextView textView;

        EvaluationType evaluationType;

        GradeViewHolder(View view, BaseTextView textView, EvaluationType evaluationType) {
            this.view = view;
            this.textView = textView;
            this.evaluationType = evaluationType;
            view.setOnClickListener(mClickListener);
        }

        void cleanStatus() {
            view.setBackgroundResource(R.drawable.guide_grade_btn_uncheck_bg);
            textView.setTextColor(getResources().getColor(R.color.black_normal));
        }

        /**
         * Each evaluation has its own checked background and text colour. cleanStatus puts back
         * the shared unchecked look.
         */
        void select() {
            switch (evaluationType) {
                case worse:
                    view.setBackgroundResource(R.drawable.guide_grade_bad_btn_check_bg);
                    textView.setTextColor(getResources().getColor(R.color.alert));
                    break;
                case bad:
                    view.setBackgroundResource(R.drawable.guide_grade_question_btn_check_bg);
                    textView.setTextColor(getResources().getColor(R.color.y1));
                    break;
                case good:
                    view.setBackgroundResource(R.drawable.guide_grade_good_btn_check_bg);
                    textView.setTextColor(getResources().getColor(R.color.subcolor));
                    break;
            }
        }
    }

    /**
     * 指导按钮组
     */
    private ArrayList<GuideItemViewHolder> guideList;

    /**
     * 选中指定的指导按钮，其余恢复未选中
     */
    private void guideSelect(int index) {
        int size = guideList.size();
        for (int i = 0; i < size; i++) {
            GuideItemViewHolder viewHolder = guideList.get(i);
            if (i == index) {
                viewHolder.select();
            } else {
                viewHolder.cleanStatus();
            }
        }
    }

    /**
     * Binds one guide button to a GuideInfo type constant. The type picks its checked and
     * unchecked icons.
     */
    private class GuideItemViewHolder {

        View view;

        BaseTextView textView;

        ImageView iconView;

        int type;

        GuideItemViewHolder(View view, BaseTextView textView, ImageView iconView, int type) {
            this.view = view;
            this.textView = textView;
            this.iconView = iconView;
            this.type = type;
            view.setOnClickListener(mClickListener);
        }

        void cleanStatus() {
            view.setBackgroundResource(R.drawable.guide_grade_btn_uncheck_bg);
            textView.setTextColor(getResources().getColor(R.color.black_normal));
            setIcon(false);
        }

        /**
         * 设置图片
         *
         * @param isSelect 是否选中
         */
        private void setIcon(boolean isSelect) {
            // Any type outside the four GuideInfo constants leaves the icon unchanged.
            switch (type) {
                case GuideInfo.TEXT:
                    iconView.setImageResource(isSelect ? R.mipmap.coach_text_check : R.mipmap.coach_text_uncheck);
                    break;
                case GuideInfo.VOICE:
                    iconView.setImageResource(isSelect ? R.mipmap.coach_audio_check : R.mipmap.coach_audio_uncheck);
                    break;
                case GuideInfo.PLAN:
                    iconView.setImageResource(isSelect ? R.mipmap.coach_parctice_check : R.mipmap.coach_parctice_uncheck);
                    break;
                case GuideInfo.TEXTBOOK:
                    iconView.setImageResource(isSelect ? R.mipmap.coach_course_check : R.mipmap.coach_course_uncheck);
                    break;
            }
        }

        void select() {
            view.setBackgroundResource(R.drawable.guide_grade_btn_check_bg);
            textView.setTextColor(getResources().getColor(R.color.maincolor));
            setIcon(true);
        }
    }

    //点评文字编辑跳转
    public static final int TEXT_EDIT_REQUEST = 0x202;
    //点评语音编辑跳转
    public static final int VOICE_EDIT_REQUEST = 0x203;
    //点评方案选择跳转
    public static final int PLAN_SELECT_REQUEST = 0x204;
    //点评教材编辑跳转
    public static final int TEXTBOOK_SELECT_REQUEST = 0x205;

    /**
     * Opens the text guide editor for the held tag. Like the other three editor launchers, it does
     * nothing unless a tag exists and has an evaluation, so the node and grade steps must come
     * first.
     */
    private void toTextEditAc() {
        if (tempTagInfo == null || tempTagInfo.getEvaluation() == null)
            return;
        guideSelect(0);
        GuideInfo guideInfo = tempTagInfo.getGuide();
        if (guideInfo == null) {
            guideInfo = new GuideInfo(GuideInfo.TEXT);
        } else {
            // Switching an existing guide to another type clears its old data, so text from one
            // guide type is never shown in another's editor. Keeping the same type keeps the data
            // for re-editing.
            if (guideInfo.getType() != GuideInfo.TEXT)
                guideInfo.setData("");
            guideInfo.setType(GuideInfo.TEXT);
        }
        tempTagInfo.setGuide(guideInfo);
        Intent intent = new Intent(this, QATextEditActivity.class);
        // The editor receives the tag's type intro and the evaluation id. The existing guide data
        // is passed as question_intro so editing can resume.
        intent.putExtra("questionStr", tempTagInfo.getTypeIntro())
                .putExtra("coachEnum", tempTagInfo.getEvaluation().getId());
        if (tempTagInfo.getGuide() != null)
            intent.putExtra("question_intro", tempTagInfo.getGuide().getData());
        startActivityForResult(intent, TEXT_EDIT_REQUEST);
    }

    /**
     * Opens the voice guide editor. It releases the media manager before launching and also passes
     * the guide's stored voice_time.
     */
    private void toAudioEditAc() {
        if (tempTagInfo == null || tempTagInfo.getEvaluation() == null)
            return;
        releaseMediaManager();
        guideSelect(1);
        GuideInfo guideInfo = tempTagInfo.getGuide();
        if (guideInfo == null) {
            guideInfo = new GuideInfo(GuideInfo.VOICE);
        } else {
            if (guideInfo.getType() != GuideInfo.VOICE) {
                guideInfo.setData("");
            }
            guideInfo.setType(GuideInfo.VOICE);
        }
        tempTagInfo.setGuide(guideInfo);
        Intent intent = new Intent(this, QAAudioEditActivity.class);
        intent.putExtra("questionStr", tempTagInfo.getTypeIntro())
                .putExtra("coachEnum", tempTagInfo.getEvaluation().getId());
        if (tempTagInfo.getGuide() != null) {
            intent.putExtra("question_intro", tempTagInfo.getGuide().getData());
            intent.putExtra("voice_time", tempTagInfo.getGuide().getTime());
        }
        startActivityForResult(intent, VOICE_EDIT_REQUEST);
    }

    /**
     * Opens the plan picker. Unlike the text and voice editors, it receives only the existing
     * guide data, not the question string or evaluation.
     */
    private void toPlanAc() {
        if (tempTagInfo == null || tempTagInfo.getEvaluation() == null)
            return;
        guideSelect(2);
        GuideInfo guideInfo = tempTagInfo.getGuide();
        if (guideInfo == null) {
            guideInfo = new GuideInfo(GuideInfo.PLAN);
        } else {
            if (guideInfo.getType() != GuideInfo.PLAN)
                guideInfo.setData("");
            guideInfo.setType(GuideInfo.PLAN);
        }
        tempTagInfo.setGuide(guideInfo);
        Intent intent = new Intent(this, QAPlanEditActivity.class);
        if (tempTagInfo.getGuide() != null)
            intent.putExtra("question_intro", tempTagInfo.getGuide().getData());
        startActivityForResult(intent, PLAN_SELECT_REQUEST);
    }

    /**
     * Opens the lesson picker in the same way as toPlanAc, with only the existing guide data.
     */
    private void toTextBookAc() {
        if (tempTagInfo == null || tempTagInfo.getEvaluation() == null)
            return;
        guideSelect(3);
        GuideInfo guideInfo = tempTagInfo.getGuide();
        if (guideInfo == null) {
            guideInfo = new GuideInfo(GuideInfo.TEXTBOOK);
        } else {
            if (guideInfo.getType() != GuideInfo.TEXTBOOK)
                guideInfo.setData("");
            guideInfo.setType(GuideInfo.TEXTBOOK);
        }
        tempTagInfo.setGuide(guideInfo);
        Intent intent = new Intent(this, QALessonEditActivity.class);
        if (tempTagInfo.getGuide() != null)
            intent.putExtra("question_intro", tempTagInfo.getGuide().getData());
        startActivityForResult(intent, TEXTBOOK_SELECT_REQUEST);
    }

    /**
     * 编辑点评弹出窗口
     */
    private void showNodeEditWindow() {
        // The popup is built once and reused. Later calls only refocus it, show it and raise the
        // keyboard.
        if (mPopupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.guide_edit_node_popupwindow_layout, null);
            mPopupWindow = new PopupWindow(this);
            mPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
            mPopupWindow.setContentView(view);
            // A tap on the full-screen root outside the content closes the popup. content_layout
            // has its own click listener, so taps inside it do not reach this one.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopupWindow != null)
                        mPopupWindow.dismiss();
                }
            });
            // Each dismissal, whether from the outside tap, the back key or the complete button,
            // empties the input so the next opening starts blank.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mNodeEditView != null) {
                        mNodeEditView.setText("");
                    }
                }
            });
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mCompletedBtn = view.findViewById(R.id.note_edit_complete_btn);
            // Starts disabled. The text watcher enables it only while the field holds at least one
            // character.
            mCompletedBtn.setEnabled(false);
            mCompletedBtn.setOnClickListener(mClickListener);
            view.findViewById(R.id.content_layout).setOnClickListener(mClickListener);
            mNodeEditView = (EditText) view.findViewById(R.id.node_edit);
            mNodeEditView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null && s.length() != 0)
                        mCompletedBtn.setEnabled(true);
                    else mCompletedBtn.setEnabled(false);
                }
            });
        }
        // The popup is made focusable so the EditText can take keyboard input. It is anchored to
        // mContent at the bottom.
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAtLocation(mContent, Gravity.BOTTOM, 0, 0);
        // The short delay lets the popup attach before the soft keyboard is requested for the
        // field.
        mNodeEditView.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftKeyboardUtils.showSoftInput(GuideTeacherDetailActivity.this, mNodeEditView);
            }
        }, 20);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open node popup. Only when no popup is showing does it ask whether
        // to leave.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            showHintSaveDialog();
        }
    }

    /**
     * Handles a tap on a spectrogram label. Labels with status 2 (a tag still being built) are
     * ignored.
     */
    @Override
    public void onLabelClick(RemarkTagInfo labelInfo) {
        if (labelInfo.getStatus() != 2) {
            pausePlay();
            // Tapping a status-3 (completed) label sets its status to 0, drops the held tag,
            // redraws and returns to the node page with every choice cleared.
            if (labelInfo.getStatus() == 3) {
                labelInfo.setStatus(0);
                tempTagInfo = null;
                mSpectrogram_view.invalidate();
                slideViewPager(0);
                clearSelectStatus();
            } else {
                // Any other label becomes the held tag. It is put into edit at its time and shown
                // on the intro page, where a double tap reopens its guide editor.
                mSpectrogram_view.editLabel(labelInfo.getTime());
                tempTagInfo = labelInfo;
                slideViewPager(3);
                labelIntroLayoutViewHolder.setDataLocal(tempTagInfo);
            }
        }
    }

    /**
     * A long press asks for confirmation before deleting the label. Confirming also drops the held
     * tag and resets the pager and the selections.
     */
    @Override
    public void onLabelLongClick(final RemarkTagInfo labelInfo) {
        new WarningDialog
                .Builder(this)
                .setContent("是否的删除该标签?")
                .setButtonEnum(WarningDialog.warningButtonEnum.both)
                .setNegativeText(R.string.cancel)
                .setPositiveText(R.string.sure)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        tempTagInfo = null;
                        clearSelectStatus();
                        slideViewPager(0);
                        mSpectrogram_view.deleteLabel(labelInfo);
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onOnlyCancelClick() {

                    }
                }).build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only for RESULT_OK. A cancelled editor leaves the tag as it was,
        // including any guide type already switched by the launcher.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case TEXT_EDIT_REQUEST:
                case VOICE_EDIT_REQUEST:
                case PLAN_SELECT_REQUEST:
                case TEXTBOOK_SELECT_REQUEST:
                    guideActivityReturn(data);
                    break;
            }
    }

    /**
     * Copies an editor's result onto the held tag's guide. The label_intro text always replaces
     * the data, while the voice time and result name are set only when those extras are present.
     */
    private void guideActivityReturn(Intent data) {
        tempTagInfo.getGuide().setData(data.getStringExtra("label_intro"));
        boolean isComplete = false;
        if (data.hasExtra("complete"))
            isComplete = data.getBooleanExtra("complete", false);
        if (data.hasExtra("voice_time"))
            tempTagInfo.getGuide().setTime(data.getIntExtra("voice_time", 0));
        if (data.hasExtra("result_name")) {
            tempTagInfo.getGuide().setName(data.getStringExtra("result_name"));
        }
        // Only a result flagged complete finishes the tag. It is shown on the intro page, marked
        // status 3 and re-added to the spectrogram.
        if (isComplete) {
            labelIntroLayoutViewHolder.setDataLocal(tempTagInfo);
            tempTagInfo.setStatus(3);
            mSpectrogram_view.addLabel(tempTagInfo);
            slideViewPager(3);
        }
    }

    /**
     * Unchecks all node radios and resets every grade and guide button. It touches views only, not
     * tempTagInfo.
     */
    private void clearSelectStatus() {
        for (RadioButton button : nodeRadioList) {
            button.setChecked(false);
        }
        gradeSelect(-1);
        guideSelect(-1);
    }

    /**
     * 保存数据提示保存弹出层
     */
    private void showHintSaveDialog() {
        // Both branches finish the screen only on the positive button. Revert mode just uses
        // different wording and Yes/No labels.
        if (isRevert) {
            new WarningDialog
                    .Builder(this)
                    .setContent("是否放弃撤回该指导？")
                    .setButtonEnum(WarningDialog.warningButtonEnum.both)
                    .setPositiveText("是")
                    .setNegativeText("否")
                    .setListener(new WarningDialog.IOnWarningDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onOnlyCancelClick() {

                        }
                    }).build().show();
        } else {
            new WarningDialog
                    .Builder(this)
                    .setButtonEnum(WarningDialog.warningButtonEnum.both)
                    .setContent("不保存数据?")
                    .setNegativeText(R.string.cancel)
                    .setPositiveText(R.string.sure)
                    .setListener(new WarningDialog.IOnWarningDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onOnlyCancelClick() {

                        }
                    }).build().show();
        }
    }

    /**
     * 跳转人体诊断报告
     */
    private void toHumanActivity() {
        // Opens the diagnosis screen with the question id and the current spectrogram labels as a
        // JSON array string.
        Intent intent = new Intent(this, BodyDiagnosisDetailActivity.class);
        intent.putExtra("question_id", mQuestionId)
                .putExtra("remarkTagLit", getRemarkTagListJSON().toString());
        startActivity(intent);
    }

    /**
     * 获取点评数据
     */
    private JSONArray getRemarkTagListJSON() {
        // Each label is serialised with its own toJson. An empty or null label list gives an empty
        // array rather than null.
        JSONArray jsonArray = new JSONArray();
        ArrayList<RemarkTagInfo> list = mSpectrogram_view.getLabel();
        if (!CollectionUtils.isEmpty(list)) {
            for (RemarkTagInfo tagInfo : list)
                jsonArray.put(tagInfo.toJson());
        }
        return jsonArray;
    }

    /**
     * The listener is registered in initViews and removed in onDestroy. Answer success closes this
     * screen, so any result staged in initData is returned to the caller.
     */
    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        switch (eventId) {
            case IEventConstant.EVENT_ANSWERS_QUESTION_SUCCESS:
                finish();
                break;
        }
    }
}
