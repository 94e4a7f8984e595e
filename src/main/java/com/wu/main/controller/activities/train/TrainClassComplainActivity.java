/*
 * Collects a complaint about a workshop and submits it as a report. It needs a reason picked from
 * a fixed list and a typed explanation, and photos can be added. Photos are added to the grid
 * adapter through a camera-or-album dialog. On submit, any photos are uploaded first and their
 * file names go into the report call as a JSON array string; with no photos the report is sent
 * with no picture list. The chosen reason is kept only in the reason text view's tag, which the
 * submit step also uses to check that a reason was picked. The keyboard opens by itself on resume,
 * except on the resume that follows a result handled by the photo picker.
 */
package com.wu.main.controller.activities.train;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.SoftKeyboardUtils;
import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.adapters.circle.CreateFeedAdapter;
import com.wu.main.model.data.ReportData;
import com.wu.main.tools.haochang.file.upload.FileUploadManger;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FilePicture;
import com.wu.main.tools.haochang.file.upload.upload.BucketEnum;
import com.wu.main.tools.haochang.photo.IPhotoPickListener;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.haochang.photo.PhotoPickManager;
import com.wu.main.widget.gridview.NoScrollGridView;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainClassComplainActivity extends BaseActivity {
    private TitleView           titleView;
    private BaseTextView        complaintTv;
    private BaseTextView        complaintReasonCountTv;
    private BaseEditText        complaintReasonEt;// 投诉说明
    private NoScrollGridView    mGridView;
    private PhotoPickManager    mPickManager;
    private CreateFeedAdapter   mTrendAdapter;
    private JiaoChangDialog     dialog;
    /**
     * onActivityResult clears this when the photo picker handles a result, so the next onResume
     * skips the keyboard. onResume then sets it back to true.
     */
    private boolean             isNeedAutoShowKeyboard = true;
    /**
     * This is the share of the upload dialog's progress bar given to the upload itself. A percent
     * p is shown as p times 0.85, so 50 percent shows 42.5.
     */
    private final int           FILEPROGRESS           = 85;
    /**
     * initData fills both lists after initViews has attached the listeners that read them. The
     * lists are read only when a dialog opens, and by then they are filled.
     */
    private List<String>        mDialogList            = new ArrayList<>();
    private List<String>        complaintReasonList    = new ArrayList<>();
    private ReportData data;
    /**
     * Read with a default of 0, so it is never null; the report receives it as a string.
     */
    private Integer              workshopId;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        workshopId = getIntent().getIntExtra("workshopId", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_train_class_complain);
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setRightClickListener(new TitleView.IOnRightBtnClickListener() {

            @Override
            public void onRightBtnClick() {
                onSubmitClick();
            }
        });
        complaintTv = (BaseTextView) findViewById(R.id.complaintTv);
        findViewById(R.id.complaintLayout).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // The list dialog shows complaintReasonList, so the positions it reports match
                // that list's order as built in initData.
                new JiaoChangDialog.Builder(TrainClassComplainActivity.this)
                        .dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                        .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
                            @Override
                            public void onSelectItem(int position) {
                                //2. 其他
                                //10起依次对应前面的选项
                                if (position == complaintReasonList.size() - 1) {
                                    complaintTv.setTag(2);
                                } else
                                    complaintTv.setTag(position + 10);
                                complaintTv.setText(complaintReasonList.get(position));
                            }
                        })
                        .dialogList(complaintReasonList)
                        .build()
                        .show();
            }
        });
        complaintReasonCountTv = (BaseTextView) findViewById(R.id.complaintReasonCountTv);
        // The counter starts at 0, and afterTextChanged updates it with the current text length
        // after every edit.
        complaintReasonCountTv.setText(getString(R.string.question_content_length, 0));
        complaintReasonEt = (BaseEditText) findViewById(R.id.complaintReasonEt);
        complaintReasonEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                complaintReasonCountTv.setText(getString(R.string.question_content_length, s.length()));
            }
        });

        // While a finger is down or moving on the field, the parent is told not to take over the
        // touch, so the text box can scroll its own content. Lifting the finger gives control
        // back. Returning false keeps the normal EditText touch handling.
        complaintReasonEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN)

                    v.getParent().requestDisallowInterceptTouchEvent(true);

                if (event.getAction() == MotionEvent.ACTION_MOVE)

                    v.getParent().requestDisallowInterceptTouchEvent(true);

                if (event.getAction() == MotionEvent.ACTION_UP)

                    v.getParent().requestDisallowInterceptTouchEvent(false);

                return false;
            }
        });
        mGridView = (NoScrollGridView) findViewById(R.id.gv_at_view);
        // 发布动态图片Adapter（包含添加图片按钮）
        mTrendAdapter = new CreateFeedAdapter(this);
        mTrendAdapter.setData(null);

        mTrendAdapter.setPhotoOperationListener(new CreateFeedAdapter.IPhotoOperationListener() {
            @Override
            public void onDeletePhoto(PhotoInfo photoInfo) {

            }

            @Override
            public void onAddPhoto() {
                new JiaoChangDialog.Builder(TrainClassComplainActivity.this)
                        .dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                        .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
                            @Override
                            public void onSelectItem(int position) {
                                // Position 0 is the camera and position 1 the album, matching the
                                // order in which initData fills mDialogList.
                                switch (position) {
                                    case 0:
                                        mPickManager.onCameraClick();
                                        break;
                                    case 1:
                                        // The album may add up to 9 minus the photos already in
                                        // the grid, so 3 chosen photos leave room for 6.
                                        mPickManager.onAlbumClick(9 - mTrendAdapter.getData().size());
                                        break;
                                }
                            }
                        }).dialogList(mDialogList).build().show();
            }
        });
        mGridView.setAdapter(mTrendAdapter);
        //图片添加控制器
        mPickManager = new PhotoPickManager(this, PhotoPickManager.PickType.TYPE_TIMELINE, new IPhotoPickListener() {
            @Override
            public void onPickResult(PhotoInfo file) {
                if (mTrendAdapter != null) {
                    mTrendAdapter.addData(file);
                }
            }

            @Override
            public void onPickResult(ArrayList<PhotoInfo> files) {
                if (mTrendAdapter != null) {
                    mTrendAdapter.addData(files);
                }
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        mDialogList.add(getString(R.string.camera));
        mDialogList.add(getString(R.string.fromAlbum));
        complaintReasonList.add("迟到、缺课");
        complaintReasonList.add("仪容仪表");
        complaintReasonList.add("人身攻击");
        complaintReasonList.add("发布不良信息");
        complaintReasonList.add("上课内容与原定教学内容严重不符");
        complaintReasonList.add("上课打广告，邀用户私下教课");
        complaintReasonList.add("其他");
        data = new ReportData(this);
    }

    /**
     * 强制输入框获取焦点，并显示键盘
     */
    @Override
    public void onResume() {
        super.onResume();
        if (complaintReasonEt != null && isNeedAutoShowKeyboard) {
            // The keyboard request runs 100 ms later and is skipped if the activity is finishing
            // by then.
            complaintReasonEt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && complaintReasonEt != null) SoftKeyboardUtils.showSoftInput(TrainClassComplainActivity.this, complaintReasonEt);
                }
            }, 100);
        }

        // The flag is set back to true here, so a single picker result skips the keyboard on one
        // resume only.
        isNeedAutoShowKeyboard = true;
    }


    /**
     * The checks run in order: a reason must be chosen, then the explanation must not be empty,
     * and only then are photos handled.
     */
    protected void onSubmitClick() {
        if (mTrendAdapter != null) {
            // The tag stays null until a reason is picked from the dialog, which makes it the
            // check for that choice.
            if (complaintTv.getTag() == null) {
                new PromptToast(this).show(PromptToast.ToastType.WARNING, getString(R.string.complaint_options_null_hint));
                return;// 举报类型不为空
            }
            // TextUtils.isEmpty rejects only zero-length text, so an explanation made of spaces
            // passes.
            if (TextUtils.isEmpty(complaintReasonEt.getText())) {
                new PromptToast(this).show(PromptToast.ToastType.WARNING, getString(R.string.complaint_reason_null_hint));
                return;// 原因不能为空
            }
            if (mTrendAdapter.getData().size() == 0) {
                requestComplaint(null);
                return;// 无需上传图片
            }
            uploadPic(mTrendAdapter.getData());
        }


    }

    private void requestComplaint(final String pictureList) {
        // Sends the workshop id as a string, the reason code from the tag, the constant 3, the
        // explanation and the picture list, which is null when there are no photos. On failure the
        // retry button sends the same picture list again, so the photos are not uploaded a second
        // time.
        data.report(String.valueOf(workshopId), (Integer) complaintTv.getTag(), 3, complaintReasonEt.getText().toString(), pictureList, new ReportData.IReportListener() {
            @Override
            public void onResult(boolean isSuccess) {
                // The upload progress dialog, if shown, is closed before the result is handled.
                JiaoChangDialog.closeDialog();
                if (isSuccess) {
                    new PromptToast(TrainClassComplainActivity.this).show(PromptToast.ToastType.HINT, getString(R.string.submit_success));
                    finish();
                    return;
                }
                new WarningDialog.Builder(TrainClassComplainActivity.this)
                        .setContent(R.string.submit_error_hint)
                        .setButtonEnum(WarningDialog.warningButtonEnum.both)
                        .setNegativeText(R.string.cancel)
                        .setPositiveText(R.string.retry)
                        .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        requestComplaint(pictureList);
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onOnlyCancelClick() {

                    }
                })
                        .build()
                        .show();
            }
        });
    }

    private void uploadPic(List<PhotoInfo> photoInfoList) {
        // Each photo is uploaded from its compressed file path, and all of them go to the picture
        // bucket.
        List<FilePicture> picList = new ArrayList<FilePicture>();
        for(PhotoInfo photoInfo : photoInfoList){
            picList.add(new FilePicture(photoInfo.getCompressPhotoPath(), BucketEnum.PICTURE.getBucket()));
        }
        FileUploadManger.getIns().uploadPictures(this, new OnUploadListener<List<FilePicture>, JSONObject>() {
            @Override
            public void onWaiting(List<FilePicture> entity) {}

            @Override
            public void onStart(List<FilePicture> entity) {
                // The progress dialog is built once and reused on later submits, with its progress
                // reset to 0 at each start.
                if (dialog == null) {
                    dialog = new JiaoChangDialog.Builder(TrainClassComplainActivity.this)
                            .dialogEnum(JiaoChangDialog.DialogEnum.UP_LOAD)
                            .build();
                }
                dialog.setProgress(0);
                dialog.show();
            }

            @Override
            public void onPercentChange(List<FilePicture> entity, int percent) {
                dialog.setProgress(percent * (FILEPROGRESS / 100f));
            }

            @Override
            public void onError(List<FilePicture> entity, UploadCodeEnum error) {
                JiaoChangDialog.closeDialog();
                // Failures the uploader marks as handled inside it close the dialog with no toast.
                // Any other failure shows the generic post-failure toast.
                if (error == UploadCodeEnum.applyFailWithInnerHandle || error == UploadCodeEnum.completeFailWithInnerHandle) {
                    return;
                }

                new PromptToast(TrainClassComplainActivity.this).show(PromptToast.ToastType.WARNING,
                        R.string.circle_create_feed_post_feed_fail);
            }

            @Override
            public void onComplete(List<FilePicture> entity, JSONObject key) {
                // On completion the progress jumps to 85, then to 86 just before the report
                // request. The dialog stays open until requestComplaint's result closes it.
                dialog.setProgress(FILEPROGRESS);
                JSONArray array = new JSONArray();
                //上传图片成功
                for(FilePicture filePicture : entity){
                    array.put(filePicture.getFileName());
                }
                dialog.setProgress(86);
                requestComplaint(array.toString());
            }
        }, picList);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pick manager sees every result first. If it handles one, the next onResume does not
        // open the keyboard.
        if (mPickManager != null && mPickManager.onActivityResult(requestCode, resultCode, data)) {
            isNeedAutoShowKeyboard = false;
        }

        // An OK result from the original-photo screen replaces the grid's photos with the picker's
        // current selection list.
        if ((requestCode == IntentConstant.IntentCode_photo_original) && (resultCode == RESULT_OK)) {
            mTrendAdapter.setData(PhotoPickManager.getSelectedPhotoList());
        }
    }
}
