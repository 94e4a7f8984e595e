/*
 * Shows the signed-in user's phone, email and third-party (QQ, WeChat, Sina Weibo) bindings, and
 * lets the user bind or unbind each of them. Account data is fetched from UserData in initData,
 * which runs on every onResume and after any child screen returns RESULT_OK; bindData then pushes
 * it into the views and recounts the usable login methods. Toggling a platform switch either asks
 * the server to unbind it or starts that platform's login, whose PlatformLoginListener callbacks
 * bind the account on the server and reload the data. The shared loginTypeCount stops the user
 * from removing the last remaining way to sign in.
 */
package com.wu.main.controller.activities.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.switchbutton.SwitchButton;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.model.data.user.UserData;
import com.wu.main.model.info.user.AccountInfo;
import com.wu.main.tools.haochang.http.HttpError;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformActionType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformLoginListener;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformUserInfo;
import com.wu.main.tools.thirdparty.qq_sina_wechat.qq.QqUtils;
import com.wu.main.tools.thirdparty.qq_sina_wechat.sina.SinaWeiboUtils;
import com.wu.main.tools.thirdparty.qq_sina_wechat.wechat.WeChat;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @description: 账号管理
 */

public class AccountManagerActivity extends BaseActivity implements SwitchButton.OnSwitchButtonListener, PlatformLoginListener {
    public final static String TAG = AccountManagerActivity.class.getSimpleName();

    private ShapeButton mChangPhoneBtn;
    private ShapeButton mChangPwdBtn;
    private BaseTextView mPhoneTv;
    private BaseTextView mEmailTv;
    private BaseTextView mSinaNickTv;
    private BaseTextView mWeiXinNickTv;
    private BaseTextView mQQNickTv;
    private SwitchButton mSinaBtn;
    private SwitchButton mWeiXinBtn;
    private SwitchButton mQQBtn;

    /**
     * Bound third-party accounts keyed by provider code "0", "1" or "2" (QQ, WeChat, Weibo); an
     * absent key means that platform is unbound, which switchChange uses to pick unbind or login.
     */
    private HashMap<String, AccountInfo.ThirdAccount> map;
    private QqUtils qqUtils;
    private SinaWeiboUtils sinaWeiboUtils;
    private WeChat weChat;

    /**
     * Number of usable sign-in methods: a non-empty phone, a verified email, and one per oauth
     * entry. For example, phone plus QQ gives 2, so QQ may be unbound, after which the count drops
     * to 1 and the phone can no longer be removed.
     */
    private int loginTypeCount = 0;
    /**
     * Last account data from the server; the click handlers read it, so they rely on a successful
     * load having set it.
     */
    private AccountInfo mAccountInfo;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.account_manager_layout);
        ((TitleView) findViewById(R.id.title_view)).setTitle(R.string.account_manager);

        Click click = new Click();

        mChangPhoneBtn = (ShapeButton) findViewById(R.id.change_phone_btn);
        // Action buttons and switches start disabled and are only enabled by bindData once account
        // data has arrived.
        mChangPhoneBtn.setEnabled(false);
        mChangPhoneBtn.setOnClickListener(click);

        mChangPwdBtn = (ShapeButton) findViewById(R.id.change_password);
        mChangPwdBtn.setOnClickListener(click);
        mChangPwdBtn.setStyleType(ShapeButton.STYLE_SH);
        mChangPwdBtn.setEnabled(false);

        mPhoneTv = (BaseTextView) findViewById(R.id.phone_number_tv);
        mEmailTv = (BaseTextView) findViewById(R.id.email_tv);
        mSinaNickTv = (BaseTextView) findViewById(R.id.sina_nick_tv);
        mWeiXinNickTv = (BaseTextView) findViewById(R.id.weixin_nick_tv);
        mQQNickTv = (BaseTextView) findViewById(R.id.qq_nick_tv);

        mSinaBtn = (SwitchButton) findViewById(R.id.sina_switch_btn);
        mWeiXinBtn = (SwitchButton) findViewById(R.id.weixin_switch_btn);
        mQQBtn = (SwitchButton) findViewById(R.id.qq_switch_btn);
        mSinaBtn.setEnabled(false);
        mWeiXinBtn.setEnabled(false);
        mQQBtn.setEnabled(false);
        mSinaBtn.setOnSwitchButtonListener(this);
        mWeiXinBtn.setOnSwitchButtonListener(this);
        mQQBtn.setOnSwitchButtonListener(this);

        initPlatform();

    }

    /**
     * Creates one helper per platform and registers this activity as their login listener, so
     * every platform reports through loginComplete, loginError and loginCancel.
     */
    private void initPlatform() {
        qqUtils = new QqUtils(this);
        sinaWeiboUtils = new SinaWeiboUtils(this);
        weChat = new WeChat(this);
        qqUtils.setLoginQQ(this);
        sinaWeiboUtils.setLoginListener(this);
        weChat.setLoginListener(this);
    }

    @Override
    protected void initData() {
        super.initData();

        // Requests the account info asynchronously; on success it is cached and rendered, and on
        // failure the switches stay disabled so no bind or unbind can start without data.
        new UserData(this).setAccountInfoListener(new UserData.IAccountListener() {
            @Override
            public void accountInfo(AccountInfo accountInfo) {
                mAccountInfo = accountInfo;
                AccountManagerActivity.this.bindData(accountInfo);
            }

            @Override
            public void accountInfoFailed() {
                mQQBtn.setEnabled(false);
                mWeiXinBtn.setEnabled(false);
                mSinaBtn.setEnabled(false);
            }
        }).getAccountInfo();

    }

    /**
     * Rebuilds the whole screen from accountInfo and recounts login methods from zero, so calling
     * it again after a local change, such as clearing the email, gives a consistent state.
     */
    private void bindData(AccountInfo accountInfo) {
        loginTypeCount = 0;
        mChangPhoneBtn.setVisibility(View.VISIBLE);
        mChangPwdBtn.setVisibility(View.VISIBLE);

        String email = accountInfo.getEmail();
        String phone = accountInfo.getTelphone();
        mChangPhoneBtn.setEnabled(true);
        mChangPwdBtn.setEnabled(true);

        if (!TextUtils.isEmpty(phone)) {
            loginTypeCount++;
        }
        mChangPhoneBtn.setText(TextUtils.isEmpty(phone) ? R.string.setting_account_manager_bind_phone : R.string.setting_account_manager_unbind_phone);
        mPhoneTv.setText(phone);

        // An email counts as a login method only when it is non-empty and verified
        // (getEmailVerified() == 1).
        if (!TextUtils.isEmpty(email) && accountInfo.getEmailVerified() == 1) {
            loginTypeCount++;
        }

        // The second button has three states: no email leads to binding one, an unverified email
        // shows a warning style and text, and a verified email leads to changing the password.
        mChangPwdBtn.setStyleType(accountInfo.getEmailVerified() == 0 && !TextUtils.isEmpty(email) ? ShapeButton.STYLE_SH_WARNING : ShapeButton.STYLE_SH);
        mChangPwdBtn.setText(TextUtils.isEmpty(email) ? R.string.setting_account_manager_bind_email : accountInfo.getEmailVerified() == 0 ? R.string.setting_account_manager_email_unverified : R.string.setting_account_manager_change_pwd);
        mEmailTv.setText(email);

        // Switches are reset to off first, so a platform missing from the oauth list shows as
        // unbound.
        mQQBtn.setSwitched(false);
        mWeiXinBtn.setSwitched(false);
        mSinaBtn.setSwitched(false);

        mQQBtn.setEnabled(true);
        mWeiXinBtn.setEnabled(true);
        mSinaBtn.setEnabled(true);

        map = new HashMap<>(); //0-腾讯 1-微信 2-微博
        if (accountInfo.getOauth() != null && accountInfo.getOauth().size() != 0) {
            for (AccountInfo.ThirdAccount thirdAccount : accountInfo.getOauth()) {
                // Every oauth entry adds to the count, including one with a provider code other
                // than 0, 1 or 2.
                loginTypeCount++;
                String type = thirdAccount.getOauthprovider();
                if ("0".equals(type)) {
                    map.put("0", thirdAccount);
                    mQQBtn.setSwitched(true);
                    mQQNickTv.setText(thirdAccount.getNickname());
                    continue;
                }
                if ("1".equals(type)) {
                    map.put("1", thirdAccount);
                    mWeiXinBtn.setSwitched(true);
                    mWeiXinNickTv.setText(thirdAccount.getNickname());
                    continue;
                }
                if ("2".equals(type)) {
                    map.put("2", thirdAccount);
                    mSinaBtn.setSwitched(true);
                    mSinaNickTv.setText(thirdAccount.getNickname());
                }
            }
        }
    }

    @Override
    public void onSwitchChange(SwitchButton switchButton, boolean switchState) {
        // 仅剩一种登录方式时不允许解绑
        if (!switchButton.isSwitched() && loginTypeCount <= 1) {
            // Turning off the only remaining login method is reverted at once, so the account
            // always keeps at least one way to sign in.
            switchButton.setSwitched(true);
            return;
        }
        // Only the tapped switch is disabled here; the unbind and login callbacks later re-enable
        // all three.
        switchButton.setEnabled(false);
        switch (switchButton.getId()) {
            case R.id.sina_switch_btn:
                switchChange(map.get("2"), 2, switchButton);
                break;
            case R.id.weixin_switch_btn:
                switchChange(map.get("1"), 1, switchButton);
                break;
            case R.id.qq_switch_btn:
                switchChange(map.get("0"), 0, switchButton);
                break;
            default:
                break;
        }
    }

    /**
     * 第三方开关点击
     *
     * @param thirdAccount
     * @param type         0-腾讯 1-微信 2-微博
     * @param switchButton
     */
    private void switchChange(AccountInfo.ThirdAccount thirdAccount, int type, SwitchButton switchButton) {
        // A bound account means the user is turning it off: the switch is put back on until the
        // server confirms, and unBindPlatform clears it on success.
        if (thirdAccount != null) {
            if (!switchButton.isSwitched()) {
                switchButton.setSwitched(true);
            } else {
                return;
            }

            switch (type) {
                case 0:
                    unBindPlatform("qq");
                    break;
                case 1:
                    unBindPlatform("weixin");
                    break;
                case 2:
                    unBindPlatform("sina");
                    break;
            }
        } else {
            if (switchButton.isSwitched()) {
                showLoading();

                // For an unbound platform, the switch is set back off until the platform login
                // finishes and initData reloads the real state; the loading dialog covers the
                // external login.
                switchButton.setSwitched(false);
                switch (type) {
                    case 0:
                        qqUtils.loginQq();
                        break;
                    case 1:
                        weChat.login();
                        break;
                    case 2:
                        sinaWeiboUtils.login();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * 解除绑定第三方
     *
     * @param platformName qq-腾讯 weixin-微信 sina-微博
     */
    private void unBindPlatform(final String platformName) {
        // Unbinds on the server, then on success updates only the affected switch, nickname and
        // map entry locally and decrements loginTypeCount instead of reloading.
        new UserData(this).unBindPlatform(platformName, new UserData.IRequestResult() {
            @Override
            public void onSuccess() {
                if (platformName.equals("qq")) {
                    mQQBtn.setSwitched(false);
                    mQQNickTv.setText("");
                    map.remove("0");
                } else if (platformName.equals("sina")) {
                    mSinaBtn.setSwitched(false);
                    mSinaNickTv.setText("");
                    map.remove("2");
                } else if (platformName.equals("weixin")) {
                    mWeiXinBtn.setSwitched(false);
                    mWeiXinNickTv.setText("");
                    map.remove("1");
                }
                loginTypeCount--;

                // All three switches are re-enabled on both success and failure, undoing the
                // disable done in onSwitchChange.
                mQQBtn.setEnabled(true);
                mWeiXinBtn.setEnabled(true);
                mSinaBtn.setEnabled(true);
            }

            @Override
            public void onFailed(int error) {
                mQQBtn.setEnabled(true);
                mWeiXinBtn.setEnabled(true);
                mSinaBtn.setEnabled(true);
            }
        });
    }

    class Click extends OnBaseClickListener {

        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.change_phone_btn:
                    // No phone means binding a new one; otherwise the phone screen is opened for
                    // unbinding, but only when at least one other login method remains.
                    if (TextUtils.isEmpty(mAccountInfo.getTelphone())) {
                        BindPhoneActivity.openForResult(AccountManagerActivity.this, "", true, BIND_PHONE_CODE);
                    } else {
                        if (loginTypeCount < 2)
                            return;
                        BindPhoneActivity.openForResult(AccountManagerActivity.this, mAccountInfo.getTelphone(), false, BIND_PHONE_CODE);
                    }
                    break;
                case R.id.change_password:
                    if (TextUtils.isEmpty(mAccountInfo.getEmail())) {
                        // 绑定邮箱
                        BindEmailActivity.openForResult(AccountManagerActivity.this, BIND_EMAIL_CODE);
                    } else {
                        // An unverified email opens a choice between resending verification and
                        // withdrawing the email.
                        if (mAccountInfo.getEmailVerified() == 0) {
                            //未验证邮箱
                            operationDialog();
                        } else {
                            //修改密码
                            startActivity(new Intent(AccountManagerActivity.this, ChangePasswordActivity.class));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Request codes for the child screens; any RESULT_OK from them triggers a reload in
     * onActivityResult.
     */
    public static final int BIND_EMAIL_CODE = 0x200;
    public static final int BIND_PHONE_CODE = 0x201;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves the current data as it is.
        if (resultCode == RESULT_OK) {
            initData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the loading dialog if the user leaves, for example while a platform login screen
        // is in front.
        dismissLoading();
    }

    @Override
    public void loginError(int action, String errorMsg) {
        // A failed or cancelled platform login only restores the UI: nothing was bound, so no
        // reload is needed.
        dismissLoading();
        mQQBtn.setEnabled(true);
        mWeiXinBtn.setEnabled(true);
        mSinaBtn.setEnabled(true);
    }

    @Override
    public void loginComplete(int action, PlatformType platformType) {
        // Only the user-info step leads to binding; any other completed action just ends the
        // loading state.
        if (action == PlatformActionType.GetUserInfo.ordinal()) {
            PlatformUserInfo info = null;
            switch (platformType) {
                case QQ:
                    info = qqUtils.readUser(this);
                    break;
                case SINA:
                    info = sinaWeiboUtils.readUser(this);
                    break;
                case WECHAT:
                    info = weChat.readUser(this);
                    info.setPlatformName("weixin");
                    break;
            }
            if (info != null) {
                // Sends the platform profile to the server, and on success reloads the account so
                // the switch and nickname reflect the new binding.
                new UserData(this).bindPlatform(info, new UserData.IRequestResult() {
                    @Override
                    public void onSuccess() {
                        AccountManagerActivity.this.initData();
                    }

                    @Override
                    public void onFailed(int error) {
                    }
                });
            }
        } else {
            // This branch clears the loading dialog and re-enables the switches like the error
            // path.
            dismissLoading();
            mQQBtn.setEnabled(true);
            mWeiXinBtn.setEnabled(true);
            mSinaBtn.setEnabled(true);
        }
    }

    @Override
    public void loginCancel(int action) {
        dismissLoading();
        mQQBtn.setEnabled(true);
        mWeiXinBtn.setEnabled(true);
        mSinaBtn.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes made in child screens or elsewhere are
        // picked up.
        initData();
    }

    @Override
    public void finish() {
        // Platform helpers are released before the activity finishes.
        qqUtils.release();
        sinaWeiboUtils.release();
        weChat.release();
        super.finish();
    }

    /**
     * 未验证邮箱点击
     */
    private void operationDialog() {
        // The three option labels are the dialog rows; the chosen row is matched back by its text,
        // and the last row (cancel) only closes the dialog.
        final ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.setting_account_manager_send_verify_info_again));
        list.add(getString(R.string.setting_account_manager_cancel_verify));
        list.add(getString(R.string.cancel));

        new JiaoChangDialog.Builder(this)
                .dialogList(list)
                .dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
                    @Override
                    public void onSelectItem(int position) {
                        String value = list.get(position);
                        if (getString(R.string.setting_account_manager_send_verify_info_again).equals(value)) {
                            // 再次发送验证信息
                            emailVerify();
                        } else if (getString(R.string.setting_account_manager_cancel_verify).equals(value)) {
                            //撤销验证
                            unbindEmail();
                        }
                        // The dialog is closed after any choice, including cancel.
                        JiaoChangDialog.closeDialog();
                    }
                })
                .build()
                .show();
    }

    // 再次发送验证信息
    private void emailVerify() {
        new UserData(this).emailVerify(mAccountInfo.getEmail(), new UserData.IRequestResult() {
            @Override
            public void onSuccess() {
                toast(true);
            }

            @Override
            public void onFailed(int error) {
                // If the server says the email is already verified, local data is corrected and
                // re-rendered, which switches the button to change-password and adds the email to
                // loginTypeCount.
                if (error == HttpError.HTTP_REQUEST_EMAIL_HAS_AUTHENTICATION) {
                    mAccountInfo.setEmailVerified(1);
                    bindData(mAccountInfo);
                }
            }
        });
    }

    // 撤销验证信息 解绑邮箱
    private void unbindEmail() {
        new UserData(this).unbindEmail(new UserData.IRequestResult() {
            @Override
            public void onSuccess() {
                // 解绑成功
                mAccountInfo.setEmail("");
                // Clearing the email locally and re-rendering turns the button back into "bind
                // email" without another fetch.
                bindData(mAccountInfo);

                toast(true);
            }

            @Override
            public void onFailed(int error) {
                if (error == HttpError.HTTP_REQUEST_EMAIL_HAS_AUTHENTICATION) {
                    mAccountInfo.setEmailVerified(1);
                    bindData(mAccountInfo);
                }
            }
        });
    }

    /**
     * Shown while a platform login is running; dismissLoading closes it through the shared dialog
     * close call.
     */
    private void showLoading() {
        new JiaoChangDialog.Builder(this)
                .dialogEnum(JiaoChangDialog.DialogEnum.LOADING)
                .build()
                .show();
    }

    private void dismissLoading() {
        JiaoChangDialog.closeDialog();
    }

    private void toast(boolean success) {
        // Uses a hint style and success text when success is true, and a warning style and failure
        // text otherwise.
        new PromptToast(this).show(success ? PromptToast.ToastType.HINT : PromptToast.ToastType.WARNING, success ? R.string.setting_account_manager_operate_success : R.string.setting_account_manager_operate_failed);
    }
}
