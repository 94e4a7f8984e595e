/*
 * Email registration screen with the same form rules as login: the button is enabled only while
 * both fields hold text, the password visibility toggles, and touching the screen hides the
 * keyboard. Register trims both inputs, checks their formats and sends them through
 * LoginData.emailRegister. The reply's isAuth and isPerfect values pick the verification hint,
 * profile completion or finished login. The screen also shows a grid of app icons when AppConfig
 * lists at least two apps.
 */
package com.wu.main.controller.activities.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.edittext.EditTextWithCleanIcon;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.AppUtils;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.controller.adapters.login.AppIconAdapter;
import com.wu.main.model.data.login.LoginData;
import com.wu.main.model.info.app.LoginCompleteAction;
import com.wu.main.widget.title.TitleView;

import org.json.JSONObject;

/**
 *
 * Function: 邮箱注册界面
 *
 */
public class EmailRegisterActivity extends BaseActivity {
    /**
     * Read from the intent in receiveParam. It is passed on to InitializedActivity or
     * UserInfoUtils.loginComplete.
     */
    private LoginCompleteAction action;

    private EditTextWithCleanIcon mEmailEdit, mPwdEdit;
    private ShapeButton mRegisterBtn;
    private TitleView mTitleView;
    private PullToRefreshGridView mAppGrid;

    /**
     * The watchers set these flags, and the register button is enabled only when both are true.
     */
    private boolean mEmailNotEmpty, mPwdNotEmpty;

    private InputMethodManager mManager;

    public static void open(Context context, LoginCompleteAction action) {
        Intent intent = new Intent(context, EmailRegisterActivity.class);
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
        return "page_mail_signin";
    }

    @Override
    protected void initViews() {
        super.initViews();
        mManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        setContentView(R.layout.email_register_layout);
        mTitleView = (TitleView) findViewById(R.id.title_view);
        // The title's left button only closes this screen.
        mTitleView.setTitle(R.string.register_xi_tan_permit)
                .setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {
                    @Override
                    public void onLeftBtnClick() {
                        finish();
                    }
                });
        mEmailEdit = (EditTextWithCleanIcon) findViewById(R.id.email_edit);
        mPwdEdit = (EditTextWithCleanIcon) findViewById(R.id.pwd_edit);

        // The masked type here must match the combination that rightClick compares against.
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
                // The flag follows the current length, so clearing the field disables the button.
                mEmailNotEmpty = s.length() > 0;
                mRegisterBtn.setEnabled(mPwdNotEmpty && mEmailNotEmpty);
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
                mRegisterBtn.setEnabled(mPwdNotEmpty && mEmailNotEmpty);
            }
        });
        mPwdEdit.setNoPaste(true);
        mPwdEdit.setClickListener(new EditTextWithCleanIcon.BtnClickListener() {
            @Override
            public void rightClick() {
                // Masked switches to plain text with the display icon; any other type switches
                // back to masked.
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

        mRegisterBtn = (ShapeButton) findViewById(R.id.register_btn);
        // Disabled until both watchers report text.
        mRegisterBtn.setEnabled(false);
        mRegisterBtn.setOnClickListener(new Click());

        // Hidden when the list is null or has fewer than two entries. For example, one app hides
        // it and two apps show it.
        findViewById(R.id.app_list).setVisibility(
                AppConfig.getAppList() == null
                        || AppConfig.getAppList().size() < 2 ? View.GONE
                        : View.VISIBLE);
        mAppGrid = (PullToRefreshGridView) findViewById(R.id.app_grid);
        // Pull-to-refresh is disabled, so the view works as a plain grid.
        mAppGrid.setMode(PullToRefreshBase.Mode.DISABLED);
        GridView gv = mAppGrid.getRefreshableView();
        AppIconAdapter adapter = new AppIconAdapter(this, true);
        // Columns equal the adapter's item count, so all icons sit in one row; three items give
        // three columns.
        gv.setNumColumns(adapter.getCount());
        // Icons can be clicked only when AppUtils.isGooglePlay() returns false.
        adapter.setCanClick(!AppUtils.isGooglePlay());
        gv.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private void register() {
        final String email = mEmailEdit.getText().trim();
        String pwd = mPwdEdit.getText().trim();
        if (FormatRulesUtils.verifyEmail(EmailRegisterActivity.this, email)
                && FormatRulesUtils.verifyPwd(EmailRegisterActivity.this, pwd)) {
            new LoginData(this).setLoginListener(new LoginData.ILoginData() {
                @Override
                public void telCapture(boolean result) {

                }

                @Override
                public void loginResultSuccess(int isPerfect, int isAuth, JSONObject jsonObject, int loginType) {
                    // isAuth is checked first. With isAuth 0 and isPerfect 0 the user sees the
                    // verification hint, not profile completion.
                    if (isAuth == 0) {
                        //未验证邮箱
                        startActivity(new Intent(EmailRegisterActivity.this, EmailRegisterHintActivity.class));
                    } else if (isPerfect == 0) {
                        //未完善信息
                        InitializedActivity.open(EmailRegisterActivity.this, jsonObject.toString(), loginType, action);
                    } else {
                        //登录成功
                        UserInfoUtils.loginComplete(EmailRegisterActivity.this, action);
                    }
                    // Runs after all three branches, so this screen closes after any successful
                    // reply.
                    finish();
                }


                // Failures get no handling in this screen.
                @Override
                public void loginResultFail(int response) {

                }
            }).emailRegister(email, pwd);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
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
            // Only the register button uses this listener.
            switch (v.getId()) {
                case R.id.register_btn:
                    register();
                    break;
            }
        }
    }
}
