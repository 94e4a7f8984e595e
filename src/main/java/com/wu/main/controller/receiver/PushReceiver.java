/*
 * Turns push payloads into system notifications or in-app call overlays, and routes taps on those
 * notifications to the matching screen. parsePushData maps the JSON "type" to a PUSH_TYPE and
 * handles the video call cases. It then decides whether to notify, and onShowNotify posts the
 * notification. getIntent builds the notification's content intent as a broadcast back to this
 * receiver with ACTION_NOTIFICATION_CLICK, so a tap comes through onReceive to
 * onNotificationClick, which starts the screens. State shared across calls is the static pushID
 * counter and the last chatId shown.
 */
package com.wu.main.controller.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.JiaoChangActivity;
import com.wu.main.R;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.AppUtils;
import com.wu.main.app.utils.GlobalMenuUtils;
import com.wu.main.controller.activities.ask.GuideDetailActivity;
import com.wu.main.controller.activities.ask.GuideTeacherDetailActivity;
import com.wu.main.controller.activities.circle.MessageListActivity;
import com.wu.main.controller.activities.talk.group.student.GroupTalkChatActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkAVStudentActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkStudentBeforeActivity;
import com.wu.main.controller.activities.train.TrainManagerActivity;
import com.wu.main.controller.activities.user.FansListActivity;
import com.wu.main.model.data.PushData;
import com.wu.main.tools.haochang.log.Logger;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    /**
     * Set on every notification's content intent, so onReceive can tell a tap on one of these
     * notifications from any other broadcast.
     */
    private static final String ACTION_NOTIFICATION_CLICK = "com.wu.main.notification.click";

    private static final String EXTRA_UID    = "uid";

    private static final String EXTRA_TYPE   = "push_type";

    private static final String QUESTION_ID  = "question_id";

    private static final String PARAM        = "param";

    /**
     * One counter is shared by all notifications. onShowNotify pre-increments it for the
     * notification id, and getIntent reuses the new value as the PendingIntent request code, so
     * the first notification gets 201 for both.
     */
    private static int pushID = 200;

    /**
     * The background flag is true when a type is notified only while the app is in the background.
     * Types with false, such as the three workshop reminders, are notified even in the foreground.
     */
    private enum PUSH_TYPE {
        invalid(-1, true),
        comment(1, true),
        reply(2, true),
        praise(3, true),
        fans(4, true),
        answer(5, true),
        question(6, true),
        question_close(7, true),
        recall(8, true),
        workshop(9, true),
        video_chat(10, true),//弹出全局
        workshop_remind_msg_d(11, false),
        workshop_remind_msg_h(12, false),
        workshop_remind_msg_m(13, false),
        stop_video_chat(14, true);            //关闭全局

        /** 推送类型Key */
        int     type;
        /** 在后台的时候才展示 */
        boolean background;

        PUSH_TYPE(int type, boolean background) {
            this.type = type;
            this.background = background;
        }

        public int getType() {
            return type;
        }

        /**
         * 获得推送类型
         *
         * @param type
         * @return
         */
        public static PUSH_TYPE getType(int type) {
            // Codes with no case, including 0 and negatives, fall back to invalid, and
            // parsePushData never posts a notification for invalid.
            PUSH_TYPE ret = invalid;
            switch (type) {
            case 1:
                ret = comment;
                break;
            case 2:
                ret = reply;
                break;
            case 3:
                ret = praise;
                break;
            case 4:
                ret = fans;
                break;
            case 5:
                ret = answer;
                break;
            case 6:
                ret = question;
                break;
            case 7:
                ret = question_close;
                break;
            case 8:
                ret = recall;
                break;
            case 9:
                ret = workshop;
                break;
            case 10:
                ret = video_chat;
                break;
            case 11:
                ret = workshop_remind_msg_d;
                break;
            case 12:
                ret = workshop_remind_msg_h;
                break;
            case 13:
                ret = workshop_remind_msg_m;
                break;
            case 14:
                ret = stop_video_chat;
                break;
            default:
                break;
            }
            return ret;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (ACTION_NOTIFICATION_CLICK.equals(action)) {
                onNotificationClick(BaseApplication.appContext != null, intent);
            }
            else {
                // Broadcasts other than notification taps are told apart by their int "action"
                // extra; codes not listed are ignored.
                Bundle bundle = intent.getExtras();
                int actionType = bundle.getInt("action");

                switch (actionType) {
                case 10002:
                    new PushData().bindPush();
                    break;
                case 10007:
                    boolean online = bundle.getBoolean("onlineState", false);
                    Logger.d("push", "online = " + online);
                    break;

                default:
                    break;
                }
            }
        } catch (Exception re) {
            // Any exception is logged here instead of being thrown out of onReceive.
            Logger.e("push", "Exception", re);
        }
    }

    /**
     * 处理通知栏点击事件,进入对应的页面<br>
     *
     * @param hasAppContext 应用上下文是否存在
     * @param intent
     */
    private void onNotificationClick(boolean hasAppContext, Intent intent) {
        // A missing uid reads as 0. The tap is dropped when the notification was for no user or
        // for a different user than the one signed in now, e.g. after a logout or an account
        // switch.
        int uid = intent.getIntExtra(EXTRA_UID, 0);
        if (uid == 0 || uid != BaseUserInfo.getUserId()) {
            return;
        }

        Logger.i("Browser", "hasAppContext:" + hasAppContext + "--appContext = " + (BaseApplication.appContext == null));

        // getIntent stored the enum as a Serializable extra, so it is read back the same way.
        PUSH_TYPE type = (PUSH_TYPE) intent.getSerializableExtra(EXTRA_TYPE);
        Intent intentHome = null;
        // In the background the main screen is launched first and the target screen is stacked on
        // it, so going back from the target lands on the main screen.
        boolean isBackground = AppUtils.isAppInBackground();
        if (isBackground) {
            // 先进入到主页面
            intentHome = new Intent(BaseApplication.appContext, JiaoChangActivity.class);
            intentHome.addCategory(Intent.CATEGORY_LAUNCHER);
            intentHome.setAction(Intent.ACTION_MAIN);
            intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        String questionId = intent.getStringExtra(QUESTION_ID);
        Intent intentOther = null;
        // Each type picks its target screen and copies the extras it needs from the PARAM JSON
        // string or from questionId. Types with no case, such as recall or workshop, leave
        // intentOther null.
        switch (type) {

        case comment: // 评论
        case reply:   // 回复
        case praise:  // 点赞
            intentOther = new Intent();
            intentOther.setClass(BaseApplication.appContext, MessageListActivity.class);
            break;
        case fans: // 粉丝
            intentOther = new Intent();
            intentOther.setClass(BaseApplication.appContext, FansListActivity.class);
            intentOther.putExtra("title", BaseApplication.appContext.getString(R.string.user_profile_my_fans));
            intentOther.putExtra("userId", String.valueOf(uid));
            intentOther.putExtra("isFans", true);
            break;
        case answer:   // 回答
        case question: // 提问
            intentOther = new Intent();
            intentOther.setClass(BaseApplication.appContext, GuideDetailActivity.class);
            intentOther.putExtra("question_id", questionId);
            break;

        case question_close: // 关闭提问
            intentOther = new Intent();
            // 非老师进入问题详情页
            if(!BaseUserInfo.getUserInfo().isTeacher()){
                intentOther.setClass(BaseApplication.appContext, GuideTeacherDetailActivity.class);
                intentOther.putExtra("question_id", questionId);
            }
            break;
        case video_chat: // 视频通话
            intentOther = new Intent();
            intentOther.setClass(BaseApplication.appContext, SingleTalkAVStudentActivity.class);
            intentOther.putExtra("param", intent.getStringExtra(PARAM));
            GlobalMenuUtils._ins().closeGlobalMenu(JsonUtils.getJSONObject(intent.getStringExtra(PARAM)),false);
            break;
        case workshop_remind_msg_d:
            intentOther = new Intent();
            // Teachers go to the training manager's calendar at the classStartTime read from
            // PARAM; everyone else goes to the message tab of the main screen.
            if (BaseUserInfo.getUserInfo().isTeacher()) {
                intentOther.setClass(BaseApplication.appContext, TrainManagerActivity.class);
                intentOther.putExtra("isToCalendar", true);
                intentOther.putExtra("startTime", JsonUtils.getLong(JsonUtils.getJSONObject(intent.getStringExtra(PARAM)), "classStartTime"));
            }else {
                intentOther.setClass(BaseApplication.appContext, JiaoChangActivity.class);
                intentOther.putExtra(JiaoChangActivity.CURRENT_INDEX_KEY, JiaoChangActivity.mIndexMessage);
            }
            break;
        case workshop_remind_msg_h:
        case workshop_remind_msg_m:
            intentOther = new Intent();
            intentOther.setClass(BaseApplication.appContext, GroupTalkChatActivity.class);
            intentOther.putExtra("groupId", JsonUtils
                    .getString(JsonUtils.getJSONObject(intent.getStringExtra(PARAM)), "groupId"));
            break;
        case stop_video_chat:
            intentOther = new Intent(BaseApplication.appContext, SingleTalkStudentBeforeActivity.class);
            JSONObject param = JsonUtils.getJSONObject(intent.getStringExtra(PARAM));
            intentOther.putExtra("classOrdinal", JsonUtils.getInt(param,
                    "ordinal")).putExtra("groupId",
                    JsonUtils.getString(param, "groupId"));
            break;


        }
        if(intentOther != null){
            // These are started from the application context rather than an activity, which needs
            // NEW_TASK.
            intentOther.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Both intents are started in one call so the target ends up on top of the main screen. In
        // the foreground only the target is started, and nothing starts when no target was chosen.
        if (intentHome != null) {
            Intent[] intents = intentOther != null ? new Intent[] { intentHome, intentOther } : new Intent[] { intentHome };
            BaseApplication.appContext.startActivities(intents);
        }
        else {
            if(intentOther != null){
                BaseApplication.appContext.startActivity(intentOther);
            }
        }
    }

    /**
     * Holds the chatId of the last call shown from a background push, so a repeat of the same call
     * can be dropped.
     */
    private static      String  chatId;

    /**
     * 解析推送信息
     *
     * @param jsonObject
     */
    public static void parsePushData(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        Logger.d("PushReceiver.parsePushData  " + jsonObject.toString() + ", 后台 " + AppUtils.isAppInBackground());

        // The notification's uid is the user signed in at receipt. The block below runs only when
        // that id is nonzero.
        int uid = BaseUserInfo.getUserId();
        int typeCode = JsonUtils.getInt(jsonObject, "type");
        PUSH_TYPE type = PUSH_TYPE.getType(typeCode);
        String param = JsonUtils.getString(jsonObject, PARAM);

        //用户已登录
        if ((0 != BaseUserInfo.getUserId()) && (uid == BaseUserInfo.getUserId())) {
            // In the foreground a call push only shows the in-app call overlay and returns, so no
            // notification is posted.
            if(type == PUSH_TYPE.video_chat){//服务器消息-弹出全局
                if(!AppUtils.isAppInBackground()){//前台
                    GlobalMenuUtils._ins().showGlobalMenu(JsonUtils.getJSONObject(param));
                    return ;
                }
                JSONObject paramJSON = JsonUtils.getJSONObject(param);
                String nowChatId = JsonUtils.getString(paramJSON, "chatId");
                Logger.d("PushReceiver.parsePushData     chatId = " + chatId + ",  nowChatId = " + nowChatId);
                // In the background each chatId is shown once. A repeat returns with no
                // notification, while a new id is stored and falls through to the notification.
                // For example, pushes with chatId a, a, b show a, then nothing, then b.
                if(TextUtils.isEmpty(chatId) || !chatId.equals(nowChatId)) {
                    chatId = nowChatId;
                    GlobalMenuUtils._ins().showCallFromNotification(paramJSON.toString());
                }else{
                    return ;
                }
            }else if(type == PUSH_TYPE.stop_video_chat){//服务器消息-关闭全局
                // Closing the overlay does not return, so this push can still post a notification
                // below.
                GlobalMenuUtils._ins().closeGlobalMenu(JsonUtils.getJSONObject(param), true);
            }
        }

        boolean isAppInBackground = AppUtils.isAppInBackground();
        // Types with background false always notify; the rest notify only while the app is in the
        // background. For example, a praise push that arrives in the foreground is dropped here.
        if ((false == type.background) || isAppInBackground) {

            if (type != PUSH_TYPE.invalid) {
                String title = jsonObject.optString("title");
                String content = jsonObject.optString("body");
                String questionId = "";
                // Only the question-related types read a questionId; all other types pass an empty
                // one.
                if (type == PUSH_TYPE.answer || type == PUSH_TYPE.question || type == PUSH_TYPE.question_close) {
                    questionId = jsonObject.optString("questionId");
                }
                onShowNotify(uid, title, content, type, questionId, param);
            }
        }
    }

    /**
     * 展示Notification
     *
     * @param title   标题
     * @param content 内容
     * @param type    推送类型(跳转页面)
     * @param param   默认参数
     */
    public static void onShowNotify(int uid, String title, String content, PUSH_TYPE type, String questionId, String param) {
        // A push with an empty body posts nothing, whatever its title.
        if (!TextUtils.isEmpty(content)) {
            int nID = ++pushID;
            NotificationManager mManager = (NotificationManager) BaseApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(BaseApplication.appContext);
            // DEFAULT_ALL brings sound, vibration and lights. Auto-cancel removes
            // the notification when tapped.
            mBuilder.setSmallIcon(R.mipmap.logo_notify).setContentTitle(title).setContentText(content).setTicker(content).setAutoCancel(true).setDefaults(
                    Notification.DEFAULT_ALL).setOnlyAlertOnce(true).setLargeIcon(BitmapFactory.decodeResource(BaseApplication.appContext.getResources(), R.mipmap.logo)).setContentIntent(
                            getIntent(BaseApplication.appContext, uid, type, questionId, param == null ? "" : param));

            mManager.notify(nID, mBuilder.build());
        }
    }

    /**
     * The content intent is a broadcast back to this receiver, so onNotificationClick checks the
     * signed-in user and the app state at tap time. With FLAG_UPDATE_CURRENT, the distinct pushID
     * request code keeps a new notification from overwriting the extras of earlier ones.
     */
    private static PendingIntent getIntent(Context appContext, int uid, PUSH_TYPE type, String questionId, String mParam) {
        Intent intentHome = new Intent(appContext, PushReceiver.class);
        intentHome.setAction(ACTION_NOTIFICATION_CLICK);
        intentHome.putExtra(EXTRA_UID, uid);
        intentHome.putExtra(EXTRA_TYPE, type);         // 跳转类型
        intentHome.putExtra(QUESTION_ID, questionId);  // 问题Id
        intentHome.putExtra(PARAM, mParam);
        return PendingIntent.getBroadcast(appContext, pushID, intentHome, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
