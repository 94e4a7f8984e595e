/*
 * Keeps one shared MediaManager tied to whichever view observer is currently active. Switching to
 * a different observer releases the old observer and rebuilds the manager, with autoplay set
 * differently for video views.
 */
package com.wu.main.tools.haochang.media;

import com.wu.main.widget.MediaViewObserver;
import com.wu.main.widget.VideoPlayerView;

public class LessonMediaManager{

	private volatile static LessonMediaManager singleton;

	public static LessonMediaManager getInstance() {
		if (singleton == null) {
			synchronized (LessonMediaManager.class) {
				if (singleton == null) {
					singleton = new LessonMediaManager();
				}
			}
		}
		return singleton;
	}

	private MediaManager mediaManager;
	private MediaViewObserver currentObserver;

	private LessonMediaManager() {

	}

	/**
	 * Stops and releases the current instance, then fetches it again; autoplay is configured only
	 * when an observer is set.
	 */
	public void initMediaManager() {
		mediaManager = MediaManager._ins();
		mediaManager.stopPlay();
		mediaManager.release();
		mediaManager = null;
		mediaManager = MediaManager._ins();

		if (currentObserver != null) {
			if (currentObserver instanceof VideoPlayerView) {
				mediaManager.setAutoPlay(true, false);
			} else {
				mediaManager.setAutoPlay(true, true);
			}
		}
	}

	public void releaseMediaManager() {
		if (mediaManager != null) {
			mediaManager.stopPlay();
			mediaManager.release();
			mediaManager = null;
			currentObserver = null;
		}
	}

	/**
	 * 视频和音频对象转换 , 但凡出现对象转换,就需要释放
	 */
	public boolean onOperate(MediaViewObserver viewObserver) {
		// true means the same observer is already active and nothing is reset.
		if (viewObserver == currentObserver) {
			return true;
		}

		if (currentObserver != null) {
			currentObserver.release();
		}

		currentObserver = viewObserver;
		initMediaManager();
		return false;
	}

	public MediaManager getMediaManager() {
		if (mediaManager == null) {
			initMediaManager();
		}
		return mediaManager;
	}

	/**
	 * Seeks only for the active observer; otherwise the progress is dropped and the observer just
	 * becomes current.
	 */
	public void playSeek(MediaViewObserver viewObserver, int progress) {
		if (currentObserver == viewObserver) {
			getMediaManager().playSeek(progress);
		} else {
			/**
			 * 为了初始化mediaManager
			 */
			currentObserver = viewObserver;
			getMediaManager();
		}
	}
}
