/*
 * Shows the result of each skill step and submits the results. On open it stops the app-wide timer
 * and stores the training time. The close icon, back and the complete button all run
 * onCompleteBranch. It uploads the thumbnails behind a blocking dialog and then submits the
 * results. On success it stores the server id locally, updates progress and study stats, and
 * finishes after a success dialog. Upload or submit failures store the result locally, either
 * directly or after a warning dialog.
 */
package com.wu.main.controller.activities.course.practise.skill;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.activities.course.back_listen.PlayVoicePrintViewActivity;
import com.wu.main.controller.activities.course.practise.BaseCourseResultActivity;
import com.wu.main.controller.adapters.course.SkillPractiseResultAdapter;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.CourseSkillPractiseResult;
import com.wu.main.entity.course.MyCourseProgress;
import com.wu.main.model.data.course.CourseResultData;
import com.wu.main.model.database.curriculum.CourseResultDao;
import com.wu.main.model.database.curriculum.MyCourseDao;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.file.upload.FileUploadManger;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FilePicture;
import com.wu.main.tools.haochang.file.upload.upload.BucketEnum;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 技巧辅导的练习结果页面
 */
public class CourseSkillPractiseResultActivity extends BaseCourseResultActivity implements AdapterView.OnItemClickListener {

    private SkillPractiseResultAdapter mAdapter;
    private JiaoChangDialog mDialog;

    public static void open(Context context, CourseResult result) {
        open(context, result, CourseSkillPractiseResultActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timer is stopped even when result is null. Only the stored time depends on result.
        int trainingTime = BaseApplication.stopTimeing();
        if (null != result) {
            result.setTrainingTime(trainingTime);
        }
    }

    @Override
    protected String buildTalkingDataName() {
        // For course 7 the name is "page_course7_result".
        return "page_course" + result.getCourseId() + "_result";
    }

    @Override
    protected void initViews() {
        super.initViews();
        BaseListView mListView = (BaseListView) findViewById(R.id.blv_list);
        mLlInfo.setVisibility(View.GONE);
        mTitleView.setLeftIcon(R.mipmap.public_close);
        mTitleView.setTitle(R.string.courses_common_practise_result);
        mTitleView.setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                onCompleteBranch();
            }
        });

        mAdapter = new SkillPractiseResultAdapter(this);
        // The list is cast to ArrayList for the adapter.
        mAdapter.setData((ArrayList<CourseSkillPractiseResult>) result.getSkillResultList());
        // result then takes the adapter's list back, so the upload in onCompleteBranch walks the
        // list the adapter holds.
        result.setSkillResultList(mAdapter.getData());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btv_complete:
                onCompleteBranch();
                clickEvent("countresult_btn_done_click", String.valueOf(result.getCourseId()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        onCompleteBranch();
    }

    /**
     * 上传中的Dialog
     */
    private void openUploadingDialog() {
        // The dialog cannot be cancelled by touch or back, so the upload cannot be left while it
        // runs.
        mDialog = new JiaoChangDialog.Builder(this).dialogEnum(JiaoChangDialog.DialogEnum.UP_LOAD)
                .cancelableOnTouchOutside(false).cancelable(false).build();
        mDialog.show();
    }

    private void onCompleteBranch() {

        openUploadingDialog();
        // Builds one picture upload for each step result's thumbnail, all in the picture bucket.
        List<FilePicture> list = new ArrayList<>();
        for (CourseSkillPractiseResult itemResult : result.getSkillResultList()) {
            list.add(new FilePicture(itemResult.getThumbnailPath(), BucketEnum.PICTURE.getBucket()));
        }
        FileUploadManger.getIns().uploadPictures(this, new OnUploadListener<List<FilePicture>, JSONObject>() {
            @Override
            public void onWaiting(List<FilePicture> pictures) {

            }

            @Override
            public void onStart(List<FilePicture> pictures) {

            }

            @Override
            public void onPercentChange(List<FilePicture> pictures, int current) {
                if (mDialog != null) {
                    mDialog.setProgress(current);
                }
            }

            @Override
            public void onError(List<FilePicture> pictures, UploadCodeEnum code) {
                JiaoChangDialog.closeDialog();
                // For the two inner-handled failure codes, the result is saved locally in the
                // background and the page finishes without a dialog. For any other code, the
                // warning dialog is shown.
                if (code == UploadCodeEnum.applyFailWithInnerHandle ||
                        code == UploadCodeEnum.completeFailWithInnerHandle) {
                    new Task(2, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int msg, Object[] args) {
                            new CourseResultDao().insertSkillCourse(result);
                        }
                    }).postToBackground();
                    finish();
                } else {
                    updateFailed();
                }
            }

            @Override
            public void onComplete(List<FilePicture> pictures, JSONObject jsonObject) {
                // The result is updated from the uploaded pictures before it is submitted.
                result.refreshUploadSkillThumbName(pictures);
                savePractiseResult();
            }
        }, list);

    }

    private void savePractiseResult() {
        CourseResultData data = new CourseResultData();
        data.submitPractiseResult(this, 2, String.valueOf(result.getCourseId()), result.getPractiseTime(),
                result.getTrainingTime(), result, true, new CourseResultData.ICourseResult() {
                    @Override
                    public void onResult(boolean isSuccess, final JSONObject userCourses, int errorCode, boolean isHandledInFramework) {
                        JiaoChangDialog.closeDialog();
                        if (isSuccess) {
                            // The server id from "testId" is set on the background thread just
                            // before the local insert.
                            new Task(2, new ITaskHandler() {
                                @Override
                                public void handler(Task task, int msg, Object[] args) {
                                    result.setServerId(JsonUtils.getString(userCourses, "testId"));
                                    new CourseResultDao().insertSkillCourse(result);
                                }
                            }).postToBackground();
                            new WarningDialog.Builder(CourseSkillPractiseResultActivity.this)
                                    .setIconEnum(WarningDialog.warningIconEnum.success)
                                    .setContent(R.string.course_breath_result_submit_success)
                                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                    .isDismissOnTouchOutside(false)
                                    .setPositiveText(R.string.course_breath_result_submit_success_positive)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // The page finishes only when the success dialog is
                                            // dismissed.
                                            finish();
                                        }
                                    })
                                    .build().show();

                            // Course progress is read from the "coursesProgress" object of the
                            // reply.
                            MyCourseProgress info = new MyCourseProgress(userCourses.optJSONObject("coursesProgress"));
                            new MyCourseDao().updateCourseProgress(info);
                            // Event 13 carries studyDay, studyDone and studyTime, and the same
                            // three values are saved.
                            EventProxy.notifyEvent(13, JsonUtils.getInt(userCourses, "studyDay"),
                                    JsonUtils.getInt(userCourses, "studyDone"), JsonUtils.getInt(userCourses, "studyTime"));
                            CourseUtils.savePracticeInfo(JsonUtils.getInt(userCourses, "studyDay"),
                                    JsonUtils.getInt(userCourses, "studyDone"), JsonUtils.getInt(userCourses, "studyTime"));

                        } else {
                            // When the framework already handled the error, the page shows no
                            // warning and makes no local save.
                            if (!isHandledInFramework) {
                                updateFailed();
                            }

                        }

                    }
                });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        CourseSkillPractiseResult practiseResult = mAdapter.getItem(position);
        // Opens playback of the step's recording with its point file from getResult.
        PlayVoicePrintViewActivity.open(this, practiseResult.getStepName(), practiseResult.getAudioPath(),
                practiseResult.getResult());
        clickEvent("countresult_btn_listen_click", String.valueOf(result.getCourseId()));

    }

    private void updateFailed() {
        // Shows a warning. Dismissing it saves the result locally in the background and finishes
        // the page.
        new WarningDialog.Builder(this).setIconEnum(WarningDialog.warningIconEnum.warning).setContent(R.string.course_breath_result_offline_success)
                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                .isDismissOnTouchOutside(false)
                .setPositiveText(R.string.course_breath_result_submit_success_positive)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        new Task(2, new ITaskHandler() {
                            @Override
                            public void handler(Task task, int msg, Object[] args) {
                                new CourseResultDao().insertSkillCourse(result);
                            }
                        }).postToBackground();
                        finish();
                    }
                }).build().show();
    }
}
