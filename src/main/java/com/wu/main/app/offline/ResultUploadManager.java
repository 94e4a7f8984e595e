/*
 * Uploads locally stored practice and detection results one at a time from an in-memory queue that
 * starts from CourseResultDao.queryOffLineData(). upload() always works on the head of upList. It
 * loads the result's details from the database, sends any audio files through FileUploadManger
 * with this object as the listener, and then submits the record through TrainData or CheckData.
 * Each success or failure callback removes that head, keeping it in errorList on failure, and
 * calls upload() again until the queue is empty and queueStatus goes back to 0. New-data events
 * either start a run or append to the running queue.
 */
package com.wu.main.app.offline;

import android.content.Context;
import android.text.TextUtils;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.entity.course.CourseIntonationPractiseResult;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.DetectionResult;
import com.wu.main.model.data.course.TrainData;
import com.wu.main.model.data.detection.CheckData;
import com.wu.main.model.database.curriculum.CourseResultDao;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.file.upload.FileUploadManger;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FileAudio;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线结果上传
 *
 */
public class ResultUploadManager implements EventObserver,
        OnUploadListener<List<FileAudio>, JSONObject> {

    private static ResultUploadManager instance;

    /**
     * 上传中回调
     */
    private IUploadListener mIUploadListener;

    // 队列状态 (0 为空闲)
    private int queueStatus = 0;

    // 上传中结果
    private CourseResult upLoadResult;
    // 上传中队列
    private ArrayList<CourseResult> upList;
    // 失败队列
    private ArrayList<CourseResult> errorList;
    // 等待队列
    private ArrayList<CourseResult> waitList;

    // 音频上传
    private FileUploadManger uploadManger;
    // 检测结果提交
    private CheckData mCheckData;
    // 上下文
    private Context mContext;
    // 本地数据
    private CourseResultDao mResultDao;

    /**
     * Filled by addIUploadStatusListener. Each listener is notified through onStatusChanged when a
     * run starts and when it stops.
     */
    private ArrayList<IUploadStatusListener> mIUploadStatusListenerList = new ArrayList<IUploadStatusListener>();

    /**
     * 是否只上传用户点击上传的文件
     */
    private boolean mAuthUpload = true;

    /**
     * The first caller's context is reduced to its application context, and later calls ignore
     * their argument.
     */
    public static ResultUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResultUploadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads pending results and subscribes to EVENT_NEW_UPLOAD_DATA, but does not start uploading.
     * queueStatus stays 0 until starUpload is called or the event arrives.
     */
    private ResultUploadManager(Context context) {
        uploadManger = FileUploadManger.getIns();
        this.mContext = context;
        this.mResultDao = new CourseResultDao();
        this.mCheckData = new CheckData(context);
        upList = new ArrayList<>(mResultDao.queryOffLineData());
        // 监听上传通知事件
        EventProxy.addEventListener(this, IEventConstant.EVENT_NEW_UPLOAD_DATA);
        waitList = new ArrayList<CourseResult>();
        errorList = new ArrayList<CourseResult>();
    }

    /**
     * 开始上传
     */
    private void startUpload() {
        // This is the path the new-data event takes, so runs started by the event always hold back
        // status 3 items.
        starUpload(true);
    }

    /**
     * 开始上传
     *
     * @param authUpload 是否只上传用户点击的
     */
    public void starUpload(boolean authUpload) {
        // Every start from idle rebuilds all three lists from the database. Earlier error and wait
        // entries are dropped and read again as stored.
        if (queueStatus != 0) {
            // A run already in progress is left as it is, and the authUpload passed here is
            // ignored.
            return;
        }
        mAuthUpload = authUpload;
        queueStatus = 1;
        upList = new ArrayList<>(mResultDao.queryOffLineData());
        waitList = new ArrayList<CourseResult>();
        errorList = new ArrayList<CourseResult>();
        // Announces the start before the first item is handled. The counts listeners see are read
        // only when the posted task runs.
        onStatusChanged(true);
        upload();
    }

    /**
     * 回调状态
     */
    private void onStatusChanged(final boolean isUploading) {
        // Nothing is posted when there are no listeners. The error and wait sizes are read inside
        // the task, so they show the lists as they are when the task runs, not when it was posted.
        if (!CollectionUtils.isEmpty(mIUploadStatusListenerList)) {
            new Task(0, new ITaskHandler() {

                @Override
                public void handler(Task task, int taskBusiness,
                                    Object[] objects) {
                    for (IUploadStatusListener item : mIUploadStatusListenerList) {
                        item.uploadStatusChange(isUploading, errorList.size(),
                                waitList.size());
                    }
                }
            }).postToUI();
        }
    }

    /**
     * 上传数据
     */
    private void upload() {
        // 如果列表是空的，结束上传
        if (CollectionUtils.isEmpty(upList)) {
            // 设置状态为空闲状态 0
            queueStatus = 0;
            // An empty queue is the only way a run ends, apart from the three stopping codes in
            // onError.
            onStatusChanged(false);
        } else {
            // 得到第一个项，进行上传/提交
            CourseResult result = upList.get(0);

            // When mAuthUpload is set, status 3 items move to waitList without being uploaded and
            // the next head is tried at once. For example, with authUpload true, the queue [A(3),
            // B(1)] puts A in waitList and starts B. When it is cleared, these items upload like
            // any other.
            if (result.getUploadStatus() == 3 && mAuthUpload) {
                waitList.add(upList.remove(0));
                upload();
            } else {
                // 设置文件的上传状态为正在上传
                result.setUploadStatus(2);
                // 设置上传文件为当前项
                upLoadResult = result;

                // Only detection results add files to this list, so practice results go straight
                // to submitData.
                ArrayList<FileAudio> list = new ArrayList<FileAudio>();
                // 不是检测
                if (!result.getIsDetection()) {

                    // Course type 0 loads breath results and type 1 loads intonation results, both
                    // by practise time. Other types load nothing here.
                    switch (result.getCourseType()) {
                        case 0:
                            result.setBreathResultList(loadBreathPractiseResult(result.getPractiseTime()));
                            break;
                        case 1:
                            result.setIntonationResultList(loadIntonationPractiseResult(result.getPractiseTime()));
                            break;
                        default:
                            break;
                    }
                    // 检测
                } else {
                    result.setDetectionResult(loadDetectionResult(result.getPractiseTime()));

                    JSONObject jsonObject = null;
                    try {
                        // The stored detection result is a JSON string. If it fails to parse, no
                        // files are queued and the record is submitted as stored.
                        jsonObject = new JSONObject(result.getDetectionResult().getDetectionResult());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (jsonObject != null) {
                        String filePath = jsonObject.optString("sound");

                        // The sound entry is added whenever the JSON parses, whatever its path.
                        // The data file below is added only when its path is non-empty and the
                        // file exists.
                        FileAudio fileAudio = new FileAudio(filePath, SDCardUtils.getFileSize(filePath), 0);
                        list.add(fileAudio);

                        filePath = jsonObject.optString("dataFile");
                        if (!TextUtils.isEmpty(filePath)) {
                            if (new File(filePath).exists()) {
                                fileAudio = new FileAudio(filePath, SDCardUtils.getFileSize(filePath), 0);
                                list.add(fileAudio);
                            }
                        }
                    }
                }

                // With no files there is nothing to wait for, so the record is submitted at once.
                // Otherwise submission waits for onComplete.
                if (CollectionUtils.isEmpty(list)) {
                    submitData();
                } else {
                    uploadManger.uploadSongs(mContext, false, list,
                            ResultUploadManager.this);
                }
            }
        }
    }

    /**
     * 提交数据
     */
    private void submitData() {
        // 不是检测
        if (!upLoadResult.getIsDetection()) {
            submitPracticeResult(upLoadResult);
        } else {
            submitDetectionResult(upLoadResult);
        }
    }

    /**
     * 提交普通结果
     */
    private void submitPracticeResult(final CourseResult courserResult) {

        TrainData data = new TrainData(mContext);
        // Breath logs are sent for course type 0, and intonation logs for every other type.
        data.saveTrainResult(courserResult.getCourseId(),
                courserResult.getTrainingTime(),
                courserResult.getCourseType() == 0 ? courserResult.getBreathResultTrainLog() : courserResult.getIntonationResultTrainLog(),
                courserResult.getStarCount(), courserResult.getAwardMsg(), 1,
                courserResult.getPlanDate(), courserResult.getInstanceId(),
                null, 0, new TrainData.ISaveResultListener() {

                    @Override
                    public void onResult(boolean isOk, JSONObject resultData,
                                         int errorNo, boolean isHandledInFramework) {

                        if (isOk) {
                            // On success the server's testId is saved on the local record, which
                            // stays in the database. The head then leaves upList without going
                            // into errorList.
                            courserResult.setServerId(JsonUtils.getString(resultData,
                                    "testId"));
                            mResultDao.updateServiceId(courserResult);
                            upLoadResult = upList.remove(0);
                            if (mIUploadListener != null) {
                                mIUploadListener.complete(courserResult);
                            }
                        } else {
                            // 服务端拒绝该条数据时删除本地记录
                            if (errorNo == 2028) {
                                // Error 2028 deletes the local record, but the item is still added
                                // to errorList for this run.
                                mResultDao.deleteByTime(courserResult);
                            }

                            if (mIUploadListener != null) {
                                mIUploadListener.uploadError(courserResult);
                            }

                            errorList.add(upList.remove(0));
                        }
                        // Both outcomes carry on with the queue, so a failed practice submission
                        // does not stop the run.
                        upload();
                    }
                });

    }

    private void submitDetectionResult(final CourseResult courserResult) {

        // When files were sent, onComplete has already replaced the file paths inside the
        // detection result with the uploaded names before this submission.
        mCheckData.submitCheckResult(courserResult.getDetectionType(), true,
                courserResult.getServerId(), courserResult
                        .getDetectionResult().getDetectionResult(),
                new CheckData.ICheckResultListener() {

                    @Override
                    public void onSuccess(JSONObject json) {
                        // Unlike practice results, a detection result is deleted from the local
                        // database once it has been submitted.
                        upLoadResult = upList.remove(0);
                        mResultDao.deleteByTime(upLoadResult);
                        if (mIUploadListener != null) {
                            mIUploadListener.complete(courserResult);
                        }
                        upload();
                    }

                    @Override
                    public void onError(int errno, String errMsg,
                                        boolean isHandledInFramework) {
                        // Status 1 records the failure in the database, so the item is read back
                        // as pending on the next run.
                        upLoadResult.setUploadStatus(1);
                        mResultDao.updateStatus(upLoadResult);

                        if (mIUploadListener != null) {
                            mIUploadListener.uploadError(upLoadResult);
                        }
                        upLoadResult = upList.remove(0);
                        errorList.add(upLoadResult);
                        upload();
                    }
                });
    }

    /**
     * 呼吸练习结果
     *
     * @param practiseTime
     */
    private List<CourseBreathPractiseResult> loadBreathPractiseResult(
            long practiseTime) {
        return mResultDao.queryCourseBreathPractiseByTime(practiseTime);
    }

    /**
     * 音准练习结果
     *
     * @param practiseTime
     */
    private List<CourseIntonationPractiseResult> loadIntonationPractiseResult(
            long practiseTime) {
        return mResultDao.queryCourseIntonationPractiseByTime(practiseTime);
    }

    /**
     * 检测结果
     *
     * @param practiseTime
     */
    private DetectionResult loadDetectionResult(long practiseTime) {
        return mResultDao.queryDetectionResultByTime(practiseTime);
    }

    /**
     * 上传进度监听
     *
     * @param iUploadListener
     */
    public ResultUploadManager setIUploadListener(
            IUploadListener iUploadListener) {
        this.mIUploadListener = iUploadListener;
        return this;
    }

    /**
     * 监听列表上传情况
     */
    public ResultUploadManager addIUploadStatusListener(
            IUploadStatusListener iUploadListener) {
        this.mIUploadStatusListenerList.add(iUploadListener);
        return this;
    }

    /**
     * 去除监听
     */
    public void removeIUploadStatusListener(IUploadStatusListener iUploadListener) {
        this.mIUploadStatusListenerList.remove(iUploadListener);
    }

    /**
     * 获取当前上传的结果
     */
    public CourseResult getUpLoadingResult() {
        return upLoadResult;
    }

    // 内部上传进度回调接口
    public interface IUploadListener {

        /**
         * start is called from onStart and uploading from onPercentChange. complete follows a
         * successful submission, and uploadError follows any failure.
         */
        void start(CourseResult courserResult);

        void complete(CourseResult courserResult);

        void uploading(CourseResult courserResult, int percent);

        void uploadError(CourseResult courserResult);

    }

    // 上传状态回调接口
    public interface IUploadStatusListener {

        /**
         * Receives whether a run is active, together with the sizes of errorList and waitList.
         */
        void uploadStatusChange(boolean isUploading, int errorCount,
                                int waitingCount);

    }

    /**
     * 0 while idle, 1 while a run is in progress.
     */
    public int getQueueStatus() {
        return queueStatus;
    }

    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        switch (eventId) {
            // 如果收到上传通知
            case IEventConstant.EVENT_NEW_UPLOAD_DATA:
                // 队列没有在工作
                if (queueStatus == 0) {
                    startUpload();
                } else {
                    // During a run the newest stored result goes to the tail, so the head that the
                    // callbacks remove is still the item being uploaded.
                    upList.add(mResultDao.queryNewestResult());
                }
                break;
        }
    }

    @Override
    public void onWaiting(List<FileAudio> files) {

    }

    /**
     * 开始上传
     */
    @Override
    public void onStart(List<FileAudio> files) {
        if (mIUploadListener != null) {
            mIUploadListener.start(upLoadResult);
        }
    }

    /**
     * 上传进行中
     */
    @Override
    public void onPercentChange(List files, int curPercent) {
        // Progress is kept on the result itself, so it can also be read through
        // getUpLoadingResult.
        upLoadResult.setUploadProgress(curPercent);
        if (mIUploadListener != null) {
            mIUploadListener.uploading(upLoadResult, curPercent);
        }
    }

    /**
     * 上传错误处理
     * <p/>
     * applyFailWithInnerHandle、completeFailWithInnerHandle、networkError 时停止队列，
     * fileNotExist 时删除本地记录后继续，其余情况继续上传下一条
     */
    @Override
    public void onError(List files,
                        final UploadCodeEnum code) {

        // 标记为上传失败
        upLoadResult.setUploadStatus(1);
        // The failure is saved before the head is moved, so the record is kept for a later run
        // even if the queue stops here, unless fileNotExist deletes it below.
        mResultDao.updateStatus(upLoadResult);

        if (mIUploadListener != null) {
            mIUploadListener.uploadError(upLoadResult);
        }

        // For detection results, the stored file paths are rewritten from the files the manager
        // reports. The second path is written only when at least two files were sent.
        if (upLoadResult.getIsDetection()) {
            upLoadResult.getDetectionResult().updateSoundPath(
                    files.get(0).toString());
            if (files.size() >= 2) {
                upLoadResult.getDetectionResult().updateDateFilePath(
                        files.get(1).toString());
            }
        }
        // The failed item leaves upList here, whichever branch the switch takes.
        upLoadResult = upList.remove(0);
        errorList.add(upLoadResult);

        // completeFailWithInnerHandle, applyFailWithInnerHandle and networkError end the run with
        // the rest of upList still queued. fileNotExist deletes the local record and moves on. Any
        // other code moves on to the next item.
        switch (code) {
            case completeFailWithInnerHandle:
            case applyFailWithInnerHandle:
            case networkError:
                queueStatus = 0;
                onStatusChanged(false);
                break;
            case fileNotExist:
                mResultDao.deleteByTime(upLoadResult);
                upload();
                break;
            default:
                upload();
                break;
        }
    }

    @Override
    public void onComplete(List files, JSONObject result) {
        if (!upLoadResult.getIsDetection()) {
            // Before submission, the names stored in the result are replaced with the uploaded
            // ones. A detection result that sent only one file gets an empty data file path.
            upLoadResult.refreshUploadThumbName(files);
        } else {

            upLoadResult.getDetectionResult().updateSoundPath(
                    ((FileAudio) files.get(0)).getFileName());

            if (files.size() >= 2) {
                upLoadResult.getDetectionResult().updateDateFilePath(
                        ((FileAudio) files.get(1)).getFileName());
            } else {
                upLoadResult.getDetectionResult().updateDateFilePath("");
            }
        }

        // Submission starts only after the file upload completes, and its callbacks move the queue
        // forward.
        submitData();
    }

    /**
     * 返回所有条目
     */
    public ArrayList<CourseResult> getAllData() {
        //副本，防止线程安全问题
        ArrayList<CourseResult> tempUpList = new ArrayList<CourseResult>(upList);
        // Only the lists are copied; the CourseResult objects inside them are the same ones the
        // queue uses.
        ArrayList<CourseResult> tempErrorList = new ArrayList<CourseResult>(errorList);
        ArrayList<CourseResult> tempWaitList = new ArrayList<CourseResult>(waitList);
        ArrayList<CourseResult> list = new ArrayList<CourseResult>();
        list.addAll(tempUpList);
        list.addAll(tempErrorList);
        list.addAll(tempWaitList);

        // Queued, failed and waiting items are returned together in a single list, with no mark of
        // which list each came from.
        return changeIndex(list);
    }

    /**
     * 按练习时间倒序排序
     *
     * @param list
     */
    private ArrayList<CourseResult> changeIndex(ArrayList<CourseResult> list) {
        // 创建一个比较器
        Comparator<CourseResult> comp = new Comparator<CourseResult>() {

            @Override
            public int compare(CourseResult lhs, CourseResult rhs) {
                // The arguments are swapped so the newest practise time comes first. For example,
                // times 5, 9 and 7 come out as 9, 7, 5.
                return Long.compare(rhs.getPractiseTime(), lhs.getPractiseTime());
            }
        };

        Collections.sort(list, comp);
        return list;
    }
}
