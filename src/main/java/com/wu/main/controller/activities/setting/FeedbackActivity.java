/*
 * Collects feedback text, an email and a phone number, checks them in that order, and posts them
 * through SettingData.postFeedback. Each failed check shows a one-button warning dialog and stops
 * the submit, so only the first problem is reported. A success callback closes the page; on an
 * error the page stays open with the input kept. A live counter under the opinion box shows its
 * length out of 500.
 */
package com.wu.main.controller.activities.setting;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.model.data.SettingData;
import com.wu.main.widget.title.TitleView;

/**
 * 描述：设置-意见反馈页面
 */
public class FeedbackActivity extends BaseActivity {

    private BaseEditText mOpinionEdit;
    private BaseTextView countTv;
    private BaseEditText mEmailEdit;
    private BaseEditText mPhoneEdit;

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.feedback_layout);

        TitleView title_view = findViewById(R.id.title_view);
        title_view.setTitle(R.string.setting_feedback_title);

        mOpinionEdit = findViewById(R.id.opinion_edit);
        countTv = findViewById(R.id.count_tv);
        // The starting text matches the empty box; afterTextChanged keeps it current, so 12 typed
        // characters show 12/500.
        countTv.setText("0/500");
        mEmailEdit = findViewById(R.id.email_edit);
        mPhoneEdit = findViewById(R.id.phone_edit);

        // The activity handles this click itself; onClick dispatches by view id.
        findViewById(R.id.submit_btn).setOnClickListener(this);

        mOpinionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                countTv.setText(s.length() + "/500");
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit_btn:
                submit();
                break;
            default:
                break;
        }
    }

    // 提交意见
    private void submit() {
        // The opinion is not trimmed, so text made only of spaces passes this check; the email
        // below is trimmed before it is checked.
        String opinion = mOpinionEdit.getText().toString();
        if (TextUtils.isEmpty(opinion)) {
            showWarningDialog(R.string.setting_feedback_write_opinion);
            return;
        }

        String email = mEmailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showWarningDialog(R.string.setting_feedback_write_email);
            return;
        } else if (!FormatRulesUtils.verifyEmailWithOutToast(email)) {
            showWarningDialog(R.string.setting_feedback_write_right_email);
            return;
        }

        String phone = mPhoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showWarningDialog(R.string.setting_feedback_write_phone);
            return;
        } else if (phone.length() != 11 || !phone.startsWith("1")) {
            showWarningDialog(R.string.setting_feedback_write_right_phone);
            return;
        }
        new SettingData();
        SettingData.postFeedback(this, opinion, email, phone, new SettingData.IOnFeedbackListener() {
            @Override
            public void onSuccess() {
                finish();
            }

            // Nothing is done on error, so the page stays open with what the user typed.
            @Override
            public void onError() {

            }
        });
    }

    // 显示提示框
    private void showWarningDialog(int errMsg) {
        // Single-button dialog; each of its callbacks closes it through the static
        // WarningDialog.dismiss.
        new WarningDialog.Builder(this)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                .setPositiveText(R.string.sure)
                .setContent(errMsg)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        WarningDialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick() {
                        WarningDialog.dismiss();
                    }

                    @Override
                    public void onOnlyCancelClick() {
                        WarningDialog.dismiss();
                    }
                })
                .build().show();
    }
}
