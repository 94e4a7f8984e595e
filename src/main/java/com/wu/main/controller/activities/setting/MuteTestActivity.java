/*
 * Runs a mute-level test for the audio engine. onCreate checks permission on a background task,
 * then on the UI thread either shows a blocking warning or calls setData, which builds a
 * TSAEConfig and registers its progress and result callbacks. startTest begins a check. The engine
 * then reports progress into the round progress view and finally a dB value. That value is handed
 * to TSAEConfig, stored under a headset-specific key and posted through SettingData. Headset plug
 * events, audio-focus loss and backgrounding go to testInterrupt, which stops the check and offers
 * a reset, while finish tears the engine down and launches the intent passed through open.
 */
package com.wu.main.controller.activities.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dravoza.haochang.widget.progressview.RoundProgressView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.welrelia.main.TSAEConfig;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.model.data.SettingData;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.log.LogFile;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.media.MediaInfoUtils;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.title.TitleView;

import java.util.Locale;

/**
 * 功能描述：静音测试
 *
 */
public class MuteTestActivity extends BaseActivity implements EventObserver {
    private final String TAG = "MuteTestActivity";
    private TSAEConfig config;
    private ShapeButton buttonView;
    private TitleView titleView;
    private RoundProgressView progressView;
    private View hint_tv;
    /**
     * Only read when isShowBackView is true; onClick then starts a test only if the live earphone
     * state equals this value.
     */
    private boolean isHeadset;// 是否是插耳机检测
    /**
     * True from startTest until the result callback or the interrupt dialog clears it;
     * testInterrupt does nothing while it is false.
     */
    private boolean isStartTest = false; // 是否开始检测
    /**
     * Once true, the next click on the test button closes the screen instead of starting a test.
     */
    private boolean isComplete = false;// 是否全部测试完成
    /**
     * Also decides whether the title shows a back icon, whether the back key works, and which
     * branch onClick takes.
     */
    private boolean isShowBackView;
    /**
     * Intent forwarded through open and launched from finish; when null, finish starts nothing.
     */
    private Intent intent;
    /**
     * Static, so it holds the context from the latest open call until finish sets it back to null.
     */
    private static Context mContext;
    /**
     * Only a value above 0 makes finish launch the forwarded intent for a result from the caller
     * activity.
     */
    private int requestCode = 0;

    /**
     * The forwarded intent is started when this screen finishes: for a result when the caller
     * gives a request code, else with plain startActivity.
     */
    public static void open(Context context, boolean isHeadset, boolean isShowBackView, Intent intent) {
        // Uses request code 0, so finish falls back to a plain startActivity.
        open(context, isHeadset, isShowBackView, intent, 0);
    }

    /**
     * The caller is kept in the static field before launching because finish needs it later to
     * start the forwarded intent for a result.
     */
    public static void open(Context context, boolean isHeadset, boolean isShowBackView, Intent intent, int requestCode) {
        mContext = context;
        LogFile.writeLog(context.toString());
        context.startActivity(new Intent(context, MuteTestActivity.class).putExtra("isHeadset", isHeadset).putExtra
                ("isShowBackView",
                isShowBackView).putExtra("intent", intent).putExtra("requestCode", requestCode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the permission-check dialog while the background probe runs; both branches below
        // close it.
        new JiaoChangDialog.Builder(this).contentName(R.string.permission_are_checking).dialogEnum(JiaoChangDialog
                .DialogEnum.PERMISSION).build().show();
        // The permission probe runs off the UI thread; its Boolean is passed as the only parameter
        // of the UI task, which is why param[0] holds it.
        new Task(1, new ITaskHandler() {

            @Override
            public void handler(Task task, int what, Object[] param) {
                final boolean result = MediaInfoUtils.isHasPermission();
                new Task(3, new ITaskHandler() {

                    @Override
                    public void handler(Task task, int what, Object[] param) {
                        // When permission is denied, isHasPermission becomes false so finish skips
                        // teardown and forwarding; the dialog's single button finishes the screen.
                        if (!(Boolean) param[0]) {
                            JiaoChangDialog.closeDialog();
                            isHasPermission = false;
                            new WarningDialog.Builder(MuteTestActivity.this).setIconEnum(WarningDialog
                                    .warningIconEnum.warning).setButtonEnum(WarningDialog.warningButtonEnum.single)
                                    .setContent(String.format(Locale.getDefault(),
                                            getString(R.string.audio_record_no_permission), getString(R.string
                                                    .app_name))).setListener
                                    (new WarningDialog.IOnWarningDialogListener() {
                                        @Override
                                        public void onPositiveClick() {

                                        }

                                        @Override
                                        public void onNegativeClick() {

                                        }

                                        @Override
                                        public void onOnlyCancelClick() {
                                            finish();
                                        }
                                    }).build().show();
                        } else {
                            JiaoChangDialog.closeDialog();
                            isHasPermission = true;
                            // config and the headset listener are only created here, so they exist
                            // only after permission was granted.
                            setData();
                        }
                    }

                }, result).postToUI();
            }
        }).postToBackground();
    }

    /**
     * Reads the extras written by open, with defaults false, false, null and 0 when they are
     * absent; initViews uses isShowBackView, so this must run first.
     */
    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        isShowBackView = intent.getBooleanExtra("isShowBackView", false);
        isHeadset = intent.getBooleanExtra("isHeadset", false);
        this.intent = intent.getParcelableExtra("intent");
        requestCode = intent.getIntExtra("requestCode", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.mute_test_layout);
        titleView = ((TitleView) findViewById(R.id.titleView));
        // A back icon is shown only when the screen was opened with isShowBackView.
        titleView.setLeftIconType(isShowBackView ? TitleView.TitleViewLeftIcon.icon : TitleView.TitleViewLeftIcon.none);
        progressView = ((RoundProgressView) findViewById(R.id.progressView));
        buttonView = ((ShapeButton) findViewById(R.id.test_btn));
        // The activity is the click listener, so taps reach onClick below.
        buttonView.setOnClickListener(this);
        hint_tv = findViewById(R.id.hint_tv);
    }

    /**
     * Stays true unless the permission probe fails; finish reads it to decide whether there is
     * anything to tear down.
     */
    private boolean isHasPermission = true;

    protected void setData() {
        // Registered only after permission, and finish removes it under the same isHasPermission
        // flag, so add and remove stay paired.
        EventProxy.addEventListener(this, IEventConstant.EVENT_HEADSET_ACTION);
        config = new TSAEConfig();
        config.setOnCheckMuteTimerCallback(new TSAEConfig.OnCheckMuteTimerCallback() {

            @Override
            public void checkTimerCallback(float aCurTime, float aTotalTime) {
                Logger.d(TAG, "aCurTime:" + aCurTime + ",totalTime:" + aTotalTime);
                // The maximum is reset on every tick from aTotalTime, so the view needs no total
                // set in advance.
                progressView.setMaxProgress(aTotalTime);
                progressView.setProgress(aCurTime);
            }

        });
        config.setOnCheckResultCallback(new TSAEConfig.OnCheckResultCallback() {

            @Override
            public void checkResultCallback(float aMuteDB, boolean aIsMic) {
                Logger.d(TAG, "aMuteDB:" + aMuteDB + ",aIsMic:" + aIsMic);
                // 音频接口
                TSAEConfig.setDeviceMuteDB(aMuteDB, aIsMic);
                // aIsMic picks the key: true stores under aMuteDBWithHeadset, false under
                // aMuteDBWithoutHeadset. onClick later reads both keys with a default of 1.
                HelperUtils.getHelperAppInstance().setValue(aIsMic ? "aMuteDBWithHeadset" :
                        "aMuteDBWithoutHeadset",
                        aMuteDB);
                // View changes and the SettingData upload are moved onto the UI thread through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SettingData.postSilence(BaseApplication.appContext, aMuteDB);
                        buttonView.setEnabled(true);
                        buttonView.setBackgroundResource(R.drawable.select_button_ls3);
                        buttonView.setText(R.string.complete);
                        // Clearing isStartTest here means later headset or focus events no longer
                        // raise the interrupt dialog.
                        isComplete = true;
                        isStartTest = false;
                    }
                });
            }
        });
    }

    @Override
    public void onNotify(Object sender, int event, Object... data) {
        if (event == IEventConstant.EVENT_HEADSET_ACTION) {
            // data[0] carries the Integer action code sent with EVENT_HEADSET_ACTION.
            switch ((Integer) data[0]) {
                case IntentConstant.IntentCode_HEADSET_IN:
                    // 插耳机，与拔耳机一样中断测试
                    Logger.d(TAG, "插耳机");
                case IntentConstant.IntentCode_HEADSET_OUT:
                    // 拔耳机
                    Logger.d(TAG, "拔耳机");
                    Logger.d(TAG, "isStartTest:" + isStartTest);
                    // config is null until permission is granted, and it is then pointed at the
                    // current earphone state before interrupting.
                    if (config != null) {
                        TSAEConfig.setAudioEngineIsMic(MediaInfoUtils.isEarPhone(this));
                    }
                    testInterrupt();
                    break;
                case IntentConstant.IntentCode_AUDIO_FOCUS_PAUSE:
                    // 失去焦点
                    Logger.d(TAG, "失去焦点");
                    // Focus loss only interrupts; the engine input is left as it was.
                    testInterrupt();
                    break;
            }
        }
    }

    /**
     * 拔耳机或者失去焦点
     */
    private void testInterrupt() {
        // Events arriving while no test runs are ignored.
        if (isStartTest) {
            if (config != null) {
                // The check is stopped before the dialog appears, so no measurement continues
                // behind it.
                config.stopCheckMuteDB();
            }
            new WarningDialog.Builder(this).setContent(getString(R.string.test_again)).setIconEnum(WarningDialog
                    .warningIconEnum.warning).setButtonEnum(WarningDialog.warningButtonEnum.single).setListener
                    (new WarningDialog.IOnWarningDialogListener() {

                        @Override
                        public void onPositiveClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onOnlyCancelClick() {
                            // The dialog's single button restores the pre-test state: flags
                            // cleared, progress at 0, button back to start, and the hint shown
                            // again.
                            isStartTest = false;
                            isComplete = false;
                            progressView.setProgress(0);
                            buttonView.setText(R.string.start);
                            buttonView.setEnabled(true);
                            buttonView.setBackgroundResource(R.drawable.select_button_ls3);
                            hint_tv.setVisibility(View.VISIBLE);
                        }
                    }).build().show();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.test_btn:
                // After a result the button reads complete, and tapping it closes the screen.
                if (isComplete) {
                    finish();
                } else {
                    // With the back view, the mode is fixed by the caller. For example, isHeadset
                    // true with no earphones detected shows the insert-headset prompt instead of
                    // testing.
                    if (isShowBackView) {
                        // 没插耳机就开始检测，检测的是环境噪音
                        if (isHeadset == MediaInfoUtils.isEarPhone(this))
                            startTest();
                        else
                            new WarningDialog.Builder(this).setContent(isHeadset ? getString(R.string
                                            .insert_headset) : getString(R.string.pullout_headset))
                                    .setIconEnum(WarningDialog.warningIconEnum.warning)
                                    .setButtonEnum(WarningDialog.warningButtonEnum.single).build().show();
                    } else {
                        // Without the back view, the mode comes from the stored results. A missing
                        // key gives 1, and the checks below treat a value above 0 as not yet
                        // measured and 0 or below as measured.
                        float mutedbWithHeadset = HelperUtils.getHelperAppInstance().getFValue(
                                "aMuteDBWithHeadset", 1);
                        float mutedbWithoutHeadset = HelperUtils.getHelperAppInstance().getFValue(
                                "aMuteDBWithoutHeadset", 1);
                        if (MediaInfoUtils.isEarPhone(this)) {
                            // Example: earphones in, stored headset value -3 and no-headset value
                            // 1 (default) gives the pull-out prompt; every other combination
                            // starts the test.
                            if (mutedbWithHeadset <= 0 && mutedbWithoutHeadset > 0) {
                                // 如果插着耳机，而且又测过麦噪，提示拔掉耳机，开始环境噪音检测
                                new WarningDialog.Builder(this).setContent(getString(R.string.pullout_headset))
                                        .setIconEnum(WarningDialog.warningIconEnum.warning)
                                        .setButtonEnum(WarningDialog.warningButtonEnum.single).build().show();
                            } else
                                startTest();
                        } else {
                            // Mirror case: no earphones, no-headset value measured and headset
                            // value still above 0 gives the insert prompt; otherwise the test
                            // starts.
                            if (mutedbWithoutHeadset <= 0 && mutedbWithHeadset > 0) {
                                // 如果没有插耳机，而且又做过环境噪音测试，提示插上耳机，开始麦噪检测
                                new WarningDialog.Builder(this).setContent(getString(R.string.insert_headset))
                                        .setIconEnum(WarningDialog.warningIconEnum.warning)
                                        .setButtonEnum(WarningDialog.warningButtonEnum.single).build().show();
                            } else
                                startTest();
                        }
                    }
                }
                break;
        }
    }

    private void startTest() {
        // The button is disabled during the test so it cannot start twice; the result callback or
        // the interrupt reset enables it again.
        buttonView.setEnabled(false);
        buttonView.setBackgroundColor(getResources().getColor(R.color.maincolor_normal));
        buttonView.setText(R.string.testing);
        hint_tv.setVisibility(View.GONE);
        isStartTest = true;
        // Engine input and the check both follow the current earphone state; the aIsMic flag in
        // the result then selects the storage key.
        TSAEConfig.setAudioEngineIsMic(MediaInfoUtils.isEarPhone(this));
        config.startCheckMuteDB(MediaInfoUtils.isEarPhone(this));
    }

    @Override
    public void finish() {
        // Teardown runs only when permission was granted, because otherwise config and the
        // listener were never set up; the engine is stopped, destroyed and released in that order.
        super.finish();
        if (isHasPermission) {
            EventProxy.removeEventListener(IEventConstant.EVENT_HEADSET_ACTION, this);
            if (config != null) {
                config.stopCheckMuteDB();
                config.destoryCheckEngine();
                config.release();
            }

            if (intent != null) {
                // The forwarded intent is started for a result from the caller only when the
                // caller is an Activity and requestCode is above 0; otherwise this activity starts
                // it.
                if (mContext != null && mContext instanceof Activity && requestCode > 0) {
                    ((Activity) mContext).startActivityForResult(intent, requestCode);
                } else
                    startActivity(intent);
            }
        }
        // Cleared on every finish, including the permission-denied path.
        mContext = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When no back icon is shown, the back key is not passed to the superclass, so the default
        // back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isShowBackView) {
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop");
        Logger.d(TAG, "isActive:" + BaseApplication.isActive);
        // A running test is interrupted only when BaseApplication.isActive reports false at
        // onStop.
        if (!BaseApplication.isActive) {
            testInterrupt();
        }
    }
}
