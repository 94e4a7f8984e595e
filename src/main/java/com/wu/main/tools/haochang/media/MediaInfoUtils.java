/*
 * Tracks headset plugging and audio focus for music playback through one shared instance. register
 * installs a headset plug receiver once and requests focus on each call. The focus listener then
 * pauses or resumes playback through events. It ducks by saving the volume and dropping it to 1,
 * then restores the volume when focus returns. Static helpers report wired headset state, a file's
 * duration and recording permission.
 */
package com.wu.main.tools.haochang.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dravoza.haochang.tools.log.Logger;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.media.headset.HeadSetBroadCastReceiver;

import java.io.IOException;

public class MediaInfoUtils {
	private static MediaInfoUtils ins;

	public static MediaInfoUtils ins() {
		if (ins == null) {
			synchronized (MediaInfoUtils.class) {
				if (ins == null) {
					ins = new MediaInfoUtils();
				}
			}
		}
		return ins;
	}

	private HeadSetBroadCastReceiver headSetReceiver;

	private AudioManager audioManager;

	private int volume;
	private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				audioManager.unregisterMediaButtonEventReceiver(componentName);
				audioManager.abandonAudioFocus(null);
				EventProxy.notifyEvent(10, IntentConstant.IntentCode_AUDIO_FOCUS_PAUSE);
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				// volume is 0 when nothing was saved, so a saved volume of 0 is not restored.
				if (volume != 0) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
					volume = 0;
				}
				audioManager.registerMediaButtonEventReceiver(componentName);
				EventProxy.notifyEvent(10, IntentConstant.IntentCode_AUDIO_FOCUS_PLAY);
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
				// Saves the current music volume so that focus gain can restore it.
				volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				EventProxy.notifyEvent(10, IntentConstant.IntentCode_AUDIO_FOCUS_PAUSE);
			}
		}
	};

	/**
	 * Built when the instance is created, so BaseApplication.appContext must be set before the
	 * first ins() call.
	 */
	private ComponentName componentName = new ComponentName(BaseApplication.appContext.getPackageName(), HeadSetBroadCastReceiver.class.getName());

	public void register() {
		synchronized (this) {
			if (headSetReceiver == null) {
				headSetReceiver = new HeadSetBroadCastReceiver();
				IntentFilter headSetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
				BaseApplication.appContext.registerReceiver(headSetReceiver, headSetFilter);
			}
			// Focus is requested even when the receiver already exists.
			requestAudioFocus();
		}
	}

	public void unRegister() {
		synchronized (this) {
			// audioManager is set by the requestAudioFocus call in register, so it exists whenever
			// a receiver is held; failures are logged and the receiver reference is still cleared.
			if (headSetReceiver != null) {
				try {
					audioManager.unregisterMediaButtonEventReceiver(componentName);
					BaseApplication.appContext.unregisterReceiver(headSetReceiver);
				} catch (Exception e) {
					Logger.e("HeadSetManager", e.toString());
				}
				headSetReceiver = null;
			}
		}
	}


	public static boolean isEarPhone(Context context) {

		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return mAudioManager.isWiredHeadsetOn();
	}

	public boolean requestAudioFocus() {
		if (audioManager == null) {
			audioManager = (AudioManager) BaseApplication.appContext.getSystemService(Context.AUDIO_SERVICE);
		}

		// Returns true only when focus is granted.
		int flag = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return flag == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	public int getFileDuration(String filePath) {
		// Stays -1 when reading the source throws an IOException; other exceptions propagate, and
		// the finally block releases the temporary player in both cases.
		int duration = -1;
		MediaPlayer temp = new MediaPlayer();
		try {
			temp.setDataSource(filePath);
			temp.prepare();
			duration = temp.getDuration();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			temp.reset();
			temp.release();
		}
		return duration;
	}

	public static boolean isHasPermission(){
		return new TryRecord().getRecordResult();
	}


	/**
	 * used for headset in/out monitor
	 */
	public static boolean isHeadSetIn = false;
}
