/*
 * Shows a payment panel that slides up from the bottom for one question, identified by the
 * "questionId" extra, and lets the user leave a message after paying. The pay button stays
 * disabled until the price request succeeds; a tap then starts PayManager for the question. On
 * success the hint layout is swapped for the success layout, and the result is rewritten with
 * complete set to true. receiveParam first writes the result with complete false, so closing
 * before payment reports not complete. The message popup is built on first use, keeps the soft
 * keyboard up, and sends its text through QAData.guideLeaveMsg together with the checkbox state.
 */
package com.wu.main.controller.activities.ask;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.SoftKeyboardUtils;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.ClickEffectTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.pay.PayManager;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.model.data.ask.QAData;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.tools.haochang.SoftKeyBoardListener;
import com.wu.main.tools.haochang.log.Logger;

public class GuidePayHintPanelActivity extends BaseActivity {
    private String mQuestionId;
    private View hint_panel_layout;
    private ShapeButton mPayBtn;
    private CheckBox mCheckBox;
    private View pay_hint_layout;
    private View pay_success_layout;
    private PopupWindow mPopupWindow;
    private EditText mLeaveMsgEditView;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // Stays null if the extra is absent; the same id is passed unchanged to pay and to both
        // guideLeaveMsg calls.
        mQuestionId = getIntent().getStringExtra("questionId");
        //初始化返回值为false
        setResult(false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.guide_pay_hint_panel_layout);
        hint_panel_layout = findViewById(R.id.hint_panel_layout);
        mPayBtn = (ShapeButton) findViewById(R.id.pay_btn);
        // Enabled only in the price request's onSuccess, so no payment can start before a price is
        // shown.
        mPayBtn.setEnabled(false);
        mPayBtn.setOnClickListener(mListener);
        mCheckBox = (CheckBox) findViewById(R.id.public_checkbox);

        pay_hint_layout = findViewById(R.id.pay_hint_layout);
        pay_success_layout = findViewById(R.id.pay_success_layout);
        View v_space = findViewById(R.id.v_space_course);
        v_space.setOnClickListener(mListener);
        findViewById(R.id.leave_msg_tv).setOnClickListener(mListener);

        //从底部开始向上弹起显示出来
        hint_panel_layout.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.dialog_list_bottom_in));
    }

    @Override
    protected void initData() {
        super.initData();
        //请求一条问题的价格
        QAData qaData = new QAData(this);
        //获取问题价格
        qaData.questionPrice(4,
                new QAData.QuestionPriceListener() {
                    @Override
                    public void onSuccess(int questionSpendCoins, int originalPrice) {
                        mPayBtn.setEnabled(true);
                        // The label uses originalPrice formatted by DigitalUtils;
                        // questionSpendCoins is not shown.
                        mPayBtn.setText("支付" + DigitalUtils.priceFormat(originalPrice) + "元");
                    }

                    @Override
                    public void onFailed(int error) {

                    }
                });
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_ask_pay";
    }

    @Override
    public void onBackPressed() {
        // Back closes through the exit animation instead of finishing at once, and the result
        // already set is kept.
        closeActivity();
    }

    private OnBaseClickListener mListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.note_edit_complete_btn:
                    leaveMsg();
                    break;
                case R.id.v_space_course:
                    // Tapping the space outside the panel finishes immediately, skipping
                    // closeActivity's animation.
                    finish();
                    break;
                case R.id.pay_btn:
                    pay(mQuestionId);
                    // The click event is logged as soon as payment starts, without waiting for its
                    // outcome.
                    clickEvent("ask_btn_pay_click", "");
                    break;
                case R.id.leave_msg_tv:
                    showPopupWindow();
                    break;
                default:
                    break;
            }
        }
    };

    private void pay(String questionId) {
        PayManager payManager = PayManager.getInstance(this);
        // The listener is set before pay(questionId) so that this payment's callbacks reach this
        // activity.
        payManager.setPayListener(new PayManager.PayListener() {
            @Override
            public void cancel() {

            }

            @Override
            public void success(String itemId, QAInfo qaInfo) {
                //未勾选时以空留言调用留言接口
                if (!mCheckBox.isChecked()) {
                    QAData qaData = new QAData(GuidePayHintPanelActivity.this);
                    // The callbacks of this call are empty, so its outcome does not change the
                    // screen.
                    qaData.guideLeaveMsg(mQuestionId, null, mCheckBox.isChecked(), new QAData.IGetQuestionListener() {
                        @Override
                        public void onSuccess(String questionId) {
                        }

                        @Override
                        public void onFailed(int errorCode, String msg) {
                        }
                    });
                }

                // Showing the success layout also shows the view that the message popup is later
                // anchored to.
                pay_hint_layout.setVisibility(View.GONE);
                pay_success_layout.setVisibility(View.VISIBLE);

                //支付成功
                setResult(true);
            }

            @Override
            public void priceChange() {
                new WarningDialog.Builder(GuidePayHintPanelActivity.this)
                        .setContent(R.string.qa_question_price_changed)
                        .setIconEnum(WarningDialog.warningIconEnum.warning)
                        .setButtonEnum(WarningDialog.warningButtonEnum.single).build().show();
            }

            @Override
            public void failed(int errno, String errMsg, boolean isHandledInFramework) {

            }
        });
        payManager.pay(questionId);
    }

    private void showPopupWindow() {
        // The popup and its views are built once and reused; later calls only show it again, so
        // mLeaveMsgEditView is assigned by the first call.
        if (mPopupWindow == null) {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.guide_pay_hint_popupwindow_layout, null);
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Logger.d("Fucker", "view layout change");
                    Logger.d("Fucker", "top:" + top + ",bottom:" + bottom + ",oldTop:" + oldTop + ",oldBottom:" + oldBottom);
                    // Dismisses only when the content's bottom edge grows after a first layout,
                    // e.g. oldBottom 1200 to bottom 1800; the first pass has oldBottom 0 and is
                    // skipped.
                    if (bottom > oldBottom && oldBottom != 0) {
                        mPopupWindow.dismiss();
                    }
                }
            });
            mPopupWindow = new PopupWindow(this);
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // With full-screen size and a transparent background, only the inflated layout itself
            // is drawn.
            mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            mPopupWindow.setContentView(view);
            //当打开软键盘的时候挤压位置
            mPopupWindow.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            final ClickEffectTextView submitBtn = (ClickEffectTextView) view.findViewById(R.id.note_edit_complete_btn);
            // Submit starts disabled, and afterTextChanged enables it while the text is non-empty;
            // text of only spaces also enables it, though leaveMsg trims it away.
            submitBtn.setEnabled(false);
            submitBtn.setOnClickListener(mListener);
            mLeaveMsgEditView = (EditText) view.findViewById(R.id.node_edit);
            mLeaveMsgEditView.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    submitBtn.setEnabled(!TextUtils.isEmpty(s.toString()));
                }
            });
        }

        //设置弹出窗体可点击
        mPopupWindow.setFocusable(true);
        // Focus is set before showAtLocation so that it applies to this showing and the edit field
        // can take input.
        mPopupWindow.showAtLocation(pay_success_layout, Gravity.BOTTOM, 0, 0);
        // The keyboard request is posted 20 ms later on the edit view, so it runs after the popup
        // has been shown.
        mLeaveMsgEditView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //显示软键盘
                SoftKeyboardUtils.showSoftInput(GuidePayHintPanelActivity.this, mLeaveMsgEditView);
            }
        }, 20);

        // Registered on each showing; when the keyboard hides, the popup is dismissed if it is
        // still open.
        SoftKeyBoardListener.setListener(GuidePayHintPanelActivity.this,
                new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShow(int height) {

                    }

                    @Override
                    public void keyBoardHide(int height) {
                        //键盘关闭时同时关闭弹出窗口
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                });
    }

    /**
     * 发送消息
     */
    private void leaveMsg() {
        // Trimmed, so leading and trailing spaces are not sent.
        String leaveMsg = mLeaveMsgEditView.getText().toString().trim();

        QAData qaData = new QAData(this);
        // The checkbox state goes with the text. On success the keyboard and popup close, and
        // dismissing the dialog then finishes the activity.
        qaData.guideLeaveMsg(mQuestionId, leaveMsg, mCheckBox.isChecked(), new QAData.IGetQuestionListener() {
            @Override
            public void onSuccess(String questionId) {
                //关闭弹出窗口
                SoftKeyboardUtils.closeSoftKeyBoard(GuidePayHintPanelActivity.this);
                mPopupWindow.dismiss();

                new WarningDialog.Builder(GuidePayHintPanelActivity.this)
                        .setContent("提交成功")
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .build()
                        .show();
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // On failure the popup and its text stay as they are, so the message can be sent
                // again.
                new PromptToast(GuidePayHintPanelActivity.this).show(PromptToast.ToastType.HINT, "操作失败");
            }
        });
    }

    /**
     * Always RESULT_OK; the caller tells paid from unpaid only through the "complete" boolean,
     * sent next to "questionId".
     */
    private void setResult(boolean complete) {
        setResult(RESULT_OK, new Intent().putExtra("questionId", mQuestionId)
                .putExtra("complete", complete));
    }

    private void closeActivity() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_layout_exit);
        // setFillAfter keeps the panel at the animation's end state until finish runs, so it does
        // not snap back first.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                finish();
                // Replaces the default close transition; it follows finish so it applies to this
                // closing.
                overridePendingTransition(0, R.anim.dialog_window_exit);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });

        hint_panel_layout.startAnimation(animation);
    }
}
