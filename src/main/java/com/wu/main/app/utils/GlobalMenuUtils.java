/*
 * Shows one app-wide prompt for an incoming audio/video call and routes the student into the call
 * screen. A push either calls showGlobalMenu directly or is parked by showCallFromNotification
 * until onActivityResume; showGlobalMenu drops expired, repeated or already-joined calls, jumps
 * straight to SingleTalkAVStudentActivity from talk screens, or opens a full-screen dialog with a
 * draggable panel. The param field holds the JSON of the call on offer and is what
 * isCallDuplicate, toTalkAVStudent and closeGlobalMenu work from. hideAvMenu clears it with the
 * dialog, timers and parked notification, optionally hanging up through NetEaseManager.
 */
package com.wu.main.app.utils;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.JiaoChangActivity;
import com.wu.main.R;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.controller.activities.talk.group.student.GroupTalkChatActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkAVStudentActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkStudentBeforeActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkStudentEndActivity;
import com.wu.main.model.data.talk.single.NetEaseManager;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.timer.CountUpTimer;
import com.wu.main.widget.image.HeaderImageView;

import org.json.JSONObject;

public class GlobalMenuUtils {

	/**
	 * Created lazily by _ins(); every caller shares the fields below.
	 */
	private static GlobalMenuUtils _ins;

	private AlertDialog dialog;
	/**
	 * JSON text of the call currently offered or being opened; a push with the same chatId counts
	 * as a duplicate.
	 */
	private String param;
	/**
	 * Seconds a call stays answerable: used for expiry against sponsorTime and as the run length
	 * of both timers.
	 */
	private final int TIME = 60;
	private CountUpTimer downTimer;
	private CountUpTimer textTimer;
	private View mVGlobal;
	private View mVLlGlobal;
	private HeaderImageView mHivHead;
	/**
	 * Set with notificationParam by showCallFromNotification; cleared by hideAvMenu, or by
	 * showGlobalMenu once past its expiry and in-call checks.
	 */
	private boolean isGlobalNotification = false;
	private String notificationParam;

	public static GlobalMenuUtils _ins() {
		// Creation runs under the class lock so concurrent first callers get the same instance.
		synchronized (GlobalMenuUtils.class) {
			if (_ins == null) {
				_ins = new GlobalMenuUtils();
			}
			return _ins;
		}
	}

	/**
	 * Only records the payload; nothing shows until the next onActivityResume, when an activity
	 * can host the dialog.
	 */
	public void showCallFromNotification(String param) {
		Logger.d("GlobalMenuUtils.showCallFromNotification");
		isGlobalNotification = true;
		notificationParam = param;
	}

	public void onActivityResume() {
		Logger.d("GlobalMenuUtils.onActivityResume  " + isGlobalNotification + ", " + TextUtils.isEmpty(notificationParam) + ", " + (dialog == null) + ", " + (BaseApplication.currentActivity == null));
		// dialog == null stops a resume from stacking a second prompt over an open one.
		if (isGlobalNotification && !TextUtils.isEmpty(notificationParam) && dialog == null) {
			showGlobalMenu(JsonUtils.getJSONObject(notificationParam));
		}
	}

	/**
	 * 呼出音视频请求弹窗
	 *
	 * @param param 要求：chatId必须要有值，groupId必须要有值
	 */
	public void showGlobalMenu(JSONObject param) {
		// A repeat of the call held in param, or no foreground activity, is ignored before taking
		// the lock.
		if (isCallDuplicate(param) || BaseApplication.currentActivity == null) {
			return;
		}

		synchronized (GlobalMenuUtils.class) {
			Logger.d("GlobalMenuUtils.showAVMenu      " + param.toString());
			long sponsorTime = JsonUtils.getLong(param, "sponsorTime");
			// Compared in seconds: with sponsorTime 1000, a push handled at 1061000 ms gives 1061
			// > 1060 and is dropped, while at 1060000 ms it still shows.
			if (TimeUtils.getCurrentTimeMilli() / 1000 > sponsorTime + TIME) {
				Logger.d("GlobalMenuUtils.showAVMenu   收到发起视频聊天推送，时间超时   " + sponsorTime);
				return;
			}
			if (BaseApplication.currentActivity instanceof SingleTalkAVStudentActivity) {
				Logger.d("GlobalMenuUtils.showAVMenu   收到推送，但用户已进入聊天页");
				return;
			}
			// Cleared only after the two early returns, so a parked call that hit them stays
			// flagged for the next resume.
			isGlobalNotification = false;
			if (BaseApplication.currentActivity instanceof GroupTalkChatActivity
					|| BaseApplication.currentActivity instanceof SingleTalkStudentBeforeActivity
					|| BaseApplication.currentActivity instanceof SingleTalkStudentEndActivity) {
				// Stored before navigating so a repeated push for this chatId is treated as a
				// duplicate.
				this.param = param.toString();
				Intent avIntent = new Intent();
				avIntent.setClass(BaseApplication.currentActivity, SingleTalkAVStudentActivity.class);
				avIntent.putExtra("param", this.param);
				BaseApplication.currentActivity.startActivity(avIntent);
				// The end screen is finished so the call screen replaces it instead of stacking on
				// it.
				if (BaseApplication.currentActivity instanceof SingleTalkStudentEndActivity) {
					BaseApplication.currentActivity.finish();
				}
			} else if (isInMessageFragment()) {
				this.param = param.toString();
				// toTalkAVStudent reads this.param, which is why it is assigned first.
				toTalkAVStudent();
			} else {
				showAVMenu(param);
				if (downTimer != null) {
					downTimer.cancel();
				}
				// As TIME is a multiple of 3, the head bounces on ticks whose whole seconds in
				// startTime are 0, 3, 6 and so on; if the timer finishes unanswered the prompt
				// closes and the call is hung up.
				downTimer = new CountUpTimer(1000) {
					@Override
					public void onTick(long startTime) {
						if ((TIME - startTime / 1000) % 3 == 0) {
							startHeadAnimation();
						}
						Logger.d("GlobalMenuUtils.downTimer.onTick    " + startTime + "  ==  " + GlobalMenuUtils.this.param);
					}

					@Override
					public void onFinish(boolean isError) {
						hideAvMenu(true);
						Logger.d("GlobalMenuUtils.downTimer.onFinish      " + GlobalMenuUtils.this.param);
					}
				};
				downTimer.setContinueAfterFinish(false);
				downTimer.setMillisInFuture(TIME * 1000);
				downTimer.cancel();
				downTimer.start();
			}
		}
	}

	/**
	 * 删除音视频弹窗
	 *
	 * @param param  要求：必须要有ChatId
	 * @param isDown 是否切断本机通话
	 */
	public void closeGlobalMenu(final JSONObject param, boolean isDown) {
		// Acts only when param holds the same chatId, so a close for another call leaves the
		// prompt alone.
		if (isCallDuplicate(param)) {
			hideAvMenu(isDown);
		}
	}

	/**
	 * 判断推送是否与正在呼出的推送重复
	 */
	private boolean isCallDuplicate(final JSONObject param) {
		String chatId = JsonUtils.getString(param, "chatId");
		Logger.d("GlobalMenuUtils.isCallDuplicate   " + chatId + ", current = " + this.param + ",  是否重复 = " + (!TextUtils.isEmpty(chatId) && chatId.equals(JsonUtils.getString(JsonUtils.getJSONObject(this.param), "chatId"))));
		// An empty or missing chatId is never a duplicate; otherwise it must equal the chatId
		// parsed from the stored param.
		return !TextUtils.isEmpty(chatId) && chatId.equals(JsonUtils.getString(JsonUtils.getJSONObject(this.param), "chatId"));
	}

	/**
	 * 判断是否在消息Fragment
	 */
	private boolean isInMessageFragment() {
		// The instanceof test short-circuits, so the cast only runs on a JiaoChangActivity.
		return BaseApplication.currentActivity instanceof JiaoChangActivity && ((JiaoChangActivity) BaseApplication.currentActivity).isInMessageFragment();
	}

	/**
	 * Starts the group chat for param's groupId and the call screen above it in one
	 * startActivities call, so leaving the call lands in the group chat; the reorder flag brings
	 * an existing group chat forward. Needs param and a current activity set.
	 */
	public void toTalkAVStudent() {
		Intent avIntent = new Intent();
		avIntent.setClass(BaseApplication.currentActivity, SingleTalkAVStudentActivity.class);
		avIntent.putExtra("param", param);
		Intent groupIntent = new Intent(BaseApplication.appContext, GroupTalkChatActivity.class);
		groupIntent.putExtra("groupId", JsonUtils.getString(JsonUtils.getJSONObject(param), "groupId"));
		groupIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Intent[] intents = new Intent[2];
		intents[0] = groupIntent;
		intents[1] = avIntent;
		BaseApplication.currentActivity.startActivities(intents);
	}


	/**
	 * Notes whether an ACTION_MOVE came between down and up; only then does ACTION_UP place the
	 * panel's top-left at the raw touch point, clamped vertically inside mVGlobal and horizontally
	 * inside the display width.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		private boolean isMove = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					System.out.println("GlobalMenuUtils.onTouch   ACTION_DOWN  " + event.getRawX() + "     " + event.getRawY());
					isMove = false;
					break;

				case MotionEvent.ACTION_UP:
					System.out.println("GlobalMenuUtils.onTouch   ACTION_UP  " + event.getRawX() + "     " + event.getRawY() + "    宽 = " + mVLlGlobal.getWidth() + "   高 = " + mVLlGlobal.getHeight());
					if (isMove) {
						int scrollX = (int) event.getRawX();
						int scrollY = (int) event.getRawY();
						int scrollRight = scrollX + mVLlGlobal.getWidth();
						int top = mVGlobal.getTop();
						int bottom = mVGlobal.getBottom();
						if (scrollY < top) {
							scrollY = top;
						}
						int scrollBottom = scrollY + mVLlGlobal.getHeight();
						// Display width 1080 and panel width 600 with a drop at x 700 gives a
						// right edge of 1300, so x becomes 480.
						if (scrollRight > DeviceConfig.displayWidthPixels()) {
							scrollX = DeviceConfig.displayWidthPixels() - mVLlGlobal.getWidth();
						}
						if (scrollBottom > bottom) {
							scrollY = bottom - mVLlGlobal.getHeight();
						}
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVLlGlobal.getLayoutParams();
						lp.leftMargin = scrollX;
						lp.topMargin = scrollY;
						mVLlGlobal.setLayoutParams(lp);
						System.out.println("GlobalMenuUtils.onTouch    最后移动到  " + scrollX + "    " + scrollY + "   " + top + "     " + bottom);
					}
					break;

				case MotionEvent.ACTION_MOVE:
					isMove = true;
					break;
			}
			// Returning false leaves the event to the view itself, so its click listener still
			// fires.
			return false;
		}
	};
	/**
	 * Tapping the panel opens the call and hides the prompt without hanging up; the close button
	 * hides it and hangs up.
	 */
	private OnBaseClickListener clickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			switch (v.getId()) {
				case R.id.rl_global_talk:
					toTalkAVStudent();
					hideAvMenu(false);
					break;

				case R.id.iv_global_close:
					hideAvMenu(true);
					break;
			}
		}
	};

	private void startHeadAnimation() {
		System.out.println("GlobalMenuUtils.startHeadAnimation");
		Animation animation = mHivHead.getAnimation();
		// A running bounce is not restarted; onAnimationEnd clears the animation so a later tick
		// can start another.
		if (animation == null) {
			// Four 100 ms moves starting at 0, 100, 200 and 300 ms give two up-down bounces of 20
			// px.
			TranslateAnimation translateUp = new TranslateAnimation(0, 0, 0, -20);
			translateUp.setDuration(100);
			translateUp.setFillAfter(true);
			TranslateAnimation translateDown = new TranslateAnimation(0, 0, -20, 20);
			translateDown.setDuration(100);
			translateDown.setFillAfter(true);
			translateDown.setStartOffset(100);
			TranslateAnimation translateUp1 = new TranslateAnimation(0, 0, 0, -20);
			translateUp1.setDuration(100);
			translateUp1.setFillAfter(true);
			translateUp1.setStartOffset(200);
			TranslateAnimation translateDown1 = new TranslateAnimation(0, 0, -20, 20);
			translateDown1.setDuration(100);
			translateDown1.setFillAfter(true);
			translateDown1.setStartOffset(300);
			AnimationSet animationSet = new AnimationSet(false);
			animationSet.addAnimation(translateUp);
			animationSet.addAnimation(translateDown);
			animationSet.addAnimation(translateUp1);
			animationSet.addAnimation(translateDown1);
			mHivHead.setAnimation(animationSet);
			animationSet.setRepeatCount(0);
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					System.out.println("GlobalMenuUtils.onAnimationStart");
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					System.out.println("GlobalMenuUtils.onAnimationEnd");
					mHivHead.setAnimation(null);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					System.out.println("GlobalMenuUtils.onAnimationRepeat");
				}
			});
			mHivHead.startAnimation(animationSet);
		}
	}

	/**
	 * 全局弹出接收视频聊天弹窗
	 */
	private void showAVMenu(JSONObject param) {
		this.param = param.toString();
		// The dialog, its views and textTimer are built once per prompt; a later call while it is
		// open only refreshes position, avatar, name and text timer below.
		if (this.dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(BaseApplication.currentActivity);
			dialog = builder.create();
			dialog.show();

			mVGlobal = LayoutInflater.from(BaseApplication.appContext).inflate(R.layout.layout_global_menu, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setContentView(mVGlobal, params);
			dialog.setCanceledOnTouchOutside(false);
			// Back presses and outside taps do nothing, so only the panel buttons or the timer
			// close it.
			dialog.setCancelable(false);
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			p.width = FrameLayout.LayoutParams.MATCH_PARENT;
			p.height = FrameLayout.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(p);

			mVLlGlobal = mVGlobal.findViewById(R.id.ll_global_talk);
			final ImageView mIvClose = (ImageView) mVLlGlobal.findViewById(R.id.iv_global_close);
			final BaseTextView mBtvContent = (BaseTextView) mVLlGlobal.findViewById(R.id.btv_global_content);
			View mVRlGlobal = mVLlGlobal.findViewById(R.id.rl_global_talk);
			this.textTimer = new CountUpTimer(800) {
				@Override
				public void onTick(long startTime) {
					// Cycles one to three dots: startTime 0 gives 60000/800 = 75, 75 % 3 = 0, one
					// dot; 800 gives 74 % 3 = 2, three dots; 1600 gives 73 % 3 = 1, two dots.
					int leftTime = (int) ((TIME * 1000 - startTime) / 800 % 3);
					StringBuilder stringBuilder = new StringBuilder("正在邀请你上课");
					for (int i = 0; i <= leftTime; i++) {
						stringBuilder.append(".");
					}
					mBtvContent.setText(stringBuilder);
					Logger.d("GlobalMenuUtils.textTimer.onTick     " + startTime + " == " + GlobalMenuUtils.this.param);
				}

				@Override
				public void onFinish(boolean isError) {
					mBtvContent.setText("正在邀请你上课...");
					Logger.d("GlobalMenuUtils.textTimer.onFinish    " + GlobalMenuUtils.this.param);
				}
			};
			this.textTimer.setMSG(2);
			this.textTimer.setContinueAfterFinish(false);
			this.textTimer.setMillisInFuture(TIME * 1000);

			mVLlGlobal.requestFocus();
			mVLlGlobal.setFocusable(true);
			mVLlGlobal.setFocusableInTouchMode(true);
			mIvClose.setOnClickListener(this.clickListener);
			mVRlGlobal.setOnClickListener(this.clickListener);
			mVRlGlobal.setOnTouchListener(this.touchListener);
		}
		RelativeLayout.LayoutParams globalParam = (RelativeLayout.LayoutParams) mVLlGlobal.getLayoutParams();
		// Centres the panel for its 210 dp width and puts it 110 dp from the top on each show,
		// undoing any earlier drag.
		globalParam.leftMargin = (DeviceConfig.displayWidthPixels() - DipPxConversion.dipToPx(BaseApplication.appContext, 210)) / 2;
		globalParam.topMargin = DipPxConversion.dipToPx(BaseApplication.appContext, 110);

		mHivHead = (HeaderImageView) mVLlGlobal.findViewById(R.id.hiv_global_head);
		BaseTextView mBtvNickname = (BaseTextView) mVLlGlobal.findViewById(R.id.btv_global_nickname);

		mHivHead.setImage(AppConfig.getImageUrl(JsonUtils.getString(param, "sponsorAvatar")));
		mBtvNickname.setText(JsonUtils.getString(param, "sponsorName"));
		// Restarted so the dots cycle afresh for the new call.
		this.textTimer.cancel();
		this.textTimer.start();
	}

	/**
	 * 隐藏音视频弹窗
	 *
	 * @param callHangUp 是否切断本机通话
	 */
	private void hideAvMenu(boolean callHangUp) {
		// Dropping the dialog and its views makes the next showAVMenu build them again.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
			mVLlGlobal = null;
			mVGlobal = null;
		}
		if (downTimer != null) {
			downTimer.cancel();
			downTimer = null;
		}
		if (textTimer != null) {
			textTimer.cancel();
			textTimer = null;
		}
		// Clearing param and the parked notification lets the same chatId be offered again and
		// stops onActivityResume from reshowing it.
		param = null;
		notificationParam = null;
		isGlobalNotification = false;
		// Hangs up only when asked; the talk button passes false because the call goes on in the
		// call screen.
		if (callHangUp) {
			NetEaseManager._ins().huangUp();
			NetEaseManager._ins().destroy();
		}
	}
}
