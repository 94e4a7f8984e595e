/*
 * Works as the startup screen. initData builds base app data, requests reminder info and connects
 * to HMS. On each resume it checks whether the device environment fits. If it does not, a
 * single-button warning is shown whose cancel callback closes the app. Otherwise a logged-in user
 * goes through the login-complete flow and anyone else is sent to the guide screen, and this
 * screen then finishes.
 */
package com.wu.main.controller.activities;

import android.os.Bundle;

import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.AppUtils;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.controller.activities.login.GuideActivity;
import com.wu.main.hms.agent.HMSAgent;
import com.wu.main.hms.agent.common.handler.ConnectHandler;
import com.wu.main.model.data.AppData;
import com.wu.main.model.data.RemindData;
import com.wu.main.tools.haochang.log.Logger;

/**
 * logo页面，用于启动，初始化一些用户必要的信息，软件基础信息
 */
public class LogoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes when other activities already sit below it in its task, so a repeat launch does
        // not leave a second startup screen running.
        if (!isTaskRoot()) {
            finish();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        //初始化App基础数据。
        new AppData().initApp();
        //请求提醒信息
        new RemindData().requestRemind(BaseApplication.currentActivity, null);

        //连接HMS
        HMSAgent.connect(this,  new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                // The connect result code is only logged, and startup never waits for the
                // connection.
                Logger.d("HMS connect end:" + rst);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        //判断手机环境是否适合
        if (!DeviceConfig.chickEnvironment()) {
            new WarningDialog.Builder(this).setContent(R.string.device_not_fit)
                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .setListener(new WarningDialog.IOnWarningDialogListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onOnlyCancelClick() {
                            // Closing the app is the only response wired to this dialog; the
                            // positive and negative callbacks do nothing.
                            AppUtils.closeApp();
                        }
                    }).build().show();
        } else {
            if (UserInfoUtils.isLogin()) {
                //已登录，完成登录流程
                UserInfoUtils.loginComplete(LogoActivity.this);
            } else {
                //进入引导页面
                GuideActivity.open(this);
            }
            // Finished after either route so the startup screen does not remain in the back stack.
            finish();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.logo_layout_activity);
    }

}
