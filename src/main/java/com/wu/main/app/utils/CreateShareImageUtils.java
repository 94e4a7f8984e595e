/*
 * Starts a share-image building activity and reports the saved file path back to a listener when
 * that activity signals it is done. Each create method builds a new timestamped path under the
 * share picture folder, keeps it in imagePath, and passes it with the share info to its activity.
 * The constructor subscribes to the completion event. onNotify passes the result and the last
 * stored path to the listener, then unsubscribes, so an instance reports at most one completion.
 */
package com.wu.main.app.utils;

import android.content.Context;
import android.content.Intent;

import com.wu.main.app.config.SDCardConfig;
import com.wu.main.controller.activities.share.DetectionHomeShareCreateImageAc;
import com.wu.main.controller.activities.share.DetectionShareCreateImageActivity;
import com.wu.main.controller.activities.share.PracticeShareCircleCreateImageAc;
import com.wu.main.controller.activities.share.PracticeSharePlatformCreateImageAc;
import com.wu.main.model.info.share.detection.BaseCheckResultShareInfo;
import com.wu.main.model.info.share.practice.BasePracticeResultShareInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;

/**
 * 创建分享图片工具类
 */
public class CreateShareImageUtils implements EventObserver {

    /**
     * Used to start the activities, so it must be able to start activities.
     */
    private Context context;
    /**
     * Overwritten by every create call, so the listener gets the path from the most recent call.
     */
    private String imagePath;
    private IListener mListener;

    /**
     * Subscribes at construction, so creating an instance without calling a create method leaves
     * it registered until an event arrives.
     */
    public CreateShareImageUtils(Context context, IListener listener) {
        this.context = context;
        this.mListener = listener;
        // 分享图片创建结果事件
        EventProxy.addEventListener(this, IEventConstant.EVENT_CREATE_SHARE_IMAGE_COMPLETE);
    }

    /**
     * 创建分享到圈子图片
     */
    public void createShareCircleImage(BaseCheckResultShareInfo shareInfo) {
        // A millisecond timestamp names the file, so two calls in the same millisecond get the
        // same path.
        imagePath = SDCardConfig.SHARE_PIC_PATH + System.currentTimeMillis() + ".jpg";
        context.startActivity(new Intent(context, DetectionShareCreateImageActivity.class)
                .putExtra("checkResultShareInfo", shareInfo)
                .putExtra("shareImagePath", imagePath));
    }

    /**
     * 创建分享到圈子图片
     */
    public void createPracticeShareCircleImage(BasePracticeResultShareInfo shareInfo) {
        imagePath = SDCardConfig.SHARE_PIC_PATH + System.currentTimeMillis() + ".jpg";
        context.startActivity(new Intent(context, PracticeShareCircleCreateImageAc.class)
                .putExtra("checkResultShareInfo", shareInfo)
                .putExtra("shareImagePath", imagePath));
    }

    /**
     * 创建 练习 分享
     */
    public void createPracticeSharePlatformImage(BasePracticeResultShareInfo shareInfo) {
        imagePath = SDCardConfig.SHARE_PIC_PATH + System.currentTimeMillis() + ".jpg";
        context.startActivity(new Intent(context, PracticeSharePlatformCreateImageAc.class)
                .putExtra("checkResultShareInfo", shareInfo)
                .putExtra("shareImagePath", imagePath));
    }

    /**
     * 创建 检测分享
     */
    public void createDetectionSharePlatformImage(BaseCheckResultShareInfo shareInfo) {
        imagePath = SDCardConfig.SHARE_PIC_PATH + System.currentTimeMillis() + ".jpg";
        context.startActivity(new Intent(context, DetectionHomeShareCreateImageAc.class)
                .putExtra("checkResultShareInfo", shareInfo)
                .putExtra("shareImagePath", imagePath));
    }

    @Override
    public void onNotify(Object sender, int eventType, Object... args) {
        switch (eventType) {
            case IEventConstant.EVENT_CREATE_SHARE_IMAGE_COMPLETE:
                if (mListener != null) {
                    // args[0] is read through its string form: "true" in any case gives true,
                    // anything else gives false, and a null argument throws.
                    boolean result = Boolean.valueOf(args[0].toString());
                    mListener.result(result, imagePath);
                }
                // Unsubscribes after the first completion, so later events don't reach this
                // instance.
                EventProxy.removeEventListener(IEventConstant.EVENT_CREATE_SHARE_IMAGE_COMPLETE, this);
                break;
        }
    }

    public interface IListener {
        void result(boolean result, String sharePath);
    }
}
