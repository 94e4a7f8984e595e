/*
 * Lets a student compose a new paid question and start paying for it. The price and cost passed to
 * open are shown first, then replaced by the server values from initData, and a locally stored
 * draft is restored if one exists. Submitting creates the question on the server, deletes the
 * local draft in the background, stores the returned id and starts payment. Every payment outcome
 * opens the question detail screen and closes this one. Leaving through back or the title's left
 * button saves a draft only while dataIsUpdate is still false, that is, before any successful
 * submit.
 */
package com.wu.main.controller.activities.ask.question;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.pay.PayManager;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.entity.AskInfo;
import com.wu.main.model.data.ask.AskData;
import com.wu.main.model.database.curriculum.AskDao;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.title.TitleView;

/**
 * 学员发起提问
 */
public class QACreateQuestionActivity extends QABaseQuestionActivity {

    /**
     * The extras are keyed "question_price" and "question_cost". receiveParam reads them with a
     * default of 0, so a caller that omits them shows zero until the server answers.
     */
    public static void open(Context activity, int questionPrice, int questionCost) {
        Intent intent = new Intent(activity, QACreateQuestionActivity.class);
        intent.putExtra("question_price", questionPrice);
        intent.putExtra("question_cost", questionCost);
        activity.startActivity(intent);
    }

    /**
     * mQuestionPrice is shown as the original price and mQuestionCost as the amount to pay. Both
     * start from the intent and are overwritten by the server values.
     */
    private int mQuestionPrice;
    private int mQuestionCost;
    /**
     * Stays null until a submit succeeds. beforeSubmit and the pay listener use it to reach the
     * question created on the server.
     */
    private String mQuestionId;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        mQuestionPrice = getIntent().getIntExtra("question_price", 0);
        mQuestionCost = getIntent().getIntExtra("question_cost", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        title_view.setTitle(R.string.ask_create_title);
        title_view.setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                // Saves the draft before closing, the same as onBackPressed does.
                saveDraft();
                finish();
            }
        });
        title_view.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                startActivity(new Intent(QACreateQuestionActivity.this, QAQuestionRuleActivity.class));
            }
        });
        // Shows the intent values right away. initData calls bindPrice again once the server
        // prices arrive.
        bindPrice();
        question_edit.setHint(R.string.question_intro_hint);
        price_layout.setVisibility(View.VISIBLE);
        top_line.setVisibility(View.VISIBLE);
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_ask_start";
    }

    private void bindPrice() {
        // The cost fills the price-to-pay field and the price fills the original-price field. Both
        // are formatted by DigitalUtils.priceFormat.
        question_price_tv.setText(String.format(getString(R.string.price_unit), DigitalUtils.priceFormat(mQuestionCost)));
        original_price_tv.setText(String.format(getString(R.string.original_price), DigitalUtils.priceFormat(mQuestionPrice)));
    }

    @Override
    protected void initData() {
        super.initData();
        final AskData data = new AskData(this);
        data.questionPrice(new AskData.QuestionPriceListener() {
            @Override
            public void onSuccess(int price, int cost) {
                mQuestionPrice = price;
                mQuestionCost = cost;
                // The scroll view is set visible only here, after the server prices have been
                // loaded.
                scroll_view.setVisibility(View.VISIBLE);
                bindPrice();
            }

            @Override
            public void onFailed(int errorCode) {
                // Keeps a reference to this same listener, so Retry can request the price again
                // with it. Repeated failures show the dialog each time. Cancel, or closing the
                // dialog, finishes the screen.
                final AskData.QuestionPriceListener listener = this;
                new WarningDialog.Builder(QACreateQuestionActivity.this)
                        .setIconEnum(WarningDialog.warningIconEnum.fail)
                        .setButtonEnum(WarningDialog.warningButtonEnum.both)
                        .setPositiveText(R.string.retry)
                        .setNegativeText(R.string.cancel)
                        .setListener(new WarningDialog.IOnWarningDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                data.questionPrice(listener);
                            }

                            @Override
                            public void onNegativeClick() {
                                finish();
                            }

                            @Override
                            public void onOnlyCancelClick() {
                                finish();
                            }
                        })
                        .setContent("加载失败")
                        .build().show();
            }
        });

        // Reads the saved draft on the calling thread, while saving and deleting drafts go through
        // Task.postToBackground.
        AskInfo askInfo = new AskDao().queryUserQuestion();
        if (askInfo != null) {
            bindData(askInfo);
        }
    }

    @Override
    protected boolean beforeSubmit() {
        // Both conditions hold only after a submit in this screen has already created the
        // question. In that case payment is retried for the stored id instead of creating a second
        // question.
        if (dataIsUpdate && !TextUtils.isEmpty(mQuestionId)) {
            // 已经创建过题目，还是未支付，那么直接支付
            pay(mQuestionId);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void submit() {
        AskData data = new AskData(this);
        // Sends an empty question id, whereas QAQuestionAgainActivity sends the existing one.
        // voiceDuration is sent as a string, so a duration of 12 becomes "12".
        data.submitQuestion("", mQuestion, voicePath, voiceDuration + "",
                practiceList, new AskData.IResult() {
                    @Override
                    public void onSuccess(QAInfo qaInfo) {
                        // Set before payment starts, so saveDraft writes no more drafts and a
                        // later submit goes straight to pay.
                        dataIsUpdate = true;
                        // 删除草稿
                        new Task(0, new ITaskHandler() {
                            @Override
                            public void handler(Task task, int taskId, Object[] params) {
                                new AskDao().deleteUserQuestion();
                            }
                        }).postToBackground();
                        mQuestionId = qaInfo.getQuestionId();
                        pay(mQuestionId);
                    }

                    @Override
                    public void onFailed(boolean handled) {
                        if (!handled) {
                            // Shown only when the failure was not already handled. Retry runs
                            // submit again, and Cancel or dismissing the dialog re-enables the
                            // submit button.
                            new WarningDialog.Builder(QACreateQuestionActivity.this)
                                    .setIconEnum(WarningDialog.warningIconEnum.fail)
                                    .setButtonEnum(WarningDialog.warningButtonEnum.both)
                                    .setPositiveText(R.string.retry)
                                    .setNegativeText(R.string.cancel)
                                    .setListener(new WarningDialog.IOnWarningDialogListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            submit();
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                            submit_btn.setEnabled(true);
                                        }

                                        @Override
                                        public void onOnlyCancelClick() {
                                            submit_btn.setEnabled(true);
                                        }
                                    })
                                    .setContent(R.string.qa_create_submit_failed)
                                    .build().show();
                        }
                    }
                });
    }

    /**
     * Shows a loading dialog, then sets payListener on the PayManager before calling pay so that
     * the payment result is delivered to it.
     */
    private void pay(String questionId) {
        // 展示等待框
        new JiaoChangDialog.Builder(this).dialogEnum(JiaoChangDialog.DialogEnum.LOADING).build().show();

        PayManager manager = PayManager.getInstance(this);
        manager.setPayListener(payListener);
        manager.pay(questionId);
    }

    /**
     * Runs only before a successful submit. The background task builds an AskInfo from the current
     * user id, the edit text, the voice path and duration, and the practice list as a JSON string,
     * then saves it with createOrUpdate.
     */
    private void saveDraft() {
        if (!dataIsUpdate) {
            // 本地保存一份
            new Task(0, new ITaskHandler() {
                @Override
                public void handler(Task task, int taskId, Object[] params) {
                    AskInfo info = new AskInfo(BaseUserInfo.getUserId(), question_edit.getText().toString(), voicePath, voiceDuration, practiceListToJSON().toString());
                    new AskDao().createOrUpdate(info);
                }
            }).postToBackground();
        }
    }

    /**
     * All four callbacks open the detail screen for mQuestionId and finish. For a price change
     * this happens only after the warning dialog is dismissed. This way the question created by
     * submit stays reachable whether or not it was paid for.
     */
    PayManager.PayListener payListener = new PayManager.PayListener() {
        @Override
        public void cancel() {
            QAStudentQuestionDetailActivity.open(QACreateQuestionActivity.this, mQuestionId, 0);
            finish();
        }

        @Override
        public void success(String id, QAInfo info) {
            QAStudentQuestionDetailActivity.open(QACreateQuestionActivity.this, mQuestionId, 0);
            finish();
        }

        @Override
        public void priceChange() {
            new WarningDialog.Builder(QACreateQuestionActivity.this)
                    .setContent(R.string.qa_question_price_changed)
                    .setIconEnum(WarningDialog.warningIconEnum.warning)
                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            QAStudentQuestionDetailActivity.open(QACreateQuestionActivity.this, mQuestionId, 0);
                            finish();
                        }
                    }).build().show();
        }

        @Override
        public void failed(int errno, String errMsg, boolean isHandledInFramework) {
            QAStudentQuestionDetailActivity.open(QACreateQuestionActivity.this, mQuestionId, 0);
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // Saves the draft before the default back handling closes the screen.
        saveDraft();

        super.onBackPressed();
    }
}
