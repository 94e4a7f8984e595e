/*
 * Shows one guided question: the asker's entry, a spectrogram of the recording with the teacher's
 * remark tags, the teacher's reply with any body-diagnosis markers, and a footer chosen by the
 * question status. open passes the question id, receiveParam reads it, initViews inflates and
 * binds the views, and initData loads an AskDetailInfo through QAData and hands it to bindData.
 * bindData fills the sections and rebuilds the footer from mAskDetailInfo; the cancel and pay
 * callbacks change that object and call bindData again. On finish, the read remark tags are saved,
 * and a QAInfo (from cancel or pay, or built from the loaded detail) is returned to the caller as
 * the activity result.
 */
package com.wu.main.controller.activities.ask;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.button.DoubleButtonView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.scrollView.BaseScrollView;
import com.dravoza.haochang.widget.scrollView.IScrollViewScrollListener;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.pay.PayManager;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.setting.FeedbackActivity;
import com.wu.main.model.data.ask.QAData;
import com.wu.main.model.info.ask.AskDetailInfo;
import com.wu.main.model.info.ask.DiagnoseInfo;
import com.wu.main.model.info.ask.DialogueInfo;
import com.wu.main.model.info.ask.GuideInfo;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.model.info.ask.RemarkTagInfo;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.image.HumanDiagnosisView;
import com.wu.main.widget.textview.NicknameTextView;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.widget.title.TitleView;
import com.wu.main.widget.view.ask.SpectrogramView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Also listens for the title bar's right button, which only teachers see, to offer withdrawing the
 * reply; remark-tag clicks from the spectrogram arrive through onLabelClick.
 */
public class GuideDetailActivity extends BaseGuideActivity
        implements TitleView.IOnRightBtnClickListener {

    /**
     * Read from the "isFromTeacher" extra, defaulting to false; finish uses it to pick whether the
     * returned user is the questioner or the answerer.
     */
    private boolean isFromTeacher;//是否来自于老师端的指导

    /**
     * TextUtils.isEmpty treats null as empty, so a null or empty id starts nothing; this entry
     * point never sets isFromTeacher, so it stays false.
     */
    public static void open(Context context, String questionId) {
        if (!TextUtils.isEmpty(questionId)) {
            Intent intent = new Intent(context, GuideDetailActivity.class)
                    .putExtra("question_id", questionId);
            context.startActivity(intent);
        }
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // The question id is the only required input; every later load, cancel, payment,
        // withdrawal and saveReadLabel call uses it.
        mQuestionId = getIntent().getStringExtra("question_id");
        isFromTeacher = getIntent().getBooleanExtra("isFromTeacher",false);
        // Without an id there is nothing to load, so the screen closes straight away.
        if (TextUtils.isEmpty(mQuestionId)){
            finish();
        }
    }

    @Override
    protected void initViews(){
        super.initViews();
        // The layout must be inflated before bindViews, because every findViewById there looks
        // inside it.
        setContentView(R.layout.guide_user_detail_layout);
        bindViews();
    }

    private void bindViews(){
        mTitle_view = (TitleView) findViewById(R.id.title_view);
        // Only teachers get the right-hand icon and its click handler; for everyone else the
        // button is hidden.
        if (BaseUserInfo.getUserInfo().isTeacher()){
            mTitle_view.setRightIcon(R.mipmap.news_group_other);
            mTitle_view.setRightClickListener(this);
        }else{
            mTitle_view.setRightVisible(View.GONE);
        }
        mBottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        mScroll_view = (BaseScrollView) findViewById(R.id.scroll_view);
        mUser_header_iv = (HeaderImageView) findViewById(R.id.user_header_iv);
        mUser_create_time_tv = (NumberTextView) findViewById(R.id.user_create_time_tv);
        mUser_nickname_tv = (NicknameTextView) findViewById(R.id.user_nickname_tv);
        mQuestion_intro_tv = (BaseTextView) findViewById(R.id.question_intro_tv);
        mTeacher_info_layout = findViewById(R.id.teacher_info_layout);
        mTeacher_create_time_tv = (NumberTextView) findViewById(R.id.teacher_create_time_tv);
        mTeacher_guide_intro_tv = (BaseTextView) findViewById(R.id.teacher_guide_intro_tv);
        mTeacher_header_iv = (HeaderImageView) findViewById(R.id.teacher_header_iv);
        mTeacher_nickname_tv = (NicknameTextView) findViewById(R.id.teacher_nickname_tv);
        mSpectrogram_view = (SpectrogramView) findViewById(R.id.spectrogram_view);
        mHuman_layout = findViewById(R.id.human_layout);
        mHuman_view = (HumanDiagnosisView) findViewById(R.id.human_view);
        mShadow_view = findViewById(R.id.shadow_view);

        // 310 dp in pixels, compared with the space left below the human view's top edge to decide
        // when the whole view has scrolled into sight.
        final float mHumanViewHeight = DipPxConversion.dip2px(this,310);

        // On each scroll, the human view's top y in the window is subtracted from the screen
        // height. With a 1920 px screen and a 930 px threshold, a top at 1000 leaves 920 (no
        // start), and a top at 980 leaves 940, which starts the animation. The startAnimation flag
        // makes this happen once.
        mScroll_view.setScrollListener(new IScrollViewScrollListener(){
            @Override
            public void onScrollListener(int l, int t, int oldl, int oldt) {
                if (!startAnimation){
                    int[] origin = new int[2];
                    mHuman_view.getLocationInWindow(origin);
                    if (screenHeight - origin[1] > mHumanViewHeight){
                        startAnimation = true;
                        mHuman_view.startAnimation();
                    }
                }
            }
        });

        // Set after the listener is registered; the listener only reads it when a scroll happens.
        screenHeight = DeviceConfig.displayHeightPixels();
    }

    @Override
    protected void initData() {
        super.initData();
        mQAData = new QAData(this);
        // Errors from the detail request are ignored, so a failed load leaves the page unbound and
        // mAskDetailInfo null.
        mQAData.questionDetail(mQuestionId, new QAData.QuestionDetailListener() {
            @Override
            public void success(AskDetailInfo detailInfo) {
                mAskDetailInfo = detailInfo;
                bindData();
                // After the page is bound, a one-button notice tells the user that the teacher has
                // updated the reply.
                if (detailInfo.isRecallNotified()) {
                    new WarningDialog.Builder(GuideDetailActivity.this)
                            .setContent("老师更新了该指导的回复，请查看")
                            .setButtonEnum(WarningDialog.warningButtonEnum.single)
                            .setPositiveText("确定")
                            .build()
                            .show();
                }
            }

            @Override
            public void failed(int errno, String errMsg) {

            }
        });
    }

    /**
     * Entry 0 of the dialogue list is treated as the asker's message, so the list must hold at
     * least one item. An empty text is shown as "无留言" (no message).
     */
    private void bindQuestionerView(){
        SimpleUserInfo questioner = mAskDetailInfo.getQuestioner();
        mUser_header_iv.setImage(questioner.getAvatarUrl());
        mUser_nickname_tv.setText(questioner.getNickname());
        mUser_nickname_tv.setIdentity(questioner.getIdentity());
        DialogueInfo dialogueInfo = mAskDetailInfo.getDialogueList().get(0);
        mUser_create_time_tv.setText(dialogueInfo.getTimeString());
        String text = dialogueInfo.getText();
        mQuestion_intro_tv.setText(TextUtils.isEmpty(dialogueInfo.getText()) ?"无留言": text);
    }

    /**
     * The recording comes from entry 0. Remark tags come from entry 1, the teacher's reply, when
     * it exists; otherwise an empty list is passed, so the spectrogram shows no tags. The data
     * file name is turned into a full URL by AppConfig.getDownloadUrl.
     */
    private void bindSpectrogramView() {
        DialogueInfo dialogueInfo = mAskDetailInfo.getDialogueList().get(0);
        setVoiceUrl(dialogueInfo.getSoundFile());
        ArrayList<RemarkTagInfo> mRemarkTagInfos = new ArrayList<>();
        if (mAskDetailInfo.getDialogueList().size() > 1){
            mRemarkTagInfos = mAskDetailInfo.getDialogueList().get(1).getRemarkTags();
        }
        initSpectrogramView(AppConfig.getDownloadUrl(dialogueInfo.getDataFile()),
                mRemarkTagInfos,
                dialogueInfo.getSoundTime());
    }

    private void bindTeacherInfo() {
        // The teacher section is filled only when a reply entry exists. The header row is shown
        // only when an answerer object is present, while the reply text and time are always taken
        // from entry 1.
        if (mAskDetailInfo.getDialogueList().size() >= 2) {
            SimpleUserInfo teacherInfo = mAskDetailInfo.getAnswerer();
            if (teacherInfo != null && mAskDetailInfo.getDialogueList().size() > 1){
                mTeacher_info_layout.setVisibility(View.VISIBLE);
                mTeacher_header_iv.setImage(teacherInfo.getAvatarUrl());
                mTeacher_nickname_tv.setText(teacherInfo.getNickname());
                mTeacher_nickname_tv.setIdentity(teacherInfo.getIdentity());
            }else{
                mTeacher_info_layout.setVisibility(View.GONE);
            }

            DialogueInfo dialogueInfo = mAskDetailInfo.getDialogueList().get(1);
            mTeacher_guide_intro_tv.setText(dialogueInfo.getText());
            mTeacher_create_time_tv.setText(dialogueInfo.getTimeString());

            // The body-diagnosis area is only made visible here, so with no diagnoses it keeps
            // whatever visibility the layout gives it.
            if (!CollectionUtils.isEmpty(dialogueInfo.getDiagnoseInfo())){
                bindHumanLayout(dialogueInfo.getDiagnoseInfo());
            }
        }
    }

    /**
     * The panel opens first, then the tag is marked read and passed to the spectrogram, so
     * saveReadLabel picks it up when the screen closes.
     */
    private void initIntroLayout(RemarkTagInfo remarkTagInfo){
      showDialog(remarkTagInfo);
        remarkTagInfo.setRead(true);
        mSpectrogram_view.readRemarkTagInfo(remarkTagInfo);
    }

    /**
     * Builds a bottom-anchored, full-width panel. The dialog is shown first so that it has a
     * window, and then that window's content is replaced by the inflated panel layout, with a
     * slide style and width and height attributes. Each call creates a new dialog and a new view
     * holder, which receives the tag, the dialog, the viewer's teacher flag and the questioner's
     * numeric id.
     */
    private void showDialog(RemarkTagInfo remarkTagInfo){
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        View layout = LayoutInflater.from(this)
                .inflate(R.layout.guide_detail_panel_layout, null);
        dialogWindow.setContentView(layout, params);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.guide_panel_dialog);
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        attributes.width = FrameLayout.LayoutParams.MATCH_PARENT;
        attributes.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(attributes);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        mLabelIntroLayoutViewHolder = new LabelIntroLayoutViewHolder(layout, BaseUserInfo.getUserInfo().isTeacher(), mAskDetailInfo.getQuestioner().getUserIntId());
        mLabelIntroLayoutViewHolder.setDataPanel(remarkTagInfo);
        mLabelIntroLayoutViewHolder.setDialog(dialog);
    }

    /**提问时老师的关于人体异常提醒*/

    private void bindHumanLayout(ArrayList<DiagnoseInfo> diagnoseInfo) {
        // Diagnosis markers are drawn on the body figure. Tapping a body part opens the same panel
        // used for remark tags; long presses do nothing.
        mHuman_layout.setVisibility(View.VISIBLE);
        mHuman_view.setData(diagnoseInfo,false);
        mHuman_view.setOnBodyPartsClickListener(1, new HumanDiagnosisView.IOnBodyPartsClickListener() {
            @Override
            public void onClick(DiagnoseInfo diagnoseInfo) {
                bindHumanIntroLayout(diagnoseInfo);
            }

            @Override
            public void onLongClick(DiagnoseInfo diagnoseInfo) {
            }
        });
    }

    /**
     * Wraps a diagnosis in a temporary RemarkTagInfo, with its level as the evaluation, the
     * diagnosis id's name as the type and its text as a TEXT guide, so showDialog can show it. The
     * object is never marked read or passed to the spectrogram, so saveReadLabel never sees it. A
     * null diagnosis is ignored.
     */
    private void bindHumanIntroLayout(DiagnoseInfo diagnoseInfo) {
        if (diagnoseInfo != null) {
            RemarkTagInfo mRemarkTagInfo = new RemarkTagInfo();
            mRemarkTagInfo.setEvaluation(diagnoseInfo.getLevel());
            mRemarkTagInfo.setType(diagnoseInfo.getDiagnoseId().getName());
            GuideInfo guideInfo = new GuideInfo();
            guideInfo.setType(GuideInfo.TEXT);
            guideInfo.setData(diagnoseInfo.getText());
            mRemarkTagInfo.setGuide(guideInfo);
            showDialog(mRemarkTagInfo);
        }
    }

    /**
     * Runs after the first load and again after each cancel or payment result. Every call rebinds
     * all sections, including the recording and the spectrogram, and then picks the footer from
     * the status. Statuses 0 and 3–6 get no footer, 1 gets cancel/pay buttons, 2 and 9 get a
     * waiting message, and 7 and 8 get a closed notice with a feedback link. Any other value
     * leaves the footer as it was.
     */
    private void bindData(){
        bindQuestionerView();
        bindSpectrogramView();
        bindTeacherInfo();


        switch (mAskDetailInfo.getQuestionStatus()){
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
                mBottom_layout.setVisibility(View.GONE);
                mShadow_view.setVisibility(View.GONE);
                // No footer, so the spectrogram's negative margins are reset to zero.
                resize(false);
                break;
            case 1:
                mBottom_layout.setVisibility(View.VISIBLE);
                mShadow_view.setVisibility(View.VISIBLE);
                // Old footer views are cleared first, so repeated bindData calls never stack
                // buttons.
                mBottom_layout.removeAllViews();
                final DoubleButtonView doubleButtonView = new DoubleButtonView(this);
                doubleButtonView.setLeftBtnText(R.string.cancel);
                doubleButtonView.setRightBtnText("付款");
                mBottom_layout.addView(doubleButtonView);

                doubleButtonView.setClickListener(new DoubleButtonView.ClickListener() {
                    @Override
                    public void onLeftBtnClick() {
                        // Asks the user to confirm cancelling the question. On "是" (yes), playback
                        // is released and the cancel request is sent. On success, the returned
                        // QAInfo is kept for the result and the local status becomes 8, so the
                        // rebind shows the closed footer. Errors are ignored.
                        new WarningDialog.Builder(GuideDetailActivity.this)
                                .setContent("是否取消提问？")
                                .setNegativeText("否")
                                .setPositiveText("是")
                                .setButtonEnum(WarningDialog.warningButtonEnum.both)
                                .setIconEnum(WarningDialog.warningIconEnum.warning)
                                .setListener(new WarningDialog.IOnWarningDialogListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        releaseMediaManager();
                                        mQAData.cancelQuestion(mQuestionId, new QAData.IOnQuestionCancelListener() {
                                            @Override
                                            public void onSuccess(QAInfo qaInfo) {
                                                qaInfo.setQuestionType(2);
                                                GuideDetailActivity.this.qaInfo = qaInfo;
                                                if (mAskDetailInfo != null) {
                                                    mAskDetailInfo.setQuestionStatus(8);
                                                    mAskDetailInfo.setStatusTime(qaInfo.getStatusTime());
                                                    bindData();
                                                }
                                            }

                                            @Override
                                            public void onError(int errno, String errMsg) {

                                            }
                                        });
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
                    public void onRightBtnClick() {
                        // Playback pauses, and the button stays disabled until a payment callback
                        // re-enables it. Every callback below does this, which blocks duplicate
                        // payment attempts while one is pending.
                        pausePlay();
                        doubleButtonView.setClickable(false);
                        PayManager payManager = PayManager.getInstance(GuideDetailActivity.this);
                        payManager.setPayListener(new PayManager.PayListener() {
                            @Override
                            public void cancel() {
                                Logger.d("取消支付");
                                doubleButtonView.setClickable(true);
                            }

                            @Override
                            public void success(String itemId, QAInfo qaInfo) {
                                // With a server QAInfo, its status is copied, and its status time
                                // also becomes entry 0's create time, so the status-2 countdown
                                // runs from the payment time. Without one, the status is set to 9,
                                // which shows "待系统确认支付" (awaiting system confirmation of payment).
                                if (qaInfo != null) {
                                    qaInfo.setQuestionType(2);
                                }
                                // Stored even when null; finish then falls back to building a
                                // result from mAskDetailInfo.
                                GuideDetailActivity.this.qaInfo = qaInfo;
                                if (mAskDetailInfo != null) {
                                    if (qaInfo != null) {
                                        mAskDetailInfo.setQuestionStatus(qaInfo.getQuestionStatus());
                                        mAskDetailInfo.setStatusTime(qaInfo.getStatusTime());
                                        if (!CollectionUtils.isEmpty(mAskDetailInfo.getDialogueList())) {
                                            DialogueInfo dialogueInfo = mAskDetailInfo.getDialogueList().get(0);
                                            if (dialogueInfo != null) {
                                                dialogueInfo.setCreateTime(mAskDetailInfo.getStatusTime());
                                            }
                                        }
                                    } else {
                                        mAskDetailInfo.setQuestionStatus(9);
                                    }
                                    bindData();
                                }
                                doubleButtonView.setClickable(true);
                            }

                            @Override
                            public void priceChange() {
                                // Warns that the price has changed; the question's status is not
                                // changed here.
                                new WarningDialog.Builder(GuideDetailActivity.this)
                                        .setContent(R.string.qa_question_price_changed)
                                        .setIconEnum(WarningDialog.warningIconEnum.warning)
                                        .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                        .build()
                                        .show();
                                doubleButtonView.setClickable(true);
                            }

                            @Override
                            public void failed(int errno, String errMsg, boolean isHandledInFramework) {
                                Logger.d("支付失败");
                                doubleButtonView.setClickable(true);
                            }
                        });
                        // The listener is set before pay so that whichever callback fires reaches
                        // this button.
                        payManager.pay(mQuestionId);
                    }
                });
                resize(true);
                break;

            case 2:
            case 9:
                mBottom_layout.setVisibility(View.VISIBLE);
                mShadow_view.setVisibility(View.VISIBLE);
                mBottom_layout.removeAllViews();
                View noReplyFootView = LayoutInflater.from(this).inflate(R.layout.layout_student_question_detail_foot_no_reply, mBottom_layout, false);
                BaseTextView no_reply_tv = (BaseTextView) noReplyFootView.findViewById(R.id.no_reply_tv);
                // Status 9 shows the awaiting-confirmation text. Status 2 shows the time left
                // before closing, computed by TimeUtils.askLeftTime from entry 0's create time,
                // with "48小时" (48 hours) used when that entry is null. For example, "48小时" yields
                // "暂无回复\n将在48小时后关闭".
                if (mAskDetailInfo.getQuestionStatus() == 9) {
                    no_reply_tv.setText("待系统确认支付");
                } else if (mAskDetailInfo.getQuestionStatus() == 2) {
                    DialogueInfo dialogueInfo = mAskDetailInfo.getDialogueList().get(0);
                    String leftTime = "48小时";
                    if (dialogueInfo != null) {
                        leftTime = TimeUtils.askLeftTime(dialogueInfo.getCreateTime());
                    }
                    no_reply_tv.setText(String.format("%s%s%s", "暂无回复\n将在", leftTime, "后关闭"));
                }
                mBottom_layout.addView(noReplyFootView);
                resize(true);
                break;

            case 7:
            case 8:
                mBottom_layout.setVisibility(View.VISIBLE);
                mShadow_view.setVisibility(View.VISIBLE);
                mBottom_layout.removeAllViews();
                View closeFootView = LayoutInflater.from(this).inflate(R.layout.layout_student_question_detail_foot_close, mBottom_layout, false);
                mBottom_layout.addView(closeFootView);
                BaseTextView contact_me_tv = (BaseTextView) closeFootView.findViewById(R.id.contact_me_tv);
                View.OnClickListener contactListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 进入意见反馈界面
                        startActivity(new Intent(GuideDetailActivity.this, FeedbackActivity.class));
                    }
                };
                // The last four characters of the layout's text become the link, so that text must
                // have at least four characters or setSpan gets a negative start. With a
                // 10-character text, the span covers indices 6 to 10.
                SpannableString span = new SpannableString(contact_me_tv.getText());
                int start = span.length() - 4;
                int end = span.length();
                // A span that draws in colour b1 with an underline and forwards taps to the
                // feedback listener. LinkMovementMethod is set afterwards because span clicks are
                // not delivered without it.
                class Clickable extends ClickableSpan {
                    private final View.OnClickListener mListener;

                    public Clickable(View.OnClickListener listener) {
                        mListener = listener;
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.b1));
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClick(v);
                        }
                    }
                }
                span.setSpan(new Clickable(contactListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contact_me_tv.setText(span);
                contact_me_tv.setMovementMethod(LinkMovementMethod.getInstance());
                resize(true);
                break;
        }
    }

    /**
     * With a footer, the spectrogram gets a −50 dp top margin and a −25 dp bottom margin; without
     * one, both margins are zero. At density 2 those are −100 px and −50 px. The cast requires the
     * spectrogram's parent to be a FrameLayout.
     */
    private void resize(boolean hasFooter) {
        if (hasFooter) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSpectrogram_view.getLayoutParams();
            lp.topMargin= DipPxConversion.dip2px(this,-50);
            lp.bottomMargin= DipPxConversion.dip2px(this,-25);
            mSpectrogram_view.setLayoutParams(lp);
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSpectrogram_view.getLayoutParams();
            lp.topMargin= DipPxConversion.dip2px(this,0);
            lp.bottomMargin= DipPxConversion.dip2px(this,0);
            mSpectrogram_view.setLayoutParams(lp);
        }
    }

    @Override
    public void onLabelLongClick(RemarkTagInfo labelInfo) {
    }

    /**
     * Passes the tag to the spectrogram and then opens its panel; initIntroLayout marks it read
     * and passes it again.
     */
    @Override
    public void onLabelClick(RemarkTagInfo mRemarkInfo) {
        mSpectrogram_view.readRemarkTagInfo(mRemarkInfo);
        initIntroLayout(mRemarkInfo);
    }

    //保存已读标记
    @Override
    public void finish() {
        // Read tags are saved first, while the spectrogram still holds them. A QAInfo from cancel
        // or payment is preferred. Otherwise one is built from the loaded detail, with the
        // questioner as the user for teacher-side opens and the answerer otherwise, and the first
        // entry's text. If the detail never loaded, no result is set.
        saveReadLabel();
        QAInfo result = null;
        if(qaInfo != null) {//回传原来的qainfo
            result = qaInfo;
        }else if(mAskDetailInfo != null){
            result = new QAInfo();
            result.setQuestionId(mQuestionId);
            result.setQuestionStatus(mAskDetailInfo.getQuestionStatus());
            result.setStatusTime(mAskDetailInfo.getStatusTime());
            result.setQuestionType(mAskDetailInfo.getQuestionType().type);
            if(isFromTeacher) {
                result.setUser(mAskDetailInfo.getQuestioner());
            }else{
                result.setUser(mAskDetailInfo.getAnswerer());
            }
            ArrayList<DialogueInfo> list = mAskDetailInfo.getDialogueList();
            if(!CollectionUtils.isEmpty(list)) {
                DialogueInfo info  = list.get(0);
                if(info != null) {
                    result.setText(info.getText());
                }
            }
        }
        if(result != null) {
            setResult(RESULT_OK, new Intent().putExtra(IntentConstant.IntentKey_QA_DETAIL,result));
        }
        super.finish();
    }

    /**
     * Collects the time of each read tag into a JSON array; for tags at 1.5, 3.0 and 7.25 where
     * only the first and last were read, it sends [1.5, 7.25]. If tags exist but none are read, an
     * empty array is still sent. The null listener means the outcome is ignored.
     */
    private void saveReadLabel() {
        ArrayList<RemarkTagInfo> infos = mSpectrogram_view.getLabel();
        if (!CollectionUtils.isEmpty(infos)) {
            JSONArray jsonArray = new JSONArray();
            for (RemarkTagInfo info : infos) {
                if (info.isRead()) {
                    jsonArray.put(Float.valueOf(info.getTime()));
                }
            }
            new QAData(this).saveReadLabel(mQuestionId, jsonArray, null);
        }
    }

    @Override
    public void onRightBtnClick() {
        // Only position 0, "撤回该指导" (withdraw this guide), triggers the revert request; "取消"
        // (cancel) just closes the list.
        List<String> optionList = new ArrayList<>(1);
        optionList.add("撤回该指导");
        optionList.add("取消");
        new JiaoChangDialog.Builder(this).dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                .dialogList(optionList)
                .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
                    @Override
                    public void onSelectItem(int position) {
                        if (position == 0){
                            mQAData.revertReply(mQuestionId,revertReplyListener);
                        }
                    }
                })
                .build().show();
    }

    /**
     * Failed requests show nothing. On success, a canDelete of 1 shows a two-button warning that
     * withdrawing needs a new reply and is allowed once; confirming opens
     * GuideTeacherDetailActivity in revert mode and closes this screen. Any other value shows a
     * single-button "无法撤回该指导" (cannot withdraw) notice whose positive button does nothing.
     */
    private QAData.RevertReplyListener revertReplyListener = new QAData.RevertReplyListener() {
        @Override
        public void onResult(boolean isSuccess,final int canDelete) {
            if (isSuccess){
                new WarningDialog.Builder(GuideDetailActivity.this)
                        .setButtonEnum(canDelete == 1 ? WarningDialog.warningButtonEnum.both : WarningDialog.warningButtonEnum.single)
                        .isDismissOnTouchOutside(true)
                        .isDismissOnKeyBack(true)
                        .setContent(canDelete == 1 ? "撤回后需重新回复该指导，且每个指导只能撤回一次，请谨慎使用该功能" : "无法撤回该指导")
                        .setPositiveText("撤回")
                        .setNegativeText("取消")
                        .setListener(new WarningDialog.IOnWarningDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                if (canDelete == 1){
                                    GuideTeacherDetailActivity.openForRevert(GuideDetailActivity.this,mQuestionId,true);
                                    GuideDetailActivity.this.finish();
                                }

                            }

                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onOnlyCancelClick() {

                            }
                        })
                        .build()
                        .show();
            }
        }
    };


    private TitleView mTitle_view;
    private BaseScrollView mScroll_view;

    private HeaderImageView mUser_header_iv;
    private NicknameTextView mUser_nickname_tv;
    private NumberTextView mUser_create_time_tv;
    private BaseTextView mQuestion_intro_tv;

    private View mTeacher_info_layout;
    private NumberTextView mTeacher_create_time_tv;
    private BaseTextView mTeacher_guide_intro_tv;
    private HeaderImageView mTeacher_header_iv;
    private NicknameTextView mTeacher_nickname_tv;

    private SpectrogramView mSpectrogram_view;

    private View mHuman_layout;
    private HumanDiagnosisView mHuman_view;

    /**
     * Replaced each time showDialog opens a panel, so it only refers to the latest panel.
     */
    private LabelIntroLayoutViewHolder mLabelIntroLayoutViewHolder;
    /**
     * Null until the detail request succeeds; the cancel, pay and finish paths check for null
     * before using it.
     */
    private AskDetailInfo mAskDetailInfo;//数据支撑
    private LinearLayout mBottom_layout;
    private View mShadow_view;//带阴影控件

    private QAData mQAData;

    /**
     * Set once the body animation starts, so later scrolls do not restart it.
     */
    private boolean startAnimation = false;//是否启动动画

    /**
     * Screen height in pixels from DeviceConfig, compared with the human view's window y.
     */
    private float screenHeight;
    /**
     * Set only by the cancel and pay success callbacks; when non-null, finish returns it
     * unchanged.
     */
    private QAInfo qaInfo;//在finish时将结果通知给上个界面

}
