/*
 * Lets the user either bind a new phone number or unbind the current one, chosen by a boolean
 * extra that openForResult puts in the launching intent and receiveParam reads back. initViews
 * shows the inputs for the chosen mode and enables the complete button only once the required
 * fields hold text. initData builds the shared 60-second countdown timer and, in unbind mode,
 * requests a captcha at once. Captcha requests, binding and unbinding each go through a new
 * UserData, and their success callbacks either start the timer or set RESULT_OK and finish.
 */
package com.wu.main.controller.activities.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.view.View;

import com.dravoza.haochang.widget.edittext.EditTextWithCleanIcon;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.model.data.user.UserData;
import com.wu.main.widget.title.TitleView;

import java.util.Locale;

public class BindPhoneActivity extends BaseActivity {
    /**
     * Intent extra keys written by openForResult and read by receiveParam; changing one side alone
     * would make the extra read as absent.
     */
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_IS_BIND = "is_bind";
    /**
     * Captcha resend lockout in milliseconds, used as the countdown timer's total duration.
     */
    private final int CAPTCHA_LIMIT = 60 * 1000;

    private BaseTextView mPhoneNumberTv;
    private EditTextWithCleanIcon mPhoneNumberEdit;
    private ShapeButton mCompleteBtn;
    private EditTextWithCleanIcon mCaptchaEdit;

    private String mPhone;
    private boolean mIsBind;

    /**
     * Set by the text watchers; the complete button is enabled from these flags rather than by
     * rereading the fields.
     */
    private boolean mPhoneNumNotEmpty = false;
    private boolean mCaptchaNotEmpty = false;
    /**
     * Created in initData and started from captcha success callbacks, so it must exist before any
     * captcha request returns.
     */
    private CountDownTimer timer;

    /**
     * The caller receives RESULT_OK only after a successful bind or unbind, since no other path
     * calls setResult.
     */
    public static void openForResult(BaseActivity activity, String phone, boolean bindPhone, int requestCode) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra(KEY_IS_BIND, bindPhone);
        intent.putExtra(KEY_PHONE_NUMBER, phone);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // Without the extra the screen falls back to bind mode.
        mIsBind = this.getIntent().getBooleanExtra(KEY_IS_BIND, true);
        mPhone = this.getIntent().getStringExtra(KEY_PHONE_NUMBER);
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.setContentView(R.layout.bind_phone_activity);
        TitleView mTitleView = (TitleView) findViewById(R.id.title_view);
        mTitleView.setTitle(mIsBind ? "绑定手机" : "解绑手机");
        View mLine = findViewById(R.id.line);
        mPhoneNumberTv = (BaseTextView) findViewById(R.id.phone_number_tv);
        mPhoneNumberEdit = (EditTextWithCleanIcon) findViewById(R.id.phone_edit);
        mPhoneNumberEdit.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
        mCaptchaEdit = (EditTextWithCleanIcon) findViewById(R.id.captcha_edit);
        mCaptchaEdit.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
        mCompleteBtn = (ShapeButton) findViewById(R.id.complete_btn);
        mCompleteBtn.setEnabled(false);

        // Bind mode shows the editable number field and its divider; unbind mode hides them and
        // uses the text view, which initData fills once the first captcha is sent.
        mPhoneNumberTv.setVisibility(mIsBind ? View.GONE : View.VISIBLE);
        mPhoneNumberEdit.setVisibility(mIsBind ? View.VISIBLE : View.GONE);
        mLine.setVisibility(mIsBind ? View.VISIBLE : View.GONE);
        // Only bind mode needs a typed number, so only then does the number field feed the button
        // state.
        if (mIsBind) {
            mPhoneNumberEdit.setEditTextWatcher(new EditTextWithCleanIcon.EditTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    mPhoneNumNotEmpty = s.length() > 0;
                    mCompleteBtn.setEnabled(mPhoneNumNotEmpty & mCaptchaNotEmpty);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
            });
        }
        // The right-hand text of the captcha field acts as the send button; the countdown later
        // replaces this label.
        mCaptchaEdit.setRightText("获取验证码");
        mCaptchaEdit.setClickListener(new EditTextWithCleanIcon.BtnClickListener() {
            @Override
            public void rightClick() {
                sendCaptcha();
            }
        });
        mCaptchaEdit.setEditTextWatcher(new EditTextWithCleanIcon.EditTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In unbind mode the captcha alone enables the button, because no number is typed.
                mCaptchaNotEmpty = s.length() > 0;
                if (mIsBind) {
                    mCompleteBtn.setEnabled(mPhoneNumNotEmpty & mCaptchaNotEmpty);
                } else {
                    mCompleteBtn.setEnabled(mCaptchaNotEmpty);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        mCompleteBtn.setOnClickListener(view -> {
            if (mIsBind) {
                bindPhone();
            } else {
                unBindPhone();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Ticks about once a second for CAPTCHA_LIMIT, rewriting the resend label each time;
        // onFinish makes the label clickable again so another captcha can be requested.
        timer = new CountDownTimer(CAPTCHA_LIMIT, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCaptchaEdit.setRightText(getCountDownText(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                mCaptchaEdit.setRightText(getCountDownText(0));
                mCaptchaEdit.setRightTextClickable(true);
            }
        };
        // Unbind mode sends the first captcha as soon as the screen loads; on success the bound
        // number is shown and resend stays locked until the timer ends.
        if (!mIsBind) {
            new UserData(this).setCaptchaListener(new UserData.ICaptchaListener() {
                @Override
                public void onSuccess() {
                    mPhoneNumberTv.setVisibility(View.VISIBLE);
                    mPhoneNumberTv.setText("已向原手机" + mPhone + "发送验证码");
                    mCaptchaEdit.setRightTextClickable(false);
                    timer.start();
                }

            }).sendCaptcha(UserData.CaptchaType.UNBIND_PHONE, "");
        }
    }

    /**
     * The typed number is checked with FormatRulesUtils first and nothing is sent if it fails; on
     * success a hint toast is shown, RESULT_OK is set and the screen closes.
     */
    private void bindPhone() {
        String telphone = mPhoneNumberEdit.getText();
        if (FormatRulesUtils.verifyPhoneNumber(this, telphone)) {
            new UserData(this).bindPhone(telphone, mCaptchaEdit.getText(), new UserData.IBindPhoneListener() {
                @Override
                public void onSuccess() {
                    new PromptToast(BindPhoneActivity.this).show(PromptToast.ToastType.HINT, "绑定成功");
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    /**
     * Sends only the captcha, as the number to remove is the one already bound. RESULT_OK is set
     * and the screen closes only when the user dismisses the non-cancelable success dialog.
     */
    private void unBindPhone() {
        new UserData(this).unBindPhone(mCaptchaEdit.getText(), new UserData.IUnBindPhoneListener() {
            @Override
            public void onSuccess() {
                new JiaoChangDialog.Builder(BindPhoneActivity.this)
                        .cancelable(false)
                        .dialogEnum(JiaoChangDialog.DialogEnum.SINGLE)
                        .contentName("解绑成功")
                        .onDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .build()
                        .show();
            }
        });
    }

    /**
     * Uses the stored number in unbind mode and the typed number in bind mode.
     */
    private void sendCaptcha() {
        String phone = mPhone;
        if (mIsBind) {
            phone = mPhoneNumberEdit.getText();
            // Local check before any request: the entry must be 11 characters starting with 1, so
            // a 10-digit entry or one starting with 2 only shows a warning toast.
            if (phone.length() != 11 || !phone.startsWith("1")) {
                new PromptToast(this).show(PromptToast.ToastType.WARNING, getResources().getString(R.string.telephone_num_error));
                return;
            }
        }
        new UserData(this).setCaptchaListener(new UserData.ICaptchaListener() {
            @Override
            public void onSuccess() {
                // Resend is locked only after the server accepts the request, so a failed request
                // leaves the label clickable for another try.
                timer.start();
                mCaptchaEdit.setRightTextClickable(false);
            }

        }).sendCaptcha(mIsBind ? UserData.CaptchaType.BIND_PHONE : UserData.CaptchaType.UNBIND_PHONE, phone);
    }

    /**
     * Integer division gives whole seconds: 42500 ms becomes 42 and is inserted as "42s"; anything
     * under 1000 ms, including the 0 passed from onFinish, inserts no count.
     */
    private String getCountDownText(long millisUntilFinished) {
        return String.format(Locale.getDefault(), getResources().getString(R.string.get_security_code_again), millisUntilFinished / 1000 <= 0 ? "" : String.format(Locale.getDefault(), "%ds", millisUntilFinished / 1000));
    }
}
