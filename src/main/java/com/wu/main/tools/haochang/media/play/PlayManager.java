/*
 * Exposes one shared instance that owns an audio player and a video player and routes each control
 * call to one of them. The isAudio flag picks the player. Setting a source sets the flag and
 * restarts a MediaTimer, whose ticks call currentPosition so the active player pushes progress to
 * the listener. One PlayListener is shared by both players. release tears everything down and
 * clears the instance, so the next _ins call builds new players.
 */
package com.wu.main.tools.haochang.media.play;

import android.content.res.AssetFileDescriptor;
import android.view.Surface;

import com.wu.main.tools.haochang.media.MediaTimer;

/** 音视频播放管理（单例），isAudio 标识当前是音频还是视频播放 */
public class PlayManager {
    /**
     * Created lazily in _ins and cleared in release; both steps hold the PlayManager class lock.
     */
    private static PlayManager _playIns = null; // 单例
    private AudioPlayer audioPlayer = null; // 音频播放器
    private VideoPlayer videoPlayer = null; // 视频播放器
    /**
     * Set by every setXxxSource call and by isAutoPlay. Decides which player the control methods
     * reach.
     */
    private boolean isAudio = true; // 是否在做音频

    private PlayListener playListener; // 播放状态的监听
    private MediaTimer mediaTimer; // 通用计时器
    /**
     * Milliseconds. Read only when startTimer builds a timer, so setInterval takes effect from the
     * next source.
     */
    private int mInterval = 500; // 计时器间隔

    /** 实例私有化 */
    private PlayManager() {
        audioPlayer = new AudioPlayer();
        videoPlayer = new VideoPlayer();
    }

    /** 得到单例
     * @return 单例 */
    public static PlayManager _ins() {
        synchronized (PlayManager.class) {
            if (_playIns == null) {
                _playIns = new PlayManager();
            }

            return _playIns;
        }
    }

    /** 实例销毁 */
    public void release() {
        System.out.println("PayManager.release");
        synchronized (PlayManager.class) {
            if (_playIns != null) {
                // Releases both players and stops the timer, then detaches the listener from both
                // players so late callbacks no longer reach it.
                _playIns.reset();
                _playIns.setPlayListener(null);
                _playIns = null;
            }
        }
    }

    /** 重置(目的：关闭所有对象的播放器和对象，停止计时器) */
    private void reset() {
        System.out.println("PayManager.reset");
        audioPlayer.release();
        videoPlayer.release();
        stopTimer();
    }

    /** 设置音频播放地址
     * @param audioUri 文件路径 */
    public void setAudioSource(String audioUri, String fileName) {
        System.out.println("PayManager.setAudioSource  isAudio = " + isAudio);
        // Set before the timer starts, so its first ticks query the audio player.
        isAudio = true;

        // startTimer cancels any running timer first, so switching sources never leaves two timers
        // ticking.
        startTimer();

        audioPlayer.setSource(audioUri, fileName);
    }

    /** 设置视频播放地址
     * @param videoUri 文件路径
     * @param surface 视频显示 */
    public void setVideoSource(Surface surface, String videoUri, String fileName) {
        System.out.println("PayManager.setVideoSource  isAudio =" + isAudio);
        isAudio = false;

        startTimer();

        videoPlayer.setSource(videoUri, surface, fileName);
    }

    /** 设置音频播放地址(asset)
     * @param audioFileDescriptor 文件路径 */
    public void setAudioSource(AssetFileDescriptor audioFileDescriptor, String fileName) {
        System.out.println("PayManager.setAudioSource  isAudio =" + isAudio);
        isAudio = true;

        startTimer();

        audioPlayer.setSource(audioFileDescriptor, fileName);
    }

    /** 设置视频播放地址(asset)
     * @param videoFileDescriptor 文件路径
     * @param surface 视频显示 */
    public void setVideoSource(Surface surface, AssetFileDescriptor videoFileDescriptor, String fileName) {
        System.out.println("PayManager.setVideoSource   isAudio =" + isAudio);
        isAudio = false;

        startTimer();

        videoPlayer.setSource(videoFileDescriptor, surface, fileName);
    }

    /** 播放 */
    public void resume(Surface surface) {
        if (isAudio) {
            audioPlayer.resume();
        } else {
            // The surface is used only in video mode.
            videoPlayer.resume(surface);
        }
    }

    /** 暂停 */
    public void pause() {
        if (isAudio) {
            audioPlayer.pause();
        } else {
            videoPlayer.pause();
        }
    }

    /** 定位播放 */
    public boolean playSeek(int seekTo) {
        // Returns the active player's result; for audio, true only means the seek was issued.
        return isAudio ? audioPlayer.seek(seekTo) : videoPlayer.seek(seekTo);
    }

    /** 停止 */
    public void stop() {
        if (isAudio) {
            audioPlayer.stop();
        } else {
            videoPlayer.stop();
        }

        // Stops progress ticks after playback stops.
        stopTimer();
    }

    /** 是否自动播放，同时按参数切换当前的音频/视频状态
     * @param isAutoPlay 是否自动播放
     * @param isAudioPlayer 播放的是否为音频 */
    public PlayManager isAutoPlay(boolean isAutoPlay, boolean isAudioPlayer) {
        // Can switch modes without setting a source, so later control calls go to the newly
        // selected player.
        if (isAudio != isAudioPlayer) {
            isAudio = isAudioPlayer;
        }

        // The audio player reads autoStart in its onPrepared callback, so call this before setting
        // an audio source for it to apply to that source.
        if (isAudio) {
            audioPlayer.setAutoStart(isAutoPlay);
        } else {
            videoPlayer.setAutoStart(isAutoPlay);
        }

        // Returns the singleton field, not this, for chaining.
        return _playIns;
    }

    /** 开始计时，通过计时器控制播放的进度显示 */
    private void startTimer() {
        stopTimer();

        mediaTimer = new MediaTimer(mInterval) {
            @Override
            public void onTick(long millisElapsed) {
                // Called for its side effect: the active player reports the position to the
                // listener. The returned value is discarded.
                PlayManager.this.currentPosition();
            }
        };
        mediaTimer.start();
    }

    /** 停止计时 */
    private void stopTimer() {
        if (mediaTimer != null) mediaTimer.cancel();
    }

    /** 设置计时器间隔
     * @param interval 计时器间隔（默认为500毫秒） */
    public void setInterval(int interval) {
        // Takes effect only for timers created after this call.
        this.mInterval = interval;
    }

    /** 当前播放时间
     * @return 播放进度（毫秒） */
    public int currentPosition() {
        return isAudio ? audioPlayer.currentPosition() : videoPlayer.currentPosition();
    }

    /** 正在播放 */
    public boolean isPlaying() {
        return isAudio ? audioPlayer.isPlaying() : videoPlayer.isPlaying();
    }

    /** 设置播放状态监听回调
     * @param playListener 音频/视频播放设置 */
    public PlayManager setPlayListener(PlayListener playListener) {
        // Both players get the same listener, so callbacks reach it whichever mode is active.
        this.playListener = playListener;
        audioPlayer.setAudioPlayerListener(this.playListener);
        videoPlayer.setVideoPlayerListener(this.playListener);
        return _playIns;
    }

    /** 获取当前监听事件
     * @return 返回该实例的监听对象 */
    public PlayListener getPlayListener() {
        return playListener;
    }

    /** 将指定的surface赋值给播放器
     * @param surface 视频显示 */
    public void setSurface(Surface surface) {
        // Ignored in audio mode.
        if (!isAudio && videoPlayer != null) {
            videoPlayer.setSurface(surface);
        }
    }

    /** 设置左右声道
     * @param leftVolume 左
     * @param rightVolume 右 */
    public void setVolume(float leftVolume, float rightVolume) {
        // Applies to the video player only, whatever the current mode.
        if (videoPlayer != null) {
            videoPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /** 设置循环
     * @param isLooping 是否循环播放 */
    public void setLooping(boolean isLooping) {
        // Like setVolume, applies only to the video player.
        if (videoPlayer != null) {
            videoPlayer.setLooping(isLooping);
        }
    }
}
