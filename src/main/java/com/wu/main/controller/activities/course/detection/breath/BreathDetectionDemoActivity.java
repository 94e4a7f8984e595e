/*
 * Shows the intro screen for a breath check and gates entry to the check itself. The player base
 * class plays the prologue video and picture passed in the intent, and a bottom panel shows the
 * check's target and introduction texts. The start button checks that the check's sing and warning
 * audio are on storage. If they are not, it queues a download on the shared DownloadManager and
 * shows a progress dialog the user cannot dismiss; DownListener reacts only to this check's id,
 * re-entering startPractice on success or offering a retry on failure. Once the files are present
 * it opens BreathDetectionActivity, finishing itself when that screen returns RESULT_OK.
 */
package com.wu.main.controller.activities.course.detection.breath;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.activities.course.practise.BaseTextureAutoPlayActivity;
import com.wu.main.controller.activities.setting.MuteTestActivity;
import com.wu.main.model.info.check.CheckInfo;
import com.wu.main.tools.haochang.file.download.DownloadListener;
import com.wu.main.tools.haochang.file.download.DownloadManager;
import com.wu.main.widget.title.TitleView;

import java.io.File;
import java.util.HashSet;

public class BreathDetectionDemoActivity extends BaseTextureAutoPlayActivity {

    protected CheckInfo checkInfo;
    protected String mTitleStr;
    private View detection_goal_layout, how_detection_layout;
    private TextView detection_goal_tv, how_detection_tv;
    private JiaoChangDialog mDownloadDialog;
    /**
     * Created on the first download, then reused for retries; it is removed from the shared
     * DownloadManager in onDestroy.
     */
    private DownListener mListener;
    private boolean isFromDetection, isVideo;

    /**
     * Reads the extras written by open(); url() and imageUrl() hand mUrl and imageUrl back to the
     * base player.
     */
    @Override
    protected void receiveParam() {
        super.receiveParam();
        checkInfo = getIntent().getParcelableExtra("checkInfo");
        isFromDetection = getIntent().getBooleanExtra("isFromDetection", false);
        mUrl = getIntent().getStringExtra("url");
        isVideo = getIntent().getBooleanExtra("isVideo", false);
        mTitleStr = getIntent().getStringExtra("title");
        imageUrl = getIntent().getStringExtra("picture");
        isAutoPlay(false);
    }

    protected boolean isVideo() {
        return true;
    }

    @Override
    protected String url() {
        return mUrl;
    }

    @Override
    protected String imageUrl() {
        return imageUrl;
    }

    @Override
    protected View setBottomControlZone() {
        mTitleView.setTitle(mTitleStr);
        mTitleView.setBgType(TitleView.BLACK_BG);
        mTitleView.setLeftIcon(R.mipmap.public_back);
        View controlView = LayoutInflater.from(this).inflate(R.layout.layout_course_demon, null, false);
        detection_goal_layout = controlView.findViewById(R.id.detection_goal_layout);
        how_detection_layout = controlView.findViewById(R.id.how_detection_layout);
        detection_goal_tv = controlView.findViewById(R.id.detection_goal_tv);
        how_detection_tv = controlView.findViewById(R.id.how_detection_tv);
        // Each text section is made visible only when its text is non-empty; otherwise its
        // visibility is left as the layout sets it.
        if (checkInfo != null) {
            String target = checkInfo.getTarget();
            String introduce = checkInfo.getIntroduce();
            if (!TextUtils.isEmpty(target)) {
                detection_goal_layout.setVisibility(View.VISIBLE);
                detection_goal_tv.setText(target);
            }
            if (!TextUtils.isEmpty(introduce)) {
                how_detection_layout.setVisibility(View.VISIBLE);
                how_detection_tv.setText(introduce);
            }
        }

        controlView.findViewById(R.id.btv_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNeedResumeReInitMedia();
                startPractice();
                clickEvent("testinfo_btn_start_click", String.valueOf(checkInfo.getCheckId()));
            }
        });
        return controlView;
    }

    @Override
    protected CharSequence setPlayHintText() {
        return getString(R.string.check_demo);
    }

    /**
     * Does nothing when the screen was opened with isFromDetection true. It is also called again
     * from DownListener.onSuccess, so the file check runs a second time before anything is
     * launched.
     */
    private void startPractice() {
        if (isFromDetection) {
            return;
        }
        if (checkFileExist()) {
            onStopMedia();
            Intent intent = new Intent(this, BreathDetectionActivity.class);
            // The whole CheckInfo parcel travels under the key "checkId", so the detection screen
            // must read it under that key.
            intent.putExtra("checkId", checkInfo);
            if (CourseUtils.isNeedMuteTest(this)) {
                // The prepared intent and request code 0x1002 go to the mute test as well, so the
                // result still reaches onActivityResult.
                MuteTestActivity.open(this, false, false, intent, 0x1002);
            } else {
                startActivityForResult(intent, 0x1002);
            }
        }
    }

    /**
     * Returns true only when the check's folder holds at least resourceSize bytes and both audio
     * files exist. For example, with resourceSize 500000 and a folder of 480000 bytes, it returns
     * false and starts a download as a side effect. Callers must therefore not call down()
     * themselves. The file names are appended directly to the folder path, so that path must end
     * in a separator.
     */
    private boolean checkFileExist() {
        boolean isExist = true;
        long breathFileSize = (long) SDCardUtils.getFileOrFilesSize(SDCardConfig.RESOURCE_DETECTION_PATH(checkInfo.getCheckId()), SDCardUtils.SIZE_TYPE_B);
        File audio = new File(SDCardConfig.RESOURCE_DETECTION_PATH(checkInfo.getCheckId()) + checkInfo.getSingAudio());
        File warning = new File(SDCardConfig.RESOURCE_DETECTION_PATH(checkInfo.getCheckId()) + checkInfo.getWarningAudio());
        boolean fileExist = warning.exists() && audio.exists();
        if (breathFileSize < checkInfo.getBreathCheckDetailInfo().getResourceSize() || !fileExist) {
            isExist = false;
            down();
        }
        return isExist;
    }

    private void down() {
        // The set drops a duplicate URL when the sing and warning audio share a name. Because it
        // is a set, the order of the resulting array is not fixed.
        HashSet<String> files = new HashSet<>();
        files.add(AppConfig.getDownloadUrl(checkInfo.getSingAudio()));
        files.add(AppConfig.getDownloadUrl(checkInfo.getWarningAudio()));
        String[] array = new String[]{};
        array = files.toArray(array);
        if (mListener == null) {
            mListener = new DownListener();
        }
        // The listener is added on every call, including retries, before the download is queued.
        DownloadManager._ins().addListener(mListener);
        DownloadManager._ins().downloadDetection(checkInfo.getCheckId(), checkInfo.getName(), array, SDCardConfig.RESOURCE_DETECTION_PATH(checkInfo.getCheckId()));
        // The dialog cannot be cancelled by the user. It is only closed through
        // JiaoChangDialog.closeDialog in DownListener's success or failure callbacks.
        mDownloadDialog = new JiaoChangDialog.Builder(this)
                .dialogEnum(JiaoChangDialog.DialogEnum.UP_LOAD)
                .cancelableOnTouchOutside(false)
                .cancelable(false)
                .upLoadHint("下载中")
                .build();
        mDownloadDialog.show();

    }

    /**
     * Pause and resume of the demo video need no reaction here.
     */
    @Override
    protected void onPlayStateChange(boolean isPaused) {

    }

    /**
     * Builds full download and image URLs from the check's prologue video and picture names.
     * Passing isFromDetection as true turns the start button into a no-op.
     */
    public static void open(Context context, CheckInfo checkInfo, boolean isFromDetection) {
        Intent intent = new Intent(context, BreathDetectionDemoActivity.class);
        intent.putExtra("url", AppConfig.getDownloadUrl(checkInfo.getPrologueVideo()));
        intent.putExtra("isVideo", true);
        intent.putExtra("title", checkInfo.getName());
        intent.putExtra("picture", AppConfig.getImageUrl(checkInfo.getProloguePicture()));
        intent.putExtra("checkInfo", checkInfo);
        intent.putExtra("isFromDetection", isFromDetection);
        context.startActivity(intent);
    }

    @Override
    protected String buildTalkingDataName() {
        // Analytics page name, for example check id 3 gives "page_test3_info".
        return "page_test" + checkInfo.getCheckId() + "_info";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null && requestCode == 0x1002) {
                // The default of true means a result without an isFinish extra also closes this
                // screen; only an explicit false keeps it open.
                if (data.getBooleanExtra("isFinish", true)) {
                    finish();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the shared manager so later download callbacks no longer reach this
        // destroyed screen.
        if (mListener != null) {
            DownloadManager._ins().removeListener(mListener);
        }
    }

    /**
     * The DownloadManager is shared, so every callback first compares keyID with this check's id
     * and ignores other downloads.
     */
    class DownListener extends DownloadListener {
        @Override
        protected void onFail(long keyID, String info) {
            if (keyID == checkInfo.getCheckId()) {
                JiaoChangDialog.closeDialog();
                new WarningDialog.Builder(BreathDetectionDemoActivity.this)
                        .setButtonEnum(WarningDialog.warningButtonEnum.both)
                        .setIconEnum(WarningDialog.warningIconEnum.warning)
                        .setTitle("下载失败")
                        .setNegativeText("取消")
                        .setPositiveText("重试")
                        .setListener(new WarningDialog.IOnWarningDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                // Retrying runs the whole download path again: the listener is
                                // re-added and a new progress dialog is created.
                                down();
                            }

                            @Override
                            public void onNegativeClick() {
                                WarningDialog.dismiss();
                            }

                            @Override
                            public void onOnlyCancelClick() {
                                WarningDialog.dismiss();
                            }
                        }).build().show();
            }
        }

        @Override
        protected void onDownloading(long keyID, long size, long currentSize) {
            if (keyID == checkInfo.getCheckId()) {
                // Progress is measured against the check's declared resourceSize, not the size
                // argument; for example, 250000 of 1000000 bytes gives 25.0.
                mDownloadDialog.setProgress((currentSize / (float) checkInfo.getBreathCheckDetailInfo().getResourceSize()) * 100);
            }
        }

        @Override
        protected void onSuccess(long keyID, String fileName, String fileKey, String saveFile) {
            if (keyID == checkInfo.getCheckId()) {
                JiaoChangDialog.closeDialog();
                // Re-enters startPractice, which repeats the file check; if the folder is still
                // short of resourceSize, another download starts.
                startPractice();
            }
        }
    }
}
