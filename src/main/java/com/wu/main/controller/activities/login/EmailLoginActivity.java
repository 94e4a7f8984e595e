/*
 * Email login screen. The login button is enabled only while both the email and the password
 * fields hold text. Login checks both formats, then submits them through LoginData.loginEmail, and
 * the result decides which screen comes next. A LoginCompleteAction given to open() is read back
 * in receiveParam and passed on to the profile-completion, login-completion and registration
 * steps. A reply that the email is not yet verified opens a dialog that can resend the
 * verification mail. Touching the screen outside the inputs hides the soft keyboard.
 */
package com.wu.main.controller.activities.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.edittext.EditTextWithCleanIcon;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.model.data.login.LoginData;
import com.wu.main.model.data.user.UserData;
import com.wu.main.model.info.app.LoginCompleteAction;
import com.wu.main.tools.haochang.http.HttpError;
import com.wu.main.widget.title.TitleView;

import org.json.JSONObject;

/**
 *
 * Function: 邮箱登录界面
 *
 */
public class EmailLoginActivity extends BaseActivity {
    /**
     * Stays null when the caller passed no action; it is passed on to the next screens unchanged.
     */
    private LoginCompleteAction action;

    private EditTextWithCleanIcon mEmailEdit, mPwdEdit;
    private ShapeButton mLoginBtn;

    /**
     * Each text watcher sets one of these flags. The button is enabled only when both are true, so
     * email "a" with an empty password leaves it disabled.
     */
    private boolean mEmailNotEmpty, mPwdNotEmpty;

    /**
     * Fetched in initViews and used by onTouchEvent to hide the keyboard.
     */
    private InputMethodManager mManager;

    /**
     * The extra is added only for a non-null action, so the hasExtra check in receiveParam leaves
     * the field null otherwise.
     */
    public static void open(Context context, LoginCompleteAction action) {
        Intent intent = new Intent(context, EmailLoginActivity.class);
        if (action != null) {
            intent.putExtra(IntentConstant.IntentKey_login_action, action);
        }
        context.startActivity(intent);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        if (intent.hasExtra(IntentConstant.IntentKey_login_action)) {
            action = intent.getParcelableExtra(IntentConstant.IntentKey_login_action);
        }
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_mail_login";
    }

    @Override
    protected void initViews() {
        super.initViews();
        mManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        setContentView(R.layout.email_login_layout);
        mEmailEdit = (EditTextWithCleanIcon) findViewById(R.id.email_edit);
        mPwdEdit = (EditTextWithCleanIcon) findViewById(R.id.pwd_edit);

        // The password starts masked. rightClick compares against exactly this flag combination to
        // decide which way to toggle.
        mPwdEdit.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEmailEdit.setEditTextWatcher(new EditTextWithCleanIcon.EditTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is recomputed from the current length on every edit, so deleting all
                // the text disables the button again.
                mEmailNotEmpty = s.length() > 0;
                mLoginBtn.setEnabled(mPwdNotEmpty && mEmailNotEmpty);
            }
        });
        mPwdEdit.setEditTextWatcher(new EditTextWithCleanIcon.EditTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mPwdNotEmpty = s.length() > 0;
                mLoginBtn.setEnabled(mPwdNotEmpty && mEmailNotEmpty);
            }
        });
        mPwdEdit.setNoPaste(true);
        mPwdEdit.setClickListener(new EditTextWithCleanIcon.BtnClickListener() {
            @Override
            public void rightClick() {
                // Only this exact masked combination switches to plain text with the display icon.
                // Any other input type falls to the else branch and becomes masked with the hide
                // icon.
                if (mPwdEdit.getEditTextInputType() == (InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    mPwdEdit.setEditTextInputType(InputType.TYPE_CLASS_TEXT);
                    mPwdEdit.setRightIcon(R.mipmap.login_password_display);
                } else {
                    mPwdEdit.setEditTextInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPwdEdit.setRightIcon(R.mipmap.login_password_hide);
                }
            }
        });

        mLoginBtn = (ShapeButton) findViewById(R.id.login_btn);
        // Starts disabled because both flags start false; only the watchers enable it.
        mLoginBtn.setEnabled(false);
        // One listener serves all three buttons, and onBaseClick dispatches on the view id.
        Click click = new Click();
        mLoginBtn.setOnClickListener(click);
        findViewById(R.id.register_btn).setOnClickListener(click);
        findViewById(R.id.forget_btn).setOnClickListener(click);

        ((TitleView) findViewById(R.id.title_view))
                .setTitle(R.string.xi_tan_permit);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private void login() {
        final String email = mEmailEdit.getText();
        String pwd = mPwdEdit.getText().trim();
        // The && short-circuits, so the password is checked only after the email passes. Nothing
        // is sent unless both checks return true.
        if (FormatRulesUtils.verifyEmail(EmailLoginActivity.this, email)
                && FormatRulesUtils.verifyPwd(EmailLoginActivity.this, pwd)) {
            // The listener is attached before loginEmail is called, so the request's callbacks
            // reach it.
            new LoginData(this).setLoginListener(new LoginData.ILoginData() {
                @Override
                public void telCapture(boolean result) {

                }

                @Override
                public void loginResultSuccess(int isPerfect, int isAuth, JSONObject jsonObject, int loginType) {
                    // An isPerfect of 0 sends the raw response JSON and loginType to
                    // InitializedActivity to finish the profile. Any other value completes the
                    // login at once.
                    if (isPerfect == 0) {
                        //未完善信息
                        InitializedActivity.open(EmailLoginActivity.this, jsonObject.toString(), loginType, action);
                    } else {
                        //登录成功
                        UserInfoUtils.loginComplete(EmailLoginActivity.this, action);
                    }
                    // Runs after both branches, so the login screen closes whichever way the login
                    // succeeds.
                    finish();
                }


                // Only HTTP_REQUEST_CONTENT_EMAIL_NOT_VERIFY gets a response; every other failure code
                // is ignored here.
                @Override
                public void loginResultFail(int response) {
                    // email is final so this callback can pass the submitted address to the
                    // dialog.
                    if (response == HttpError.HTTP_REQUEST_CONTENT_EMAIL_NOT_VERIFY) {
                        //邮箱账号未验证
                        emailNotVerify(EmailLoginActivity.this, email);
                    }
                }
            }).loginEmail(email, pwd);
        }
    }

    //邮箱账号未验证
    private void emailNotVerify(Context context, final String email) {
        // The dialog shows both buttons, but only the positive one acts; the negative and cancel
        // callbacks are empty.
        new WarningDialog.Builder(context)
                .setButtonEnum(WarningDialog.warningButtonEnum.both)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setPositiveText("\u91cd\u53d1\u90ae\u4ef6")   //重发邮件
                .setNegativeText(R.string.cancel)
                .setTitle("\u8d26\u53f7\u672a\u9a8c\u8bc1")
                .setContent("\u8bf7\u8fdb\u5165\u90ae\u7bb1\u5b8c\u6210\u9a8c\u8bc1\u3002\u82e5\u672a\u6536\u5230\u9a8c\u8bc1\u90ae\u4ef6\u6216\u9a8c\u8bc1\u90ae\u4ef6\u5df2\u8fc7\u671f\uff0c\u8bf7\u70b9\u51fb\u201c\u91cd\u53d1\u90ae\u4ef6\u201d\u6309\u94ae\u91cd\u65b0\u83b7\u53d6\u9a8c\u8bc1\u90ae\u4ef6")
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        // Resends verification for the same address. On success the hint screen
                        // opens without the isFromAccountManagerActivity extra, so it uses its
                        // default styling.
                        new UserData(EmailLoginActivity.this).emailVerify(email, new UserData.IRequestResult() {
                            @Override
                            public void onSuccess() {
                                startActivity(new Intent(EmailLoginActivity.this, EmailRegisterHintActivity.class));
                            }

                            @Override
                            public void onFailed(int response) {
                                // The failure code is not examined; every failure shows the same
                                // generic warning toast.
                                new PromptToast(EmailLoginActivity.this).show(PromptToast.ToastType.WARNING, R.string.operation_fail);
                            }
                        });
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onOnlyCancelClick() {

                    }
                })
                .build().show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on ACTION_DOWN and only when some view has focus with a window token; super
        // still runs, so normal touch handling goes on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                mManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager
                        .HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    class Click extends OnBaseClickListener {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.login_btn:
                    login();
                    break;
                case R.id.register_btn:
                    // The action is forwarded so that registration can finish the same flow; this
                    // screen stays open underneath.
                    EmailRegisterActivity.open(EmailLoginActivity.this, action);
                    break;
                case R.id.forget_btn:
                    // Password recovery receives no action.
                    ForgetPwdActivity.open(EmailLoginActivity.this);
                    break;
            }
        }
    }
}
