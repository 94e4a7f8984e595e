/*
 * Runs the phone-number login screen. The number field and the captcha field control whether the
 * login button is enabled. The captcha field's right-side text requests a code and then shows a
 * one-minute countdown. The login button hands both values to LoginData. The QQ, Weibo and WeChat
 * icons start platform logins, and their callbacks pass the platform user id, nickname and unionid
 * to LoginData. LoginData reports back through its listener: on success the screen opens
 * InitializedActivity when initialize is 0, otherwise completes login, and then finishes.
 * validClick and mIsDownTimer are flags shared across these callbacks, and the optional
 * LoginCompleteAction from the intent is passed on to the email, initialization and login-complete
 * steps.
 */
package com.wu.main.controller.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dravoza.haochang.widget.edittext.EditTextWithCleanIcon;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ClickTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.utils.AppUtils;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.controller.activities.WebViewActivity;
import com.wu.main.model.data.login.LoginData;
import com.wu.main.model.info.app.LoginCompleteAction;
import com.wu.main.tools.haochang.log.LogFile;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformActionType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformLoginListener;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformUserInfo;
import com.wu.main.tools.thirdparty.qq_sina_wechat.qq.QqUtils;
import com.wu.main.tools.thirdparty.qq_sina_wechat.sina.SinaWeiboUtils;
import com.wu.main.tools.thirdparty.qq_sina_wechat.wechat.WeChat;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 登录页面
 */

public class LoginActivity extends BaseActivity implements EditTextWithCleanIcon.EditTextWatcher, EditTextWithCleanIcon.BtnClickListener, PlatformLoginListener {
    /**
     * Adds the action extra only when it is non-null, so receiveParam leaves action null when none
     * is given.
     */
    public static void open(Context context, LoginCompleteAction action) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (action != null)
            intent.putExtra(IntentConstant.IntentKey_login_action, action);
        context.startActivity(intent);
    }

    public static void open(Context context) {
        open(context, null);
    }

    /**
     * 验证码接口限制
     */
    private final int CAPTCHA_LIMIT = 1000 * 60;

    /**
     * etTel holds the phone number and etCer the captcha; etCer's right-side text also acts as the
     * get-code button, handled in rightClick.
     */
    private EditTextWithCleanIcon etTel, etCer;
    private ShapeButton stvLogin;

    /**
     * {@link WeChat}
     * {@link QqUtils}
     * {@link SinaWeiboUtils}
     */
    private WeChat weChat;
    private QqUtils qqUtils;
    private SinaWeiboUtils sinaWeiboUtils;
    /**
     * 登录数据
     */
    private LoginData data;

    /**
     * 倒记时计时器
     */
    private CountDownTimer timer;

    private LoginCompleteAction action;

    /**
     * Blocks a second platform login while one is pending. onClick clears it; loginError,
     * loginCancel, loginComplete for the GetUserInfo action, telCapture, loginResultSuccess and
     * onResume set it again.
     */
    private boolean validClick = true;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        // getParcelableExtra is only reached when the extra exists; otherwise action stays null.
        if (intent.hasExtra(IntentConstant.IntentKey_login_action))
            action = intent.getParcelableExtra(IntentConstant.IntentKey_login_action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
        // keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If a platform login leaves the screen without calling back, the loading dialog and a
        // false validClick would remain; resetting both here lets the icons respond again.
        closeLoading();
        validClick = true;
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_phone_login";
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.login_layout);

        ((BaseTextView) findViewById(R.id.btv_title)).setBold(true);
        etTel = (EditTextWithCleanIcon) findViewById(R.id.et_tel);
        etTel.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
        etCer = (EditTextWithCleanIcon) findViewById(R.id.et_certificate);
        etCer.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
        // The right text starts unclickable; afterTextChanged enables it once a number is typed
        // and no countdown is running.
        etCer.setRightText(R.string.get_security_code);
        etCer.setRightTextClickable(false);

        stvLogin = (ShapeButton) findViewById(R.id.btn_login);
        // Stays disabled until afterTextChanged sees both fields non-empty.
        stvLogin.setEnabled(false);

        ImageView ivQq = (ImageView) findViewById(R.id.iv_qq);
        ImageView ivSina = (ImageView) findViewById(R.id.iv_sina);
        ImageView ivWeChat = (ImageView) findViewById(R.id.iv_weChat);
        ImageView ivEmail = (ImageView) findViewById(R.id.iv_mail);
        ClickTextView ctvAgreement = (ClickTextView) findViewById(R.id.ctv_agreement);
        // Taps on the clickable part of the agreement text go to this activity's onClick, whose
        // ctv_agreement branch opens the terms page in WebViewActivity.
        ctvAgreement.underline(false).
                clickRange(6, this).
                clickTextColor(R.color.maincolor).builder();

        etTel.setEditTextWatcher(this);
        etCer.setEditTextWatcher(this);

        // Taps on etCer's right text arrive in rightClick.
        etCer.setClickListener(this);

        stvLogin.setOnClickListener(this);
        ivQq.setOnClickListener(this);
        ivSina.setOnClickListener(this);
        ivWeChat.setOnClickListener(this);
        ivEmail.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        data = new LoginData(this);
        data.setLoginListener(new LoginData.ILoginData() {
            @Override
            public void telCapture(boolean result) {
                validClick = true;
                // When a code is sent, the right text shows the full countdown at once: 60000 ms
                // gives "(60s)". The timer then starts. On failure the text becomes clickable
                // again so the user can retry.
                if (result) {
                    etCer.setRightText(getCountDownText(CAPTCHA_LIMIT));
                    etCer.setRightTextClickable(false);
                    mIsDownTimer = true;
                    timer.start();
                } else {
                    etCer.setRightTextClickable(true);
                    mIsDownTimer = false;
                }

            }

            @Override
            public void loginResultSuccess(int initialize, int emailVerified, JSONObject jsonObject, int loginType) {
                validClick = true;
                JiaoChangDialog.closeDialog();
                // An initialize value of 0 sends the raw JSON and login type to
                // InitializedActivity; any other value completes login directly. Both paths finish
                // this screen.
                if (initialize == 0) {
                    InitializedActivity.open(LoginActivity.this, jsonObject.toString(), loginType, action);
                } else {
                    UserInfoUtils.loginComplete(LoginActivity.this, action);
                }
                finish();
            }

            @Override
            public void loginResultFail(int errno) {

            }
        });

        // A one-minute timer that ticks every second. onFinish clears mIsDownTimer so that
        // afterTextChanged may re-enable the right text.
        timer = new CountDownTimer(CAPTCHA_LIMIT, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                etCer.setRightText(getCountDownText(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                mIsDownTimer = false;
                etCer.setRightText(getCountDownText(0));
                etCer.setRightTextClickable(true);
            }
        };

        initPlatform();

    }

    /**
     * Formats get_security_code_again with a seconds suffix. For example, 45000 ms gives "(45s)".
     * Anything under 1000 ms divides to 0 and gives an empty suffix, which is the text onFinish
     * shows.
     */
    private String getCountDownText(long millisUntilFinished) {
        return String.format(Locale.getDefault(), getResources().getString(R.string.get_security_code_again), (millisUntilFinished / 1000L <= 0 ? "" : String.format(Locale.getDefault(), "(%ds)", (millisUntilFinished / 1000L))));
    }

    /**
     * Each platform helper reports back through the PlatformLoginListener callbacks below; finish
     * releases all three.
     */
    private void initPlatform() {
        /**
         * 初始化第三方登录
         * {@link WeChat}
         * {@link QqUtils}
         * {@link SinaWeiboUtils}
         */
        qqUtils = new QqUtils(this);
        qqUtils.setLoginQQ(this);

        sinaWeiboUtils = new SinaWeiboUtils(this);
        sinaWeiboUtils.setLoginListener(this);

        weChat = new WeChat(this);
        weChat.setLoginListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // clearUser runs on every tap before dispatch, including taps that only open the agreement
        // page or email login.
        UserInfoUtils.clearUser();

        if (v.getId() == R.id.iv_mail) {
            EmailLoginActivity.open(this, action);
        } else if (v.getId() == R.id.ctv_agreement) {
            startActivity(new Intent(this, WebViewActivity.class).putExtra("url", "https://terms.example/static/serve.html"));
        } else if (v.getId() == R.id.btn_login) {
            // No format check is done here; the button is only enabled while both fields are
            // non-empty.
            data.telLogin(etTel.getText(), etCer.getText());
        } else { // 第三方登录
            // The loading dialog is shown before the platform call, and the platform callbacks
            // close it again.
            if (validClick) {
                validClick = false;
                showLoading();
                switch (v.getId()) {
                    case R.id.iv_qq:
                        qqUtils.loginQq();
                        break;
                    case R.id.iv_sina:
                        sinaWeiboUtils.login();
                        break;
                    case R.id.iv_weChat:
                        weChat.login();
                        break;
                }
            }
        }
    }

    private void showLoading() {
        new JiaoChangDialog.Builder(this).
                dialogEnum(JiaoChangDialog.DialogEnum.LOADING).build().show();
    }

    private void closeLoading() {
        JiaoChangDialog.closeDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, AppUtils.closeApp is called instead of just leaving
        // this screen.
        AppUtils.closeApp();
    }

    @Override
    public void finish() {
        // Stops the countdown and detaches the LoginData listener so that no tick or login result
        // touches the finishing screen. The platform helpers are then released and nulled.
        if (timer != null)
            timer.cancel();
        data.setLoginListener(null);
        qqUtils.release();
        weChat.release();
        sinaWeiboUtils.release();
        qqUtils = null;
        weChat = null;
        sinaWeiboUtils = null;
        super.finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for changes in either field. The login button needs both fields non-empty; the
        // captcha right text needs a number and no running countdown.
        if (!TextUtils.isEmpty(etCer.getText()) && !TextUtils.isEmpty(etTel.getText())) {
            stvLogin.setEnabled(true);
        } else
            stvLogin.setEnabled(false);
        etCer.setRightTextClickable(!TextUtils.isEmpty(etTel.getText()) && !mIsDownTimer);

    }

    /**
     * True from a successful code request until the timer finishes.
     */
    private boolean mIsDownTimer = false;

    @Override
    public void rightClick() {
        String tel = etTel.getText();
        // Only a number that passes verifyPhoneNumber requests a code. The right text is disabled
        // at once so repeat taps are blocked until telCapture fails or the countdown ends.
        if (FormatRulesUtils.verifyPhoneNumber(this, tel)) {
            etCer.setRightTextClickable(false);
            data.getTelCaptcha(tel);
        }
    }

    /***********************************************第三方登录回调********************************************/

    @Override
    public void loginError(int action, String errorMsg) {
        // Any platform error unblocks the icons, logs the action and message, and closes the
        // loading dialog.
        validClick = true;
        LogFile.writeLog("other login loginError action" + action + " errorMsg:" + errorMsg);
        closeLoading();
    }

    @Override
    public void loginComplete(int action, PlatformType type) {
        // Only the GetUserInfo step reads user data; other completed actions just close the dialog
        // and leave validClick unchanged.
        if (action == PlatformActionType.GetUserInfo.ordinal()) {
            validClick = true;
            PlatformUserInfo userInfo = null;
            switch (type) {
                case QQ:
                    userInfo = qqUtils.readUser(this);
                    break;
                case SINA:
                    userInfo = sinaWeiboUtils.readUser(this);
                    break;
                case WECHAT:
                    userInfo = weChat.readUser(this);
                    break;
            }
            // A null user from the helper is only logged, and no backend login follows.
            if (userInfo != null)
                data.otherLogin(type.getPlatformName(), userInfo.getUserId(), userInfo.getNickname(), userInfo.getUnionid());
            else
                LogFile.writeLog("other login " + type.getPlatformName() + " login userInfo is null");
        }
        closeLoading();
    }

    @Override
    public void loginCancel(int action) {
        // A cancelled platform login unblocks the icons and closes the loading dialog.
        validClick = true;
        System.out.println("LoginActivity.loginCancel");
        closeLoading();
    }

    /***********************************************第三方登录回调********************************************/
}
