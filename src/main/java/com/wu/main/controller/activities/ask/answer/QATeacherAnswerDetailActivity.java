/*
 * Shows a teacher one question's detail, keyed by the "question_id" extra read in receiveParam. It
 * loads the detail by that id, puts the asker's avatar, nickname and any rating into a list
 * header, and lists the dialogue entries through AskDetailAdapter. From there the teacher can open
 * the reply screen or the asker's practice and test histories. The load callback writes into views
 * built in initViews, so those views must exist before it fires. After a load, and after a
 * successful reply, the activity sets a result holding a QAInfo summary under IntentKey_QA_DETAIL.
 */
package com.wu.main.controller.activities.ask.answer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.controller.activities.user.PracticeHistoryActivity;
import com.wu.main.controller.activities.user.TestRecordActivity;
import com.wu.main.controller.adapters.ask.AskDetailAdapter;
import com.wu.main.model.data.ask.AskData;
import com.wu.main.model.info.ask.AskDetailInfo;
import com.wu.main.model.info.ask.DialogueInfo;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.widget.CommentRatingBar;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;
import com.wu.main.widget.title.TitleView;

public class QATeacherAnswerDetailActivity extends BaseActivity{

    private ListTitleView mListTitleView;
    private BaseListView mListView;
    private HeaderImageView mUserHeadIv;
    private NicknameTextView mNickNameTv;
    private FrameLayout mBottomLayout;
    private RelativeLayout mTopLayout;
    private RelativeLayout commentLayout;
    private CommentRatingBar mRatingBar;
    private BaseTextView mCommentTv;

    private AskDetailAdapter mAdapter;
    private AskDetailInfo mAskDetailInfo;

    private String questionID;
    /**
     * Dialogue handed back by the reply screen when it closes without a successful reply. It is
     * passed into the next reply screen and cleared once a reply succeeds.
     */
    private DialogueInfo mReplyDialogueInfo;

    /**
     * Stays false until the detail request succeeds, and onClick ignores every tap before then.
     * That keeps the history buttons from reading mAskDetailInfo while it is still null.
     */
    private boolean canClick = false;


    /**
     * Starts the screen for a result, which is a QAInfo under IntentKey_QA_DETAIL. A null or empty
     * id starts nothing.
     */
    public static void openForResult(BaseActivity activity, String questionID, int requestCode){
        if(!TextUtils.isEmpty(questionID)){
            Intent intent = new Intent(activity , QATeacherAnswerDetailActivity.class);
            intent.putExtra("question_id", questionID);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as openForResult but returns no result; a null or empty id again starts nothing.
     */
    public static void open(Context context, String questionID){
        if(!TextUtils.isEmpty(questionID)){
            Intent intent = new Intent(context , QATeacherAnswerDetailActivity.class);
            intent.putExtra("question_id", questionID);
            context.startActivity(intent);
        }
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        questionID = getIntent().getStringExtra("question_id");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_qa_teacher_question_detail);
        //标题
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle("问题详情");
        mListView = (BaseListView) findViewById(R.id.list_view);
        mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
        mListTitleView = (ListTitleView) findViewById(R.id.list_title_view);
        mListTitleView.setBackgroundColor(getResources().getColor(R.color.white));
        mListTitleView.setTitleText("追问");
        mBottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
        mBottomLayout.setOnClickListener(this);
        // The header is inflated without a parent and added before setAdapter, which older Android
        // releases require for header views.
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_teacher_question_detail_head, null);
        commentLayout = (RelativeLayout) headerView.findViewById(R.id.teacher_detail_comment);
        // Hidden until bindData finds a positive score.
        commentLayout.setVisibility(View.GONE);
        mRatingBar = (CommentRatingBar) headerView.findViewById(R.id.ratingBar);
        mCommentTv = (BaseTextView)headerView.findViewById(R.id.comment_tv);
        mListView.addHeaderView(headerView);
        mUserHeadIv = (HeaderImageView) headerView.findViewById(R.id.user_head_iv);
        mNickNameTv = (NicknameTextView) headerView.findViewById(R.id.nick_name_tv);
        headerView.findViewById(R.id.practice_history_btn).setOnClickListener(this);
        headerView.findViewById(R.id.detection_history_btn).setOnClickListener(this);
        mListView.setAdapter(mAdapter = new AskDetailAdapter(this));
        mAdapter.setShowTopMargin(true);
        //列表Y轴滚动监听
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With one header view, the pinned title bar appears once firstVisibleItem reaches
                // 3, that is, after the header and two dialogue rows have scrolled off the top.
                // The sort icon is refreshed on each scroll so it matches the adapter's current
                // direction.
                if(firstVisibleItem >= mListView.getHeaderViewsCount()+2){
                    mListTitleView.setRightDrawable(mAdapter.isDesc() ? R.mipmap.public_dscending : R.mipmap.public_ascending);
                    mTopLayout.setVisibility(View.VISIBLE);
                }else{
                    mTopLayout.setVisibility(View.GONE);
                }
            }
        });
        //列表标题栏点击事件
        mListTitleView.setOnListTitleClickListener(new ListTitleView.IOnListTitleClickListener() {
            @Override
            public void onItemClick(ListTitleView view) {

            }

            @Override
            public void onRightClick(ListTitleView view) {
                // The icon comes from isDesc() as read before mAdapter.order() runs.
                mListTitleView.setRightDrawable(mAdapter.isDesc() ? R.mipmap.public_dscending : R.mipmap.public_ascending);
                mAdapter.order();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        //获取问题详情
        new AskData(this).questionDetail(questionID, new AskData.QuestionDetailListener() {

            @Override
            public void success(AskDetailInfo data) {
                // mAskDetailInfo is assigned inline before bindData runs, because bindData reads
                // the questioner from the field rather than from its parameter.
                bindData(mAskDetailInfo = data);
                canClick = true;
                QAInfo qaInfo = new QAInfo();
                qaInfo.setQuestionId(questionID);
                qaInfo.setQuestionStatus(data.getQuestionStatus());
                qaInfo.setUser(data.getQuestioner());
                // Text, sound and course-test flags come only from the first dialogue entry. A
                // null or empty list leaves those QAInfo fields unset.
                if(!CollectionUtils.isEmpty(data.getDialogueList()) && data.getDialogueList().size() > 0){
                    DialogueInfo dialogueInfo = data.getDialogueList().get(0);
                    qaInfo.setText(dialogueInfo.getText());
                    qaInfo.setSound(!TextUtils.isEmpty(dialogueInfo.getSoundFile()));
                    qaInfo.setCoursesTest(!CollectionUtils.isEmpty(dialogueInfo.getCoursesTest()));
                }
                qaInfo.setStatusTime(data.getStatusTime());
                // The result is set right after loading, so the caller gets the current status
                // even if the teacher leaves without replying.
                setResult(RESULT_OK, new Intent()
                        .putExtra(IntentConstant.IntentKey_QA_DETAIL, qaInfo));
            }

            @Override
            public void failed(int errno, String errMsg) {

            }
        });
    }

    /**
     * 设置数据
     */
    private void bindData(AskDetailInfo data) {
        // A positive score shows the rating bar and the comment. Otherwise only the comment text
        // is hidden, and commentLayout keeps the GONE state set in initViews.
        if (data.getScore()>0){
            commentLayout.setVisibility(View.VISIBLE);
            mRatingBar.setNumber(data.getScore());
            mCommentTv.setText(data.getComment());
            mCommentTv.setVisibility(View.VISIBLE);
        }else{
            mCommentTv.setVisibility(View.GONE);
        }
        SimpleUserInfo userInfo = mAskDetailInfo.getQuestioner();
        mUserHeadIv.setImage(userInfo.getAvatarUrl());
        mNickNameTv.setText(userInfo.getNickname());
        mAdapter.setData(data.getDialogueList());
        bindDetailStatus();
    }

    private void bindDetailStatus(){
        // Status 8 is the only value that changes the layout: for example, 8 adds a 100 dp footer
        // and hides the reply bar. Any other status leaves the layout as it is.
        switch (mAskDetailInfo.getQuestionStatus()){
         case 8:
             // question has not been replied to: show footer, hide reply bar
             View footerView = LayoutInflater.from(this).inflate(R.layout.layout_teacher_question_detail_foot_no_reply, null, false);
             mListView.addFooterView(footerView);
             // dip2px turns 100 dp into pixels for the screen density, so the footer keeps the
             // same physical height on every device.
             AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipPxConversion.dip2px(this , 100));
             footerView.setLayoutParams(lp);
             mBottomLayout.setVisibility(View.GONE);
             break;
                default:break;
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Any tap before the detail has loaded falls through here and does nothing.
        if(canClick){
            switch (view.getId()){
                case R.id.bottom_layout:
                    Intent intent = new Intent(this, QAReplyQuestionActivity.class);
                    intent.putExtra("question_id", questionID);
                    // Sends the dialogue kept from an earlier unfinished reply; this is null on
                    // the first open.
                    intent.putExtra("dialogueInfo",
                            mReplyDialogueInfo);
                    // Request code 512 is the value matched in onActivityResult.
                    startActivityForResult(intent, 512);
                    break;
                case R.id.practice_history_btn:
                    Intent practiceHistoryIntent = new Intent(this , PracticeHistoryActivity.class);
                    practiceHistoryIntent.putExtra("userId" , mAskDetailInfo.getQuestioner().getUserIntId());
                    startActivity(practiceHistoryIntent);
                    break;
                case R.id.detection_history_btn:
                    Intent testRecordIntent = new Intent(this , TestRecordActivity.class);
                    testRecordIntent.putExtra("userId" , mAskDetailInfo.getQuestioner().getUserIntId());
                    startActivity(testRecordIntent);
                    break;
                default:break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results are skipped. For RESULT_OK the returned intent is read
        // without a null check.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 512:

                    boolean isReply = data.getBooleanExtra("isReplySuccess", false);
                    DialogueInfo replyDialogue = data.getParcelableExtra("dialogueInfo");
                    // On success the reply is appended to the list and the reply screen's QAInfo
                    // becomes this activity's result. If the detail has loaded, its status is
                    // updated, the kept dialogue is dropped and the status layout is re-applied.
                    if(isReply){
                        //回复成功
                        mAdapter.addData(replyDialogue);
                        QAInfo qaInfo = data.getParcelableExtra("qaInfo");
                        setResult(RESULT_OK, new Intent()
                                .putExtra(IntentConstant.IntentKey_QA_DETAIL, qaInfo));
                        if(mAskDetailInfo != null){
                            mAskDetailInfo.setQuestionStatus(qaInfo.getQuestionStatus());
                            mReplyDialogueInfo = null;
                            bindDetailStatus();
                        }
                    }else{
                        //未回复
                        mReplyDialogueInfo = replyDialogue;
                    }
                    break;
                default:break;
            }
        }
    }
}
