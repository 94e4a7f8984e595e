/*
 * Shows the scored steps of a finished intonation practice and sends the result to the server when
 * the user leaves. The course and result come in as parcelable extras and fill the title, the
 * sorted result list, the grade header and a history request. The done button, the title's left
 * button and the back key all call onCompleteResult. Offline, the result is saved locally once a
 * warning dialog is dismissed. Online, thumbnails of results flagged for applying are uploaded
 * first, then submitResult posts the result, and on success it stores the server's test id and
 * updates the course progress.
 */
package com.wu.main.controller.activities.course.practise.intonation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.controller.activities.course.back_listen.PlayVoicePrintViewActivity;
import com.wu.main.controller.activities.course.back_listen.PlayVoiceRangeViewActivity;
import com.wu.main.controller.adapters.course.CourseIntonationResultAdapter;
import com.wu.main.entity.course.CourseInfo;
import com.wu.main.entity.course.CourseIntonationPractiseResult;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.MyCourseProgress;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.model.data.course.CourseResultData;
import com.wu.main.model.database.curriculum.CourseResultDao;
import com.wu.main.model.database.curriculum.MyCourseDao;
import com.wu.main.model.info.course.TrainHistoryResultModel;
import com.wu.main.tools.haochang.event.EventObserver;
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

/**
 * <p>
 * 练声结果Activity
 * </p>
 */
@SuppressWarnings("all")
public class CourseIntonationPractiseResultActivity extends BaseActivity implements TitleView.IOnLeftBtnClickListener, TitleView.IOnRightBtnClickListener, EventObserver,
        AdapterView.OnItemClickListener
{

    /**
     * 结果， 课程信息
     */
    private CourseResult mResult;
    /**
     * Both values are set only in receiveParam, and nearly every other method reads them without a
     * null check.
     */
    private CourseInfo mCourse;

    /**
     * 列表
     */
    private BaseListView mListView;
    /**
     * The header sits at list position 0, so onItemClick shifts positions by one to get adapter
     * items.
     */
    private ResultListHeaderView mHeaderView;
    private CourseIntonationResultAdapter mAdapter;
    /**
     * This stays null until uploadImage builds it, which is why the progress callback checks it.
     */
    private JiaoChangDialog mProgressDialog;
    /**
     * 打开Activity
     *
     * @param context    ctx
     * @param courseInfo 课程信息
     * @param result     结果
     */
    public static void open(Context context, CourseInfo courseInfo, CourseResult result)
    {
        // The extra keys "result" and "courseInfo" must match the ones read back in receiveParam.
        Intent intent = new Intent(context, CourseIntonationPractiseResultActivity.class);
        intent.putExtra("result", result);
        intent.putExtra("courseInfo", courseInfo);
        context.startActivity(intent);

        //统计
        CourseUtils.onResultActivityStart(CourseIntonationPractiseResultActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Stopping the course timer here turns the elapsed time into the result's training time,
        // which submitResult later sends.
        super.onCreate(savedInstanceState);

        //课程计时：stop
        int trainingTime = BaseApplication.stopTimeing();

        //记录训练时长
        if(mResult != null)
            mResult.setTrainingTime(trainingTime);
    }

    @Override
    protected String buildTalkingDataName()
    {
        // With course id 12 this gives "page_course12_result".
        return "page_course" + mCourse.getCoursesId() + "_result";
    }

    @Override
    protected void receiveParam()
    {
        super.receiveParam();

        mResult = getIntent().getParcelableExtra("result");
        mCourse = getIntent().getParcelableExtra("courseInfo");
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        // The layout is set first because each findViewById below depends on it.
        setContentView(R.layout.layout_course_practise_intonation_result);

        /**
         * 标题
         */
        TitleView titleView = findViewById(R.id.tv_title);
        titleView.setTitle(mCourse.getName());
        titleView.setLeftClickListener(this);

        /**
         * 列表初始化
         */
        mListView = findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);

        // The header is inflated without a parent and added as a list header before the adapter is
        // set in initData.
        View userHeader = LayoutInflater.from(this).inflate(R.layout.intonation_practice_result_header, null);
        mHeaderView = userHeader.findViewById(R.id.result_header_view);
        mHeaderView.setTabTitle("练习成绩");
        mListView.addHeaderView(userHeader);

        /**
         * 完成按钮
         */
        findViewById(R.id.btv_complete).setOnClickListener(this);
    }

    /**
     * 按步骤类型从大到小排序结果列表
     *
     * @param list 结果列表
     * @return 排序后的列表
     */
    private List<CourseIntonationPractiseResult> changeResultIndex(List<CourseIntonationPractiseResult> list)
    {
        Comparator<CourseIntonationPractiseResult> comparator = new Comparator<CourseIntonationPractiseResult>()
        {
            @Override
            public int compare(CourseIntonationPractiseResult lhs, CourseIntonationPractiseResult rhs)
            {
                // This sorts in descending order of step type: types 1, 2, 1 come out as 2, 1, 1.
                return rhs.getStepType() - lhs.getStepType();
            }
        };
        // Collections.sort reorders the list in place. The result's own list therefore keeps this
        // order, and onCompleteResult later walks it in this order.
        Collections.sort(list, comparator);

        return  list;
    }

    @Override
    protected void initData()
    {
        super.initData();

        // The adapter gets the sorted result list and the course's standard, and the field is kept
        // so that onItemClick can look up rows.
        mListView.setAdapter(mAdapter = new CourseIntonationResultAdapter(this, changeResultIndex(mResult.getIntonationResultList()),
                mCourse.getIntonationDetailInfo().getStandard()));

        //数据更新
        mHeaderView.setCurrentGrade(mResult);
        //顶部历史记录
        new CourseData(this).courseHistory(String.valueOf(mCourse.getCoursesId()), new CourseData.ICourseHistory()
        {
            @Override
            public void onSuccess(ArrayList<TrainHistoryResultModel> models)
            {
                // Only a successful history request fills the header; on failure it keeps just the
                // current grade.
                mHeaderView.bindData(models);
            }

            @Override
            public void onFailed()
            {

            }
        });
    }

    //=================================EVENT===================================
    @Override
    public void onLeftBtnClick()
    {
        onCompleteResult();
    }

    @Override
    public void onRightBtnClick()
    {

    }

    @Override
    public void onNotify(Object sender, int eventId, Object... args)
    {

    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        switch (v.getId())
        {
            case R.id.btv_complete:
                onCompleteResult();
                clickEvent("countresult_btn_done_click", String.valueOf(mCourse.getCoursesId()));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position 0 is the header, so it opens nothing. Step type 1 opens the voice print
        // playback and any other type opens the voice range playback, both with the step's audio
        // path and result.
        if(position != 0)
        {
            CourseIntonationPractiseResult onceResult = mAdapter.getItem(position - 1);
            /**
             * 播放音频
             */
            if(onceResult.getStepType() == 1)
                PlayVoicePrintViewActivity.open(this, onceResult.getStepName(), onceResult.getAudioPath(), onceResult.getResult());
            else
                PlayVoiceRangeViewActivity.open(this, onceResult.getStepName(), onceResult.getAudioPath(), onceResult.getResult(), false, false);
            clickEvent("countresult_btn_listen_click", String.valueOf(mCourse.getCoursesId()));
        }
    }

    /**
     * 系统返回键
     */
    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so the key does not close the screen itself; the
        // upload and dialog paths decide when finish runs.
        onCompleteResult();
    }

    //=========================UPDATA SERVICE==================================
    private void onCompleteResult()
    {
        // With no network, nothing is uploaded and updateFailed keeps the result locally.
        if (NetworkUtils.getNetWorkState() == NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE)
            updateFailed();
        else
        {
            ArrayList<FilePicture> applyImageList = new ArrayList<>();
            for(CourseIntonationPractiseResult result : mResult.getIntonationResultList())
            {
                // Only results flagged with isApplyPractise add a thumbnail, and each thumbnail
                // goes into the picture bucket.
                if(result.isApplyPractise())
                {
                    applyImageList.add(new FilePicture(result.getThumbnailPath(), BucketEnum.PICTURE.getBucket()));
                }
            }
            // If there are thumbnails, the submit waits until the upload completes; if there are
            // none, the result is submitted at once.
            if(applyImageList.size() > 0)
                uploadImage(applyImageList);
            else
                submitResult();
        }
    }

    private void uploadImage(ArrayList<FilePicture> applyImageList)
    {

        // The dialog cannot be cancelled, by touch or by back, so the user cannot leave during the
        // upload.
        mProgressDialog = new JiaoChangDialog.Builder(this).dialogEnum(JiaoChangDialog.DialogEnum.UP_LOAD).cancelableOnTouchOutside(false).cancelable(false).build();
        mProgressDialog.show();

        FileUploadManger.getIns().uploadPictures(this, new OnUploadListener<List<FilePicture>, JSONObject>()
        {
            @Override
            public void onWaiting(List<FilePicture> data)
            {

            }

            @Override
            public void onStart(List<FilePicture> data)
            {

            }

            @Override
            public void onPercentChange(List<FilePicture> data, int percent)
            {
                if(mProgressDialog != null)
                    mProgressDialog.setProgress(percent);
            }

            @Override
            public void onError(List<FilePicture> data, UploadCodeEnum codeEnum)
            {
                JiaoChangDialog.closeDialog();
                // With these two codes, the result is saved locally and the screen closes without
                // a dialog. With any other code, updateFailed shows a dialog and saves the result
                // when it is dismissed.
                if(codeEnum == UploadCodeEnum.applyFailWithInnerHandle || codeEnum == UploadCodeEnum.completeFailWithInnerHandle)
                {
                    new CourseResultDao().insertIntonationCourse(mResult);
                    finish();
                }
                else
                    updateFailed();
            }

            @Override
            public void onComplete(List<FilePicture> data, JSONObject returnData)
            {
                // The result takes its thumbnail names from the uploaded pictures before it is
                // submitted, so the server receives the uploaded names.
                mResult.refreshUploadIntionationThumbName(data);
                submitResult();
            }

        }, applyImageList);
    }

    private void submitResult()
    {
        CourseResultData data = new CourseResultData();
        data.submitPractiseResult(this, 1, String.valueOf(mCourse.getCoursesId()), mResult.getPractiseTime(),
                mResult.getTrainingTime(), mResult, true, new CourseResultData.ICourseResult()
                {
                    @Override
                    public void onResult(boolean isSuccess, final JSONObject userCourses, int errorCode, boolean isHandledInFramework
                    )
                    {
                        // The dialog is closed whether the submit succeeds or fails.
                        JiaoChangDialog.closeDialog();
                        // On success, the local save runs on a background task after the server's
                        // "testId" has been stored as the result's server id.
                        if(isSuccess)
                        {
                            //更新成功，数据库记一份
                            //后台直接存储测试ID
                            new Task(2, new ITaskHandler()
                            {
                                @Override
                                public void handler(Task task, int what, Object[] params)
                                {
                                    mResult.setServerId(JsonUtils.getString(userCourses, "testId"));
                                    new CourseResultDao().insertIntonationCourse(mResult);
                                }
                            }).postToBackground();

                            //提示用户成功
                            new WarningDialog.Builder(CourseIntonationPractiseResultActivity.this)
                                    .setIconEnum(WarningDialog.warningIconEnum.success)
                                    .setContent(R.string.course_breath_result_submit_success)
                                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                    .isDismissOnTouchOutside(false)
                                    .setPositiveText(R.string.course_breath_result_submit_success_positive)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener()
                                    {
                                        @Override
                                        public void onDismiss(DialogInterface dialog)
                                        {
                                            // The screen closes only when the success dialog is
                                            // dismissed, and touches outside the dialog cannot
                                            // dismiss it.
                                            finish();
                                        }
                                    })
                                    .build().show();

                            //更新数据库当前课程信息
                            MyCourseProgress info = new MyCourseProgress(userCourses.optJSONObject("coursesProgress"));
                            // The progress is built from the response's "coursesProgress" object.
                            // The study day, done and time totals are then sent with event 13 and
                            // also kept through CourseUtils.
                            new MyCourseDao().updateCourseProgress(info);
                            //发送通知
                            EventProxy.notifyEvent(13, JsonUtils.getInt(userCourses, "studyDay"), JsonUtils.getInt(userCourses, "studyDone"), JsonUtils.getInt(userCourses, "studyTime"));
                            //SP存储
                            CourseUtils.savePracticeInfo(JsonUtils.getInt(userCourses, "studyDay"), JsonUtils.getInt(userCourses, "studyDone"), JsonUtils.getInt(userCourses, "studyTime"));
                        }
                        else
                        {
                            // If the framework has already handled the error, no dialog is shown
                            // here and the screen stays open.
                            if(!isHandledInFramework)
                            {
                                updateFailed();
                            }
                        }

                    }
                });
    }


    /**
     * 上传失败，数据库中添加
     */
    private void updateFailed()
    {
        // The local save and finish wait for the dialog to be dismissed, and touches outside the
        // dialog cannot dismiss it.
        new WarningDialog.Builder(this)
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setContent(R.string.course_breath_result_offline_success)
                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                .isDismissOnTouchOutside(false)
                .setPositiveText(R.string.course_breath_result_submit_success_positive)
                .setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        // The result is saved before finish, so the record is written while the
                        // activity is still open.
                        new CourseResultDao().insertIntonationCourse(mResult);
                        finish();
                    }
                })
                .build().show();
    }
}
