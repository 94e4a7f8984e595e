/*
 * Shows the course results still waiting to be uploaded and drives their upload through the shared
 * ResultUploadManager instance. initViews builds the list and the upload button. initData
 * registers this activity as the queue status listener and installs an upload listener whose
 * callbacks update the matching adapter rows. It then loads a copy of the manager's pending
 * results into the adapter. The upload button starts the queue and reloads the list, and finish
 * detaches both listeners and closes any open dialogs.
 */
package com.wu.main.controller.activities.course;

import android.content.DialogInterface;
import android.view.View;

import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.offline.ResultUploadManager;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.adapters.course.OffLineDataAdapter;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;

public class OffLineDataActivity extends BaseActivity implements ResultUploadManager.IUploadStatusListener{

    private OffLineDataAdapter mAdapter;
    /**
     * Copy of the manager's pending results handed to the adapter; it is replaced by a fresh copy
     * each time an upload is started.
     */
    private ArrayList<CourseResult> mListData;
    private ResultUploadManager uploadManager;
    private ShapeButton shapeButton;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.off_line_data_layout);
        BaseListView mListView = findViewById(R.id.list_view);
        mAdapter = new OffLineDataAdapter(this);
        mListView.setAdapter(mAdapter);
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTitle("未上传记录");
        shapeButton = findViewById(R.id.up_load_btn);
        shapeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
         uploadManager = ResultUploadManager.getInstance(this);
        uploadManager.addIUploadStatusListener(this);
        mListData = new ArrayList<>(uploadManager.getAllData());
        // If a result is already uploading when the screen opens, its row shows progress straight
        // away, using its pass count as the current progress value.
        if(uploadManager.getUpLoadingResult() != null){
            mAdapter.upLoading(uploadManager.getUpLoadingResult(),uploadManager.getUpLoadingResult().getPassCount());
        }
        uploadManager.setIUploadListener(new ResultUploadManager.IUploadListener() {
            @Override
            public void start(CourseResult upLoadResult) {
                mAdapter.startUpLoad(upLoadResult);
            }

            @Override
            public void uploading(CourseResult upLoadResult, int current) {
                mAdapter.upLoading(upLoadResult,current);
            }

            @Override
            public void complete(CourseResult upLoadResult) {
                mAdapter.uploadComplete(upLoadResult);
                // When a completed result leaves the adapter with no rows, a single-button success
                // dialog is shown, and dismissing it closes the screen.
                if(mAdapter.getCount() == 0){
                    new WarningDialog.Builder(OffLineDataActivity.this)
                            .setContent("上传成功")
                            .setButtonEnum(WarningDialog.warningButtonEnum.single)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            })
                            .build()
                            .show();
                }
            }

            @Override
            public void uploadError(CourseResult upLoadResult) {
                mAdapter.uploadError(upLoadResult);
            }
        });
        mAdapter.setData(mListData);
    }



    @Override
    public void onResume(){
        super.onResume();
        // Re-reads the queue on every resume: the button is enabled only when getQueueStatus()
        // returns 0, and uploadStatusChange keeps it in step afterwards.
        shapeButton.setEnabled(uploadManager.getQueueStatus() == 0);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.up_load_btn:
                //开始上传数据
                ResultUploadManager resultUploadManager = ResultUploadManager.getInstance(this);
                resultUploadManager.starUpload(false);
                mListData.clear();
                // The list is reloaded from the manager right after the upload starts, so the rows
                // reflect the manager's data at that moment.
                mListData = new ArrayList<>(resultUploadManager.getAllData());
                mAdapter.setData(mListData);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // uploadManager is only assigned in initData, hence the check; clearing both listeners
        // stops the shared manager from calling back into this finished activity.
        if(uploadManager != null){
            uploadManager.removeIUploadStatusListener(this);
            uploadManager.setIUploadListener(null);
        }
        //关闭正在显示的dialog
        JiaoChangDialog.closeDialog();
        //关闭warning dialog
        WarningDialog.dismiss();
    }

    @Override
    public void uploadStatusChange(boolean isUploading, int failedCount, int waitCount) {
        // Only the uploading flag matters here; the failed and waiting counts are not used.
        shapeButton.setEnabled(!isUploading);
    }
}
