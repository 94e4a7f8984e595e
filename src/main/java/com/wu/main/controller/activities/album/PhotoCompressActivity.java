/*
 * Checks that the PhotoInfo passed under "photo_info" points to an existing regular file and shows
 * a loading dialog. It then hands the photo to the shared PhotoCompressManager. When the listener
 * reports success, the dialog is closed, the PhotoInfo it receives is returned as the RESULT_OK
 * data under the same "photo_info" key, and the activity finishes. The back key is swallowed
 * meanwhile, so the screen only closes through that callback or failed validation.
 */
package com.wu.main.controller.activities.album;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.tools.haochang.photo.IPhotoCompressListener;
import com.wu.main.tools.haochang.photo.PhotoCompressManager;
import com.wu.main.tools.haochang.photo.PhotoInfo;

import java.io.File;

/**
 * 图片压缩
 */

public class PhotoCompressActivity extends BaseActivity {
    private PhotoInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 数据初始化
        initObject();
        // 视图初始化
        initView();
    }

    /**
     * 数据初始化
     */
    private void initObject() {
        // isValid turns true only when the extra is present, parses to a non-null PhotoInfo, has a
        // non-empty path, and that path names an existing file rather than a directory; every
        // other case calls finish().
        boolean isValid = false;
        // 接收
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("photo_info")) {
            info = intent.getParcelableExtra("photo_info");
            if (info != null) {
                // 验证路径是否正确
                String photoPath = info.getPhotoPath();
                if (!TextUtils.isEmpty(photoPath)) {
                    File file = new File(photoPath);
                    if (file != null && file.exists() && file.isFile()) {
                        isValid = true;
                    }
                }
            }
        }
        if (!isValid) {
            finish();
        }
    }

    /**
     * 视图初始化
     */
    private void initView() {
        setContentView(R.layout._tool_photo_compress_layout);
        new JiaoChangDialog.Builder(this).dialogEnum(JiaoChangDialog.DialogEnum.LOADING).build()
                .show();
        // 开始压缩
        PhotoCompressManager manager = PhotoCompressManager.getInstance();
        IPhotoCompressListener listener = new IPhotoCompressListener() {

            @Override
            public void onCompressSuccess(PhotoInfo info) {
                JiaoChangDialog.closeDialog();
                // The result carries the PhotoInfo handed to the callback, which shadows the
                // field, so the caller gets whatever the manager produced.
                Intent data = new Intent();
                // 返回
                data.putExtra("photo_info", info);
                // 设置回传
                setResult(RESULT_OK, data);
                finish();
            }
        };
        manager.compressPhoto(info, listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回按键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key so the user cannot leave mid-compression; other
            // keys keep the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
