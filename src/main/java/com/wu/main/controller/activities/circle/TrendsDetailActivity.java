/*
 * Shows one feed post with its praise list and a paged list of comments, and lets the user post,
 * reply to, delete or report comments. The feed id from the intent drives every request: initViews
 * builds the list with a header, then initData starts the feed-detail, first-comment-page and
 * praise-list requests, whose callbacks fill the header and adapter. mReplyCommentInfo decides
 * whether the next submission is a reply. isShow, mReplyIndex and mItemHeight carry keyboard state
 * between the tap handlers, onLayoutChange and onSizeChanged, so the row being answered stays
 * visible above the keyboard. Event listeners added in initViews are removed in onDestroy.
 */
package com.wu.main.controller.activities.circle;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dravoza.haochang.utils.SoftKeyboardUtils;
import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ClickEffectTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.adapters.circle.CommentAdapter;
import com.wu.main.controller.adapters.circle.TrendsViewHolder;
import com.wu.main.model.data.ReportData;
import com.wu.main.model.data.circle.CircleData;
import com.wu.main.model.data.circle.CommentData;
import com.wu.main.model.data.circle.PraiseListData;
import com.wu.main.model.info.circle.BaseCommentInfo;
import com.wu.main.model.info.circle.DetailCommentInfo;
import com.wu.main.model.info.circle.FeedInfo;
import com.wu.main.model.info.circle.PraiseListInfo;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.http.HttpError;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.PraiseListView;
import com.wu.main.widget.textview.NumberBoldTextView;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;
import java.util.List;

public class TrendsDetailActivity extends BaseActivity implements EventObserver,
        CommentAdapter.IClickListener, AbsListView.OnScrollListener, View.OnLayoutChangeListener, BaseListView.IOnSizeChangesListener {

    /**
     * afterTextChanged enforces this limit by cutting the text to its first 200 characters and
     * moving the cursor to the end. Pasting 250 characters, for example, leaves 200.
     */
    public static final int COMMENT_MAX_COUNT = 200;
    private PullToRefreshListView mListView;
    private BaseEditText mCommentEdit;
    private TrendsViewHolder mTrendsViewHolder;

    private CircleData mCircleData;

    private PraiseListView mPraiseListView;
    private CommentData mCommentData;
    private CommentAdapter mAdapter;
    private RelativeLayout mSubtitleLayout;
    private ClickEffectTextView mCompleteBtn;
    private NumberBoldTextView mCommentCountTv;
    /**
     * When null, a submission is a top-level comment. Otherwise its comment id is sent as
     * preCommentId and it becomes the new row's pre-comment. onScroll resets it once the keyboard
     * is hidden and the edit box is empty.
     */
    private DetailCommentInfo mReplyCommentInfo;

    /**
     * The list position that onSizeChanged scrolls to, together with mItemHeight, the offset from
     * the list bottom at which that row is placed. Both are set when a reply starts and reset to 0
     * when onLayoutChange sees the keyboard close.
     */
    private int mReplyIndex;
    // 子对象（itemeview ）高度
    private int mItemHeight;

    private RelativeLayout mPraiseLayout;
    private BaseTextView mPraiseCountTv2;
    private PraiseListData mPraiseListData;
    private String mFeedId;
    private FeedInfo mFeedInfo;

    private View rootView;//activity根布局
    /**
     * Despite its name, this is used as a threshold. The root's bottom edge must move by more than
     * a third of the display height before onLayoutChange counts it as the keyboard opening or
     * closing.
     */
    private int mKeyHeight;//软键盘高度
    private BaseListView childListView;
    //控制输入法显示或隐藏
    private boolean isShow = false;
    /**
     * The header comment view last tapped. dispatchTouchEvent swallows taps on it while the
     * keyboard is up.
     */
    private View mCommentView;

    /**
     * The extra key must match the one receiveParam reads back.
     */
    public static void open(Context context, String feedId) {
        Intent intent = new Intent(context, TrendsDetailActivity.class);
        intent.putExtra("feedId", feedId);
        context.startActivity(intent);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // Every detail, comment, praise, report and event comparison in this screen uses this id.
        mFeedId = getIntent().getStringExtra("feedId");
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Kept in a field so that onResume and onPause can attach and detach the layout-change
        // listener on the same root view.
        rootView = LayoutInflater.from(this).inflate(R.layout.layout_trends_detail, null, false);
        setContentView(rootView);

        TitleView mTitleView = (TitleView) findViewById(R.id.title_view);
        mTitleView.setTitle(R.string.circle_feed_details_title);

        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        mCommentEdit = (BaseEditText) this.findViewById(R.id.comment_edit);
        // These settings make the box wrap over up to three visible lines and scroll vertically
        // beyond that. The Enter key is handled separately by the key listener below.
        mCommentEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mCommentEdit.setSingleLine(false);
        mCommentEdit.setHorizontallyScrolling(false);
        mCommentEdit.setMaxLines(3);
        mCommentEdit.setVerticalScrollBarEnabled(true);
        mCompleteBtn = (ClickEffectTextView) this.findViewById(R.id.complete_btn);
        mCompleteBtn.setOnClickListener(this);

        // Only pulling up from the end triggers a load. That path pages older comments.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<BaseListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<BaseListView> refreshView) {
                loadCommentData(0, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<BaseListView> refreshView) {
                // The createTime of the last adapter item is the paging cursor. With zero or one
                // item the offset stays 0, so the first page is fetched again and replaces the
                // list instead of extending it.
                long offsetTime = 0;
                int size = mAdapter.getCount();
                if (size > 1) {
                    offsetTime = mAdapter.getItem(size - 1).getComment().getCreateTime();
                }

                loadCommentData(offsetTime, false);
            }
        });

        //设置PullToRefreshListView的子ListView
        childListView = mListView.getRefreshableView();
        // The size-change callback lands in onSizeChanged, which repositions the list when the
        // keyboard resizes it.
        childListView.setOnSizeChangedListener(this);
        View headView = LayoutInflater.from(this).inflate(R.layout.trends_detail_header_layout, null, false);
        // The header takes list positions ahead of the adapter rows. This is why adapter positions
        // get 2 added before being used with setSelection or setSelectionFromTop.
        childListView.addHeaderView(headView);
        childListView.setSelector(android.R.color.transparent);
        childListView.setDividerHeight(0);
        mAdapter = new CommentAdapter(this);
        childListView.setAdapter(mAdapter);
        childListView.setOnScrollListener(this);
        mAdapter.setClickListener(this);

        mPraiseLayout = (RelativeLayout) headView.findViewById(R.id.praise_list_layout);
        mPraiseLayout.setOnClickListener(this);
        mSubtitleLayout = (RelativeLayout) headView.findViewById(R.id.subtitle_layout);
        mCommentCountTv = (NumberBoldTextView) headView.findViewById(R.id.comment_content_tv2);
        mPraiseListView = (PraiseListView) headView.findViewById(R.id.praise_list_view);
        mPraiseCountTv2 = (BaseTextView) headView.findViewById(R.id.praise_count_tv2);
        mTrendsViewHolder = (TrendsViewHolder) headView.findViewById(R.id.trends_view);
        mTrendsViewHolder.canToDetail(false);

        mTrendsViewHolder.setIOnCommentClickListener(new TrendsViewHolder.IOnCommentClickListener() {
            @Override
            public void onCommentClick(View view) {
                // The view's window y is stored as mItemHeight, with mReplyIndex 0, so
                // onSizeChanged keeps the header area in view. The !isShow guard ignores repeat
                // taps while the keyboard is already up.
                mCommentView = view;
                if (!isShow) {
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    mReplyIndex = 0;
                    mItemHeight = location[1];
                    isShow = true;
                    mCommentEdit.setFocusable(true);
                    mCommentEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mCommentEdit, InputMethodManager.SHOW_FORCED);
                }
            }
        });

        mCommentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String comment = s.toString();
                int size = comment.length();
                if (size > COMMENT_MAX_COUNT) {
                    // setText fires afterTextChanged again, but the new length is exactly 200, so
                    // the check does not trigger a second time.
                    mCommentEdit.setText(comment.substring(0, COMMENT_MAX_COUNT));
                    mCommentEdit.setSelection(COMMENT_MAX_COUNT);
                }
            }
        });

        mCommentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the down half of the Enter press submits and is consumed, so one press
                // sends the comment once.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    commentFeed();
                    return true;
                }
                return false;
            }
        });
        mKeyHeight = DeviceConfig.displayHeightPixels() / 3;
        // Listens for EVENT_PRAISE_SUCCESS and EVENT_CIRCLE_DELETE_TRENDS. The registration is
        // removed in onDestroy.
        EventProxy.addEventListener(this, IEventConstant.EVENT_PRAISE_SUCCESS, IEventConstant.EVENT_CIRCLE_DELETE_TRENDS);
    }

    @Override
    protected void initData() {
        super.initData();
        // The data helpers must exist before the three requests below use them.
        mCircleData = new CircleData(this);

        mCommentData = new CommentData(this);
        mPraiseListData = new PraiseListData(this);

        initFeedDetailData();
        // Offset 0 requests the first page. Only this initial load passes true for the dialog
        // flag; pull-up loads pass false.
        loadCommentData(0, true);
        loadPraiseListData();

        // A successful result rebuilds the praise header. onMorePraiseList has nothing to do,
        // since this screen only ever requests offset 0.
        mPraiseListData.setPraiseList(new PraiseListData.IPraiseList() {
            @Override
            public void onPraiseList(boolean success, List<PraiseListInfo> list) {
                if (success) {
                    initPraiseData(list);
                }
            }

            @Override
            public void onMorePraiseList(boolean isSuccess, List<PraiseListInfo> list) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is active only while the activity is resumed, so keyboard tracking stops in
        // the background.
        rootView.addOnLayoutChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        rootView.removeOnLayoutChangeListener(this);
    }

    private void initFeedDetailData() {
        // mFeedInfo stays null until this succeeds. The comment submit and delete paths check for
        // null before changing the count.
        mCircleData.trendsDetail(mFeedId, new CircleData.ITrendsDetailListener() {
            @Override
            public void onSuccess(FeedInfo feedInfo) {
                mFeedInfo = feedInfo;
                mTrendsViewHolder.bindData(feedInfo);
                mCommentCountTv.setText(String.valueOf(feedInfo.getFeed().getComment()));
            }

            @Override
            public void onFailed(int errno, String errmsg) {
                // Only the deleted or shielded errors react. Any other failure leaves the screen
                // as it is. The dialog cannot be dismissed with back or an outside tap, and every
                // button closes the screen.
                if (errno == HttpError.HTTP_REQUEST_CONTENT_DELETED_OR_SHIELD || errno == HttpError.HTTP_REQUEST_CONTENT_SHIELD) {
                    new WarningDialog.Builder(TrendsDetailActivity.this)
                            .setButtonEnum(WarningDialog.warningButtonEnum.single)
                            .setContent(errmsg)
                            .setPositiveText(R.string.sure)
                            .isDismissOnKeyBack(false)
                            .isDismissOnTouchOutside(false)
                            .setListener(new WarningDialog.IOnWarningDialogListener() {
                                @Override
                                public void onPositiveClick() {
                                    WarningDialog.dismiss();
                                    finish();
                                }

                                @Override
                                public void onNegativeClick() {
                                    WarningDialog.dismiss();
                                    finish();
                                }

                                @Override
                                public void onOnlyCancelClick() {
                                    WarningDialog.dismiss();
                                    finish();
                                }
                            }).build().show();
                }
            }
        });
    }

    private void initPraiseData(List<PraiseListInfo> praiseList) {
        // The praise block is hidden for an empty list. The count is formatted into the
        // circle_praise_hint string.
        mPraiseLayout.setVisibility(praiseList.size() > 0 ? View.VISIBLE : View.GONE);
        mPraiseListView.setPraiseList(praiseList);
        mPraiseCountTv2.setText(String.format(getString(R.string.circle_praise_hint), praiseList.size()));
    }

    /**
     * An offsetTime of 0 replaces the adapter data and sets the subtitle from the page size. Any
     * other value appends the page. onRefreshComplete runs only while a pull is active, because
     * the initial load does not start one.
     */
    private void loadCommentData(final long offsetTime, boolean showDialog) {
        mCommentData.loadCommentList(mFeedId, offsetTime, showDialog, new CommentData.ICommentListListener() {
            @Override
            public void onSuccess(ArrayList<DetailCommentInfo> list) {
                if (mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }
                if (offsetTime == 0) {
                    mSubtitleLayout.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                    mAdapter.setData(list);
                } else {
                    mAdapter.addData(list);
                }
            }

            @Override
            public void onFailed(String errmsg) {
                if (mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }
            }
        });
    }

    private void loadPraiseListData() {
        mPraiseListData.getPraiseList(mFeedId, 0);
    }

    @Override
    public void onNotify(Object sender, int id, Object... args) {
        if (id == IEventConstant.EVENT_PRAISE_SUCCESS) {
            // The praise is applied locally, by marking it and adding 1 to the count, and the
            // header is rebound. The praise list is then fetched again so the avatars match.
            mFeedInfo.getFeed().setIsPraised(1);
            mFeedInfo.getFeed().setPraise(mFeedInfo.getFeed().getPraise() + 1);
            mTrendsViewHolder.bindData(mFeedInfo);
            loadPraiseListData();
        } else if (id == IEventConstant.EVENT_CIRCLE_DELETE_TRENDS) {
            // args[0] carries the id of the deleted feed. The screen closes only when it is the
            // one shown here.
            if (mFeedId.equals(args[0])) {
                finish();
            }
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.complete_btn:
                commentFeed();
                break;
            case R.id.praise_list_layout:
                PraiseListActivity.open(this, mFeedId);
                break;
            default:
                break;
        }
    }

    // 提交评论内容
    private void commentFeed() {
        // TextUtils.isEmpty checks only for zero length, so whitespace-only text is still
        // submitted.
        final String comment = mCommentEdit.getText().toString();
        if (TextUtils.isEmpty(comment)) {
            new WarningDialog.Builder(this)
                    .setIconEnum(WarningDialog.warningIconEnum.warning)
                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .setContent("请输入评论内容")
                    .build().show();
        } else {
            // An empty preCommentId marks a top-level comment. A reply passes the target comment's
            // id.
            String preCommentId = "";
            if (mReplyCommentInfo != null) {
                preCommentId = mReplyCommentInfo.getComment().getCommentId();
            }
            mCommentData.submitComment(mFeedId, preCommentId, comment, new CommentData.ISubmitCommentListener() {
                @Override
                public void onSuccess(BaseCommentInfo commentInfo) {
                    // The new row is built from the server's comment and the current user's
                    // profile. addDataTop then shows it first without reloading the list.
                    DetailCommentInfo detailCommentInfo = new DetailCommentInfo();
                    detailCommentInfo.setComment(commentInfo);
                    SimpleUserInfo userInfo = new SimpleUserInfo();
                    userInfo.setAvatarId(BaseUserInfo.getUserInfo().getAvatarId());
                    userInfo.setNickname(BaseUserInfo.getUserInfo().getNickname());
                    userInfo.setUserId(String.valueOf(BaseUserInfo.getUserId()));
                    detailCommentInfo.setUser(userInfo);
                    detailCommentInfo.setUser(userInfo);
                    detailCommentInfo.setPreComment(mReplyCommentInfo);
                    mAdapter.addDataTop(detailCommentInfo);
                    mSubtitleLayout.setVisibility(mAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
                    // The count is changed only once the feed detail has loaded, because
                    // refreshCommentCount reads mFeedInfo.
                    if (mFeedInfo != null) {
                        mFeedInfo.getFeed().setComment(mFeedInfo.getFeed().getComment() + 1);
                        refreshCommentCount();
                    }
                    clearCommentEdit();
                    // Position 2 is the first adapter row after the header rows, which is where
                    // addDataTop put the new comment.
                    childListView.setSelection(2);

                    new PromptToast(TrendsDetailActivity.this).show(PromptToast.ToastType.HINT, R.string.circle_comment_success);
                    SoftKeyboardUtils.closeSoftKeyBoard(TrendsDetailActivity.this);
                    mCommentEdit.clearFocus();
                    // EVENT_COMMENT_SUCCESS with the feed id lets other screens update their comment
                    // count.
                    EventProxy.notifyEvent(IEventConstant.EVENT_COMMENT_SUCCESS, mFeedId);
                }

                @Override
                public void onFailed(String errmsg) {
                }
            });
        }
    }

    /**
     * Both the header view and the subtitle count read from mFeedInfo, so callers must check that
     * it is non-null.
     */
    private void refreshCommentCount() {
        mTrendsViewHolder.bindData(mFeedInfo);
        mCommentCountTv.setText(String.valueOf(mFeedInfo.getFeed().getComment()));
    }

    // 评论成功之后清理数据
    private void clearCommentEdit() {
        // Clearing the text and hiding the keyboard leaves onScroll able to drop a pending reply
        // target on the next scroll.
        mCommentEdit.setText("");
        mCommentEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
    }

    @Override
    public void onReplyBtnClick(int position, DetailCommentInfo detailCommentInfo, int height) {
        // Adds 2 to turn the adapter position into a list position that accounts for the header.
        replyComment(position + 2, detailCommentInfo, height);
    }

    @Override
    public void onItemViewClick(int position, int height) {
        // The adapter item is looked up by its raw position, while the header-offset position is
        // passed on for scrolling.
        showOperationList(position + 2, mAdapter.getItem(position), height);
    }

    // 回复按钮点击事件 position=position+2(加上HeaderView的2项)
    private void replyComment(int position, DetailCommentInfo detailCommentInfo, int height) {
        // isShow is set at once rather than waiting for onLayoutChange, so onScroll and
        // dispatchTouchEvent treat the keyboard as up straight away.
        isShow = true;
        mCommentEdit.setFocusable(true);
        mCommentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mCommentEdit, InputMethodManager.SHOW_FORCED);

        mReplyCommentInfo = detailCommentInfo;
        mCommentEdit.setHint(String.format(getString(R.string.circle_reply_comment_hint), detailCommentInfo.getUser().getNickname()));

        // Stored for onSizeChanged. When the list shrinks for the keyboard, this row is placed at
        // the list's bottom minus the given height.
        mReplyIndex = position;
        mItemHeight = height;
    }

    // 弹出评论的操作列表
    private void showOperationList(final int commentPosition, final DetailCommentInfo commentInfo, final int itemHeight) {
        final ArrayList<String> operationList = new ArrayList<>();
        operationList.add(getString(R.string.circle_reply));
        // The comment's author is offered delete, and anyone else is offered report. A selection
        // is matched back to its action by comparing label strings.
        if (BaseUserInfo.getUserId() == commentInfo.getUser().getUserIntId()) {
            operationList.add(getString(R.string.delete));
        } else {
            operationList.add(getString(R.string.circle_report));
        }
        operationList.add(getString(R.string.cancel));

        JiaoChangDialog dialog = new JiaoChangDialog.Builder(this)
                .dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                .dialogList(operationList)
                .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
                    @Override
                    public void onSelectItem(int position) {
                        // The dialog closes first. Cancel matches no branch, so closing is all it
                        // does.
                        JiaoChangDialog.closeDialog();
                        String itemStr = operationList.get(position);
                        if (getString(R.string.circle_reply).equals(itemStr)) {
                            // The reply runs on the UI thread 100 ms later through MyHandler as
                            // what=1, with position, comment and height, after the list dialog has
                            // already been closed.
                            new Task(1, new MyHandler(), commentPosition, commentInfo, itemHeight).postToUI(100);
                        } else if (getString(R.string.delete).equals(itemStr)) {
                            deleteComment(commentInfo);
                        } else if (getString(R.string.circle_report).equals(itemStr)) {
                            reportTrends(commentInfo.getComment().getCommentId());
                        }
                    }
                }).build();
        dialog.show();
    }

    // 删除评论
    private void deleteComment(final DetailCommentInfo commentInfo) {
        WarningDialog dialog = new WarningDialog.Builder(this)
                .setButtonEnum(WarningDialog.warningButtonEnum.both)
                .setNegativeText(R.string.cancel)
                .setPositiveText(R.string.delete)
                .setContent(R.string.circle_delete_comment_hint)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        // The delete request goes out only after confirmation. On failure nothing
                        // local changes. On success the row is removed, other screens are
                        // notified, the count is decreased by 1 and the subtitle is updated.
                        mCommentData.deleteComment(new CommentData.IDeleteCommentListener() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if (!isSuccess) {
                                    return;
                                }
                                mAdapter.deleteComment(commentInfo);
                                EventProxy.notifyEvent(IEventConstant.EVENT_COMMENT_DELETE_SUCCESS, mFeedId);

                                if (mFeedInfo != null) {
                                    mFeedInfo.getFeed().setComment(mFeedInfo.getFeed().getComment() - 1);
                                    mTrendsViewHolder.bindData(mFeedInfo);
                                    mCommentCountTv.setText(String.valueOf(mFeedInfo.getFeed().getComment()));
                                }

                                mSubtitleLayout.setVisibility(mAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
                            }
                        }, commentInfo.getComment().getCommentId());
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onOnlyCancelClick() {

                    }
                }).build();
        dialog.show();
    }

    /**
     * Unpacks the Task params in the order showOperationList posted them. The two ints arrive as
     * Objects and are parsed back from their string form.
     */
    private class MyHandler implements ITaskHandler {
        @Override
        public void handler(Task task, int what, Object[] params) {
            switch (what) {
                case 1: {
                    replyComment(Integer.valueOf(params[0].toString()), (DetailCommentInfo) params[1], Integer.valueOf(params[2].toString()));
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the down event is examined. A down on the send button submits and is consumed, so
        // the button's own click listener does not fire a second submission.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOnView(event, mCompleteBtn)) {
                commentFeed();
                return true;
            } else {
                //点击EditText以外区域收起软键盘
                View focusedView = getCurrentFocus();
                if (focusedView != null && focusedView.getWindowToken() != null) {
                    if (focusedView instanceof EditText) {
                        // A tap on the header comment view while the keyboard is shown is
                        // swallowed, so the keyboard is not closed and reopened.
                        if (mCommentView != null) {
                            boolean isTouch = isTouchOnView(event, mCommentView);
                            if (isTouch && isShow) {
                                return true;
                            }
                        }
                        boolean isTouchOnView = isTouchOnView(event, focusedView);
                        // A tap outside the focused edit box closes the keyboard and clears focus.
                        // The event is consumed, so that tap does not also reach the view beneath.
                        if (!isTouchOnView) {
                            SoftKeyboardUtils.closeSoftKeyBoard(this);
                            mCommentEdit.clearFocus();
                            return true;
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    //=========显示举报列表==========
    private void reportTrends(final String reportCommentId) {
        final ArrayList<String> controlItem = new ArrayList<>();
        controlItem.add(getString(R.string.report_item_unfriendly));    //不友善
        controlItem.add(getString(R.string.report_item_ad));    //广告欺诈
        controlItem.add(getString(R.string.report_item_other));    //其他
        controlItem.add(getString(R.string.cancel));    //取消
        JiaoChangDialog dialog = new JiaoChangDialog.Builder(this)
                .dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                .dialogList(controlItem)
                .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
                    @Override
                    public void onSelectItem(int position) {
                        // Items 0 to 2 are report reasons, and the index is passed as the reason.
                        // Item 3 is cancel, which only closes the dialog.
                        if (position < 3) {
                            new ReportData(TrendsDetailActivity.this).report(reportCommentId, position, 1, new ReportData.IReportListener() {
                                @Override
                                public void onResult(boolean isSuccess) {
                                    new PromptToast(TrendsDetailActivity.this).show(PromptToast.ToastType.HINT, R.string.report_success);
                                }
                            });
                        } else {
                            JiaoChangDialog.closeDialog();
                        }
                    }
                }).build();
        dialog.show();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //软键盘收起且未输入内容时，取消回复对象
        String commentStr = mCommentEdit.getText().toString();
        // Runs on every scroll callback. Once the keyboard is hidden with no text typed, the reply
        // target is dropped and the default hint is restored.
        if (mReplyCommentInfo != null && TextUtils.isEmpty(commentStr) && !isShow) {
            mReplyCommentInfo = null;
            mCommentEdit.setHint(R.string.circle_comment_trends_hint);
        }
    }

    /**
     * onLayoutChange监听软键盘显现和消失
     *
     * @param view
     * @param left       左边
     * @param top        顶部
     * @param right      右边
     * @param bottom     底部
     * @param oldLeft    左边老位置
     * @param oldTop     顶部老位置
     * @param oldRight   右边老位置
     * @param oldBottom  底部老位置
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 底部老位置大于底部新位置，说明软键盘显示
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > mKeyHeight) {
            // The zero checks skip layouts with no earlier size. For example, with a 1920 px
            // display the threshold is 640; a bottom moving from 1920 to 1100 shifts by 820, which
            // counts as the keyboard opening.
            isShow = true;
            // 底部老位置小于底部新位置，说明软键盘收起
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > mKeyHeight) {
            // The opposite shift counts as the keyboard closing. The scroll target is reset to
            // position 0 with an offset of 0.
            isShow = false;
            mItemHeight = 0;
            mReplyIndex = 0;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the registration made in initViews before the base class tears the activity
        // down.
        EventProxy.removeEventListener(this);
        super.onDestroy();
    }

    @Override
    public void onSizeChanged() {
        // Places row mReplyIndex with its top at the list's bottom minus mItemHeight. For example,
        // a bottom of 1000 with mItemHeight 300 puts the row's top at 700. For the header path,
        // mItemHeight holds a window y rather than a height.
        childListView.setSelectionFromTop(mReplyIndex, childListView.getBottom() - mItemHeight);
    }
}
