package com.wu.main.controller.activities.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravoza.haochang.utils.SoftKeyboardUtils;
import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.adapters.circle.CreateFeedAdapter;
import com.wu.main.model.data.circle.CreateFeedData;
import com.wu.main.model.info.SharePointType;
import com.wu.main.model.info.circle.TrendInfo;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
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

public class CircleCreateFeedActivity extends BaseActivity implements TitleView.IOnLeftBtnClickListener, TitleView.IOnRightBtnClickListener,
        CreateFeedData.ICreateFeed {

    private BaseEditText mEditText;

    private PhotoInfo mPhotoInfo;

    private PhotoPickManager mPickManager;

    private JiaoChangDialog dialog;

    private CreateFeedData data;

    private int sharePointType;
    private int sharePointId;
    private String sharePointName;
    private List<String> mDialogList = new ArrayList<>();
    private CreateFeedAdapter mTrendAdapter;
    private NoScrollGridView mGridView;
    private boolean isNeedAutoShowKeyboard = true;// 是否需要自动显示软键盘

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 初始化虚拟键盘模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        super.onCreate(savedInstanceState);
    }


    public static void open(Context context) {
        context.startActivity(new Intent(context, CircleCreateFeedActivity.class));
    }

    public static void open(Context context, PhotoInfo info, int sharePointType, int sharePointId, String sharePointName) {
        context.startActivity(new Intent(context, CircleCreateFeedActivity.class)
                .putExtra("photoInfo", info)
                .putExtra("sharePointType", sharePointType)
                .putExtra("sharePointId", sharePointId)
                .putExtra("sharePointName", sharePointName));
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        mPhotoInfo = intent.getParcelableExtra("photoInfo");
        sharePointType = intent.getIntExtra("sharePointType", 0);
        sharePointId = intent.getIntExtra("sharePointId", 0);
        sharePointName = intent.getStringExtra("sharePointName");
        if (sharePointName == null) sharePointName = "";
    }

    @Override
    protected void initData() {
        super.initData();
        mDialogList.add(getString(R.string.camera));
        mDialogList.add(getString(R.string.fromAlbum));
        data = new CreateFeedData(this).setCreateFeed(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 在需要才显示键盘
        if (mEditText != null && isNeedAutoShowKeyboard) {
            mEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && mEditText != null) {
                        SoftKeyboardUtils.showSoftInput(CircleCreateFeedActivity.this, mEditText);
                    }
                }
            }, 100);
        }
        // 恢复为需要显示键盘
        isNeedAutoShowKeyboard = true;
    }

    @Override
    public void finish() {
        super.finish();
        SoftKeyboardUtils.closeSoftKeyBoard(this);
    }

    @Override
    public void onLeftBtnClick() {
        onBackPressed();
    }

    @Override
    public void onRightBtnClick() {
        onConfirmClick(mEditText.getText().toString().trim());
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_create_feed);
        ((TitleView) findViewById(R.id.title)).setTitle(R.string.title_circle_create_feed)
                .setRightText(R.string.title_circle_create_feed_right).setLeftClickListener(this)
                .setRightClickListener(this);
        mEditText = (BaseEditText) findViewById(R.id.text);
        mEditText.setSingleLine(false);
        mEditText.setHorizontallyScrolling(false);
        mGridView = (NoScrollGridView) findViewById(R.id.gv_at_view);

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean nextAction = true;
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (checkComfirmTime()) {
                        onConfirmClick(mEditText.getText().toString().trim());
                        nextAction = false;
                    }
                }
                return nextAction;
            }
        });

        mEditText.setSelection(mEditText.getText().length());
        mEditText.setOnClickListener(this);

        mTrendAdapter = new CreateFeedAdapter(this);
        mTrendAdapter.setData(null);
        mTrendAdapter.setPhotoOperationListener(new CreateFeedAdapter.IPhotoOperationListener() {
            @Override
            public void onDeletePhoto(PhotoInfo info) {

            }

            @Override
            public void onAddPhoto() {
                new JiaoChangDialog.Builder(CircleCreateFeedActivity.this).dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                        .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
                            @Override
                            public void onSelectItem(int position) {
                                switch (position) {
                                    case 0:
                                        mPickManager.onCameraClick();
                                        break;
                                    case 1:
                                        mPickManager.onAlbumClick(9 - mTrendAdapter.getData().size());
                                        break;
                                }

                            }
                        }).dialogList(mDialogList).build().show();
            }
        });
        mGridView.setAdapter(mTrendAdapter);

        mPickManager = new PhotoPickManager(this, PhotoPickManager.PickType.TYPE_TIMELINE, new IPhotoPickListener() {

            @Override
            public void onPickResult(PhotoInfo info) {
                if (mTrendAdapter != null)
                    mTrendAdapter.addData(info);
            }

            @Override
            public void onPickResult(ArrayList<PhotoInfo> list) {
                if (mTrendAdapter != null)
                    mTrendAdapter.addData(list);
            }
        });

        if (mPhotoInfo != null) {
            mTrendAdapter.addData(mPhotoInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 点击相机和相册跳转不自动弹出键盘
        if (mPickManager != null && mPickManager.onActivityResult(requestCode, resultCode, data))
            isNeedAutoShowKeyboard = false;
        if (requestCode == IntentConstant.IntentCode_photo_original && resultCode == RESULT_OK) {// 选取照片
            mTrendAdapter.setData(PhotoPickManager.getSelectedPhotoList());
        }
    }

    private boolean isPosting;

    protected void onConfirmClick(String val) {
        if (isPosting) {
            return;
        }
        if (mTrendAdapter != null) {
            // 判断是否创建无消息动态，文本和图片均无，toast提示，return方法
            if (TextUtils.isEmpty(val) && mTrendAdapter.getData().size() == 0) {
                new PromptToast(this).show(PromptToast.ToastType.WARNING, getString(R.string.circle_create_feed_empty_feed_tip));
                return;
            }
            // 传入的分享图片已不在列表中时，不再关联分享点
            if (!mTrendAdapter.getData().contains(mPhotoInfo)) {
                sharePointType = SharePointType.NoShare.ordinal();
            }
            isPosting = true;
            if (mTrendAdapter.getData().size() == 0) {
                data.postFeed(val, null, sharePointType, sharePointId, sharePointName);
            } else {
                uploadPic(mTrendAdapter.getData());
            }

        }
    }

    private final int FILEPROGRESS = 85;

    private void uploadPic(List<PhotoInfo> photoInfos) {
        List<FilePicture> pictureFiles = new ArrayList<>();
        for (PhotoInfo info : photoInfos) {
            pictureFiles.add(new FilePicture(info.getCompressPhotoPath(), BucketEnum.PICTURE.getBucket()));
        }


        FileUploadManger.getIns().uploadPictures(this, new OnUploadListener<List<FilePicture>, JSONObject>() {

                    @Override
                    public void onWaiting(List<FilePicture> pictures) {

                    }

                    @Override
                    public void onStart(List<FilePicture> pictures) {
                        if (dialog == null) {
                            dialog = new JiaoChangDialog.Builder(CircleCreateFeedActivity.this).dialogEnum(JiaoChangDialog.DialogEnum.UP_LOAD)
                                    .build();
                        }
                        dialog.setProgress(0);
                        dialog.show();
                    }

                    @Override
                    public void onPercentChange(List<FilePicture> pictures, int percent) {
                        dialog.setProgress(percent * FILEPROGRESS * 1.0f / 100);
                    }

                    @Override
                    public void onError(List<FilePicture> pictures, UploadCodeEnum error) {
                        JiaoChangDialog.closeDialog();
                        isPosting = false;
                        if (error == UploadCodeEnum.applyFailWithInnerHandle || error == UploadCodeEnum.completeFailWithInnerHandle)
                            return;
                        new PromptToast(CircleCreateFeedActivity.this).show(PromptToast.ToastType.WARNING, R.string.circle_create_feed_post_feed_fail);
                    }

                    @Override
                    public void onComplete(List<FilePicture> pictures, JSONObject fileKey) {
                        dialog.setProgress(FILEPROGRESS);
                        JSONArray jsonArray = new JSONArray();
                        for (FilePicture picture : pictures) {
                            jsonArray.put(picture.getFileName());
                        }
                        dialog.setProgress(FILEPROGRESS + 1);
                        data.postFeed(mEditText.getText().toString().trim(), jsonArray, sharePointType, sharePointId, sharePointName);
                    }
                },
                pictureFiles);
    }

    private void postFeedSuccess() {
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    @Override
    public void onFeedResult(boolean success, TrendInfo info, boolean isHandledInFramework) {
        if (success) {
            if (dialog != null)
                dialog.setProgress(100);
            JiaoChangDialog.closeDialog();
            EventProxy.notifyEvent(IEventConstant.EVENT_POST_TREND_SUCCESS, info);
            setResult(RESULT_OK);
            new PromptToast(CircleCreateFeedActivity.this).show(PromptToast.ToastType.HINT, R.string.circle_create_feed_post_feed_success);
            postFeedSuccess();
        } else {
            isPosting = false;
            // 框架内层已提示过的错误不再重复提示
            if (!isHandledInFramework) {
                EventProxy.notifyEvent(IEventConstant.EVENT_POST_TREND_FAILED);
                JiaoChangDialog.closeDialog();
                new PromptToast(CircleCreateFeedActivity.this).show(PromptToast.ToastType.WARNING, R.string.circle_create_feed_post_feed_fail);
            }
        }
    }

    @Override
    public void onBackPressed() {
        EventProxy.notifyEvent(IEventConstant.EVENT_POST_TREND_CANCEL);
        setResult(RESULT_CANCELED);
        finish();
    }

    private long mComFirmTime;

    public boolean checkComfirmTime() {
        synchronized (this) {
            long current = System.currentTimeMillis();
            boolean canConfirm = false;
            if (current - mComFirmTime > 1000) {
                canConfirm = true;
            }
            mComFirmTime = current;
            return canConfirm;
        }
    }
}
