/*
 * Renders a prepared layout into a PNG at shareImagePath and then closes the screen, reporting
 * whether the file was written. A subclass fills in its views and, once they are ready, calls
 * startCreateImage(View), which queues an ACTION_CREATE_IMAGE Task to the shared
 * CreateImageHandler. That handler draws the view into a bitmap and writes the file, then posts
 * ACTION_CREATE_IMAGE_COMPLETE with a Boolean result. Completion closes the loading dialog opened
 * in receiveParam, broadcasts EVENT_CREATE_SHARE_IMAGE_COMPLETE with that result and finishes the
 * activity. isInResume is kept for subclasses to gate the capture on.
 */
package com.wu.main.controller.activities.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BaseCreateImageActivity extends BaseActivity {

    /**
     * The two action IDs route each Task through the same handler: 200 does the drawing and
     * writing, 201 finishes the screen with the result.
     */
    private static final int ACTION_CREATE_IMAGE = 200;
    private static final int ACTION_CREATE_IMAGE_COMPLETE = 201;

    protected BaseCreateImageActivity.CreateImageHandler mCreateImageHandler;
    protected String shareImagePath;
    /**
     * Set true in onResume and false in onPause, so subclasses can wait until the activity is in
     * the foreground before capturing.
     */
    protected boolean isInResume = false;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // The loading dialog stays up until the completion action closes it by its LOADING enum.
        new JiaoChangDialog.Builder(this).dialogEnum(JiaoChangDialog.DialogEnum.LOADING).build().show();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Must exist before startCreateImage(View) runs, because every Task created here is built
        // with this handler.
        mCreateImageHandler = new BaseCreateImageActivity.CreateImageHandler();
    }

    /**
     * The view is passed as the Task's first parameter, and the handler reads it back as
     * params[0].
     */
    protected void startCreateImage(View view) {
        new Task(ACTION_CREATE_IMAGE, mCreateImageHandler, view).postToBackground();
    }

    private void createShareImage(View view) {
        try {
            // The width is the full display width and the height is the view's laid-out height, so
            // a view not yet laid out (height 0) cannot produce an image and falls to the failure
            // path.
            Bitmap bitmap = Bitmap.createBitmap(DeviceConfig.displayWidthPixels(), view.getHeight(), Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                new Task(ACTION_CREATE_IMAGE_COMPLETE, mCreateImageHandler, false).postToUI();
            } else {
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
                boolean isCreated = createImage(bitmap, shareImagePath);
                // The pixels are already written to the file, so the bitmap is released before the
                // result is posted.
                bitmap.recycle();

                new Task(ACTION_CREATE_IMAGE_COMPLETE, mCreateImageHandler, isCreated).postToUI();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            new Task(ACTION_CREATE_IMAGE_COMPLETE, mCreateImageHandler, false).postToUI();
        } catch (Exception e) {
            e.printStackTrace();
            new Task(ACTION_CREATE_IMAGE_COMPLETE, mCreateImageHandler, false).postToUI();
        }
    }

    private class CreateImageHandler implements ITaskHandler {
        @Override
        public void handler(Task task, int actionID, Object[] params) {
            switch (actionID) {
                case ACTION_CREATE_IMAGE:
                    // A Task with no view cannot be drawn and is reported as a failed creation.
                    if (params.length == 0) {
                        new Task(ACTION_CREATE_IMAGE_COMPLETE, mCreateImageHandler, false).postToUI();
                    } else {
                        createShareImage((View) params[0]);
                    }
                    break;
                case ACTION_CREATE_IMAGE_COMPLETE:
                    JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
                    // params[0] is the Boolean result from createShareImage and is handed on
                    // unchanged to event listeners.
                    EventProxy.notifyEvent(IEventConstant.EVENT_CREATE_SHARE_IMAGE_COMPLETE, params[0]);
                    finish();
                    break;
            }
        }

    }

    private boolean createImage(Bitmap bitmap, String shareImagePath) throws IOException {
        SDCardUtils.createFile(shareImagePath);
        FileOutputStream out = new FileOutputStream(new File(shareImagePath));
        boolean isSuccess = false;
        try {
            // If compressing throws, false is returned without flushing or checking the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception e) {
            return isSuccess;
        }
        out.flush();
        out.close();
        // Success is reported when the file exists after the stream is flushed and closed.
        isSuccess = new File(shareImagePath).exists();
        return isSuccess;
    }

    @Override
    public void onResume() {
        super.onResume();
        isInResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isInResume = false;
    }

}
