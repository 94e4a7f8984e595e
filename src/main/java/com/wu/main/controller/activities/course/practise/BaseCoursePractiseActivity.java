/*
 * Base screen for course practise: it reads the course, any earlier result and the pass-through
 * ids from the launching intent, then makes sure every resource file the course lists is present
 * in the course folder before practise begins. When no course details came with the intent, it
 * fetches them through CourseData, and it downloads missing files through the shared
 * DownloadManager, whose callbacks are filtered by course id. Once resources are ready, it may
 * show a one-time headset warning and a mute test, then calls initEngine and startPractise. A
 * running round is tracked by isCancel, manualStop, actionIndex and
 * isPractiseCompletedInCurrentStep; headset, screen-off, pause, resume and exit events cancel it,
 * and a dialog or resume logic restarts it. Subclasses supply the engine, the progress button and
 * the hooks that are empty here.
 */
package com.wu.main.controller.activities.course.practise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.app.utils.ToastUtils;
import com.wu.main.controller.activities.course.VideoPlayActivity;
import com.wu.main.controller.activities.setting.MuteTestActivity;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.entity.course.TrainType;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.model.database.curriculum.CurriculumDao;
import com.wu.main.model.info.course.BaseCourseDetailInfo;
import com.wu.main.model.info.course.CourseBreathDetailInfo;
import com.wu.main.model.info.course.StepActionModel;
import com.wu.main.model.info.course.StepModel;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.file.download.DownloadListener;
import com.wu.main.tools.haochang.file.download.DownloadManager;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.media.MediaInfoUtils;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.button.PracticeProgressButton;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.widget.title.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class BaseCoursePractiseActivity extends BaseActivity implements EventObserver, TitleView.IOnLeftBtnClickListener, TitleView.IOnRightBtnClickListener {
    /**
     * receiveParam replaces this with the earlier result's practise time, so a resumed practise
     * writes into the same result folder.
     */
    protected long practiseTime = TimeUtils.getCurrentTimeMilli();//练习时间，同时用于练习数据保存路径
    /**
     * 记录是否点击暂停按钮造成本轮回合无效
     */
    private boolean isCancel = true;
    /**
     * 当前回合所处阶段
     */
    protected int actionIndex = 0;
    /**
     * 记录是否手动暂停
     */
    protected boolean manualStop = false;
    /**
     * 练习模式
     */
    protected int practiceType = 0;
    /**
     * 记录当前回合是否完成
     */
    protected boolean isPractiseCompletedInCurrentStep = false;
    /**
     * 记录是否是从Activity onStart生命周期切入，onStart时置为true
     */
    private boolean resumeFromStart = false;
    /**
     * 是否是最初会进入对应模块
     */
    private boolean isFirstStepOfPractise = true;
    /**
     * 是否已获得录音权限
     */
    protected boolean isPermissionGranted = false;
    /**
     * 记录是否已经初始化数据
     */
    private boolean isInitCourseData = false;
    /**
     * invalidCurrentLevel reads this model's action count when a completed step is cancelled, so
     * it must be set whenever isPractiseCompletedInCurrentStep can be true.
     */
    protected StepModel model;

    /**
     * 从课程模块进入 需要的课程资料以及是那种课程
     * <p>
     * 从成长圈进入 需要课程id，课程类型
     *
     * @param context
     * @param course
     * @param result
     * @param data
     * @param ordinal
     * @param mClass
     */
    protected static void open(Context context, TrainDetailInfo course, CourseResult result, int type, long data, String instanceId, String groupId, int ordinal, Class mClass) {
        // The extra keys here must match the ones receiveParam reads; passing full course details
        // lets initCourseData skip the network fetch.
        Intent intent = new Intent(context, mClass);
        intent.putExtra("course", course);
        intent.putExtra("result", result);
        intent.putExtra("practiceType", type);
        intent.putExtra("instanceId", instanceId);
        intent.putExtra("data", data);
        intent.putExtra("groupId", groupId);
        intent.putExtra("ordinal", ordinal);
        context.startActivity(intent);
    }

    /**
     * Passes only the course id, so receiveParam leaves mTrainInfo null and initCourseData fetches
     * the details before anything can start.
     */
    protected static void open(Context context, int id, int type, long data, String instanceId, String groupId, int ordinal, Class mClass) {
        Intent intent = new Intent(context, mClass);
        intent.putExtra("courseId", id);
        intent.putExtra("practiceType", type);
        intent.putExtra("instanceId", instanceId);
        intent.putExtra("data", data);
        intent.putExtra("groupId", groupId);
        intent.putExtra("ordinal", ordinal);
        context.startActivity(intent);
    }

    @Override
    protected String buildTalkingDataName() {
        // For example, courseId 12 gives "page_course12_exercise".
        return "page_course" + courseId + "_exercise";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with BaseApplication.stopTimeing in the exit dialog's positive button.
        BaseApplication.startTiming();
    }

    /**
     * 接受本Activity 所需参数
     */
    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        mTrainInfo = intent.getParcelableExtra("course");
        mCourseResult = intent.getParcelableExtra("result");
        practiceType = getIntent().getIntExtra("practiceType", 0);
        data = intent.getLongExtra("data", 0);
        instanceId = intent.getStringExtra("instanceId");
        groupId = intent.getStringExtra("groupId");
        ordinal = intent.getIntExtra("ordinal", 0);
        // The id comes from the course details when present, otherwise from the "courseId" extra,
        // defaulting to 0.
        if (mTrainInfo != null) {
            courseId = mTrainInfo.getTrainId();
        } else {
            courseId = getIntent().getIntExtra("courseId", 0);
        }

        /**
         * 课程练习信息保存的路径（保存当前课程对应本次练习数据）
         */
        if (mCourseResult != null) {
            practiseTime = mCourseResult.getPractiseTime();
        }
        // The result folder is keyed by course id and practise time and is created up front;
        // confirming exit deletes it again in the background.
        courseResultPath = SDCardConfig.PRACTISE_USER_PATH(courseId, practiseTime);
        SDCardUtils.createFolderIfNotExist(courseResultPath);
        /**
         * 当前课程资源文件所在的文件夹
         */
        coursePath = SDCardConfig.RESOURCE_COURSE_PATH(courseId);

        // Only a fresh practise, with no earlier result, counts as the first entry, and only then
        // can onDownloaded show the headset warning.
        isFirstStepOfPractise = mCourseResult == null;
    }

    /**
     * 初始化课程数据（下载课程资源文件）
     */
    private void initCourseData() {
        // onParentResume calls this on every resume, so the flag keeps the fetch or download check
        // to a single run per activity instance.
        if (!isInitCourseData) {
            isInitCourseData = true;
            // Without details, the download listener is registered and the details are requested;
            // detailListener later stores them and calls refreshView(true), which starts the
            // download check.
            if (mTrainInfo == null) {
                DownloadManager._ins().addListener(listener);
                CourseData data = new CourseData(this);
                // Any cached row found here is dropped, so mTrainInfo stays null until the request
                // answers; the cached row is only used again by the error path.
                mTrainInfo = new CurriculumDao().queryTrainById(String.valueOf(courseId));
                if (mTrainInfo != null) {
                    mTrainInfo = null;
                }
                data.getTrainInfo(courseId, detailListener);
            } else {
                // With false, the base refreshView does no download check, and events are
                // registered right away, since no headset warning comes before practise on this
                // path.
                refreshView(false);
                EventProxy.addEventListener(this, IEventConstant.EVENT_HEADSET_ACTION, IEventConstant.EVENT_SCREEN_OFF);
            }
        }
    }

    /**
     * 更新UI
     */
    protected void refreshView(boolean checkedAlready) {
        // Only a true argument runs the resource check; detailListener passes true once details
        // arrive.
        if (checkedAlready) {
            detectionDownload();
        }
    }

    /**
     * 课程资源是否下载完成
     */
    private void detectionDownload() {
        if (mTrainInfo != null) {
            // Resource size converted from bytes to megabytes, e.g. 5,242,880 bytes gives 5.0; it
            // feeds the space check, the mobile-network dialog text and the progress percentage.
            total = mTrainInfo.getResourceSize() / 1024f / 1024f;
            // Rebuilt on each check; the set merges URLs shared by several actions, so each file
            // is checked and downloaded once.
            urlList = new HashSet<>();
            BaseCourseDetailInfo detailInfo = null;
            // Intonation courses only contribute their step files, breath courses also add
            // warning, award and encourage audio, and any other type leaves detailInfo null and
            // the set empty.
            if (mTrainInfo.getTrainType() == TrainType.INTONATION.getValue()) {
                detailInfo = mTrainInfo.getIntonationDetailInfo();
            } else if (mTrainInfo.getTrainType() == TrainType.BREATH.getValue()) {
                detailInfo = mTrainInfo.getBreathDetailInfo();
                if (detailInfo != null) {
                    CourseBreathDetailInfo breathDetailInfo = (CourseBreathDetailInfo) detailInfo;
                    String warningAudio = breathDetailInfo.getWarningAudio();
                    if (!TextUtils.isEmpty(warningAudio)) {
                        urlList.add(AppConfig.getDownloadUrl(warningAudio));
                    }
                    ArrayList<String> awardAudio = breathDetailInfo.getAwardAudio();
                    if (!CollectionUtils.isEmpty(awardAudio)) {
                        for (String award : awardAudio) {
                            if (!TextUtils.isEmpty(award)) {
                                urlList.add(AppConfig.getDownloadUrl(award));
                            }
                        }
                    }
                    ArrayList<String> encourageAudio = breathDetailInfo.getEncourageAudio();
                    if (!CollectionUtils.isEmpty(encourageAudio)) {
                        for (String encourage : encourageAudio) {
                            if (!TextUtils.isEmpty(encourage)) {
                                urlList.add(AppConfig.getDownloadUrl(encourage));
                            }
                        }
                    }
                }
            }
            // Walks every action of every step, adding its mid file and each audio file, and
            // skipping null actions and empty names.
            if (detailInfo != null) {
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
                                    if (!TextUtils.isEmpty(stepActionModel.getMid())) {
                                        urlList.add(AppConfig.getDownloadUrl(stepActionModel.getMid()));
                                    }
                                    ArrayList<String> audio = stepActionModel.getAudio();
                                    if (!CollectionUtils.isEmpty(audio)) {
                                        int audioCount = audio.size();
                                        for (int k = 0; k < audioCount; k++) {
                                            if (!TextUtils.isEmpty(audio.get(k))) {
                                                urlList.add(AppConfig.getDownloadUrl(audio.get(k)));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // If nothing is missing, practise setup proceeds; if something is, a download is
            // requested; in both cases a failed space check stops the flow here.
            if (!hasUnDownloadFile(urlList, getFiles(coursePath))) {
                if (CourseUtils.isAdequateSpace(this, total)) {
                    onDownloaded();
                }
            } else {
                if (CourseUtils.isAdequateSpace(this, total)) {
                    requestDownloadCourse();
                }
            }
        }
    }

    /**
     * 获取文件夹下所有文件
     *
     * @param folder
     * @return
     */
    private String[] getFiles(String folder) {
        // Returns null for an empty path, a missing folder or a plain file, which
        // hasUnDownloadFile treats as all files missing.
        String[] list = null;
        if (!TextUtils.isEmpty(folder)) {
            File file = new File(folder);
            if (file != null && file.exists() && !file.isFile()) {
                list = file.list();
            }
        }
        return list;
    }

    /**
     * 是否有未下载的文件
     *
     * @return
     */
    private boolean hasUnDownloadFile(HashSet<String> urList, String[] files) {
        // A file counts as present when the URL's last path segment is in the folder listing, e.g.
        // ".../a1.mp3" needs "a1.mp3"; an empty URL set yields false, so nothing is downloaded.
        boolean value = false;
        if (urlList != null && urList.size() > 0) {
            if (files == null || files.length == 0) {
                value = true;
            } else {
                List<String> fileList = new ArrayList<>(Arrays.asList(files));
                for (String url : urlList) {
                    String name = url.substring(url.lastIndexOf("/") + 1);
                    if (!fileList.contains(name)) {
                        value = true;
                        break;
                    }
                }
            }
        }
        return value;
    }


    /**
     * 请求下载
     */
    private void requestDownloadCourse() {
        // Wi-Fi and the unavailable state start the download directly; any other state asks first,
        // showing the size in megabytes, and declining closes the screen.
        NetworkUtils.NetWorkEnum netWorkEnum = NetworkUtils.getNetWorkState();
        if (netWorkEnum == NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE || netWorkEnum == NetworkUtils.NetWorkEnum.NetWork_WIFI) {
            startDownloadCourse();
        } else {
            new WarningDialog.Builder(this)
                    .setIconEnum(WarningDialog.warningIconEnum.warning)
                    .setContent(getString(R.string.course_detail_intro_download_network_check, total))
                    .setButtonEnum(WarningDialog.warningButtonEnum.both)
                    .setPositiveText(R.string.course_detail_intro_download_not_in_wifi)
                    .setNegativeText(R.string.course_detail_intro_download_in_wifi)
                    .setListener(new WarningDialog.IOnWarningDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            startDownloadCourse();
                        }

                        @Override
                        public void onNegativeClick() {
                            finish();
                        }

                        @Override
                        public void onOnlyCancelClick() {

                        }
                    })
                    .build().show();
        }
    }

    /**
     * 开始下载课程
     */
    private void startDownloadCourse() {
        // The temporary folder is wiped first, so a retry after failure starts from an empty
        // download target.
        SDCardUtils.deletePath(SDCardConfig.RESOURCE_COURSE_PATH_TEMP(courseId));
        onStartDownloadCourseView();
        // The set is copied into an array in its own iteration order.
        String[] urls = new String[urlList.size()];
        int i = 0;
        for (String url : urlList) {
            urls[i++] = url;
        }
        // The download id is the train id, which the listener's callbacks compare with courseId to
        // ignore other courses' downloads.
        DownloadManager._ins().downloadCourse(mTrainInfo.getTrainId(), urls, SDCardConfig.RESOURCE_COURSE_PATH_TEMP(courseId), mTrainInfo.getName());
    }

    /**
     * 显示下载进度对话框
     */
    private void onStartDownloadCourseView() {
        // The progress dialog is built once and reused, so retries after a failure show the same
        // dialog.
        if (dialog == null) {
            dialog = new JiaoChangDialog.Builder(this)
                    .dialogEnum(JiaoChangDialog.DialogEnum.UP_LOAD)
                    .upLoadHint("下载中")
                    .cancelableOnTouchOutside(false)
                    .cancelable(false)
                    .build();
        }
        dialog.show();
    }

    /**
     * 资源已下载完成（或者不需要下载）
     */
    private void onDownloaded() {
        if (dialog != null) {
            JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.UP_LOAD);
        }
        /**
         * 提示佩戴耳机(课程模块第一次)
         * 初始化完成，开始练习
         */
        if (isFirstStepOfPractise && !MediaInfoUtils.isEarPhone(this)) {
            isFirstStepOfPractise = false;
            new WarningDialog.Builder(this)
                    .setContent(R.string.course_practise_headset_warning_tip)
                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .setPositiveText(R.string.course_practise_headset_warning_positive)
                    .isDismissOnTouchOutside(false)
                    .isDismissOnKeyBack(false)
                    .setListener(new WarningDialog.IOnWarningDialogListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onOnlyCancelClick() {
                            EventProxy.addEventListener(BaseCoursePractiseActivity.this, IEventConstant.EVENT_HEADSET_ACTION, IEventConstant.EVENT_SCREEN_OFF);
                            // After the warning, the same choice as the else branch applies: mute
                            // test if one is needed, otherwise engine setup and practise start.
                            if (CourseUtils.isNeedMuteTest(BaseCoursePractiseActivity.this)) {
                                toMuteActivity(false);
                            } else {
                                initEngine();
                                startPractise();
                            }
                        }
                    })
                    .build().show();
        } else {
            EventProxy.addEventListener(this, IEventConstant.EVENT_HEADSET_ACTION, IEventConstant.EVENT_SCREEN_OFF);
            if (CourseUtils.isNeedMuteTest(this)) {
                toMuteActivity(false);
            } else {
                initEngine();
                startPractise();
            }
        }
    }

    /**
     * 正在下载
     */
    private void onDownloading(long current) {
        // The progress percentage uses whole-number division before dividing by the megabyte
        // total, e.g. current 2,621,440 bytes with total 5.0 gives 250 / 5.0 = 50; a zero total is
        // skipped to avoid dividing by zero.
        if (total != 0 && dialog != null) {
            dialog.setProgress(100 * current / 1024 / 1024 / total);
        }
    }

    /**
     * 页面布局信息
     */
    protected RelativeLayout mRlAboveController;
    protected RelativeLayout mRlVoiceView;
    private NumberTextView mBtvStep;
    /**
     * Not assigned in this class; startPractise and invalidCurrentLevel call setIcon on it without
     * a null check, so a subclass must set it before practise can start or stop.
     */
    protected PracticeProgressButton mPpb;
    private TitleView titleView;

    /**
     * 练习数据
     */
    protected TrainDetailInfo mTrainInfo;//当前课程基本信息（大模块信息）
    /**
     * Null means a fresh practise, which turns on the first-entry headset warning.
     */
    protected CourseResult mCourseResult;//本次练习数据（无数据为null）
    /**
     * Compared with download ids in the download listener, and used to build both storage paths.
     */
    private int courseId;//课程id
    /**
     * The pass-through values from the intent are only stored in this class.
     */
    protected long data;
    protected String instanceId;
    protected String groupId;
    protected int ordinal;
    /**
     * 当前课程练习数据保存位置
     */
    protected String courseResultPath;
    /**
     * 课程资源文件所在位置
     */
    protected String coursePath;
    /**
     * 课程阶段集合
     */
    protected ArrayList<StepModel> stepList;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_course_practise);
        // The step counter shown at the title's right is an icon of 12 by 12 dp with a 3 dp right
        // margin, followed by the numeric text that setStepInfo fills.
        mBtvStep = new NumberTextView(this);
        mBtvStep.setTextColor(getResources().getColor(R.color.white));
        mBtvStep.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_min));

        ImageView ivStep = new ImageView(this);
        ivStep.setImageResource(R.mipmap.course_step);

        LinearLayout rightView = new LinearLayout(this);
        RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParam.addRule(RelativeLayout.CENTER_VERTICAL);
        rightView.setLayoutParams(rightParam);
        rightView.setOrientation(LinearLayout.HORIZONTAL);
        rightView.setGravity(Gravity.CENTER_VERTICAL);
        rightView.addView(ivStep);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DipPxConversion.dipToPx(this, 12), DipPxConversion.dipToPx(this, 12));
        params.rightMargin = DipPxConversion.dipToPx(this, 3);
        ivStep.setLayoutParams(params);
        rightView.addView(mBtvStep);

        titleView = ((TitleView) findViewById(R.id.tv_title))
                .setLeftIcon(R.mipmap.public_close)
                .setRightDefine(rightView)
                .setLeftClickListener(this)
                .setRightClickListener(this);

        mRlVoiceView = (RelativeLayout) findViewById(R.id.rl_view);
        mRlAboveController = (RelativeLayout) findViewById(R.id.rl_above_controller);

        // Breath details are the default, so an unknown type is checked against them; missing
        // details close the screen, while the id-only entry, with mTrainInfo still null, skips the
        // check.
        if (mTrainInfo != null) {
            BaseCourseDetailInfo detailInfo = mTrainInfo.getBreathDetailInfo();
            switch (TrainType.getType(mTrainInfo.getTrainType())) {
                case BREATH:
                    detailInfo = mTrainInfo.getBreathDetailInfo();
                    break;
                case INTONATION:
                    detailInfo = mTrainInfo.getIntonationDetailInfo();
                    break;
                default:
                    break;
            }
            if (detailInfo == null) {
                finish();
            }
        }
    }

    /**
     * The base only records that the engine is ready; onParentResume uses the flag to avoid repeat
     * setup, and toMuteActivity clears it.
     */
    protected void initEngine() {
        isEngineInitiated = true;
    }

    /**
     * 事件监听
     *
     * @param sender  发送者
     * @param eventId 事件编号
     * @param args    参数
     */
    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        // Reacts only while practice is running (isCancel false). EVENT_HEADSET_ACTION carries a
        // sub-code in args[0], and only headset in, headset out and audio focus pause are handled.
        switch (eventId) {
            case IEventConstant.EVENT_HEADSET_ACTION:
                switch ((int) args[0]) {
                    case IntentConstant.IntentCode_HEADSET_IN:
                    case IntentConstant.IntentCode_HEADSET_OUT:
                    case IntentConstant.IntentCode_AUDIO_FOCUS_PAUSE:
                        if (!isCancel) {
                            // When a mute test is needed, manualStop is cleared after cancelling,
                            // so the following onPause leaves isCancel set and the round restarts
                            // on return; otherwise the engine is reset and the interrupt dialog is
                            // shown.
                            if (CourseUtils.isNeedMuteTest(this)) {
                                invalidCurrentLevel();
                                manualStop = false;
                                toMuteActivity(false);
                            } else {
                                initEngine();
                                interruptPractise();
                            }
                        }
                        break;
                }
                break;
            // Screen-off only interrupts a running round.
            case IEventConstant.EVENT_SCREEN_OFF:
                if (!isCancel) {
                    interruptPractise();
                }
                break;
        }
    }

    /**
     * 插入耳机/语音通话中断（未戴耳机/插入耳机）
     */
    private void interruptPractise() {

        // The round is cancelled first, and the dialog cannot be dismissed by touch or back, so
        // only its single button restarts practise.
        invalidCurrentLevel();
        new WarningDialog.Builder(this)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .isDismissOnTouchOutside(false)
                .setContent(R.string.course_breath_practise_headset_in_warning_interrupt_tip)
                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                .isDismissOnKeyBack(false)
                .setPositiveText(R.string.course_breath_practise_headset_in_warning_button)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onOnlyCancelClick() {
                        isCancel = false;
                        startPractise();
                    }
                })
                .build()
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This flag lets onParentResume tell a full restart after onStart apart from a resume that
        // did not pass through onStart.
        resumeFromStart = true;
    }

    @Override
    public void onResume() {
        // The active state is read before super.onResume runs; false is treated as a return from
        // the background.
        final boolean fromBackground = BaseApplication.isActive();
        super.onResume();

        // Once granted, later resumes skip the check; otherwise the permission is read after 50 ms
        // under a checking dialog, and a refusal shows a warning that closes the screen.
        if (!isPermissionGranted) {
            new JiaoChangDialog.Builder(this)
                    .contentName(R.string.permission_are_checking)
                    .dialogEnum(JiaoChangDialog.DialogEnum.PERMISSION)
                    .build()
                    .show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isPermissionGranted = MediaInfoUtils.isHasPermission();
                    JiaoChangDialog.closeDialog();
                    if (!isPermissionGranted) {
                        new WarningDialog.Builder(BaseCoursePractiseActivity.this)
                                .setIconEnum(WarningDialog.warningIconEnum.warning)
                                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                .setContent(String.format(Locale.getDefault(), getString(R.string.audio_record_no_permission), getString(R.string.app_name)))
                                .setListener(new WarningDialog.IOnWarningDialogListener() {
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
                                })
                                .build()
                                .show();
                    } else {
                        onParentResume(fromBackground);
                    }
                }
            }, 50);
        } else {
            onParentResume(fromBackground);
        }
    }

    /**
     * 跳转静音测试界面
     */
    protected void toMuteActivity(boolean allowBack) {
        // Clearing the flag makes onParentResume call initEngine again when the mute test returns.
        isEngineInitiated = false;
        MuteTestActivity.open(this, MediaInfoUtils.isHeadSetIn, allowBack, null);
    }

    private void onParentResume(boolean fromBackground) {
        // Resource setup comes first, and the engine is only prepared once course details exist.
        initCourseData();
        if (!isEngineInitiated && mTrainInfo != null) {
            initEngine();
        }
        // 当Activity是从后台切入，暂停，锁屏后才会执行
        if (resumeFromStart) {
            resumeFromStart = false;
            // 从后台切入
            if (!fromBackground) {
                onResumeFromBackground();
            } else if (!isCancel) {
                // 暂停状态
                isCancel = true;
            } else {
                // 播放状态
                if (mTrainInfo != null) {
                    startPractise();
                }
            }
        }
    }

    /**
     * 从后台切入时执行
     */
    protected void onResumeFromBackground() {
        // The default shows the interrupt dialog; subclasses may override it.
        interruptPractise();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause cancels the round. If manualStop was already true, the user had stopped, so
        // isCancel is set to false, which onParentResume reads as stay paused; a running round
        // leaves isCancel true and is restarted on return.
        boolean stop = manualStop;
        invalidCurrentLevel();
        if (stop) {
            isCancel = false;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks are ignored until course details exist.
        if (mTrainInfo == null) {
            return;
        }
        String talkingId = null;
        switch (v.getId()) {
            case R.id.iv_middle:
                // The middle button toggles: start when cancelled, otherwise cancel the round.
                if (isCancel) {
                    startPractise();
                    talkingId = "countdo_btn_play_click";
                } else {
                    invalidCurrentLevel();
                    talkingId = "countdo_btn_pause_click";
                }
                break;
            case R.id.btv_practise_time:
                // manualStop is cleared after cancelling, so the pause caused by the video screen
                // lets practise restart when it returns.
                invalidCurrentLevel();
                manualStop = false;
                VideoPlayActivity.open(this, false, mTrainInfo.getName(), AppConfig.getDownloadUrl(mTrainInfo.getExampleVideo()));
                talkingId = "countdo_btn_example_click";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(talkingId)) {
            // Each handled click is reported with its tracking id and the train id.
            clickEvent(talkingId, String.valueOf(mTrainInfo.getTrainId()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit confirmation as the close button.
        onLeftBtnClick();
    }

    @Override
    public void onLeftBtnClick() {
        // The round is cancelled while the dialog is open; confirming deletes this practise's
        // result folder on a background serial task and closes, declining restarts practise.
        invalidCurrentLevel();
        new WarningDialog.Builder(this)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setContent(R.string.course_practise_exit_warning_tip)
                .setButtonEnum(WarningDialog.warningButtonEnum.both)
                .setPositiveText(R.string.course_practise_exit_warning_positive)
                .setNegativeText(R.string.course_practise_exit_warning_negative)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        BaseApplication.stopTimeing();
                        new Task(1, new ITaskHandler() {
                            @Override
                            public void handler(Task task, int msg, Object[] args) {
                                SDCardUtils.deletePath(courseResultPath);
                            }
                        }).postToBackgroundSerial();
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                        startPractise();
                    }

                    @Override
                    public void onOnlyCancelClick() {

                    }
                })
                .build()
                .show();
    }

    @Override
    public void onRightBtnClick() {
        // Ignored until course details exist.
        if (mTrainInfo == null) {
            return;
        }
        onStepInfo();
        clickEvent("countdo_btn_step_click", String.valueOf(mTrainInfo.getTrainId()));
    }

    @Override
    public void finish() {
        // Each close path goes through here, so event and download listeners are removed before
        // the activity ends.
        EventProxy.removeEventListener(this);
        /**
         * 移除下载监听
         */
        DownloadManager._ins().removeListener(listener);
        super.finish();
    }

    /**
     * Shows "current of total" through the format resource, sets the step name as title and resets
     * progress to 0 of 0.
     */
    protected void setStepInfo(String stepName, int currentStep, int totalStep) {
        mBtvStep.setText(String.format(Locale.getDefault(), getString(R.string.course_practise_step_index), currentStep, totalStep));
        titleView.setTitle(stepName);
        setProgress(0, 0);
    }

    /**
     * 设置进度条
     *
     * @param currentTime 当前时间
     * @param totalTime   总时间
     */
    protected void setProgress(int currentTime, int totalTime) {
        // Does nothing until a subclass sets the progress button.
        if (mPpb != null) {
            mPpb.setMax(totalTime);
            mPpb.setProgress(currentTime);
        }
    }

    /**
     * 标记课程练习无效化
     */
    protected void invalidCurrentLevel() {
        // A completed step moves actionIndex past the last action, e.g. 3 for three actions, so
        // the next startPractise does not reset progress; otherwise the round restarts from action
        // 0.
        manualStop = true;
        if (isPractiseCompletedInCurrentStep) {
            isPractiseCompletedInCurrentStep = false;
            actionIndex = model.getAction().size();
        } else {
            actionIndex = 0;
        }
        // The play icon is only set when a running round is stopped, so repeated calls keep the
        // state unchanged.
        if (!isCancel) {
            isCancel = true;
            mPpb.setIcon(R.mipmap.course_practice_star);
        }
    }

    /**
     * 开启课程练习
     */
    protected void startPractise() {
        // Progress is reset only when the round starts from its first action.
        isCancel = false;
        manualStop = false;
        mPpb.setIcon(R.mipmap.course_practice_suspend);
        if (actionIndex == 0) {
            setProgress(0, 0);
        }
    }

    /**
     * 一个回合课程练习完成
     */
    protected void onActionPractiseCompleted() {
        // A round that finishes while manually stopped is not counted as completed.
        if (!manualStop) {
            isPractiseCompletedInCurrentStep = true;
        }
    }

    /**
     * Empty hook for subclasses to save practise results.
     */
    protected void savePractise(int stepIndex, boolean isPrint, String... args) {

    }

    /**
     * 已经进行下一步操作
     */
    protected void nextStep() {
        // The step number is one-based, matching onStepInfo's minus one; the completion flag is
        // cleared for the new step.
        mTrainInfo.setStep(mTrainInfo.getStep() + 1);
        isPractiseCompletedInCurrentStep = false;
    }

    /**
     * 判断课程练习是否处于有效化
     *
     * @return
     */
    protected boolean isValid() {
        // True only while a round is running.
        return !isCancel;
    }

    /**
     * 步骤显示页面
     */
    protected void onStepInfo() {
        // Opens the step list with the current step as a zero-based index.
        CourseStepsActivity.open(this, stepList, mTrainInfo.getStep() - 1, mTrainInfo.getTrainId());
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onLastStep() {

    }




    /**
     * A success stores the details, writes them to the local database and runs the resource check.
     */
    private CourseData.ITrainDetailListener detailListener = new CourseData.ITrainDetailListener() {
        @Override
        public void onSuccess(TrainDetailInfo info) {
            mTrainInfo = info;
            new CurriculumDao().update(mTrainInfo);
            refreshView(true);
        }

        @Override
        public void onError(int errno, String errMsg, boolean isHandledInFramework) {
            // Error 2028 shows the server message and closes on dismiss; any other error falls
            // back to the cached row, and nothing further happens if none exists.
            if (errno == 2028) {
                new WarningDialog.Builder(BaseCoursePractiseActivity.this)
                        .setContent(errMsg)
                        .setButtonEnum(WarningDialog.warningButtonEnum.single)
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
                                finish();
                            }
                        })
                        .build()
                        .show();
            } else {
                mTrainInfo = new CurriculumDao().queryTrainById(String.valueOf(courseId));
                if (mTrainInfo != null) {
                    refreshView(true);
                }
            }
        }
    };
    /**
     * 练习资源信息
     */
    private HashSet<String> urlList = new HashSet<>();
    /**
     * Resource size in megabytes, set by detectionDownload.
     */
    private float total;
    /**
     * Created on the first download and reused.
     */
    private JiaoChangDialog dialog;
    /**
     * DownloadManager is shared, so every callback acts only when the id matches this course.
     */
    private DownloadListener listener = new DownloadListener() {
        @Override
        public void onFail(long id, String msg) {
            Logger.d("download", "download fail" + msg);
            if (id == courseId) {
                new WarningDialog.Builder(BaseCoursePractiseActivity.this)
                        .setContent("下载失败")
                        .setIconEnum(WarningDialog.warningIconEnum.warning)
                        .setButtonEnum(WarningDialog.warningButtonEnum.both)
                        .setPositiveText(R.string.retry)
                        .setNegativeText(R.string.cancel)
                        .setListener(new WarningDialog.IOnWarningDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                // Retry goes through the network check again before downloading.
                                requestDownloadCourse();
                            }

                            @Override
                            public void onNegativeClick() {
                                finish();
                            }

                            @Override
                            public void onOnlyCancelClick() {

                            }
                        })
                        .build()
                        .show();
                System.out.println("msg = " + msg);
            }
        }

        @Override
        protected void onSuccess(long id, String name, String url, String local) {
            Logger.d("download", "download success" + url);
            // A matching success closes the progress dialog and moves on to practise setup.
            if (id == courseId) {
                onDownloaded();
            }
        }

        @Override
        protected void onDownloading(long id, long total, long current) {
            super.onDownloading(id, total, current);
            if (id == courseId) {
                // Only the current bytes are passed on; the percentage uses this activity's own
                // megabyte total.
                BaseCoursePractiseActivity.this.onDownloading(current);
            }
        }

        @Override
        protected void onCancel(long id, String url, String local) {
            Logger.d("download", "download cancel");
            super.onCancel(id, url, local);
            if (id == courseId) {
                // On cancel, the course's resource folder is deleted and a toast is shown.
                String coursePath = SDCardConfig.RESOURCE_COURSE_PATH(courseId);
                SDCardUtils.deletePath(coursePath);
                ToastUtils.makeText(BaseCoursePractiseActivity.this, "取消下载").show();
            }
        }
    };
    /**
     * Set by initEngine, cleared by toMuteActivity, and read by onParentResume.
     */
    private boolean isEngineInitiated = false;
}
