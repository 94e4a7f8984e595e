/*
 * Demo screen for detections that need downloaded resources before they can start. On start, it
 * checks the local resource directory against the file count and total byte size given in the
 * detection info. A match goes straight to the detection; otherwise the directory is deleted and
 * DownloadManager fetches the url list again. Download callbacks are filtered by checkId, update
 * the start button with a percentage and, on success, open the detection. The listener is
 * registered in initData and removed in both finish and onDestroy.
 */
package com.wu.main.controller.activities.course.detection;

import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.tools.haochang.file.download.DownloadListener;
import com.wu.main.tools.haochang.file.download.DownloadManager;

import java.io.File;

import org.json.JSONObject;

/***
 * <br>类描述:  包含多资源检测页面示范基类
 */
public class BaseDetectionDemonSourceActivity extends BaseDetectionDemonActivity {

    /**
     * Expected total bytes of all resources; it is kept at 1 or more because it divides the
     * progress percentage.
     */
    private int resourceSize = 1;
    /**
     * Number of files the resource directory must hold for the local copy to count as complete.
     */
    protected int resourceCount;
    private String resourcePath;
    private DownloadManager downloadManager;
    protected String[] url;

    @Override
    protected void initData() {
        super.initData();
        resourcePath = SDCardConfig.RESOURCE_DETECTION_PATH(checkId);
        downloadManager = DownloadManager._ins();
        downloadManager.addListener(listener);
    }

    @Override
    protected void onDestroy() {
        downloadManager.removeListener(listener);
        super.onDestroy();
    }

    private DownloadListener listener = new DownloadListener() {
        @Override
        protected void onSuccess(long id, String tag, String url, String path) {
            // The download id is the checkId passed to downloadDetection, so events from other
            // downloads are ignored.
            if (id == checkId) {
                downloadCheckResourceSuccess();
            }
        }

        @Override
        protected void onFail(long id, String msg) {
            if (id == checkId) {
                downloadCheckResourceFail();
            }
        }

        @Override
        protected void onDownloading(long id, long total, long current) {
            super.onDownloading(id, total, current);
            if (id == checkId) {
                downloadCheckResourceDownloading(total, current);
            }
        }
    };


    /**
     * 功能简述:下载完成
     */
    protected void downloadCheckResourceSuccess() {
        mSbStart.setText("开始检测");
        toDetectionActivity();
    }

    /***
     * <br>功能简述:下载中
     * <br>@param total
     * <br>@param current
     */
    protected void downloadCheckResourceDownloading(long total, long current) {
        // Progress is current bytes over the expected total in long arithmetic: 500 of 2000 bytes
        // shows 下载中 25%.
        mSbStart.setText(String.format("下载中 %d%%", 100 * current / resourceSize));
    }

    /***
     * <br>功能简述:下载失败
     */
    protected void downloadCheckResourceFail() {
        WarningDialog dialog = new WarningDialog.Builder(this).setContent("下载失败")
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setButtonEnum(WarningDialog.warningButtonEnum.both)
                .setPositiveText("重试")
                .setNegativeText("取消")
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        // Retrying keeps the start button disabled; only the cancel choice
                        // re-enables it.
                        startDownload();
                    }

                    @Override
                    public void onNegativeClick() {
                        mSbStart.setEnabled(true);
                    }

                    @Override
                    public void onOnlyCancelClick() {
                    }
                }).build();
        dialog.show();
    }

    protected void startDownload() {
        downloadManager.downloadDetection(checkId, getClass().getName(), url, resourcePath);
        // Always shows 0% when a download begins.
        mSbStart.setText(String.format("下载中 %d%%", 0 / resourceSize));
    }

    @Override
    protected void getCheckDetailSuccess(JSONObject json) {
        super.getCheckDetailSuccess(json);
        // checkInfo arrives as a JSON string inside the response and is parsed again here.
        JSONObject checkInfo = JsonUtils.getJSONObject(JsonUtils.getString(json, "checkInfo"));
        resourceSize = JsonUtils.getInt(checkInfo, "resourceSize");
        resourceCount = JsonUtils.getInt(checkInfo, "resourceCount");
        // A missing or zero size becomes 1, which keeps the progress division from dividing by
        // zero.
        if (resourceSize <= 0) {
            resourceSize = 1;
        }
    }

    @Override
    protected void startDetectionClick() {
        boolean fileExist = false;
        File root = new File(resourcePath);
        if (root != null && root.exists() && root.isDirectory()) {
            File[] files = root.listFiles();
            // The local copy is used only when the file count and the total size both match
            // exactly; any partial copy is deleted before downloading.
            if (files != null && (files.length == resourceCount)) {
                double fileSize = SDCardUtils.getFileOrFilesSize(resourcePath, SDCardUtils.SIZE_TYPE_B);
                if (fileSize == resourceSize) {
                    fileExist = true;
                }
            }
        }
        if (fileExist) {
            toDetectionActivity();
        } else {
            // A download starts only when url holds at least one entry.
            if (url != null && url.length > 0 && resourceSize > 0) {
                SDCardUtils.deletePath(resourcePath);
                startDownload();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Removed here as well as in onDestroy, so download callbacks stop once the screen
        // finishes.
        downloadManager.removeListener(listener);
    }
}
