/*
 * Base activity for the detection screens: it holds back the detection flow until microphone
 * permission is granted, then calls the subclass hooks in a set order. onResume checks permission
 * and then calls onChildResume. onChildResume calls initEngine at most once, until toMuteActivity
 * clears that guard. It calls onParentResume only when the resume is not treated as a return from
 * the background and no audio focus loss is pending. Headset and audio focus events stop detection
 * and then either open the mute test or rebuild the engine and offer to continue. isDetecting
 * reports the isCancel flag that stopDetection and startDetection toggle.
 */
package com.wu.main.controller.activities.course.detection;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.JiaoChangApplication;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.activities.setting.MuteTestActivity;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.media.MediaInfoUtils;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import java.util.Locale;

/***
 * <br>类描述:  检测基类
 */
public class BaseDetectionActivity extends BaseActivity implements EventObserver {

	/**
	 * Set once MediaInfoUtils reports record permission; while it is false, every onResume repeats
	 * the check.
	 */
	protected boolean isPermissionGranted = false;

	/**
	 * Set by an audio focus pause event and cleared by startDetection; while it is set,
	 * onChildResume skips onParentResume.
	 */
	protected boolean isFocusLoss = false;

	/**
	 * Set at the end of finish, so the onPause that follows finishing does not call stopDetection
	 * again.
	 */
	protected boolean isFinishCall = false;
	/**
	 * Selects the on-disk detection path deleted on back confirmation and the analytics page name;
	 * it stays 0 unless a subclass sets it.
	 */
	protected int checkId = 0;

	/**
	 * Keeps initEngine to one call; toMuteActivity resets it so the engine is rebuilt on the
	 * resume after the mute test.
	 */
	private boolean isEngineInitiated = false;
	private boolean isBackFromBackground = true;
	/**
	 * True only until the first onResume, so that first resume can count as a fresh start while
	 * the app is active.
	 */
	private boolean fromOnCreate = true;
	private boolean isCancel = false;     //是否被临时停止

	/**
	 * Declaration order differs from the checkId values, so convert with getCheckId or getType and
	 * not by ordinal.
	 */
	public static enum DetectionTypeEnum {
		BREATH(4), //呼吸检测
		BREATH_STABILITY(1), //呼吸稳定性
		INTONATION(3), //音准检测
		GAMUT(2); //音域检测
		private int checkId;

		DetectionTypeEnum(int checkId) {
			this.checkId = checkId;
		}

		public int getCheckId() {
			return this.checkId;
		}

		/**
		 * Returns null for any id outside 1 to 4.
		 */
		public static DetectionTypeEnum getType(int checkId) {
			DetectionTypeEnum returnValue = null;
			switch (checkId) {
				case 1:
					returnValue = BREATH_STABILITY;
					break;
				case 2:
					returnValue = GAMUT;
					break;
				case 3:
					returnValue = INTONATION;
					break;
				case 4:
					returnValue = BREATH;
					break;
				default:
					break;
			}
			return returnValue;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EVENT_HEADSET_ACTION is the one event handled in onNotify. The listener is removed again
		// in finish().
		EventProxy.addEventListener(this, IEventConstant.EVENT_HEADSET_ACTION);
	}

	@Override
	public void onResume() {
		// After the first resume this is always true, so every later resume shows the headset
		// check dialog; the first resume counts only when the application is not active.
		isBackFromBackground = !fromOnCreate || !JiaoChangApplication.isActive();

		if (fromOnCreate) {
			fromOnCreate = false;
		}
		super.onResume();
		// Shows a checking dialog, then samples the permission inside a Task posted to the UI
		// thread and closes the dialog there.
		if (!isPermissionGranted) {
			JiaoChangDialog.Builder checkPermissionBuilder = new JiaoChangDialog.Builder(this);
			checkPermissionBuilder.contentName(R.string.permission_are_checking)
					.dialogEnum(JiaoChangDialog.DialogEnum.PERMISSION).build().show();

			new Task(10, new ITaskHandler() {

				@Override
				public void handler(Task task, int msg, Object[] args) {
					isPermissionGranted = MediaInfoUtils.isHasPermission();
					JiaoChangDialog.closeDialog();
					// Without permission, the only way out of the dialog is the cancel click,
					// which finishes the activity; positive and negative clicks do nothing.
					if (!isPermissionGranted) {
						WarningDialog permissionDialog = new WarningDialog.Builder(BaseDetectionActivity.this)
								.setIconEnum(WarningDialog.warningIconEnum.warning)
								.setButtonEnum(WarningDialog.warningButtonEnum.single)
								.setContent(String.format(Locale.getDefault(),
										getString(R.string.audio_record_no_permission),
										getString(R.string.app_name))).setListener(new WarningDialog.IOnWarningDialogListener() {

									@Override
									public void onPositiveClick() {
									}

									@Override
									public void onNegativeClick() {
									}

									@Override
									public void onOnlyCancelClick() {
										finish();
									}
								}).build();
						permissionDialog.show();
					} else {
						onChildResume();
					}
				}
			}).postToUI(50L);
		} else {
			onChildResume();
		}
	}

	protected void toMuteActivity(boolean allowBack) {
		isEngineInitiated = false;
		MuteTestActivity.open(this, MediaInfoUtils.isHeadSetIn, allowBack, null);
	}

	/**
	 * Reached only once permission is known to be granted.
	 */
	private void onChildResume() {
		if (!isEngineInitiated) {
			isEngineInitiated = true;
			initEngine();
		}
		// onResumeFromBackground is evaluated first and shows its dialog as a side effect, so it
		// runs even when isFocusLoss is set.
		if (!onResumeFromBackground() && !isFocusLoss) {
			onParentResume();
		}
	}

	protected void onParentResume() {
	}

	protected void initEngine(){

	}

	@Override
	public void onPause() {
		super.onPause();
		// finish sets isFinishCall after super.finish, so pauses caused by finishing skip this
		// stop.
		if (!isFinishCall) {
			stopDetection();
		}
	}

	/**
	 * Returns whether this resume counts as coming back from the background; when it does,
	 * dismissing the dialog calls onResumeFromBackgroundClick so subclasses can restart.
	 */
	protected boolean onResumeFromBackground() {
		if (isBackFromBackground) {
			new WarningDialog.Builder(this)
					.setIconEnum(WarningDialog.warningIconEnum.warning)
					.isDismissOnTouchOutside(false)
					.setContent(R.string.detection_breath_detect_headset_check)
					.setButtonEnum(WarningDialog.warningButtonEnum.single)
					.setPositiveText(R.string.detection_breath_detect_headset_check_button)
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							onResumeFromBackgroundClick();
						}
					}).build().show();
		}
		return isBackFromBackground;
	}

	protected void onResumeFromBackgroundClick() {

	}

	@Override
	public void finish() {
		super.finish();
		EventProxy.removeEventListener(this);
		isFinishCall = true;
	}

	@Override
	public void onBackPressed() {
		// Detection stops before the dialog appears, and only onBackNegative gets a chance to
		// resume it.
		stopDetection();

		new WarningDialog.Builder(this)
				.setIconEnum(WarningDialog.warningIconEnum.warning)
				.setContent(R.string.detection_breath_detect_exit)
				.setButtonEnum(WarningDialog.warningButtonEnum.both)
				.setPositiveText(R.string.detection_breath_detect_exit_positive)
				.setNegativeText(R.string.detection_breath_detect_exit_negative)
				.setListener(new WarningDialog.IOnWarningDialogListener() {
					@Override
					public void onPositiveClick() {
						onBackPositive();
						// Runs after onBackPositive and removes the saved files under this
						// checkId's detection path.
						SDCardUtils.deletePath(SDCardConfig.DETECTION_PATH(checkId));
					}

					@Override
					public void onNegativeClick() {
						onBackNegative();
					}

					@Override
					public void onOnlyCancelClick() {
					}
				}).build().show();
	}

	/***
	 * <br>功能简述:停止检测
	 */
	protected void stopDetection() {
		isCancel = true;
	}

	protected void onBackPositive() {

	}

	protected void onBackNegative() {

	}

	protected void saveDetection() {

	}

	/**
	 * Clears both flags, so isDetecting becomes true and the next onChildResume may call
	 * onParentResume again.
	 */
	protected void startDetection() {
		isCancel = false;
		isFocusLoss = false;
	}

	protected boolean isDetecting() {
		return !isCancel;
	}

	@Override
	public void onNotify(Object sender, int eventId, Object... args) {
		if (eventId == IEventConstant.EVENT_HEADSET_ACTION) {
			// args[0] must be a non-null Integer. Any code other than headset in, headset out or
			// audio focus pause returns before detection is touched.
			switch ((Integer) args[0]) {
				case IntentConstant.IntentCode_HEADSET_IN:
				case IntentConstant.IntentCode_HEADSET_OUT:
					break;
				case IntentConstant.IntentCode_AUDIO_FOCUS_PAUSE:
					isFocusLoss = true;
					break;
				default:
					return;
			}
			// Records whether detection was already stopped before this event; the resume dialog
			// appears only if it was running.
			boolean tempCancel = isCancel;
			stopDetection();

			if (CourseUtils.isNeedMuteTest(this)) {
				// toMuteActivity clears isEngineInitiated so the engine is rebuilt on the next
				// resume; any open warning dialog is dismissed.
				toMuteActivity(false);
				WarningDialog.dismiss();
			} else {
				initEngine();
				if (!tempCancel) {
					interruptDetectionParentDialog();
				}
			}
		}
	}

	/**
	 * When this dialog is dismissed, it calls interruptDetection, which by default restarts
	 * detection through startDetection.
	 */
	protected void interruptDetectionParentDialog() {
		new WarningDialog.Builder(this)
				.setIconEnum(WarningDialog.warningIconEnum.warning)
				.isDismissOnTouchOutside(false)
				.setContent(R.string.detection_breath_detect_headset_check)
				.setButtonEnum(WarningDialog.warningButtonEnum.single)
				.setPositiveText(R.string.detection_breath_detect_headset_check_button)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						interruptDetection();
					}
				}).build().show();
	}

	protected void interruptDetection() {
		startDetection();
	}

	@Override
	protected String buildTalkingDataName() {
		// For checkId 3 this gives page_test3_test.
		return "page_test" + checkId + "_test";
	}
}
