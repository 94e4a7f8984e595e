/*
 * Form for binding an email and password to the current account, opened from the account manager
 * with startActivityForResult. The complete button is enabled only while both fields are
 * non-empty; tapping it validates the format of both values and sends them to the server. On
 * success it shows a hint, opens the email registration hint screen, returns RESULT_OK with the
 * email and finishes, which makes the caller reload its account data. An "email already bound"
 * error opens a warning dialog.
 */
package com.wu.main.controller.activities.setting;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.view.View;

import com.dravoza.haochang.widget.edittext.EditTextWithCleanIcon;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.activities.login.EmailRegisterHintActivity;
import com.wu.main.model.data.user.UserData;
import com.wu.main.tools.haochang.http.HttpError;
import com.wu.main.widget.title.TitleView;

/**
 * @description: 绑定邮箱
 */

public class BindEmailActivity extends BaseActivity {
    private EditTextWithCleanIcon mEmailEdit;
    private EditTextWithCleanIcon mPassWordEdit;
    private ShapeButton mCompleteBtn;
    /**
     * Each field's watcher updates its own flag, and both flags together decide whether the
     * complete button is enabled.
     */
    private boolean mEmailNotEmpty = false;
    private boolean mPassWordNotEmpty = false;

    public static void openForResult(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, BindEmailActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.bind_email_activity);
        ((TitleView) findViewById(R.id.title_view)).setTitle("绑定邮箱");

        mEmailEdit = (EditTextWithCleanIcon) findViewById(R.id.email_edit);
        mPassWordEdit = (EditTextWithCleanIcon) findViewById(R.id.password_edit);
        mCompleteBtn = (ShapeButton) findViewById(R.id.complete_btn);
        // Stays disabled until both fields contain at least one character.
        mCompleteBtn.setEnabled(false);

        mEmailEdit.setBtnType(EditTextWithCleanIcon.BtnType.ONLY_CLEAN);
        mEmailEdit.setEditTextWatcher(new EditTextWithCleanIcon.EditTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mEmailNotEmpty = s.length() > 0;
                // The button is enabled only when both fields are non-empty; clearing either field
                // disables it again.
                mCompleteBtn.setEnabled(mEmailNotEmpty & mPassWordNotEmpty);
            }
        });

        mPassWordEdit.setRightText("获取验证码");
        // The password field starts hidden; rightClick toggles between this input type and plain
        // text.
        mPassWordEdit.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPassWordEdit.setEditTextWatcher(new EditTextWithCleanIcon.EditTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mPassWordNotEmpty = s.length() > 0;
                mCompleteBtn.setEnabled(mEmailNotEmpty & mPassWordNotEmpty);
            }
        });

        // 切换密码明文/密文显示
        mPassWordEdit.setClickListener(new EditTextWithCleanIcon.BtnClickListener() {
            @Override
            public void rightClick() {
                // Visibility is detected by comparing the exact input type, so hidden text is
                // shown and any other type is hidden again, with the matching icon set.
                if (mPassWordEdit.getEditTextInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    mPassWordEdit.setEditTextInputType(InputType.TYPE_CLASS_TEXT);
                    mPassWordEdit.setRightIcon(R.mipmap.password_display);
                } else {
                    mPassWordEdit.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPassWordEdit.setRightIcon(R.mipmap.password_hide);
                }

            }
        });

        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindEmail();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
    }


    private void bindEmail() {
        // Values are trimmed before validation, so whitespace-only input fails the format checks
        // and never reaches the server.
        final String email = mEmailEdit.getText().trim();
        String passWord = mPassWordEdit.getText().trim();
        // The format checks are given this activity as their context; on failure no request is
        // sent.
        if (!FormatRulesUtils.verifyEmail(this, email) || !FormatRulesUtils.verifyPwd(this, passWord)) {
            return;
        }
        new UserData(this).bindEmail(email, passWord, new UserData.IBindEmailListener() {
            @Override
            public void onSuccess() {
                // 绑定成功
                new PromptToast(BindEmailActivity.this).show(PromptToast.ToastType.HINT, "绑定成功");
                // The bound email is returned to the caller, but the account manager only checks
                // RESULT_OK and reloads from the server.
                Intent intent = new Intent();
                intent.putExtra("email", email);

                Intent hintIntent = new Intent(BindEmailActivity.this, EmailRegisterHintActivity.class);
                hintIntent.putExtra("isFromAccountManagerActivity", true);
                startActivity(hintIntent);

                // The result is set before finish so the caller's onActivityResult receives
                // RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed(int error) {
                // 绑定失败  2014-该邮箱已被绑定
                if (error == HttpError.HTTP_REQUEST_CONTENT_EMAIL_IS_BIND) {
                    // Only the "already bound" error gets a dialog; other failures are handled by
                    // this callback without any message here.
                    showWanringDialog();
                }
            }
        });
    }

    private void showWanringDialog() {
        new JiaoChangDialog.Builder(this)
                .dialogEnum(JiaoChangDialog.DialogEnum.APP_LIST_SING_BTN)
                .titleName(R.string.xi_tan_permit)
                .contentName(String.format(getString(R.string.setting_account_manager_account_has_be_bind), "邮箱"))
                .btnPositiveText(R.string.sure)
                .build()
                .show();
    }
}
