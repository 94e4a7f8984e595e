package com.wu.main.controller.activities.ask.question;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.model.data.ReportData;
import com.wu.main.model.data.ask.QAData;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.widget.button.RatingView;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;

public class QAQuestionRateActivity extends BaseActivity{

    private String questionId;
    private SimpleUserInfo userInfo;
    private TitleView titleView;
    private BaseEditText content_et;
    private RatingView ratingView;

    private final int MAX_NUMBER = 30;

    private ArrayList<String> reportReasons = new ArrayList<>();

    @Override
    protected void receiveParam() {
        super.receiveParam();
        questionId = getIntent().getStringExtra("questionId");
        userInfo = getIntent().getParcelableExtra("userInfo");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_qa_question_rate);

        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                if (ratingView.getCheckedStarsNum() <= 0){
                    new WarningDialog.Builder(QAQuestionRateActivity.this)
                            .setContent("评分不能为空")
                            .setIconEnum(WarningDialog.warningIconEnum.warning)
                            .setButtonEnum(WarningDialog.warningButtonEnum.single)
                            .build().show();
                }else{
                    new QAData(QAQuestionRateActivity.this).questionMark(questionId, ratingView.getCheckedStarsNum(), content_et.getText().toString(), new QAData.IOnQuestionMarkListener() {
                        @Override
                        public void onSuccess(QAInfo qaInfo) {
                            new PromptToast(QAQuestionRateActivity.this).show(PromptToast.ToastType.HINT, "提交成功");

                            setResult(RESULT_OK, new Intent()
                                    .putExtra("score", ratingView.getCheckedStarsNum())
                                    .putExtra("comment", content_et.getText().toString())
                                    .putExtra("qaInfo", qaInfo)
                            );

                            finish();
                        }

                        @Override
                        public void onError(int errno, String errMsg) {

                        }
                    });
                }
            }
        });

        final HeaderImageView avatar_iv = (HeaderImageView) findViewById(R.id.avatar_iv);
        final NicknameTextView nick_name_tv = (NicknameTextView) findViewById(R.id.nick_name_tv);
        avatar_iv.setImage(userInfo.getAvatarUrl());
        nick_name_tv.setText(userInfo.getNickname());
        nick_name_tv.setIdentity(userInfo.getIdentity());

        content_et = (BaseEditText) findViewById(R.id.content_et);
        final NumberTextView tv_num = (NumberTextView) findViewById(R.id.tv_num);
        ratingView = (RatingView) findViewById(R.id.ratingView);

        content_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                length = length > MAX_NUMBER ? MAX_NUMBER : length;
                tv_num.setText(getString(R.string.course_practise_step_index, length, MAX_NUMBER));
            }
        });

        findViewById(R.id.complaint_tv).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                new JiaoChangDialog.Builder(QAQuestionRateActivity.this)
                        .dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                        .dialogList(reportReasons)
                        .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
                            @Override
                            public void onSelectItem(int position) {
                                JiaoChangDialog.closeDialog();

                                new ReportData(QAQuestionRateActivity.this).report(questionId,
                                        position+3,
                                        2,
                                        new ReportData.IReportListener() {
                                            @Override
                                            public void onResult(boolean isSuccess) {
                                                if (isSuccess) {
                                                    new PromptToast(QAQuestionRateActivity.this).show(PromptToast.ToastType.HINT,
                                                            R.string.setting_account_manager_operate_success);
                                                } else {
                                                    new PromptToast(QAQuestionRateActivity.this).show(PromptToast.ToastType.WARNING,
                                                            R.string.setting_account_manager_operate_failed);
                                                }
                                            }
                                        }
                                );
                            }
                        })
                        .build()
                        .show();
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        reportReasons.add("回复敷衍");
        reportReasons.add("指导未完成");
    }
}
