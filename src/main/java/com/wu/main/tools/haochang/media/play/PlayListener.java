/*
 * Callback base class with empty bodies, so subclasses override only the events they need. The
 * players call these, and AudioPlayer also writes playUrl.
 */
package com.wu.main.tools.haochang.media.play;

/** 音视频播放状态的监听器 */
public abstract class PlayListener {
    /**
     * Written by the player with the current file name.
     */
    protected String playUrl;

    /* 参数1：播放时长  参数2：视频宽度（音频为0） 参数3：视频高度（音频为0） */
    protected void onPlayPrepared(int duration, int width, int height) {}
    /** 播放完成 */
    protected void onPlayComplete() {}
    /** 播放出错 */
    protected void onPlayError(String errorString) {}
    /** 播放开始 */
    protected void onPlayPlay() {}
    /** 播放暂停 */
    protected void onPlayPause() {}
    /** 播放停止 */
    protected void onPlayStop() {}
    /** 播放的当前位置 */
    protected void onPlayPosition(int currentPosition) {}
    /** 缓冲进度改变 */
    protected void onPlayBuffer(int percent) {}
}
