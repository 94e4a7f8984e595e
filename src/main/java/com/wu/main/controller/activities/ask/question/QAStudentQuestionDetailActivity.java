/*
 * Shows one question's dialogue thread to the student who asked it, and keeps the header, footer
 * and bottom actions in step with the question's status code. The id from the launching intent
 * drives a detail fetch, and the result is stored in info and rendered by refreshHeaderAndFooter.
 * Cancelling, paying, asking again and rating each update info or qaInfo, then call
 * refreshHeaderAndFooter again or change the adapter directly. On finish, a QAInfo built from the
 * latest known state is handed back to the caller as the activity result.
 */
package com.wu.main.controller.activities.ask.question;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.pay.PayManager;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.setting.FeedbackActivity;
import com.wu.main.controller.adapters.ask.AskDetailAdapter;
import com.wu.main.model.data.ask.AskData;
import com.wu.main.model.info.ask.AskDetailInfo;
import com.wu.main.model.info.ask.DialogueInfo;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.widget.CommentRatingBar;
import com.wu.main.widget.textview.Button_ls3;

import java.util.ArrayList;

/**
 * 功能:学生提问详情
 */
public class QAStudentQuestionDetailActivity extends BaseActivity {

    /**
     * 问题ID
     */
    private String questionID;
    /**
     * 标题栏
     */
    private ListTitleView subtitleView;
    /**
     * 列表
     */
    private BaseListView mListView;
    /**
     * 问题详情Adapter
     */
    private AskDetailAdapter mAdapter;
    /**
     * 对话详情
     */
    private AskDetailInfo info = null;
    /**
     * 底部布局
     */
    private FrameLayout mBottomLayout;
    /**
     * 支付按钮
     */
    private Button_ls3 pay_btn;
    /**
     * 追问页上次保留的草稿
     */
    private DialogueInfo draftInfo;
    /**
     * 问答信息
     */
    private QAInfo qaInfo;

    /**
     * Current list header: the rating summary or the rate-prompt header. It is kept so the next
     * refresh can remove it before inflating the replacement.
     */
    private View headerView;


    /**
     * 打开问题详情页
     */
    public static void open(BaseActivity context, String questionId, int requestCode) {
        // An empty or null id starts nothing, so the caller gets no onActivityResult for that
        // requestCode.
        if (!TextUtils.isEmpty(questionId)) {
            Intent intent = new Intent(context, QAStudentQuestionDetailActivity.class);
            intent.putExtra("question_id", questionId);
            context.startActivityForResult(intent, requestCode);
        }
    }


    /**
     * 接收参数
     */
    protected void receiveParam() {
        super.receiveParam();
        // Reads the extra under the same "question_id" key that open writes, so both places must
        // change together.
        questionID = getIntent().getStringExtra("question_id");
    }


    /**
     * Only wires views and listeners, and creates the adapter last. The list gets its adapter in
     * bindData, after the detail request succeeds.
     */
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.layout_qa_student_question_detail);
        subtitleView = (ListTitleView) findViewById(R.id.subtitleView);
        subtitleView.setBackgroundColor(getResources().getColor(R.color.white));
        mListView = (BaseListView) findViewById(R.id.list_view);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The sticky subtitle with the sort toggle appears only once the list has scrolled
                // past every header view plus two more rows. For example, with one header the
                // first visible item must be at index 3 or higher.
                if (firstVisibleItem >= mListView.getHeaderViewsCount() + 2) { //排除headerView&Time
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setRightDrawable(mAdapter.isDesc() ? R.mipmap.public_dscending : R.mipmap.public_ascending);
                    subtitleView.setOnListTitleClickListener(new ListTitleView.IOnListTitleClickListener() {
                        @Override
                        public void onItemClick(ListTitleView titleView) {
                        }

                        // The arrow drawable is picked from isDesc() as read before order() runs,
                        // and order() then re-sorts the adapter's dialogue list.
                        @Override
                        public void onRightClick(ListTitleView titleView) {
                            subtitleView.setRightDrawable(mAdapter.isDesc() ? R.mipmap.public_dscending : R.mipmap.public_ascending);
                            mAdapter.order();
                        }
                    });
                } else {
                    if (subtitleView != null) {
                        subtitleView.setVisibility(View.GONE);
                    }
                }
            }
        });

        mBottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
        // The bottom bar is the "ask again" entry; its tap is handled in onClick under
        // R.id.bottom_layout.
        mBottomLayout.setOnClickListener(this);

        /*********************  支付按钮 *******************/
        pay_btn = (Button_ls3) findViewById(R.id.pay_btn);
        // The left half of the pay button cancels the question after a confirmation dialog, and
        // the right half starts payment.
        pay_btn.setOnButtonClickListener(new Button_ls3.IOnButtonLs3Listener() {
            @Override
            public void onLeftClick() {
                new WarningDialog.Builder(QAStudentQuestionDetailActivity.this)
                        .setContent("是否取消提问？")
                        .setNegativeText("否")
                        .setPositiveText("是")
                        .setButtonEnum(WarningDialog.warningButtonEnum.both)
                        .setIconEnum(WarningDialog.warningIconEnum.warning)
                        .setListener(new WarningDialog.IOnWarningDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                AskData askData = new AskData(QAStudentQuestionDetailActivity.this);
                                askData.cancelQuestion(questionID, new AskData.IOnQuestionCancelListener() {
                                    @Override
                                    public void onSuccess(QAInfo qainfo4Return) {
                                        // A successful cancel sets the status to 8, which
                                        // refreshHeaderAndFooter treats as closed: the pay button
                                        // and bottom bar are hidden and the closed footer is
                                        // added. If the detail never loaded, only qaInfo is kept,
                                        // for finish to return.
                                        qaInfo = qainfo4Return;
                                        if (info != null) {
                                            info.setQuestionStatus(8);
                                            info.setStatusTime(info.getStatusTime());
                                            refreshHeaderAndFooter(info);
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
            public void onRightClick() {
                // Clicks are disabled for the whole payment flow, and each PayManager callback
                // below turns them back on, so a second tap cannot start a parallel payment.
                pay_btn.setClickable(false);
                PayManager payManager = PayManager.getInstance(QAStudentQuestionDetailActivity.this);
                payManager.setPayListener(new PayManager.PayListener() {
                    @Override
                    public void cancel() {
                        Logger.d("取消支付");
                        pay_btn.setClickable(true);
                    }

                    @Override
                    public void success(String id, QAInfo qainfo4Return) {
                        qaInfo = qainfo4Return;
                        if (info != null) {
                            // A returned QAInfo supplies the new status and time. The first
                            // dialogue entry takes the status time as its creation time, and the
                            // status-2 footer counts its remaining time from that value. With no
                            // QAInfo the status becomes 9, which shows the "awaiting system
                            // confirmation of payment" footer.
                            if (qainfo4Return != null) {
                                info.setQuestionStatus(qainfo4Return.getQuestionStatus());
                                info.setStatusTime(qainfo4Return.getStatusTime());
                                if (!CollectionUtils.isEmpty(info.getDialogueList())) {
                                    DialogueInfo dialogueInfo = info.getDialogueList().get(0);
                                    if (dialogueInfo != null) {
                                        dialogueInfo.setCreateTime(info.getStatusTime());
                                    }
                                }
                            } else {
                                info.setQuestionStatus(9);
                            }
                            refreshHeaderAndFooter(info);
                        }
                        pay_btn.setClickable(true);
                    }

                    @Override
                    public void priceChange() {
                        // The server reported a different price, so payment stops here and only a
                        // single-button warning is shown. The question status is not changed.
                        new WarningDialog.Builder(QAStudentQuestionDetailActivity.this)
                                .setContent(R.string.qa_question_price_changed)
                                .setIconEnum(WarningDialog.warningIconEnum.warning)
                                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                .build()
                                .show();
                        pay_btn.setClickable(true);
                    }

                    @Override
                    public void failed(int errno, String errMsg, boolean isHandledInFramework) {
                        Logger.d("支付失败");
                        pay_btn.setClickable(true);
                    }
                });
                payManager.pay(questionID);
            }
        });
        /*************************************************************/
        mAdapter = new AskDetailAdapter(this);
    }

    protected void initData() {
        super.initData();
        // On failure nothing is shown and info stays null. The rate, cancel and payment handlers
        // all check info before using it.
        new AskData(this).questionDetail(questionID, new AskData.QuestionDetailListener() {
            @Override
            public void success(AskDetailInfo info) {
                bindData(info);
            }

            @Override
            public void failed(int errno, String errMsg) {

            }
        });
    }


    @Override
    protected String buildTalkingDataName() {
        return "page_ask_info";
    }


    /**
     * A null result is ignored. Otherwise the header and footer are built first, and only then is
     * the adapter attached and filled with the dialogue list.
     */
    private void bindData(AskDetailInfo info) {
        if (info != null) {
            this.info = info;
            refreshHeaderAndFooter(info);
            mListView.setAdapter(mAdapter);
            mAdapter.setData(info.getDialogueList());
        }
    }

    /**
     * 处理问题状态
     */
    private void refreshHeaderAndFooter(AskDetailInfo info) {
        // The adapter is detached before each header or footer change and attached again
        // afterwards. Older Android versions reject header views added to a ListView that already
        // has an adapter.
        if (info != null) {
            // A non-zero score means the question has been rated. Any previous header is replaced
            // with one showing the stars and, if the comment is non-empty, the comment text.
            if (info.getScore() != 0) {
                mListView.setAdapter(null);
                if (headerView != null && mListView.getHeaderViewsCount() > 0)
                    mListView.removeHeaderView(headerView);
                headerView = LayoutInflater.from(this).inflate(R.layout.layout_student_question_detail_head, mListView, false);
                CommentRatingBar ratingBar = (CommentRatingBar) headerView.findViewById(R.id.ratingBar);
                ratingBar.setNumber(info.getScore());
                BaseTextView comment_tv = (BaseTextView) headerView.findViewById(R.id.comment_tv);
                if (TextUtils.isEmpty(info.getComment())) {
                    comment_tv.setVisibility(View.GONE);
                } else {
                    comment_tv.setText(info.getComment());
                    comment_tv.setVisibility(View.VISIBLE);
                }
                mListView.addHeaderView(headerView);

                mListView.setAdapter(mAdapter);

            }
            // Status codes used here: 0, 4 and 5 allow rating and asking again, 1 awaits payment,
            // 2 awaits a reply, 9 awaits payment confirmation, and 7 and 8 are closed. Any other
            // value shows the bottom bar and hides the pay button.
            switch (info.getQuestionStatus()) {
                //未评分时显示评分入口，可追问
                case 0:
                case 4:
                case 5:
                    // The rate prompt appears only while the score is 0. After a rating, the score
                    // branch above has already installed the summary header.
                    if (info.getScore() == 0) {
                        mListView.setAdapter(null);
                        if (mListView.getHeaderViewsCount() > 0 && headerView != null)
                            mListView.removeHeaderView(headerView);
                        headerView = LayoutInflater.from(this).inflate(R.layout.layout_student_question_detail_head_rate, mListView, false);
                        headerView.findViewById(R.id.ratingView).setOnClickListener(this);
                        mListView.addHeaderView(headerView);
                        mListView.setAdapter(mAdapter);
                    }
                    if (pay_btn.getVisibility() == View.VISIBLE) {
                        pay_btn.setVisibility(View.GONE);
                    }
                    if (mBottomLayout.getVisibility() != View.VISIBLE) {
                        mBottomLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                //显示支付按钮
                case 1:
                    if (pay_btn.getVisibility() != View.VISIBLE) {
                        pay_btn.setVisibility(View.VISIBLE);
                    }
                    if (mBottomLayout.getVisibility() == View.VISIBLE) {
                        mBottomLayout.setVisibility(View.GONE);
                    }
                    break;

                //暂无回复 / 待系统确认支付
                case 2:
                case 9:
                    if (pay_btn.getVisibility() == View.VISIBLE) {
                        pay_btn.setVisibility(View.GONE);
                    }
                    if (mBottomLayout.getVisibility() == View.VISIBLE) {
                        mBottomLayout.setVisibility(View.GONE);
                    }
                    View noReplyFootView = LayoutInflater.from(this).inflate(R.layout.layout_student_question_detail_foot_no_reply, mListView, false);
                    BaseTextView no_reply_tv = (BaseTextView) noReplyFootView.findViewById(R.id.no_reply_tv);
                    if (info.getQuestionStatus() == 9) {
                        no_reply_tv.setText("待系统确认支付");
                    } else if (info.getQuestionStatus() == 2) {
                        // The no-reply text is built from the first dialogue entry. A null entry
                        // falls back to a fixed "48 hours", and otherwise TimeUtils.askLeftTime
                        // derives the remaining time from the entry's creation time.
                        DialogueInfo dialogueInfo = info.getDialogueList().get(0);
                        String leftTime = "48小时";
                        if (dialogueInfo != null) {
                            leftTime = TimeUtils.askLeftTime(dialogueInfo.getCreateTime());
                        }
                        no_reply_tv.setText(String.format("%s%s%s", "暂无回复\n问题将在", leftTime, "后关闭"));
                    }

                    mListView.setAdapter(null);
                    // Footers are added here without removing earlier ones. Unlike headerView, no
                    // reference to them is kept.
                    mListView.addFooterView(noReplyFootView);
                    mListView.setAdapter(mAdapter);
                    break;

                //问题已关闭
                case 7:
                case 8:
                    if (pay_btn.getVisibility() == View.VISIBLE) {
                        pay_btn.setVisibility(View.GONE);
                    }
                    if (mBottomLayout.getVisibility() == View.VISIBLE) {
                        mBottomLayout.setVisibility(View.GONE);
                    }
                    mListView.setAdapter(null);
                    View closeFootView = LayoutInflater.from(this).inflate(R.layout.layout_student_question_detail_foot_close, mListView, false);
                    mListView.addFooterView(closeFootView);
                    mListView.setAdapter(mAdapter);
                    BaseTextView contact_me_tv = (BaseTextView) closeFootView.findViewById(R.id.contact_me_tv);
                    //跳转到客服反馈页
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            startActivity(new Intent(QAStudentQuestionDetailActivity.this, FeedbackActivity.class));
                        }
                    };

                    // Only the last four characters of the layout's text become the link to the
                    // feedback page. For example, a 20-character string gets a span from 16 to 20,
                    // so the layout text must end with those four characters.
                    SpannableString span = new SpannableString(contact_me_tv.getText());
                    //设置下划线文字
                    int start = span.length() - 4;
                    int end = span.length();
                    span.setSpan(new Clickable(clickListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contact_me_tv.setText(span);
                    //设置可点击文字
                    contact_me_tv.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                default:
                    // Unknown statuses set visibility unconditionally and leave the headers and
                    // footers as they are.
                    pay_btn.setVisibility(View.GONE);
                    mBottomLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Marks its text range in colour b2, underlines it, and forwards clicks to the listener it
     * wraps. A null listener makes clicks do nothing.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.b2));
            ds.setUnderlineText(true);
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onClick(v);
            }
        }
    }


    @Override
    public void onClick(View view) {
        // The base class handles the shared clicks first; this switch then routes this screen's
        // own two views.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ratingView://评论
                // Rating opens QAQuestionRateActivity with request code 513 and the answerer's
                // info. It only opens once the detail has loaded, since the answerer comes from
                // info.
                if (info != null)
                    startActivityForResult(new Intent(this, QAQuestionRateActivity.class)
                            .putExtra("questionId", questionID)
                            .putExtra("userInfo", info.getAnswerer()), 513);
                break;

            //跳转到追问页面
            case R.id.bottom_layout:
                // Asking again passes the saved draft, which may be null, so an unsent follow-up
                // is restored. The reply arrives under request code 512.
                QAQuestionAgainActivity.openForResult(this, questionID, draftInfo, 512);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored for both request codes, so a cancelled rating
        // or follow-up changes nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 512:
                    //追问后返回的问题信息
                    boolean askSuccess = data.getBooleanExtra("askSuccess", false);
                    // This local variable hides the draftInfo field, and only the branches below
                    // decide whether the field keeps it.
                    DialogueInfo draftInfo = data.getParcelableExtra("askInfo");
                    // On success the new dialogue entry is appended straight to the adapter and
                    // the status is taken from the returned QAInfo, without rebuilding the header
                    // or footer. The draft is cleared. On failure the returned dialogue is kept as
                    // the draft for the next visit.
                    if (askSuccess) {
                        if (mAdapter != null) {
                            mAdapter.addData(draftInfo);
                        }
                        qaInfo = data.getParcelableExtra("qaInfo");
                        info.setQuestionStatus(qaInfo.getQuestionStatus());
                        this.draftInfo = null;
                    } else {
                        this.draftInfo = draftInfo;
                    }
                    break;

                case 513:
                    //问题评论后返回的问题信息
                    qaInfo = data.getParcelableExtra("qaInfo");
                    if (info != null) {
                        //问题评论后对话详情更新状态
                        int score = data.getIntExtra("score", 0);
                        String comment = data.getStringExtra("comment");
                        info.setScore(score);
                        info.setComment(comment);
                        info.setQuestionStatus(0);
                        info.setStatusTime(qaInfo.getStatusTime());
                        refreshHeaderAndFooter(info);
                    }
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // Prefers the QAInfo from the latest cancel, payment, follow-up or rating. Failing that,
        // it builds one from the loaded detail. If neither exists, no result is set and the caller
        // gets the default result.
        QAInfo questionInfo = null;
        if (qaInfo != null) {
            questionInfo = qaInfo;
        } else if (info != null) {
            questionInfo = new QAInfo();
            questionInfo.setQuestionId(questionID);
            questionInfo.setQuestionStatus(info.getQuestionStatus());
            questionInfo.setStatusTime(info.getStatusTime());
            questionInfo.setUser(info.getAnswerer());
            ArrayList<DialogueInfo> dialogueList = info.getDialogueList();
            if (!CollectionUtils.isEmpty(dialogueList)) {
                // The list summary is taken from the first dialogue entry. It gets that entry's
                // text, a sound flag that is true when a sound file name is present, and a
                // courses-test flag that is true when that list is non-empty.
                DialogueInfo dialogueInfo = dialogueList.get(0);
                if (dialogueInfo != null) {
                    questionInfo.setText(dialogueInfo.getText());
                    questionInfo.setSound(!TextUtils.isEmpty(dialogueInfo.getSoundFile()));
                    questionInfo.setCoursesTest(CollectionUtils.isEmpty(dialogueInfo.getCoursesTest()) ? false : true);
                }
            }
        }
        if (questionInfo != null) {
            //返回问题信息
            setResult(RESULT_OK, new Intent().putExtra(IntentConstant.IntentKey_QA_DETAIL, questionInfo));
        }
        // The result must be set before super.finish(), because Android delivers the result that
        // is set when the activity finishes.
        super.finish();
    }

}
