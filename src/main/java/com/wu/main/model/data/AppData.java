/*
 * Handles app-wide server data: startup configuration, version checks and the in-app update flow.
 * initApp asks the APP endpoint once straight away and again every minute on a daemon Timer, and
 * the first success stores the response and stops the timer. checkVersion reads the needUpdate
 * level from the VERSION endpoint and may open showUpdateDialog. That dialog leads to the Google
 * Play listing, a WebViewActivity page, or an APK download shown in the progress dialog held in
 * mDialog, after which the file is installed. If the download fails, an error dialog closes the
 * app when the update is forced.
 */
package com.wu.main.model.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.JiaoChangApplication;
import com.wu.main.R;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.AppUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.activities.WebViewActivity;
import com.wu.main.tools.haochang.file.download.DownloadListener;
import com.wu.main.tools.haochang.file.download.DownloadManager;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 说明：app数据业务处理类
 */
public class AppData {

    private JiaoChangDialog mDialog;

    /**
     * The daemon timer does not keep the process alive, and task retries the configuration request
     * until the first success clears both fields.
     */
    Timer timer = new Timer(true);
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            initApp(BaseApplication.appContext);
        }
    };

    public void initApp() {
        // Call at most once per instance: a TimerTask can be scheduled only once, and after a
        // success timer is null. The first retry runs 60 000 ms after this call and then every 60
        // 000 ms.
        timer.scheduleAtFixedRate(task,60*1000,60*1000);
        initApp(BaseApplication.currentActivity);
    }

    private void initApp(Context context) {
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.APP)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        AppUtils.setAppSource(jsonObject.toString());
                        // Only the first success finds a live timer, so a later response that was
                        // already in flight does nothing here.
                        if(timer != null){
                            timer.cancel();
                            task.cancel();
                            timer = null;
                            task = null;
                        }
                    }
                })
                .setShowDefaultNetUnavailableDialog(false)
                .build()
                .execute();
    }

    public void checkVersion(final Context context, final boolean showLoading) {
        // A silent check is skipped once the application flag is set; showLoading true, as in a
        // user-started check, always sends the request.
        if (!JiaoChangApplication.isCheckUpdate || showLoading) {
            new HttpRequestBuilder(context)
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .interfaceName(ApiConfig.VERSION)
                    .httpRequestLoadingEnum(showLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                        @Override
                        public void onResponseSuccess(JSONObject jsonObject) {
                            // needUpdate is 0 when absent; 1 offers an optional update and 2 or
                            // more forces it. For example, 2 gives isCheckUpdate false and a
                            // dialog with isCoerceUpdate true.
                            int needUpdate = jsonObject.optInt("needUpdate");
                            String newVersion = jsonObject.optString("newVersion");
                            String info = jsonObject.optString("info");
                            String downloadUrl = jsonObject.optString("downloadUrl");

                            // Only a forced update leaves the flag false, so every later silent
                            // call checks again.
                            JiaoChangApplication.isCheckUpdate = needUpdate < 2;

                            if (needUpdate > 0) {
                                showUpdateDialog(context, info, needUpdate > 1, downloadUrl);
                            }
                        }
                    })
                    .setShowDefaultNetUnavailableDialog(false)
                    .build()
                    .execute();
        }
    }

    /**
     * A forced update shows a single button, and the dialog cannot be dismissed by touching
     * outside it or pressing back.
     */
    public void showUpdateDialog(final Context context, String info, final boolean isCoerceUpdate, final String downloadUrl) {
        new WarningDialog.Builder(context)
                .setTitle(context.getString(R.string.apk_update_hint))
                .setContent(info)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setButtonEnum(isCoerceUpdate ? WarningDialog.warningButtonEnum.single : WarningDialog.warningButtonEnum.both)
                .setPositiveText(isCoerceUpdate ? R.string.apk_update_update_soon : R.string.apk_update_update)
                .setNegativeText(R.string.cancel)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        if (AppUtils.isGooglePlay()) {
                            AppUtils.toJiaoChangGooglePlay();
                        } else {
                            update(context, downloadUrl, isCoerceUpdate);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onOnlyCancelClick() {
                        // Same path as the positive button, except that on the Google Play build
                        // the app is also closed after the store opens.
                        if (AppUtils.isGooglePlay()) {
                            AppUtils.toJiaoChangGooglePlay();
                            AppUtils.closeApp();
                        } else {
                            update(context, downloadUrl, isCoerceUpdate);
                        }
                    }
                })
                .exclusiveMode()
                .isDismissOnTouchOutside(false)
                .isDismissOnKeyBack(false)
                .build()
                .show();
    }

    private void update(Context context, String downloadUrl, boolean isCoerceUpdate) {
        // A URL such as ".../latest" opens in WebViewActivity under the "url" extra; only a URL
        // ending in ".apk" is downloaded directly.
        if (!downloadUrl.endsWith(".apk")) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", downloadUrl);
            context.startActivity(intent);
        } else {
            downApp(context, downloadUrl, isCoerceUpdate);
        }
    }

    private void downApp(final Context context, String url, final boolean isCoerceUpdate) {
        final String apkName = new File(SDCardUtils.getFilenameWithPath(url, true)).getName();
        mDialog = new JiaoChangDialog.Builder(context)
                .upLoadHint(context.getString(R.string.apk_update_downing))
                .dialogEnum(JiaoChangDialog.DialogEnum.UP_LOAD)
                .build();
        mDialog.show();
        // apkPath is captured here because onSuccess installs from this path and does not use the
        // local path it receives.
        final String apkPath = SDCardConfig.APK_PATH + apkName;
        DownloadManager._ins().download(0, url, apkPath);
        DownloadManager._ins().addListener(new DownloadListener() {

            // Holds the last percentage sent to the dialog, so the dialog is only updated when the
            // whole-number value changes.
            private int progress = 0;

            @Override
            protected void onFail(long id, String msg) {
                JiaoChangDialog.closeDialog();
                downFail(context, isCoerceUpdate);
            }

            @Override
            protected void onSuccess(long id, String name, String url, String local) {
                installApk(context, apkPath);
            }

            @Override
            protected void onDownloading(long id, long total, long current) {
                // For example, total 2000 and current 500 give 25; values above 100 are capped
                // before display.
                int temp_progress = (int) (current * 100 / total);
                if (progress != temp_progress) {
                    progress = temp_progress;
                    if (progress > 100) {
                        progress = 100;
                    }
                    mDialog.setProgress(progress);
                }
            }
        });
    }

    private void downFail(final Context context, final boolean isCoerceUpdate) {
        new WarningDialog.Builder(context)
                .setIconEnum(WarningDialog.warningIconEnum.fail)
                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                .setTitle(context.getString(R.string.apk_update_hint))
                .setContent(R.string.apk_update_dow_failed)
                .setPositiveText(R.string.sure)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onOnlyCancelClick() {
                        // A failed forced update closes the app, while an optional one leaves it
                        // running.
                        if (isCoerceUpdate) {
                            AppUtils.closeApp();
                        }
                    }
                })
                .build()
                .show();
    }

    private void installApk(Context context, String filePath) {
        try {
            // The progress dialog is closed before the installer starts and the process ends.
            JiaoChangDialog.closeDialog();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + filePath),
                    "application/vnd.android.package-archive");
            // NEW_TASK allows starting the installer from a context that may not be an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            // The process ends right after the install intent is sent; if anything before this
            // throws, the exception is only printed and the app keeps running.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
