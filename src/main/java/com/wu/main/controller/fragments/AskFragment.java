/*
 * Main question-and-answer screen, which runs in one of two modes chosen from the user's identity
 * when the view is created. Teachers get a pull-to-refresh list of unselected questions, paged by
 * an offset time. Students get a button that shows the current question price and starts a new
 * question. On a student's first visit, a full-screen guide overlay is added through the
 * WindowManager, and loading waits until it is dismissed. initData creates a fresh AskData and
 * then requests either questions or the price. Status badges are set from a stored remind value
 * and later through setUnReadFlag. The overlay is removed by a tap, by onKeyDown or by
 * onDestroyView.
 */
package com.wu.main.controller.fragments;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.ask.answer.QAAnswerActivity;
import com.wu.main.controller.activities.ask.question.QACreateQuestionActivity;
import com.wu.main.controller.activities.ask.question.QAQuestionActivity;
import com.wu.main.controller.activities.ask.question.QAQuestionRuleActivity;
import com.wu.main.controller.adapters.ask.AskTeacherMainAdapter;
import com.wu.main.model.data.RemindData;
import com.wu.main.model.data.ask.AskData;
import com.wu.main.model.info.ask.QAUnSelectedInfo;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.widget.textview.QAStatusTextView;
import com.wu.main.widget.title.TitleView;

import java.util.List;

/**
 * 问答主界面
 */
public class AskFragment extends BaseFragment {

    public static final String TAG = AskFragment.class.getName();
    private boolean isTeacher; // 是否是老师
    private View view;
    private AskTeacherMainAdapter adapter;
    private PullToRefreshListView ptrList; // 老师模块中的列表
    private BaseListView listView;
    private View empty_view;

    private QAStatusTextView qa_status_ask_tv; // 我的回答
    private QAStatusTextView qa_status_question_tv; // 我的提问
    private BaseTextView price_tv;
    private ImageView price_iv;
    /**
     * price and cost stay 0 until a price request succeeds. Whatever values they hold are what the
     * create-question screen receives.
     */
    private int price = 0;
    private int cost = 0;

    // 添加引导页功能
    private WindowManager.LayoutParams mParams;
    public WindowManager windowManager;
    private View guideView;
    private AskData data;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 身份 2 为老师
        isTeacher = BaseUserInfo.getUserInfo().getIdentity() == SimpleUserInfo.IDENTITY_TEACHER;

        if (isTeacher)
            view = inflater.inflate(R.layout.fragment_ask_teacher_layout, container, false);
        else
            view = inflater.inflate(R.layout.fragment_ask_student_layout, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isTeacher) {

            empty_view = view.findViewById(R.id.empty_view);
            ptrList = (PullToRefreshListView) view.findViewById(R.id.ptrList);
            // Mode BOTH enables two gestures. Pulling down requests from offset 0 and replaces the
            // list, while pulling up passes the adapter's last item offset time and appends.
            ptrList.setMode(PullToRefreshBase.Mode.BOTH);
            listView = ptrList.getRefreshableView();
            listView.setDividerHeight(0);
            listView.setDivider(null);
            adapter = new AskTeacherMainAdapter(getActivity());
            listView.setAdapter(adapter);

            findViewById(R.id.my_ask_layout).setOnClickListener(this);

            qa_status_ask_tv = (QAStatusTextView) findViewById(R.id.qa_status_ask_tv);
            int question = HelperUtils.getHelperUserInstance().getIValue(RemindData.QUESTION, 0);

            qa_status_ask_tv.setStatus(question);

            // The teacher badge shows only for waiting-for-reply, new-reply and new-appraise
            // statuses; any other value hides it.
            switch (question) {
                case QAStatusTextView.QA_STATUS_WAIT_FOR_REPLY:
                case QAStatusTextView.QA_STATUS_NEW_REPLY:
                case QAStatusTextView.QA_STATUS_NEW_APPRAISE:
                    qa_status_ask_tv.setVisibility(View.VISIBLE);
                    break;
                default:
                    qa_status_ask_tv.setVisibility(View.GONE);
                    break;
            }


            ptrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<BaseListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<BaseListView> refreshView) {
                    requestQuestion(0);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<BaseListView> refreshView) {
                    requestQuestion(adapter.getLastItemOffsetTime());
                }
            });

            initData();
        } else {
            TitleView titleView = (TitleView) view.findViewById(R.id.title_view);
            titleView.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
                @Override
                public void onRightBtnClick() {
                    startActivity(new Intent(getActivity(), QAQuestionRuleActivity.class));
                }
            });

            view.findViewById(R.id.my_question_layout).setOnClickListener(this);

            qa_status_question_tv = (QAStatusTextView) findViewById(R.id.qa_status_question_tv);
            int question = HelperUtils.getHelperUserInstance().getIValue(RemindData.QUESTION, 0);
            qa_status_question_tv.setStatus(question);

            // The student badge uses a different status set: waiting-for-pay, new-reply and
            // waiting-for-appraise.
            switch (question) {
                case QAStatusTextView.QA_STATUS_WAIT_FOR_PAY:
                case QAStatusTextView.QA_STATUS_NEW_REPLY:
                case QAStatusTextView.QA_STATUS_WAIT_FOR_APPRAISE:
                    qa_status_question_tv.setVisibility(View.VISIBLE);
                    break;
                default:
                    qa_status_question_tv.setVisibility(View.GONE);
                    break;
            }


            price_tv = (BaseTextView) findViewById(R.id.price_tv);
            price_iv = (ImageView) findViewById(R.id.price_iv);
            price_tv.setOnClickListener(this);

            // The flag defaults to true, so the guide shows until dismissal stores false. It waits
            // for a layout pass so price_tv has a real position and height. initData is deferred
            // to onNewComerClick in this case.
            boolean isFirstEntryAskPage = HelperUtils.getHelperAppInstance().getBValue("isFirstEntryAskPage", true);
            if (isFirstEntryAskPage) {
                price_tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Removing the listener on its first call ensures the guide is added only
                        // once, even though layout passes repeat.
                        price_tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        int[] locationInWindow = new int[2];
                        price_tv.getLocationInWindow(locationInWindow);

                        // Passes the y coordinate of price_tv's bottom edge within the window.
                        showGuideToast(locationInWindow[1] + price_tv.getHeight());
                    }
                });
            } else {
                initData();
            }
        }

    }

    @Override
    protected String buildTalkingDataName() {
        return "page_ask_main";
    }


    /**
     * The null checks cover calls made before onActivityCreated has found the views, and calls
     * made in the mode where that badge does not exist.
     */
    public void setUnReadFlag(int status) {

        if (isTeacher) {
            if (qa_status_ask_tv != null) {
                qa_status_ask_tv.setStatus(status);
                switch (status) {
                    case QAStatusTextView.QA_STATUS_WAIT_FOR_REPLY:
                    case QAStatusTextView.QA_STATUS_NEW_REPLY:
                    case QAStatusTextView.QA_STATUS_NEW_APPRAISE:
                        qa_status_ask_tv.setVisibility(View.VISIBLE);
                        break;
                    default:
                        qa_status_ask_tv.setVisibility(View.GONE);
                        break;
                }
            }
        } else {
            if (qa_status_question_tv != null) {
                qa_status_question_tv.setStatus(status);
                switch (status) {
                    case QAStatusTextView.QA_STATUS_WAIT_FOR_PAY:
                    case QAStatusTextView.QA_STATUS_NEW_REPLY:
                    case QAStatusTextView.QA_STATUS_WAIT_FOR_APPRAISE:
                        qa_status_question_tv.setVisibility(View.VISIBLE);
                        break;
                    default:
                        qa_status_question_tv.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    private void initData() {
        // Each call builds a new AskData, including the calls from refresh and onHiddenChanged.
        data = new AskData(getActivity());

        if (isTeacher) {
            requestQuestion(0);
        } else {
            questionPrice();
        }
    }

    /**
     * 初始化问答价格
     */
    private void questionPrice() {
        data.questionPrice(new AskData.QuestionPriceListener() {
            @Override
            public void onSuccess(int price, int cost) {
                AskFragment.this.price = price;
                AskFragment.this.cost = cost;
                // There are three display cases. When price equals cost, only the price is shown
                // and the tag is hidden. When cost is nonzero and differs, the original price is
                // struck through and a sale tag is shown. When cost is 0 and price is not, the
                // same text appears without strikethrough and with a free tag.
                if (price == cost) {
                    price_tv.setText(String.format("%s %s%s", "发起提问", DigitalUtils.priceFormat(cost), "元"));
                    price_iv.setVisibility(View.GONE);
                } else if (cost != 0) {
                    String str = String.format("%s %s%s%s%s", "发起提问", DigitalUtils.priceFormat(cost), "元 （原价", DigitalUtils.priceFormat(price), "元）");
                    SpannableString span = new SpannableString(str);
                    // The strikethrough runs from the "原价" marker to the end of the string,
                    // covering the original price and the closing bracket.
                    span.setSpan(new StrikethroughSpan(), str.indexOf("原价"), str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    price_tv.setText(span);
                    price_iv.setVisibility(View.VISIBLE);
                    price_iv.setImageResource(R.mipmap.ask_tag_sale);
                } else if (cost == 0) {
                    String str = String.format("%s %s%s%s%s", "发起提问", DigitalUtils.priceFormat(cost), "元 （原价", DigitalUtils.priceFormat(price), "元）");
                    price_tv.setText(str);
                    price_iv.setVisibility(View.VISIBLE);
                    price_iv.setImageResource(R.mipmap.ask_tag_free);
                }
            }

            // On failure, the button text is left unchanged and price and cost keep their previous
            // values.
            @Override
            public void onFailed(int error) {

            }
        });
    }

    /**
     * 获取问题
     *
     * @param offsetTime
     */
    private void requestQuestion(final long offsetTime) {
        data.requestQuestionUnselected(offsetTime, new AskData.IOnQuestionUnselectedListener() {
            @Override
            public void onSuccess(List<QAUnSelectedInfo> list) {
                // hasData is checked before setData or addData, so the empty view appears only
                // when the adapter was already empty and the response adds nothing.
                if (!adapter.hasData() && CollectionUtils.isEmpty(list)) {
                    ptrList.setVisibility(View.GONE);
                    empty_view.setVisibility(View.VISIBLE);
                } else {
                    ptrList.setVisibility(View.VISIBLE);
                    empty_view.setVisibility(View.GONE);
                }

                // Offset 0 is the first page, so it replaces the data and scrolls back to the top.
                // Any other offset appends.
                if (offsetTime == 0) {
                    adapter.setData(list);
                    listView.setSelection(0);
                } else {
                    adapter.addData(list);
                }
            }

            @Override
            public void onError(int errno, String errMsg) {

            }

            @Override
            public void onFinish() {
                // Runs after both success and error, so the refresh indicator always stops.
                ptrList.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.my_ask_layout:
                startActivity(new Intent(getActivity(), QAAnswerActivity.class));
                break;
            case R.id.my_question_layout:
                startActivity(new Intent(getActivity(), QAQuestionActivity.class));
                break;
            case R.id.price_tv:
                clickEvent("ask_btn_start_click", "");
                QACreateQuestionActivity.open(getActivity(), price, cost);
                break;
        }

    }

    /**
     * 设置view引导界面的相关属性
     */
    private void showGuideToast(int location) {
        // The overlay fills the screen translucently and is not focusable, so key events still
        // reach the activity and the host can route back presses to onKeyDown.
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        mParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowManager = getActivity().getWindowManager();
        guideView = LayoutInflater.from(getActivity()).inflate(R.layout.newcomer_guide_ask, null);
        View rootView = guideView.findViewById(R.id.rootView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        // Setting the bottom margin to the display height minus location lines rootView's bottom
        // up with price_tv's bottom. For example, a 1920 display with location 1500 gives a margin
        // of 420.
        layoutParams.bottomMargin = windowManager.getDefaultDisplay().getHeight() - location;
        rootView.setLayoutParams(layoutParams);

        windowManager.addView(guideView, mParams);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewComerClick();
            }
        });
    }

    /**
     * 用户点击事件,或监听到物理键消息
     */
    public void onNewComerClick() {
        // Clearing windowManager is what tells onKeyDown and onDestroyView that the overlay is
        // gone, so a second removal is not attempted.
        windowManager.removeView(guideView);
        windowManager = null;
        HelperUtils.getHelperAppInstance().setValue("isFirstEntryAskPage", false);
        initData();
    }

    /**
     * 页面存在引导页弹窗时返回事件
     */
    public boolean onKeyDown() {
        // Returns true only when it dismissed the guide overlay, so the caller knows the back
        // press was consumed.
        if (windowManager != null) {
            onNewComerClick();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (windowManager != null && guideView != null) {
            windowManager.removeView(guideView);
        }
    }

    /**
     * 老师身份时刷新页面数据
     */
    public void refresh() {
        // Only the teacher mode reloads here. Students reload through onHiddenChanged instead.
        if (isTeacher) {
            initData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Students refetch the price each time the fragment becomes visible again.
        if (!hidden && !isTeacher)
            initData();
    }

}
