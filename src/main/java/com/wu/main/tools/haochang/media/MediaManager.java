/*
 * Single shared entry point for media playback and recording. Callers set one MediaListener, and
 * the manager forwards each callback from the lazily obtained PlayManager and RecordManager to it
 * as actions, errors, buffers and volume readings. Public URL playback first wraps the URL in a
 * PlayingSong, which resolves the source and calls back. Only while that song is still currentSong
 * does the private play overload hand the URL to PlayManager, as audio or video chosen from the
 * song name. A registered event observer stops playback and reports an error when the cache layer
 * reports a failure for the current song's URL.
 */
package com.wu.main.tools.haochang.media;

import android.content.res.AssetFileDescriptor;
import android.view.Surface;

import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.media.play.PlayListener;
import com.wu.main.tools.haochang.media.play.PlayManager;
import com.wu.main.tools.haochang.media.record.RecordListener;
import com.wu.main.tools.haochang.media.record.RecordManager;
import com.wu.main.tools.haochang.media.server.BaseSongInfo;
import com.wu.main.tools.haochang.media.server.PlayingSong;
import com.wu.main.tools.haochang.media.server.ProxyManager;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 声音播放管理类
 */
public class MediaManager {

	/**
	 * Both managers are created lazily by getPlayManager and getRecordManager. release nulls them,
	 * so the next use fetches them again and attaches fresh listeners.
	 */
	private PlayManager playManager = null;
	private RecordManager recordManager = null;

	/**
	 * Callback sink for the caller. Only onAction must be implemented; the other hooks do nothing
	 * by default. Every forwarder below checks the listener for null, because setListener(null) or
	 * release can clear it at any time.
	 */
	public abstract static class MediaListener {
		protected abstract void onAction(final MediaActionEnum actionEnum);
		protected void onError(MediaEnum err) {

		}

		protected void onComplete(String path) {

		}

		protected void onRecordingBuffer(byte[] buffer, int length) {

		}
		
		protected void onVolume(int volume){
			
		}
		protected void onPlayBuffer(int percent){
			
		}
	}

	/**
	 * Only one listener is held, so setting a new one silently replaces the previous receiver of
	 * all events.
	 */
	private MediaListener listener = null;
	/**
	 * The song being resolved or played. PlayingSong callbacks act only while their song is still
	 * this exact object, so switching songs turns earlier callbacks into no-ops. onPlayOver clears
	 * it on complete, error or stop.
	 */
	private PlayingSong currentSong = null;
	private TimerTask task;

	/**
	 * Holder idiom: the JVM builds the single instance once, during class initialization on first
	 * access to Holder, with no explicit locking.
	 */
	private static class Holder {
		private static final MediaManager instance = new MediaManager();
	}

	private MediaManager() {
	}

	/**
	 * Builds a new adapter mapping each RecordManager callback onto the listener. It reads the
	 * listener field at call time, so a later setListener takes effect without rebuilding the
	 * adapter.
	 */
	private RecordListener getRecordListener() {
		return new RecordListener() {

			@Override
			protected void onRecordPrepared() {
				System.out.println("MediaManager.onRecordPrepared");
				if (listener != null) {
					listener.onAction(new MediaActionEnum(
							MediaConstant.MEDIA_CODE_ACTION_RECORD_PREPARED, "prepared"));
				}
			}

			@Override
			protected void onRecordStart(String path, String name) {
				System.out.println("MediaManager.onRecordStart");
				if (listener != null) {
					listener.onAction(new MediaActionEnum(
							MediaConstant.MEDIA_CODE_ACTION_RECORD_START, "start", path));
				}
			}

			@Override
			protected void onRecordCancel(String path, String name) {
				System.out.println("MediaManager.onRecordCancel");
				if (listener != null) {
					listener.onAction(new MediaActionEnum(
							MediaConstant.MEDIA_CODE_ACTION_RECORD_CANCEL, "cancel", path));
				}
			}

			@Override
			protected void onRecordStop(String path, String name) {
				System.out.println("MediaManager.onRecordStop");
				if (listener != null) {
					// The recorded path goes to onComplete before the STOP action is sent, so the
					// listener sees the finished file first.
					listener.onComplete(path);
					listener.onAction(new MediaActionEnum(
							MediaConstant.MEDIA_CODE_ACTION_RECORD_STOP, "stop", path));
				}
			}

			@Override
			public void onRecordError(int err, String err_str) {
				System.out.println("MediaManager.onRecordError");
				if (listener != null) {
					// Errors are reported twice: once through onError, and once as an ERROR action
					// that also carries the numeric code.
					listener.onError(new MediaActionEnum(
							MediaConstant.MEDIA_CODE_ACTION_RECORD_ERROR, err_str, err));
					listener.onAction(new MediaActionEnum(
									MediaConstant.MEDIA_CODE_ACTION_RECORD_ERROR, err_str, err));
				}
			}

			@Override
			public void onRecording(byte[] buffer, int size) {
				System.out.println("MediaManager.onRecording");
				if (listener != null) {
					listener.onRecordingBuffer(buffer, size);
				}
			}

		};
	}

	/**
	 * Maps PlayManager callbacks to listener actions. Complete, error and stop first clear
	 * currentSong through onPlayOver, so late PlayingSong callbacks for that song fail their
	 * identity check.
	 */
	private PlayListener getPlayListener() {
		return new PlayListener() {
			@Override
			public void onPlayPrepared(int totaltime, int width, int height) {
				System.out.println("MediaManager.onPlayPrepared "+playUrl);
				if (listener != null) {
					listener.onAction(new MediaActionEnum(
							MediaConstant.MEDIA_CODE_ACTION_PLAY_PREPARED, "prepared", totaltime, playUrl,width,height));
				}
			}

			@Override
			public void onPlayComplete() {
				System.out.println("MediaManager.onPlayComplete "+playUrl);
				onPlayOver();
				if (listener != null) {
					listener.onComplete(null);
					// The listener is read again here because onComplete may itself have called
					// setListener(null) or release.
					if (listener != null) {
						listener.onAction(new MediaActionEnum(
								MediaConstant.MEDIA_CODE_ACTION_PLAY_COMPLETE, "complete",
								playUrl));
					}
				}
			}

			@Override
			public void onPlayError(String errmsg) {
				System.out.println("MediaManager.onPlayError "+playUrl+"--"+errmsg);
				onPlayOver();
				if (listener != null) {
					listener.onError(new MediaActionEnum(
							MediaConstant.MEDIA_CODE_ACTION_PLAY_ERROR, errmsg));
					listener.onAction(new MediaActionEnum(
							MediaConstant.MEDIA_CODE_ACTION_PLAY_ERROR, errmsg, playUrl));
				}
			}

			@Override
			public void onPlayPlay() {
				System.out.println("MediaManager.onPlayPlay "+playUrl);
				if (listener != null) {
					listener.onAction(new MediaActionEnum(
							MediaConstant.MEDIA_CODE_ACTION_PLAY_PLAY, "play", playUrl));
				}
			}

			@Override
			public void onPlayPause() {
				System.out.println("MediaManager.onPlayPause "+playUrl);
				if (listener != null) {
					listener.onAction(new MediaActionEnum(
							MediaConstant.MEDIA_CODE_ACTION_PLAY_PAUSE, "pause", playUrl));
				}
			}

			@Override
			public void onPlayStop() {
				System.out.println("MediaManager.onPlayStop "+playUrl);
				onPlayOver();
				if (listener != null) {
					listener.onAction(new MediaActionEnum(
							MediaConstant.MEDIA_CODE_ACTION_PLAY_STOP, "stop", playUrl));
				}
			}

			@Override
			protected void onPlayPosition(int nowtime) {
				if (listener != null) {
					// Forwards each position update as a PLAYING action whose value is nowtime.
					listener.onAction(new MediaActionEnum(
							MediaConstant.MEDIA_CODE_ACTION_PLAY_PLAYING, "play position",
							nowtime));
				}
			}

			@Override
			protected void onPlayBuffer(int percent) {
				super.onPlayBuffer(percent);
				System.out.println("MediaManager.onPlayBuffer "+percent);
				if(listener!=null){
					listener.onPlayBuffer(percent);
				}
			}
		};
	}

	public static MediaManager _ins() {
		return Holder.instance;
	}

	/**
	 * Holds the class lock that the lazy getters also use, so a getter cannot hand out a manager
	 * while it is being released. setListener(null) re-registers the cache observer, so removing
	 * the observer must come after it; in the other order the observer would stay registered.
	 */
	public void release() {
		synchronized (MediaManager.class) {
			if (playManager != null) {
				playManager.release();
				playManager = null;
			}
			if (recordManager != null) {
				recordManager.release();
				recordManager = null;
			}
			setListener(null);
			System.out.println("MediaManager.release   -----移除缓存监听");
			EventProxy.removeEventListener(observer);
		}
	}

	/**
	 * Skips PlayingSong resolution and does not set currentSong, so cache-failure events are never
	 * matched against this URL.
	 */
	public void playWithoutCache(String url, Surface surface, String songName) {
		play(url, songName, surface);
	}

	public void playWithoutCache(String url, String songName) {
		play(url, songName, null);
	}

	/**
	 * Registered for EVENT_PLAYER_CACHE_FAILURE by setListener. args[0] is used as the error
	 * message and args[2] as the URL, and the event is ignored unless that URL equals
	 * currentSong.url. The handling is posted with postToUI; it stops playback and reports
	 * values[0] as the message and values[1] as the URL.
	 */
	private EventObserver observer = new EventObserver() {

		@Override
		public void onNotify(Object eventSource, int eventId, Object... args) {
			System.out.println("MediaManager.onNotify------------------缓存失败-------------"
					+ (currentSong == null) + args[2]);
			if (eventId == IEventConstant.EVENT_PLAYER_CACHE_FAILURE
					&& currentSong != null 
					&& currentSong.url!=null
					&&currentSong.url.equals(args[2])) {
				new Task(11, new ITaskHandler() {
					@Override
					public void handler(Task task, int what, Object[] values) {
						Holder.instance.stopPlay();
						if (listener != null) {
							listener.onError(new MediaActionEnum(
									MediaConstant.MEDIA_CODE_ACTION_PLAY_ERROR, (String) values[0]));
							listener.onAction(new MediaActionEnum(
									MediaConstant.MEDIA_CODE_ACTION_PLAY_ERROR, (String) values[0],
									(String) values[1]));
						}
					}
				}, args[0], args[2]).postToUI();
			}
		}
	};
	/**
	 * Fetches the RecordManager singleton on first use. If a manager exists but its listener was
	 * cleared elsewhere, a new listener is attached. Uses the class lock shared with release.
	 */
	private RecordManager getRecordManager(){
		synchronized(MediaManager.class){
			if(recordManager==null){
				recordManager = RecordManager._ins().setRecordListener(getRecordListener());
			}else if(recordManager.getRecordListener()==null){
				recordManager.setRecordListener(getRecordListener());
			}
			return recordManager;
		}
	}
	/**
	 * Same lazy fetch and listener reattachment for PlayManager, also under the class lock.
	 */
	private PlayManager getPlayManager(){
		synchronized (MediaManager.class) {
			if(playManager==null){
				playManager = PlayManager._ins().setPlayListener(getPlayListener());
			}else if(playManager.getPlayListener()==null){
				playManager.setPlayListener(getPlayListener());
			}
			return playManager;
		}
	}
	/**
	 * Public URL entry point. Under the instance lock it optionally starts the proxy, announces
	 * the data-source change and stops any current playback. It then requests audio focus and
	 * replaces currentSong, so callbacks from the previous song fail the identity check.
	 * start(false) begins resolution; actual playback starts only from onSuccess or onLocalFile.
	 */
	public void play(String url,Surface surface, String songName) {
		BaseSongInfo info = new BaseSongInfo(songName, url);
		if (info != null) {
			synchronized (this) {
				
				if(PlayingSong.USE_PROXY){
					ProxyManager.startServer();
				}
				EventProxy.notifyEvent(IEventConstant.EVENT_PLAYER_DATASOURCE_CHANGE, songName, url);
				if(playManager!=null){
					playManager.stop();
				}
				MediaInfoUtils.ins().requestAudioFocus();
				currentSong = new PlayingSong(info) {
					@Override
					public void onSuccess(PlayingSong current) {
						// This callback locks the same monitor as the enclosing play, so it cannot
						// interleave with a song switch. It calls the private overload (songName
						// before surface), which plays directly without resolving again.
						synchronized (MediaManager.this) {
							if (current == currentSong) {
								MediaManager.this.play(current.url, current.songInfo.name,surface);
							}
						}
					}

					@Override
					public void onSongStateAbnormal(PlayingSong current) {
						synchronized (MediaManager.this) {
							if (current == currentSong) {
								MediaManager.this.onPlayOver();
								if (listener != null) {
									listener.onError(new MediaActionEnum(
											MediaConstant.MEDIA_CODE_ACTION_PLAY_ERROR,
											"onSongStateAbnormal",
											current.songInfo.name));
								}
							}
						}
					}

					@Override
					public void onError(PlayingSong current) {
						synchronized (MediaManager.this) {
							if (current == currentSong) {
								MediaManager.this.onPlayOver();
								if (listener != null) {
									listener.onError(new MediaActionEnum(
											MediaConstant.MEDIA_CODE_ACTION_PLAY_ERROR,
											"onError", current.songInfo.name));
								}
							}
						}
					}

					@Override
					public void onLocalFile(PlayingSong current) {
						synchronized (MediaManager.this) {
							if (current == currentSong) {
								MediaManager.this.play(current.url, current.songInfo.name,surface);
							}
						}
					}

					@Override
					public void onCancelAuthorize(PlayingSong current) {
						synchronized (MediaManager.this) {
							if (current == currentSong) {
								if (current == currentSong) {
									MediaManager.this.onPlayOver();
									if (listener != null) {
										listener.onError(new MediaActionEnum(
												MediaConstant.MEDIA_CODE_ACTION_PLAY_ERROR,
												"onCancelAuthorize",
												current.songInfo.name));
									}
								}
							}
						}
					}

					@Override
					public void onSongInfoUpdated(PlayingSong current) {
						synchronized (current) {
							synchronized (MediaManager.this) {
							}
						}
					}

				};

				// The DATA_SOURCE action carries the song name and is sent before resolution
				// starts.
				if (listener != null) {
					listener.onAction(new MediaActionEnum(
							MediaConstant.MEDIA_CODE_ACTION_PLAY_DATA_SOURCE, info.name));
				}
				currentSong.start(false);
			}
		}
	}

	/**
	 * SDCardUtils classifies the song name as audio or video; the surface is used only for video.
	 * A name that is neither reports MEDIA_CODE_ERROR_PARAM and plays nothing.
	 */
	private void play(String url,String songName,Surface surface) {
		if (SDCardUtils.isAudio(songName)) {
			getPlayManager().setAudioSource(url, songName);
		} else if (SDCardUtils.isMv(songName)) {
			getPlayManager().setVideoSource(surface, url, songName);
		} else {
			if (listener != null) {
				listener.onError(new MediaEnum(MediaConstant.MEDIA_CODE_ERROR_PARAM,
						"media path is illegal:" + url));
			}
		}
	}
	/**
	 * Same dispatch for an asset descriptor. It bypasses PlayingSong and leaves currentSong
	 * untouched.
	 */
	public void play(AssetFileDescriptor fileDescriptor, String songName, Surface surface) {
		if (SDCardUtils.isAudio(songName)) {
			getPlayManager().setAudioSource(fileDescriptor, songName);
		} else if (SDCardUtils.isMv(songName)) {
			getPlayManager().setVideoSource(surface, fileDescriptor, songName);
		} else {
			if (listener != null) {
				listener.onError(new MediaEnum(MediaConstant.MEDIA_CODE_ERROR_PARAM,
						"media path is illegal:" + fileDescriptor));
			}
		}
	}
	/**
	 * The null fills the Surface slot, so this resolves to the public PlayingSong path, not the
	 * private overload.
	 */
	public void play(String url, String songName) {
		play(url, null, songName);
	}
	public void play(AssetFileDescriptor fileDescriptor,String songName){
		play(fileDescriptor, songName, null);
	}

	public void resumePlay(Surface surface) {
		if (playManager != null) {
			playManager.resume(surface);
		} else {
			Logger.e("resumePlay error, playManager == null");
		}
	}

	public void resumePlay() {
		resumePlay(null);
	}

	public void pause() {
		if (playManager != null) {
			playManager.pause();
		} else {
			Logger.e("pause error, playManager == null");
		}
	}

	/**
	 * Returns 0 when no PlayManager has been created yet.
	 */
	public int getPosition() {
		int result = 0;
		if (playManager != null) {
			result = playManager.currentPosition();
		} else {
			Logger.e("pause error, playManager == null");
		}
		return result;
	}

	/**
	 * Returns false when no PlayManager has been created yet.
	 */
	public boolean isPlaying() {
		boolean result = false;
		if (playManager != null) {
			result = playManager.isPlaying();
		} else {
			Logger.e("pause error, playManager == null");
		}
		return result;
	}

	/**
	 * second is passed unchanged to PlayManager.playSeek. Returns false when no player exists.
	 */
	public boolean playSeek(int second) {
		boolean result = false;
		if (playManager == null) {
			Logger.e("playSeek error, playManager == null");
		} else {
			result = playManager.playSeek(second);
		}
		return result;
	}

	/**
	 * isvideo selects video recording on the surface or audio-only recording. second is passed
	 * unchanged to the start call; the record(boolean) overload passes 0.
	 */
	public void record(Surface surface, boolean isvideo, int second) {
		if (isvideo) {
			getRecordManager().onStartVideo(surface, second);
		} else {
			getRecordManager().onStartAudio(second);
		}
	}
	public void record(boolean isvideo) {
		record(null, isvideo, 0);
	}

	public void record(boolean isvideo, int second) {
		record(null, isvideo, second);
	}
	
	/**
	 * Unlike record, stopRecord and cancelRecord never create a manager; before any recording they
	 * only log.
	 */
	public void stopRecord() {
		if (recordManager != null) {
			recordManager.onStop();
		} else {
			Logger.e("stopRecord error, recordManager == null");
		}
	}

	public void cancelRecord() {
		if (recordManager != null) {
			recordManager.onCancel();
		} else {
			Logger.e("cancelRecord error, recordManager == null");
		}
	}

	public void stopPlay() {
		if (playManager != null) {
			playManager.stop();
		} else {
			Logger.e("stopPlay error, playManager == null");
		}
	}

	/**
	 * Both branches reach a PlayManager call. The else branch creates the manager first and
	 * attaches the play listener; setInterval follows the same pattern.
	 */
	public void setSurface(Surface surface) {
		if (playManager != null) {
			playManager.setSurface(surface);
		} else {
			getPlayManager().setSurface(surface);
		}
	}

	public MediaManager setInterval(int sec) {
		if (playManager != null) {
			playManager.setInterval(sec);
		} else {
			getPlayManager().setInterval(sec);
		}
		return Holder.instance;
	}

	/**
	 * Registers the cache-failure observer on every call, including with null; release removes it
	 * afterwards. Returns the singleton for chaining.
	 */
	public MediaManager setListener(MediaListener listener) {
		this.listener = listener;
		System.out.println("MediaManager.MediaManager   -----加入缓存监听");
		EventProxy.addEventListener(observer,
				IEventConstant.EVENT_PLAYER_CACHE_FAILURE);
		return Holder.instance;
	}

	/**
	 * Creates the PlayManager if needed before passing the flags on.
	 */
	public MediaManager setAutoPlay(boolean isAutoPlay, boolean isAudio) {
		getPlayManager().isAutoPlay(isAutoPlay, isAudio);
		return Holder.instance;
	}

	private Timer timer = null;

	/**
	 * Starts a daemon timer that reports the recorder volume every millish ms, beginning
	 * immediately. It reports -1 when no RecordManager exists. The callbacks run on the timer
	 * thread, and scheduleAtFixedRate throws if millish is not positive.
	 */
	public void startVolume(int millish) {
		timer = new Timer(true);
		task = new TimerTask() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onVolume(recordManager!=null?recordManager.getVolume():-1);
				}
			}
		};
		timer.scheduleAtFixedRate(task, 0, millish);
	}

	/**
	 * Cancels both the Timer and the task, then clears both fields so startVolume can start a new
	 * pair.
	 */
	public void stopVolume() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
	/**
	 * Clearing currentSong makes callbacks from the finished song fail their identity check and
	 * stops cache-failure events from matching it.
	 */
	private void onPlayOver(){
		System.out.println("MediaManager.onPlayOver   置空");
		currentSong = null;
	}
	
	/**
	 * Sets both channels to 0 when muted and 1 otherwise. Does nothing before a PlayManager
	 * exists.
	 */
	public void setMute(boolean isMute){
		if(playManager != null){
			playManager.setVolume(isMute?0:1, isMute?0:1);
		}
	}
	
	/**
	 * Does nothing before a PlayManager exists.
	 */
	public void setLooping(boolean isLooping){
		if(playManager != null){
			playManager.setLooping(isLooping);
		}
	}
}
