/*
 * Receives callbacks from the push SDK service and passes push payloads on to
 * PushReceiver.parsePushData; the other callbacks are only logged. The payload is parsed on the UI
 * thread through Task.postToUI, since parsePushData shows overlays and posts notifications.
 * Command results are routed by their action code to the tag or feedback log helpers.
 */
package com.wu.main.controller.service;

import android.content.Context;
import android.os.Message;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.controller.receiver.PushReceiver;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

public class JCIntentService extends GTIntentService {

    private static final String TAG = "GeTui";
    private static int cnt = 0;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.d("onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Logger.d("GeTui JCIntentService.onReceiveMessageData------" + (msg == null));
        // 返回UI线程
        final byte[] payload = msg.getPayload();
        if (payload == null) {
            Logger.e(TAG, "receiver payload = null");
        } else {
            new Task(11, new ITaskHandler() {

                @Override
                public void handler(Task task, int msg, Object[] args) {
                    PushReceiver.parsePushData(JsonUtils.getJSONObject(new String(payload)));
                }
            }).postToUI();

        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Logger.d("--个推SDK已经成功运行 onReceiveClientId -> clientid = " + clientid);
        sendMessage(clientid, 1);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Logger.d("onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Logger.d("onReceiveCommandResult -> " + cmdMessage);
        // The action code decides which message subclass the result is cast to; other codes are
        // only logged above.
        int action = cmdMessage.getAction();
        if (action == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        }
        else if ((action == 10006)) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        String text = "设置标签失败, 未知异常";
        // The result code arrives as a string and is parsed to an int. Codes with no case, such as
        // 20007, keep the default unknown-error text.
        switch (Integer.valueOf(code)) {
        case 0:
            text = "设置标签成功";
            break;

        case 20001:
            text = "设置标签失败, tag数量过大, 最大不能超过200个";
            break;

        case 20002:
            text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
            break;

        case 20003:
            text = "设置标签失败, 标签重复";
            break;

        case 20004:
            text = "设置标签失败, 服务未初始化成功";
            break;

        case 20005:
            text = "设置标签失败, 未知异常";
            break;

        case 20006:
            text = "设置标签失败, tag 为空";
            break;

        case 20008:
            text = "还未登陆成功";
            break;

        case 20009:
            text = "该应用已经在黑名单中,请联系售后支持!";
            break;

        case 20010:
            text = "已存 tag 超过限制";
            break;
        }

        Logger.d("settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }

    /**
     * Only logs the fields of the feedback result.
     */
    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        Logger.d("onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
                + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    private void sendMessage(String data, int what) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = data;
    }

}
