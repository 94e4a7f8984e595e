/*
 * Singleton observer that shows a system notification for incoming chat messages while the app is
 * in the background. The instance is created when the class loads, and its constructor registers
 * it with MessageEvent, so updates flow through update to pushNotify. pushNotify also flags unread
 * messages on JiaoChangActivity when that is the current activity. A single notification id is
 * reused, with a running count shown as its number until resetPushNum clears it.
 */
package com.wu.main.presenter.im.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dravoza.haochang.utils.JsonUtils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMMessage;
import com.wu.main.JiaoChangActivity;
import com.wu.main.R;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.utils.AppUtils;
import com.wu.main.controller.activities.talk.group.student.GroupTalkChatActivity;
import com.wu.main.presenter.im.event.MessageEvent;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.thirdparty.im.TalkManager;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * 推送
 * 
 */
public class PushUtil implements Observer {
	/**
	 * Created eagerly, so registration with MessageEvent happens the first time this class is
	 * touched, for example through getInstance.
	 */
	private static PushUtil instance = new PushUtil();
	/**
	 * A fixed id makes each new notification replace the previous one instead of stacking.
	 */
	private final int pushId = 1;
	/**
	 * Static counter shown as the notification number. It goes up by one per notification and
	 * returns to zero only through resetPushNum.
	 */
	private static int pushNum = 0;

	private PushUtil() {
		MessageEvent.getInstance().addObserver(this);
	}

	public static PushUtil getInstance() {
		return instance;
	}

	private void pushNotify(final TIMMessage msg) {
		Logger.d("PushUtil.pushNotify   " + (null == msg) + ", " + !AppUtils.isAppInBackground() + ", " + msg.getConversation().getType() + ", " + msg.isSelf() + ", " + msg.getRecvFlag());
		if (null != msg) {
			// The unread flag is set for every non-null message, even when no notification is
			// shown.
			if(null != BaseApplication.currentActivity && BaseApplication.currentActivity instanceof JiaoChangActivity) {
				((JiaoChangActivity)BaseApplication.currentActivity).setMsgUnread(true);
			}
			// A notification is shown only when all of these hold: the app is in the background,
			// the conversation is a group or C2C chat, the sender is not you, the receive option
			// is not ReceiveNotNotify, and the offline push setting is nonzero.
			if (null != msg && AppUtils.isAppInBackground() && (msg.getConversation().getType() == TIMConversationType.Group || msg.getConversation().getType() == TIMConversationType.C2C) && !msg.isSelf() && msg.getRecvFlag() != TIMGroupReceiveMessageOpt.ReceiveNotNotify && 0 != TalkManager.getOfflinePushSetting()) {
				Message message = MessageFactory.getMessage(msg);
				Logger.d("PushUtil.pushNotify  null == message " + (null == message));
				if(null != message) {
					String contentStr = message.getSummary();
					NotificationManager mNotificationManager = (NotificationManager) BaseApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(BaseApplication.appContext);
					Intent notificationIntent = new Intent(BaseApplication.appContext, GroupTalkChatActivity.class);
					// Decodes the groupId that Message.setPushExt wrote into the push ext and
					// passes it to GroupTalkChatActivity as an extra.
					JSONObject jsonPush = JsonUtils.getJSONObject(new String(message.getMessage().getOfflinePushSettings().getExt()));
					Logger.d("PushUtil.pushNotify     " + jsonPush.toString());
					notificationIntent.putExtra("groupId", JsonUtils.getString(jsonPush, "groupId"));
					// The text becomes "<group name>:<summary>", for example "G:[语音] ".
					contentStr = new String(msg.getMsg().getGroupName()) + ":" + contentStr;
					// Because request code 0 and FLAG_UPDATE_CURRENT are used, there is one
					// PendingIntent whose groupId is overwritten by the latest message. The
					// activity flags bring an existing chat screen to the front instead of
					// stacking a new one.
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent intent = PendingIntent.getActivity(BaseApplication.appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentTitle(BaseApplication.appContext.getString(R.string.app_name)).setContentText(contentStr).setContentIntent(intent).setNumber(++pushNum)
							.setTicker(contentStr).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.mipmap.logo_notify);
					Notification notify = mBuilder.build();
					// The notification is removed when the user taps it.
					notify.flags |= Notification.FLAG_AUTO_CANCEL;
					mNotificationManager.notify(pushId, notify);
				}
			}
		}
	}

	public static void resetPushNum() {
		pushNum = 0;
	}

	/**
	 * Cancels the visible notification but keeps pushNum. Call resetPushNum separately to restart
	 * the count.
	 */
	public void reset() {
		NotificationManager notificationManager = (NotificationManager) BaseApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(pushId);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only TIMMessage payloads from MessageEvent are handled; anything else is ignored.
		if (observable instanceof MessageEvent && data instanceof TIMMessage) {
			TIMMessage msg = (TIMMessage) data;
			if(null != msg) {
				Logger.d("PushUtil.update   " + data.toString() + "     " + msg.getRecvFlag());
				pushNotify(msg);
			}
		}
	}

}
