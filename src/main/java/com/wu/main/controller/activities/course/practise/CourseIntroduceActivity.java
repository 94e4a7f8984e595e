/*
 * Shows a course's introduction over a base screen that plays the prologue video or audio, fills
 * in the optional info rows, and drives one button that joins the course, downloads its resources
 * and then opens the matching practice screen. A tap joins the course through CourseData if
 * needed, then startPractise checks free space and detectionDownload gathers the course's resource
 * URLs by training type. It then compares the local folder with those URLs to choose between
 * practising and downloading. Download events reach a listener registered with the shared
 * DownloadManager from initData to onDestroy. A first-visit guide overlay sits on the window until
 * it is tapped or the back key is pressed.
 */
package com.wu.main.controller.activities.course.practise;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseEmojiTextView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.app.utils.ToastUtils;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.course.practise.breath.CourseBreathPractiseActivity;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationPractiseActivity;
import com.wu.main.controller.activities.course.practise.skill.CourseSkillPractiseActivity;
import com.wu.main.controller.activities.setting.MuteTestActivity;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.entity.course.MyCourseProgress;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.model.database.curriculum.MyCourseDao;
import com.wu.main.model.info.course.BaseCourseDetailInfo;
import com.wu.main.model.info.course.CourseBreathDetailInfo;
import com.wu.main.model.info.course.PointVideoModel;
import com.wu.main.model.info.course.StepActionModel;
import com.wu.main.model.info.course.StepModel;
import com.wu.main.tools.haochang.file.download.DownloadListener;
import com.wu.main.tools.haochang.file.download.DownloadManager;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.widget.title.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 课程介绍
 */
public class CourseIntroduceActivity extends BaseTextureAutoPlayActivity {
    /**
     * Set only after a successful join on this screen; it makes the post-download timer return the
     * button to its idle state instead of opening practice.
     */
    private boolean isFirstJoin = false;
    /**
     * Course read from the "branch" extra in receiveParam; most methods dereference it directly,
     * so it has to be set before the views are built.
     */
    private TrainDetailInfo mCourse;
    private String[] urls = new String[1];

    private View mLlTarget, mLlStrength, mLlDifficult, mLlDuration, mLlAdapt, mRlDownload;
    private BaseEmojiTextView mBetvTarget, mBetvStrength, mBetvDifficult, mBetvDuration, mBetvAdapt;
    private BaseTextView mBtvDownloadProgress;
    private ProgressBar mPbProgress;
    /**
     * Timer started after a finished download; it is kept so a later success or onDestroy can
     * cancel it before it fires.
     */
    private CountDownTimer download;
    /**
     * The listener is registered with the shared DownloadManager and can receive events for any
     * course, so each callback acts only when the course id equals this course's train id.
     */
    private DownloadListener listener = new DownloadListener() {

        @Override
        public void onFail(long courseId, String msg) {
            Logger.d("download", "download fail" + msg);
            if (courseId == mCourse.getTrainId()) {
                // The failure dialog's retry runs requestDownloadCourse, which deletes the partial
                // folder and starts over; cancel does nothing beyond closing the dialog.
                new WarningDialog.Builder(CourseIntroduceActivity.this).setContent("下载失败").setIconEnum(WarningDialog.warningIconEnum.warning).setButtonEnum(WarningDialog.warningButtonEnum.both).setPositiveText(R.string.retry).setNegativeText(R.string.cancel).setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        requestDownloadCourse();
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onOnlyCancelClick() {

                    }
                }).build().show();
                // Whatever the dialog choice, the button is made clickable and reset to its
                // join/start label, so the user can also retry from it.
                mRlDownload.setClickable(true);
                onBeforeDownload();
                System.out.println("msg = " + msg);
            }
        }


        @Override
        protected void onSuccess(long courseId, String name, String url, String local) {
            Logger.d("download", "download success" + url);
            if (courseId == mCourse.getTrainId()) {
                onDownloaded();
            }

        }

        @Override
        protected void onDownloading(long courseId, long total, long current) {
            super.onDownloading(courseId, total, current);
            if (courseId == mCourse.getTrainId()) {
                // The button stays unclickable while bytes arrive; a cancel, a failure or the
                // finished timer make it clickable again.
                if (mRlDownload != null && mRlDownload.getVisibility() == View.VISIBLE) {
                    mRlDownload.setClickable(false);
                }
                CourseIntroduceActivity.this.onDownloading(current);
            }

        }

        @Override
        protected void onCancel(long courseId, String url, String local) {
            Logger.d("download", "download cancel");
            super.onCancel(courseId, url, local);
            if (courseId == mCourse.getTrainId()) {
                // Cancelling removes the partial course folder, so the next attempt starts from an
                // empty directory.
                String coursePath = SDCardConfig.RESOURCE_COURSE_PATH(mCourse.getTrainId());
                SDCardUtils.deletePath(coursePath);
                ToastUtils.makeText(CourseIntroduceActivity.this, "取消下载").show();
                mRlDownload.setClickable(true);
                onBeforeDownload();
            }

        }
    };
    /**
     * Last whole percent drawn; starting at -1 makes the first progress event always redraw, even
     * at 0 percent.
     */
    private int progress = -1;
    /**
     * Set once a download succeeds on this screen; startPractise then skips the space and file
     * checks and goes straight to toPractise.
     */
    private boolean isFinishDownload = false;
    /**
     * Practice intent chosen by toPractise; it stays null when the first step type or the training
     * type matches no case.
     */
    Intent intent = null;
    /**
     * Unique resource URLs, so a file used by several steps is counted once; detectionDownload
     * compares this count with the number of local files.
     */
    private HashSet<String> urlList = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true, so the guide shows on the first visit; onNewComerClick stores false
        // once it is dismissed.
        boolean showHint = HelperUtils.getHelperAppInstance().getBValue("isFirstEntryCourseIntroduce", true); // 该变量将控制是否第一次进入课程介绍
        boolean isJoin = true;
        if (mCourse != null) {
            isJoin = mCourse.isIsJoin();
        }
        // The guide overlay appears only on a first visit to a course that has not been joined.
        if (showHint && !isJoin) {
            showGuideToast();
        }

        // When the manager already has this course queued, the button starts in its downloading
        // state, and the listener's progress events update it from there.
        if (DownloadManager._ins().isCourseInQueue(mCourse.getTrainId())) {
            onStartDownloadCourse();
        }
    }

    @Override
    protected void receiveParam() {
        mCourse = getIntent().getParcelableExtra("branch");
        // totalL is the resource size in bytes and total is the same size in megabytes, for
        // example 52428800 bytes gives 50.0; total feeds the space limit and the network dialog.
        totalL = mCourse.getResourceSize();
        total = totalL / 1024f / 1024f;
        isAutoPlay(false);
        super.receiveParam();
    }

    protected boolean isVideo() {
        // A non-empty prologue video makes this a video intro; url() otherwise uses the prologue
        // audio.
        return mCourse != null && !TextUtils.isEmpty(mCourse.getPrologueVideo());
    }

    @Override
    protected String url() {
        return AppConfig.getDownloadUrl(isVideo() ? mCourse.getPrologueVideo() : mCourse.getPrologueAudio());
    }

    @Override
    protected String imageUrl() {
        return mCourse == null ? "" : AppConfig.getImageUrl(mCourse.getProloguePicture());
    }

    @Override
    protected View setBottomControlZone() {
        View view = LayoutInflater.from(this).inflate(R.layout.course_introduce_layout, null, false);
        mLlTarget = view.findViewById(R.id.ll_target);
        mLlStrength = view.findViewById(R.id.ll_strength);
        mLlDifficult = view.findViewById(R.id.ll_difficulty);
        mLlDuration = view.findViewById(R.id.ll_duration);
        mLlAdapt = view.findViewById(R.id.ll_applicable);
        mRlDownload = view.findViewById(R.id.rl_download);
        mBetvTarget = (BaseEmojiTextView) view.findViewById(R.id.btv_target);
        mBetvStrength = (BaseEmojiTextView) view.findViewById(R.id.btv_strength);
        mBetvDifficult = (BaseEmojiTextView) view.findViewById(R.id.btv_difficulty);
        mBetvDuration = (BaseEmojiTextView) view.findViewById(R.id.btv_duration);
        mBetvAdapt = (BaseEmojiTextView) view.findViewById(R.id.btv_applicable);

        mBtvDownloadProgress = (BaseTextView) view.findViewById(R.id.btv_progress);
        mPbProgress = (ProgressBar) view.findViewById(R.id.pb_progress);
        // The button is hidden while the layout is filled; onBeforeDownload at the end of this
        // method shows it again with the join or start label.
        mRlDownload.setVisibility(View.GONE);
        mRlDownload.setOnClickListener(this);
        mPbProgress.setClickable(false);
        mBtvDownloadProgress.setClickable(false);
        mTitleView.setBgType(TitleView.BLACK_BG);
        mTitleView.setLeftIcon(R.mipmap.public_back);
        mTitleView.setTitle(mCourse.getName());
        // Each info row is made visible only when its text is non-empty, and otherwise keeps the
        // visibility the layout gives it.
        if (!TextUtils.isEmpty(mCourse.getTarget())) {
            mLlTarget.setVisibility(View.VISIBLE);
            mBetvTarget.setText(mCourse.getTarget());
        }

        if (!TextUtils.isEmpty(mCourse.getStrength())) {
            mLlStrength.setVisibility(View.VISIBLE);
            mBetvStrength.setText(mCourse.getStrength());
        }

        if (!TextUtils.isEmpty(mCourse.getDifficulty())) {
            mLlDifficult.setVisibility(View.VISIBLE);
            mBetvDifficult.setText(mCourse.getDifficulty());
        }

        if (!TextUtils.isEmpty(mCourse.getDuration())) {
            mLlDuration.setVisibility(View.VISIBLE);
            mBetvDuration.setText(mCourse.getDuration());
        }

        if (!TextUtils.isEmpty(mCourse.getApplicable())) {
            mLlAdapt.setVisibility(View.VISIBLE);
            mBetvAdapt.setText(mCourse.getApplicable());
        }
        onBeforeDownload();
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // Added here and removed in onDestroy, so download events that arrive after the screen
        // closes no longer reach its views.
        DownloadManager._ins().addListener(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onFinish from opening practice or touching views after the
        // activity is destroyed.
        if (download != null) {
            download.cancel();
            download = null;
        }
        DownloadManager._ins().removeListener(listener);
    }

    /**
     * Resets the button to idle: empty bar, large font, and the start label for a joined course or
     * the join label otherwise.
     */
    private void onBeforeDownload() {
        mPbProgress.setProgress(0);
        mRlDownload.setVisibility(View.VISIBLE);
        mBtvDownloadProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_large));
        if (mCourse.isIsJoin()) {
            mBtvDownloadProgress.setText(R.string.course_detail_intro_start);
        } else {
            mBtvDownloadProgress.setText(R.string.course_detail_intro_join);
        }
    }

    private void onDownloading(long current) {
        // A zero total size skips the update and so avoids dividing by zero.
        if (totalL != 0) {
            // For example, current 26214400 of totalL 52428800 gives 50; the product is computed
            // in long before the cast, so large byte counts do not overflow int.
            int tempProgress = (int) (current * 100 / totalL);
            // Views are redrawn only when the whole percent changes, not on every progress event.
            if (progress != tempProgress) {
                progress = tempProgress;
                if (mPbProgress != null) {
                    mPbProgress.setProgress(progress);
                }
                if (mBtvDownloadProgress != null) {
                    mBtvDownloadProgress.setGravity(Gravity.CENTER_VERTICAL);
                    mBtvDownloadProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_small));
                    mBtvDownloadProgress.setText(String.format(Locale.getDefault(), getResources().getString(R.string.course_detail_intro_download_progress), DigitalUtils.byteToMByteStr(current), DigitalUtils.byteToMByteStr(totalL)));
                }
            }
        }
    }

    private void onDownloaded() {
        // Marking the course downloaded and setting isFinishDownload lets a later button press
        // skip the file check.
        mCourse.setDownload(true);
        isFinishDownload = true;
        if (mBtvDownloadProgress != null) {
            mBtvDownloadProgress.setText(R.string.course_detail_intro_download_complete);
        }

        // Any earlier timer is cancelled so that only one onFinish runs.
        if (download != null) {
            download.cancel();
        }
        // Waits 3000 ms so the completion text is visible; the 500 ms ticks do nothing.
        download = new CountDownTimer(3000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                mRlDownload.setVisibility(View.VISIBLE);
                mRlDownload.setClickable(true);
                // After a join made on this screen, the button returns to its start label and
                // waits for another tap; otherwise practice opens at once.
                if (isFirstJoin) {
                    onBeforeDownload();
                } else {
                    toPractise();
                }

            }

        };
        download.start();

    }

    /**
     * 跳课程课页
     */
    private void toPractise() {
        // The first step's type picks the target: 0 opens the demo screen, and 1 opens the
        // practice screen for training type 0 (breath), 1 (intonation) or 2 (skill); the step list
        // must hold at least one entry.
        BaseCourseDetailInfo detailInfo = mCourse.getDetailInfo();
        if (detailInfo != null) {
            switch (detailInfo.getStep().get(0).getStepType()) {
                case 0:
                    intent = new Intent(this, CourseDemoActivity.class);
                    intent.putExtra("courseInfo", mCourse);
                    break;
                case 1:
                    switch (mCourse.getTrainType()) {
                        case 0: // 气息
                            intent = new Intent(this, CourseBreathPractiseActivity.class);
                            intent.putExtra("course", mCourse);
                            break;
                        case 1: // 音准
                            intent = new Intent(this, CourseIntonationPractiseActivity.class);
                            intent.putExtra("course", mCourse);
                            break;
                        case 2: // 技巧
                            intent = new Intent(this, CourseSkillPractiseActivity.class);
                            intent.putExtra("course", mCourse);
                            break;
                    }
                    break;
            }
        }

        // When a mute test is needed, the practice intent, which may be null, is handed to
        // MuteTestActivity and this screen stays open; otherwise practice starts and this screen
        // finishes.
        if (CourseUtils.isNeedMuteTest(this)) {
            MuteTestActivity.open(this, false, false, intent);
        } else {
            if (intent != null) {
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Megabyte and byte sizes of the course resources, both set in receiveParam.
     */
    float total;
    long totalL;

    /**
     * 是否有空余空间
     */
    private boolean isAdequateSpace(boolean needCourseSize) {
        // Free space in megabytes on the storage holding ROOT_FILE; it stays 0 when external
        // storage is not mounted, so the check then always fails.
        boolean returnValue = true;
        float freeSpace = 0f;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            StatFs stat = new StatFs(SDCardConfig.ROOT_FILE.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // blockSize times availableBlocks is a long product, converted to megabytes as a
            // float.
            freeSpace = (blockSize * availableBlocks) / 1024f / 1024f;
        }

        int limit;
        // The limit is 25 MB, or the course size rounded up plus 25; for example, total 50.2 gives
        // 76.
        if (needCourseSize) {
            limit = (int) Math.ceil(total) + 25;
        } else {
            limit = 25;
        }
        // Free space equal to the limit also fails; the button is made clickable again and a
        // dialog shows the limit in megabytes.
        if (freeSpace <= limit) {
            mRlDownload.setClickable(true);
            returnValue = false;
            new WarningDialog.Builder(this).setContent(getString(R.string.course_space_not_adequate, limit)).setIconEnum(WarningDialog.warningIconEnum.warning).setButtonEnum(WarningDialog.warningButtonEnum.single).build().show();
        }
        return returnValue;
    }

    private void startPractise() {
        // A download finished on this screen goes straight to practice without checking space
        // again.
        if (isFinishDownload) {
            toPractise();
            return;
        }

        // This first check only requires 25 MB; detectionDownload checks again with the course
        // size when a download is needed.
        if (isAdequateSpace(false)) {
            detectionDownload();
        }

    }

    private void detectionDownload() {
        mCourse.getResourceSize();
        urlList = new HashSet<>();
        BaseCourseDetailInfo detailInfo = null;
        // Training type 2 uses the skill details, 1 the intonation details and 0 the breath
        // details; any other type leaves detailInfo null, so only the folder check below decides.
        if (mCourse.getTrainType() == 2) {
            detailInfo = mCourse.getSkillDetailInfo();
        } else if (mCourse.getTrainType() == 1) {
            detailInfo = mCourse.getIntonationDetailInfo();
        } else if (mCourse.getTrainType() == 0) {
            detailInfo = mCourse.getBreathDetailInfo();
            // Breath courses also add their warning, award and encouragement audio; empty names
            // are skipped throughout.
            CourseBreathDetailInfo breathDetailInfo = (CourseBreathDetailInfo) detailInfo;
            String warningAudio = breathDetailInfo.getWarningAudio();
            if (!TextUtils.isEmpty(warningAudio)) {
                urlList.add(AppConfig.getDownloadUrl(warningAudio));
            }
            ArrayList<String> awardAudio = breathDetailInfo.getAwardAudio();
            if (!CollectionUtils.isEmpty(awardAudio)) {
                for (String award : awardAudio) {
                    if (!TextUtils.isEmpty(award))
                        urlList.add(AppConfig.getDownloadUrl(award));
                }
            }

            ArrayList<String> encourageAudio = breathDetailInfo.getEncourageAudio();
            if (!CollectionUtils.isEmpty(encourageAudio)) {
                for (String encourage : encourageAudio) {
                    if (!TextUtils.isEmpty(encourage))
                        urlList.add(AppConfig.getDownloadUrl(encourage));
                }
            }
        }

        if (detailInfo != null) {
            // Adds the non-empty video, lyrics, mid and audio entries of every step action; null
            // actions are skipped.
            ArrayList<StepModel> stepList = detailInfo.getStep();
            if (!CollectionUtils.isEmpty(stepList)) {
                int size = stepList.size();
                for (int i = 0; i < size; i++) {
                    StepModel stepModel = stepList.get(i);
                    ArrayList<StepActionModel> actionList = stepModel.getAction();
                    if (!CollectionUtils.isEmpty(actionList)) {
                        int actionCount = actionList.size();
                        for (int j = 0; j < actionCount; j++) {
                            StepActionModel stepActionModel = actionList.get(j);
                            if (stepActionModel != null) {
                                if (!TextUtils.isEmpty(stepActionModel.getVideo())) {
                                    urlList.add(AppConfig.getDownloadUrl(stepActionModel.getVideo()));
                                    Logger.d("CourseIntroduceActivity", AppConfig.getDownloadUrl(stepActionModel.getVideo()));
                                }
                                if (!TextUtils.isEmpty(stepActionModel.getLyrics())) {
                                    urlList.add(AppConfig.getDownloadUrl(stepActionModel.getLyrics()));
                                    Logger.d("CourseIntroduceActivity", AppConfig.getDownloadUrl(stepActionModel.getLyrics()));
                                }
                                if (!TextUtils.isEmpty(stepActionModel.getMid())) {
                                    urlList.add(AppConfig.getDownloadUrl(stepActionModel.getMid()));
                                    Logger.d("CourseIntroduceActivity", AppConfig.getDownloadUrl(stepActionModel.getMid()));
                                }
                                ArrayList<String> audio = stepActionModel.getAudio();
                                if (!CollectionUtils.isEmpty(audio)) {
                                    int audioCount = audio.size();
                                    for (int k = 0; k < audioCount; k++) {
                                        if (!TextUtils.isEmpty(audio.get(k))) {
                                            urlList.add(AppConfig.getDownloadUrl(audio.get(k)));
                                            Logger.d("CourseIntroduceActivity", AppConfig.getDownloadUrl(audio.get(k)));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Point videos are added too, which completes the set that should match the downloaded
            // files.
            ArrayList<PointVideoModel> pointVideo = detailInfo.getPointVideo();
            if (!CollectionUtils.isEmpty(pointVideo)) {
                int size = pointVideo.size();
                for (int i = 0; i < size; i++) {
                    PointVideoModel pointVideoModel = pointVideo.get(i);
                    if (pointVideoModel != null && !TextUtils.isEmpty(pointVideoModel.getVideo())) {
                        urlList.add(AppConfig.getDownloadUrl(pointVideoModel.getVideo()));
                        Logger.d("CourseIntroduceActivity", AppConfig.getDownloadUrl(pointVideoModel.getVideo()));
                    }
                }
            }
            Logger.d("CourseIntroduceActivity", "urlList.size()=" + urlList.size());

        }

        String coursePath = SDCardConfig.RESOURCE_COURSE_PATH(mCourse.getTrainId());
        // getFiles returns null when the folder does not exist, which always leads to a download.
        String[] files = getFiles(coursePath);
        long size = (long) SDCardUtils.getFileOrFilesSize(coursePath, SDCardUtils.SIZE_TYPE_B);
        // The course counts as downloaded only when the folder's byte size equals totalL exactly
        // and its top-level entry count equals the number of unique URLs; for example, 12 URLs but
        // 11 files starts a fresh download.
        if (size == totalL && files != null && files.length == urlList.size()) { // 课程已下载
            if (isAdequateSpace(false)) {
                toPractise();
            }
        } else {
            if (isAdequateSpace(true)) {
                requestDownloadCourse();
            }
        }

    }

    private void requestDownloadCourse() {
        String coursePath = SDCardConfig.RESOURCE_COURSE_PATH(mCourse.getTrainId());
        // The course folder is deleted before any download, so leftovers from an earlier attempt
        // are never mixed with new files.
        SDCardUtils.deletePath(coursePath);
        NetworkUtils.NetWorkEnum netWorkEnum = NetworkUtils.getNetWorkState();
        // The download starts at once on Wi-Fi or when no network is reported; on any other
        // network the dialog shows the size in megabytes, its positive button downloads, and its
        // negative button leaves things as they are.
        if (netWorkEnum == NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE || netWorkEnum == NetworkUtils.NetWorkEnum.NetWork_WIFI) {
            startDownloadCourse(coursePath);
        } else { // 弹框
            new WarningDialog.Builder(CourseIntroduceActivity.this).setIconEnum(WarningDialog.warningIconEnum.warning).setContent(getString(R.string.course_detail_intro_download_network_check, total)).setButtonEnum(WarningDialog.warningButtonEnum.both).setPositiveText(R.string.course_detail_intro_download_not_in_wifi).setNegativeText(R.string.course_detail_intro_download_in_wifi).setListener(new WarningDialog.IOnWarningDialogListener() {
                @Override
                public void onPositiveClick() {
                    startDownloadCourse(coursePath);
                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onOnlyCancelClick() {

                }
            }).build().show();
        }
    }


    private void startDownloadCourse(String coursePath) {
        onStartDownloadCourse();
        // Copies the URL set into an array in the set's iteration order, which need not match the
        // order in which the URLs were found.
        String[] urls = new String[urlList.size()];
        int i = 0;
        for (String url : urlList) {
            urls[i++] = url;
        }
        DownloadManager._ins().downloadCourse(mCourse.getTrainId(), urls, coursePath, mCourse.getName());
    }

    private void onStartDownloadCourse() {
        // Switches the button to its downloading look, showing 0 of the total size without a text
        // shadow, and disables it until the download finishes, fails or is cancelled.
        mPbProgress.setProgress(0);

        mBtvDownloadProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_small));
        mBtvDownloadProgress.setGravity(Gravity.CENTER_VERTICAL);
        mBtvDownloadProgress.setShadowLayer(0, 0, -1, Color.TRANSPARENT);
        mBtvDownloadProgress.setText(String.format(Locale.getDefault(), getResources().getString(R.string.course_detail_intro_download_progress), DigitalUtils.byteToMByteStr(0), DigitalUtils.byteToMByteStr(totalL)));
        mRlDownload.setClickable(false);
    }

    /**
     * @param folder 路径
     * @return 返回文件个数
     */
    private String[] getFiles(String folder) {
        // Returns the names of the folder's top-level entries only, or null when the path is
        // empty, does not exist or is a file; subfolders count as one entry each.
        String[] list = null;
        if (!TextUtils.isEmpty(folder)) {
            File file = new File(folder);
            if (file != null && file.exists() && !file.isFile()) {
                list = file.list();
            }
        }
        return list;
    }

    @Override
    protected CharSequence setPlayHintText() {
        return getString(R.string.course_introduce);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String talkingId = null;
        // Only the download button is handled here; other ids fall through to the base class
        // handling done by super.onClick.
        switch (v.getId()) {
            case R.id.rl_download:

                // A joined course goes straight into the practice flow; otherwise a join request
                // is sent first.
                if (mCourse.isIsJoin()) {// 已加入
                    startPractise();
                    talkingId = "countinfo_btn_start_click";
                } else {
                    // 发送加入课程
                    new CourseData(this).addCourse(new CourseData.ICourse() {

                        @Override
                        public void onResult(boolean isSuccess, JSONObject result) {
                            // 加入成功后开始练习
                            if (!isSuccess) {
                                mRlDownload.setClickable(true);
                            } else {
                                isFirstJoin = true;
                                MyCourseProgress progress = new MyCourseProgress(result.optJSONObject("userCourses"));
                                // 设置已加入
                                mCourse.setIsJoin(1);
                                new MyCourseDao().joinCourse(progress);
                                startPractise();
                            }
                        }
                    }, mCourse.getTrainId());
                    talkingId = "countinfo_btn_join_click";
                }
                break;
        }

        // The analytics event is sent with the course id only when a button action set an event
        // name.
        if (!TextUtils.isEmpty(talkingId))
            clickEvent(talkingId, String.valueOf(mCourse.getTrainId()));
    }

    @Override
    protected void onPlayStateChange(boolean isPaused) {

    }

    /**
     * 外部入口
     *
     * @param isFromPractise 是否来自练习
     */
    public static void open(Context context, TrainDetailInfo course, boolean isFromPractise) {
        // Puts the course under "branch", the key receiveParam reads, along with the
        // "isFromPractise" flag.
        Intent intent = new Intent(context, CourseIntroduceActivity.class);
        intent.putExtra("branch", course);
        intent.putExtra("isFromPractise", isFromPractise);

        context.startActivity(intent);
    }


    @Override
    protected String buildTalkingDataName() {
        // Page name for analytics, built from the course id.
        return "page_course" + mCourse.getTrainId() + "_info";
    }


    ////////////////////////////////////////////////////////////////
    // 新手导引
    public WindowManager       windowManager;
    /**
     * Layout parameters for the full-screen guide overlay.
     */
    private WindowManager.LayoutParams mParams;
    private View view;

    private void showGuideToast() {
        // The overlay is translucent and fills the screen; FLAG_NOT_FOCUSABLE keeps key events
        // going to the activity, where dispatchKeyEvent can dismiss the guide.
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;//使用整个屏幕
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_STARTING;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |// 不需要获取焦点
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                ;
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        // A non-null windowManager also marks that the overlay is showing; onNewComerClick clears
        // it.
        windowManager = getWindowManager();

        view = LayoutInflater.from(this).inflate(R.layout.newcomer_guide_course_introduce, null);
        windowManager.addView(view, mParams);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewComerClick();
            }
        });
    }


    public void onNewComerClick() {
        // Removes the overlay, clears the showing flag and stores that the guide was seen, so it
        // does not appear on later visits.
        windowManager.removeView(view);
        windowManager = null;
        HelperUtils.getHelperAppInstance().setValue("isFirstEntryCourseIntroduce", false);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean value = super.dispatchKeyEvent(event);
        // When the back key goes down while the guide is showing, the guide is removed and the
        // event is reported as handled.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (windowManager != null) {
                onNewComerClick();
                value = true;

            }
        }
        return value;
    }
}
