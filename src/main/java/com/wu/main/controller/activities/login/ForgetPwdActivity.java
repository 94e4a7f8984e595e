/*
 * Drives a password reset by email: the user enters an email, requests a captcha, types it with a
 * new password and submits. Three text watchers each keep one non-empty flag, and the submit
 * button is enabled only while all three are true; the email flag and the countdown flag together
 * decide whether the captcha link is clickable. A successful captcha request starts a 60-second
 * countdown that shows the remaining seconds on the captcha link and re-enables the link when it
 * ends. Both network requests go through a new UserData per call, and their listeners report back
 * here: an unverified-account error offers to resend a verification email, and a successful reset
 * shows a dialog whose dismissal closes the screen.
 */
package com.wu.main.controller.activities.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.view.View;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.edittext.EditTextWithCleanIcon;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.model.data.user.UserData;
import com.wu.main.tools.haochang.http.HttpError;
import com.wu.main.widget.title.TitleView;

public class ForgetPwdActivity extends BaseActivity{

    private EditTextWithCleanIcon
            mPwdEd,
            mEmailEd,
            mCaptchaEd;

    private ShapeButton mCommitBtn;

    /**
     * Countdown length in milliseconds, 60 * 1000 = 60000, counted down in one-second steps by the
     * timer built in initViews.
     */
    private final int CAPTCHA_LIMIT = 60 * 1000;
    private CountDownTimer timer;
    /**
     * Set when the server accepts a captcha request and cleared in the timer's onFinish; while it
     * is true, email edits cannot make the captcha link clickable again, so no second request can
     * be sent mid-countdown.
     */
    private boolean isCountingDown = false;

    private Click mClick = new Click();

    /**
     * Routes clicks from the submit button, the only view registered with this listener, to
     * commit().
     */
    class Click extends OnBaseClickListener {

        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.sure_btn:
                    commit();
                    break;
            }
        }
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, ForgetPwdActivity.class));
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_forgotpassword";
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.forget_pwd_layout);

        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(R.string.reset_password).setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });

        mCommitBtn = (ShapeButton) findViewById(R.id.sure_btn);
        // Starts disabled because all three field flags start false; only the watchers below can
        // enable it.
        mCommitBtn.setEnabled(false);

        mEmailEd = (EditTextWithCleanIcon) findViewById(R.id.email_edit);

        mCaptchaEd = (EditTextWithCleanIcon) findViewById(R.id.et_certificate);
        mCaptchaEd.setRightText(R.string.get_security_code);
        // Unclickable until the email watcher sees at least one character.
        mCaptchaEd.setRightTextClickable(false);

        mEmailEd.setEditTextWatcher(new EditTextWithCleanIcon.EditTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                emailNotEmpty = editable.length() > 0;
                // Captcha button is clickable when the email field is non-empty and no countdown
                // is running.
                mCaptchaEd.setRightTextClickable(emailNotEmpty && !isCountingDown);
                // Each of the three watchers recomputes the same three-flag condition, so the
                // button follows whichever field changed last.
                mCommitBtn.setEnabled(emailNotEmpty && newPwdNotEmpty && verifyCodeNotEmpty);
            }
        });

        mCaptchaEd.setEditTextWatcher(new EditTextWithCleanIcon.EditTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                verifyCodeNotEmpty = editable.length() > 0;
                mCommitBtn.setEnabled(emailNotEmpty && newPwdNotEmpty && verifyCodeNotEmpty);
            }
        });

        mCaptchaEd.setClickListener(new EditTextWithCleanIcon.BtnClickListener() {
            @Override
            public void rightClick() {
                getCaptcha();
            }
        });

        mPwdEd = (EditTextWithCleanIcon) findViewById(R.id.pwd_edit);
        // Masked input with paste disabled, so the new password has to be typed.
        mPwdEd.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdEd.setNoPaste(true);

        mPwdEd.setClickListener(new EditTextWithCleanIcon.BtnClickListener() {
            @Override
            public void rightClick() {
                // Toggles visibility by comparing the current input type with the masked one:
                // masked becomes plain text with the display icon, and any other type goes back to
                // masked with the hide icon.
                if (mPwdEd.getEditTextInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    mPwdEd.setEditTextInputType(InputType.TYPE_CLASS_TEXT);
                    mPwdEd.setRightIcon(R.mipmap.login_password_display);
                } else {
                    mPwdEd.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPwdEd.setRightIcon(R.mipmap.login_password_hide);
                }
            }
        });

        mPwdEd.setEditTextWatcher(new EditTextWithCleanIcon.EditTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                newPwdNotEmpty = editable.length() > 0;
                mCommitBtn.setEnabled(emailNotEmpty && newPwdNotEmpty && verifyCodeNotEmpty);
            }
        });

        mCommitBtn.setOnClickListener(mClick);

        // Built once here and restarted by each successful captcha request; each tick writes the
        // remaining whole seconds into the captcha link text.
        timer = new CountDownTimer(CAPTCHA_LIMIT, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCaptchaEd.setRightText(getCountDownText(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Passing 0 drops the seconds suffix, and the link is made clickable again without
                // rechecking whether the email field is empty.
                mCaptchaEd.setRightText(getCountDownText(0L));
                isCountingDown = false;
                mCaptchaEd.setRightTextClickable(true);
            }
        };

    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Non-empty flags written by the watchers, one per field; all three must be true for the
     * submit button to be enabled.
     */
    private boolean emailNotEmpty = false;
    private boolean verifyCodeNotEmpty = false;
    private boolean newPwdNotEmpty = false;

    /**
     * Checks the trimmed email with FormatRulesUtils and requests a captcha only if it passes. The
     * countdown starts and the link is disabled only once the server reports success, not when the
     * request is sent, so the link stays clickable while a request is pending.
     */
    private void getCaptcha() {
        final String email = mEmailEd.getText().trim();
        if (FormatRulesUtils.verifyEmail(this, email)) {
            new UserData(this).setEmailCaptchaListener(new UserData.IEmailCaptchaListener() {
                @Override
                public void onResult(boolean isSuccess, int errCode) {
                    if (isSuccess) {
                        isCountingDown = true;
                        timer.start();
                        mCaptchaEd.setRightTextClickable(false);
                    } else {
                        // Only HTTP_REQUEST_CONTENT_EMAIL_NOT_VERIFY shows the account-not-verified
                        // dialog. Every other failure produces no feedback here.
                        if (errCode == HttpError.HTTP_REQUEST_CONTENT_EMAIL_NOT_VERIFY) {
                            // Outside touches and the back key are turned off for this dialog, so
                            // it can be closed only through its buttons.
                            new WarningDialog.Builder(ForgetPwdActivity.this)
                                    .setIconEnum(WarningDialog.warningIconEnum.warning)
                                    .setTitle(getString(R.string.account_not_verify))
                                    .setButtonEnum(WarningDialog.warningButtonEnum.both)
                                    .setContent(R.string.account_not_verify_intro)
                                    .setPositiveText(R.string.send_email_verify_again)
                                    .setNegativeText(R.string.cancel)
                                    .setListener(new WarningDialog.IOnWarningDialogListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            // Uses the email captured when the captcha was
                                            // requested, not whatever the field holds now.
                                            sendVerifyEmailAgain(email);
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                            WarningDialog.dismiss();
                                        }

                                        @Override
                                        public void onOnlyCancelClick() {
                                            WarningDialog.dismiss();
                                        }
                                    }).isDismissOnTouchOutside(false).isDismissOnKeyBack(false).build().show();
                        }
                    }
                }
            }).getEmailCaptcha(email);
        }
    }

    /**
     * Asks the server to resend the account verification email for the given address, and on
     * success opens EmailRegisterHintActivity on top of this screen.
     */
    private void sendVerifyEmailAgain(String email) {
        new UserData(this).emailVerify(email, new UserData.IRequestResult() {
            @Override
            public void onSuccess() {
                startActivity(new Intent(ForgetPwdActivity.this, EmailRegisterHintActivity.class));
            }

            @Override
            public void onFailed(int code) {

            }
        });
    }

    /**
     * Trims the email and password but reads the captcha as entered; the request is sent only when
     * both the email and the password pass FormatRulesUtils, and the captcha gets no check here
     * beyond the non-empty flag that enables the button.
     */
    private void commit() {
        String email = mEmailEd.getText().trim();
        String captcha = mCaptchaEd.getText();
        String pwd = mPwdEd.getText().trim();
        if (FormatRulesUtils.verifyEmail(this, email) && FormatRulesUtils.verifyPwd(this, pwd)) {
            new UserData(this)
                    .setResetEmailPasswordListener(new UserData.IResetEmailPasswordListener() {
                        @Override
                        public void onSuccess() {

                            // Finishing happens in the dismiss listener rather than a button
                            // callback, so any way of closing this success dialog also closes the
                            // activity.
                            new WarningDialog.Builder(ForgetPwdActivity.this)
                                    .setIconEnum(WarningDialog.warningIconEnum.success)
                                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                    .setContent("修改密码成功，请重新登录")
                                    .setPositiveText("确定")
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                              ForgetPwdActivity.this.finish();
                                        }
                                    }).build().show();

                        }

                        @Override
                        public void onFailed() {

                        }
                    }).resetEmailPassword(email, captcha, pwd);
        }
    }

    /**
     * Fills the get_security_code_again format with a seconds suffix: 59500 ms gives 59500 / 1000
     * = 59 and the text "(59s)", while any value under 1000 ms divides to 0 and gets no suffix.
     */
    private String getCountDownText(long millisUntilFinished) {
        return String.format(getResources().getString(R.string.get_security_code_again),
                millisUntilFinished / 1000 <= 0  ? "": String.format("(%ds)", millisUntilFinished / 1000));
    }
}
