/*
 * Shows the result of a finished breath practice and sends it to the server when the user leaves.
 * The course and result arrive as parcelable extras. The result's step list is sorted by step type
 * and shown under a header that also gets the course's training history. The complete button, the
 * title's left button and back all run onCompleteBranch, which uploads one thumbnail per step,
 * writes the uploaded names into the result and then submits it. Success stores the server id and
 * course progress; a missing network or a failed upload stores the result locally instead.
 */
package com.wu.main.controller.activities.course.practise.breath;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.controller.activities.course.back_listen.PlayOscillogramActivity;
import com.wu.main.controller.activities.course.back_listen.PlayVoicePrintViewActivity;
import com.wu.main.controller.adapters.course.CourseResultAdapter;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.entity.course.CourseInfo;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.MyCourseProgress;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.model.data.course.CourseResultData;
import com.wu.main.model.database.curriculum.CourseResultDao;
import com.wu.main.model.database.curriculum.MyCourseDao;
import com.wu.main.model.info.course.CourseBreathDetailInfo;
import com.wu.main.model.info.course.TrainHistoryResultModel;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.file.upload.FileUploadManger;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FilePicture;
import com.wu.main.tools.haochang.file.upload.upload.BucketEnum;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.ResultListHeaderView;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class CourseBreathPractiseResultActivity extends BaseActivity
        implements TitleView.IOnLeftBtnClickListener {
    /**
     * Started for result with request code IntentCode_PRACTISE_TO_RESULT_REQUEST. The extra keys
     * "breathInfo" and "course" must match the ones read in receiveParam.
     */
    public static void open(BaseActivity context, CourseInfo course, CourseResult resultInfo) {
        Intent intent = new Intent(context, CourseBreathPractiseResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("breathInfo", resultInfo);
        bundle.putParcelable("course", course);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, IntentConstant.IntentCode_PRACTISE_TO_RESULT_REQUEST);
    }

    private TitleView mTvTitle;
    private ListView mLvList;
    private ResultListHeaderView mHeaderViewHolder;
    private CourseResultAdapter mAdapter;
    /**
     * Shared by the list, the upload, the submission and the local save, so every path works on
     * the same object, including its sorted step list.
     */
    private CourseResult mResult;
    private CourseInfo mCourse;
    /**
     * Kept so that upload progress can reach the dialog; closing goes through the static
     * JiaoChangDialog.closeDialog instead.
     */
    private JiaoChangDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stopped timer's value is stored on the result and later sent as the training time;
        // the null check skips it when no result has been read yet.
        int trainingTime = BaseApplication.stopTimeing();

        if (mResult != null) {
            mResult.setTrainingTime(trainingTime);
        }

    }
    @Override
    protected String buildTalkingDataName() {
        // The page name embeds the course id, so course 5 gives "page_course5_result".
        return "page_course" + mCourse.getCoursesId() + "_result";
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        mResult = (CourseResult) intent.getExtras().getParcelable("breathInfo");
        mCourse = intent.getExtras().getParcelable("course");
        // Both extras are required, since the views and the submission read from them.
        if (mCourse == null || mResult == null) finish();
    }

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.layout_course_group_result);
        mTvTitle = (TitleView) findViewById(R.id.tv_title);
        mLvList = (ListView) findViewById(R.id.blv_list);
        findViewById(R.id.btv_complete).setOnClickListener(this);
        mTvTitle.setTitle(mCourse.getName()).setLeftClickListener(this);
        // The header added below becomes list position 0, so this listener shifts positions by one
        // to reach adapter items.
        mLvList.setOnItemClickListener(itemListener);

        mHeaderViewHolder = new ResultListHeaderView(this);
        mHeaderViewHolder.setCurrentGrade(mResult);
        mHeaderViewHolder.setFooterDividersEnabled(true);
        mHeaderViewHolder.setTabTitle("练习成绩");
        mLvList.addHeaderView(mHeaderViewHolder);
        CourseBreathDetailInfo detailInfo = mCourse.getBreathDetailInfo();

        // The adapter gets the test time, stability and power thresholds from the course's breath
        // details, next to the step list sorted in place.
        mAdapter = new CourseResultAdapter(
                this,
                changeResultIndex(mResult.getBreathResultList()),
                detailInfo.getTestTime(),
                detailInfo.getTestStability(),
                detailInfo.getTestPower());
        mLvList.setAdapter(mAdapter);

    }



    @Override
    protected void initData() {
        super.initData();
        // Only the header depends on this request; on failure it keeps just the current grade set
        // in initViews.
        new CourseData(this).courseHistory(String.valueOf(mCourse.getCoursesId()), new CourseData.ICourseHistory() {
            @Override
            public void onSuccess(ArrayList<TrainHistoryResultModel> courselist) {
                mHeaderViewHolder.bindData(courselist);
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Sorts the given list in place in descending step type, so types 1, 3, 2 become 3, 2, 1. The
     * returned list is the same object, so the result's own list is reordered too.
     */
    private List<CourseBreathPractiseResult> changeResultIndex(List<CourseBreathPractiseResult> breathResultList) {
        Comparator comparator = new Comparator<CourseBreathPractiseResult>() {
            @Override
            public int compare(CourseBreathPractiseResult lhs, CourseBreathPractiseResult rhs) {
                return rhs.getStepType() - lhs.getStepType();
            }
        };
        Collections.sort(breathResultList, comparator);
        return breathResultList;
    }

    /**
     * Runs only after the thumbnails have been uploaded and their names written into the result.
     * It sends the course id, the practise time, the training time and the result itself.
     */
    private void submitBranchResult() {
        CourseResultData data = new CourseResultData();
        data.submitPractiseResult(
                this,
                0,
                String.valueOf(mCourse.getCoursesId()),
                mResult.getPractiseTime(),
                mResult.getTrainingTime(),
                mResult, false, new CourseResultData.ICourseResult() {
            @Override
            public void onResult(boolean isSuccess, final JSONObject userCourses, int errorCode, boolean isHandledInFramework) {
                // The uploading dialog is closed on every outcome. When the call fails with
                // isHandledInFramework set, nothing else is shown and the screen stays open.
                JiaoChangDialog.closeDialog();
                if (isSuccess) {
                    // The server id and the database insert are handled off the main thread, while
                    // the dialog and progress updates below run at once.
                    new Task(2, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int what, Object[] param) {
                            mResult.setServerId(JsonUtils.getString(userCourses, "testId"));
                            new CourseResultDao().insertBreathCourse(mResult);
                        }
                    }).postToBackground();

                    // Touching outside does not dismiss the success dialog, and dismissing it in
                    // any way closes the screen.
                    new WarningDialog
                            .Builder(CourseBreathPractiseResultActivity.this)
                            .setIconEnum(WarningDialog.warningIconEnum.success)
                            .setContent(R.string.course_breath_result_submit_success)
                            .setButtonEnum(WarningDialog.warningButtonEnum.single)
                            .isDismissOnTouchOutside(false)
                            .setPositiveText(R.string.course_breath_result_submit_success_positive)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            })
                            .build().show();
                    // The "coursesProgress" object of the response replaces the locally stored
                    // progress for this course.
                    MyCourseProgress info = new MyCourseProgress(userCourses.optJSONObject("coursesProgress"));
                    new MyCourseDao().updateCourseProgress(info);
                    // The same three study counters from the response are broadcast as event 13
                    // and then saved through CourseUtils.
                    EventProxy.notifyEvent(13,
                            JsonUtils.getInt(userCourses, "studyDay"),
                            JsonUtils.getInt(userCourses, "studyDone"),
                            JsonUtils.getInt(userCourses, "studyTime"));
                    CourseUtils.savePracticeInfo(JsonUtils.getInt(userCourses, "studyDay"),
                            JsonUtils.getInt(userCourses, "studyDone"),
                            JsonUtils.getInt(userCourses, "studyTime"));

                } else if (!isHandledInFramework) {
                    // The failure dialog saves the result locally when dismissed.
                    updateFailed();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btv_complete:
                // Submission starts before the click is logged with the course id.
                onCompleteBranch();
                clickEvent("countresult_btn_done_click",String.valueOf(mCourse.getCoursesId()));
                break;
        }
    }
    //提交成绩过程弹出dialog
    private void openUploadingDialog () {
       // Neither touch nor back can cancel this dialog, so the user cannot leave while the upload
       // or submission is running.
       dialog = new JiaoChangDialog.Builder(this)
               .dialogEnum(JiaoChangDialog.DialogEnum.UP_LOAD).cancelableOnTouchOutside(false).cancelable(false)
               .build();
        dialog.show();
    }
    /**
     * Every way out of the screen goes through here, so leaving always tries to submit or save the
     * result. With no network it skips the upload and goes straight to the local-save dialog.
     */
    private void onCompleteBranch() {

        if (NetworkUtils.getNetWorkState() == NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE) {
            updateFailed();
        } else {
            openUploadingDialog();
            List<FilePicture> pictures = new ArrayList<>();

            // Builds one picture per step from its thumbnail path, all in the picture bucket, in
            // the list's sorted order.
            for (CourseBreathPractiseResult tResult : mResult.getBreathResultList()) {
                pictures.add(new FilePicture(tResult.getThumbnailPath(), BucketEnum.PICTURE.getBucket()));
            }
            FileUploadManger.getIns().
                    uploadPictures(this, new OnUploadListener<List<FilePicture>, JSONObject>() {
                        @Override
                        public void onWaiting(List<FilePicture> tTask) { }

                        @Override
                        public void onStart(List<FilePicture> tTask) { }

                        @Override
                        public void onPercentChange(List<FilePicture> tTask, int percent) {
                            if (dialog != null)
                                dialog.setProgress(percent);
                        }

                        @Override
                        public void onError(List<FilePicture> tTask, UploadCodeEnum errorCode) {
                            JiaoChangDialog.closeDialog();
                            // For these two codes the result is saved locally and the screen
                            // closes without a dialog. Any other error shows the failure dialog.
                            if (errorCode == UploadCodeEnum.applyFailWithInnerHandle ||
                                    errorCode == UploadCodeEnum.completeFailWithInnerHandle) {

                                new CourseResultDao().insertBreathCourse(mResult);
                                finish();

                            } else {
                                updateFailed();
                            }
                        }

                        @Override
                        public void onComplete(List<FilePicture> tTask, JSONObject jsonObject) {

                            // The result must carry the uploaded thumbnail names before it is
                            // submitted, which is why submission runs only from this callback.
                            mResult.refreshUploadBreathThumbName(tTask);

                            //后台提交成绩
                            submitBranchResult();
                        }
                    }, pictures);
        }

    }
    private OnBaseItemClickListener itemListener = new OnBaseItemClickListener() {
        @Override
        public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header, so tapping position 2 opens adapter item 1.
            if(position != 0){
                //进入大图播放语音
                showBigOscillogram (mAdapter.getItem(position -1));
                clickEvent("countresult_btn_listen_click",String.valueOf(mCourse.getCoursesId()));
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back is routed through the title's left-button handler, so it also triggers submission
        // instead of closing at once.
        onLeftBtnClick();
    }

    @Override
    public void onLeftBtnClick() {
        onCompleteBranch();
    }

    private void showBigOscillogram (CourseBreathPractiseResult info) {
        // Step type 1 opens the voiceprint player. Every other type opens the oscillogram player,
        // which also receives the course's test power.
        if (info.getStepType() == 1) {
            PlayVoicePrintViewActivity.open(this, info.getStepName(), info.getAudioPath(), info.getResult());
        } else {
            PlayOscillogramActivity.open(this, info.getStepName(), info.getAudioPath(), info.getResult(), mCourse.getBreathDetailInfo().getTestPower());
        }
    }

    /**
     * Closes the screen only through the dialog's dismissal, after the result has been saved
     * locally. No server id is set on this path.
     */
    private void updateFailed () {

        new WarningDialog
                .Builder(this)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setContent(R.string.course_breath_result_offline_success)
                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                .isDismissOnTouchOutside(false)
                .setPositiveText(R.string.course_breath_result_submit_success_positive)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        new CourseResultDao().insertBreathCourse(mResult);
                        finish();
                    }
                })
                .build().show();

    }
}
