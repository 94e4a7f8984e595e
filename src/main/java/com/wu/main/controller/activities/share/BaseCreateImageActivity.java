package com.wu.main.controller.activities.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base for activities that draw a laid-out view into a PNG at shareImagePath, publish event 30
 * with a Boolean success flag, then finish themselves.
 */
public class BaseCreateImageActivity extends BaseActivity {

    private static final int ACTION_CREATE_IMAGE = 200;
    private static final int ACTION_CREATE_IMAGE_COMPLETE = 201;

    protected BaseCreateImageActivity.CreateImageHandler mCreateImageHandler;
    protected String shareImagePath;
    protected boolean isInResume = false;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // The loading dialog stays up for the whole capture; only the ACTION_CREATE_IMAGE_COMPLETE
        // branch closes it.
        JiaoChangDialog dialog = new JiaoChangDialog.Builder(this).dialogEnum(JiaoChangDialog.DialogEnum.LOADING).build();
        dialog.show();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mCreateImageHandler = new BaseCreateImageActivity.CreateImageHandler();
    }

    /**
     * Rendering runs on a background task; the result comes back on the UI thread as
     * ACTION_CREATE_IMAGE_COMPLETE.
     */
    protected void startCreateImage(View view) {
        Task task = new Task(ACTION_CREATE_IMAGE, mCreateImageHandler, view);
        task.postToBackground();
    }

    private void createShareImage(View view) {
        try {
            // Width is the display width, not the view's own width; height must be non-zero, so
            // the view has to be laid out first, or createBitmap throws and false is reported.
            Bitmap bitmap = Bitmap.createBitmap(DeviceConfig.displayWidthPixels(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Task task = null;
            if (bitmap == null) {
                task = new Task(ACTION_CREATE_IMAGE_COMPLETE, mCreateImageHandler, false);
                task.postToUI();
            } else {
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
                boolean isCreated = createImage(bitmap, shareImagePath);
                // The bitmap is no longer needed once the file is written.
                bitmap.recycle();

                task = new Task(ACTION_CREATE_IMAGE_COMPLETE, mCreateImageHandler, isCreated);
                task.postToUI();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Task task = new Task(ACTION_CREATE_IMAGE_COMPLETE, mCreateImageHandler, false);
            task.postToUI();
        } catch (Exception e) {
            e.printStackTrace();
            Task task = new Task(ACTION_CREATE_IMAGE_COMPLETE, mCreateImageHandler, false);
            task.postToUI();
        }
    }

    private class CreateImageHandler implements ITaskHandler {
        @Override
        public void handler(Task task, int actionID, Object[] params) {
            switch (actionID) {
                case ACTION_CREATE_IMAGE:
                    // With no view passed, failure is reported instead of casting a missing
                    // parameter.
                    if (params.length == 0) {
                        task = new Task(ACTION_CREATE_IMAGE_COMPLETE, mCreateImageHandler, false);
                        task.postToUI();
                    } else {
                        View view = (View) params[0];
                        createShareImage(view);
                    }
                    break;
                case ACTION_CREATE_IMAGE_COMPLETE:
                    JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
                    EventProxy.notifyEvent(30, params[0]);
                    finish();
                    break;
            }
        }

    }

    private boolean createImage(Bitmap bitmap, String shareImagePath) throws IOException {
        SDCardUtils.createFile(shareImagePath);
        File myFile = new File(shareImagePath);
        FileOutputStream out = new FileOutputStream(myFile);
        boolean isSuccess = false;
        try {
            // PNG is lossless, so the quality value 90 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception e) {
            return isSuccess;
        }
        out.flush();
        out.close();
        // Success is judged by the file existing after the stream is closed.
        isSuccess = new File(shareImagePath).exists();
        return isSuccess;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subclasses check this flag so that capture only starts while the activity is in the
        // foreground.
        isInResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isInResume = false;
    }

}
