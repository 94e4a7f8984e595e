/*
 * Wraps one MediaPlayer at a time for video playback. setSource releases any previous player and
 * builds a new one bound to a Surface. It then attaches the internal listeners and prepares the
 * player, and the prepared callback starts playback when autoStart is set. The internal listeners
 * turn MediaPlayer events into PlayListener calls and keep shared state in playComplete and
 * bufferPercent, which resume uses to rewind after completion and to replay the last buffer level.
 * stop and release drop the player, so setSource must run again before resume, pause or seek act;
 * until then those methods report an error or return defaults.
 */
package com.wu.main.tools.haochang.media.play;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;

import com.wu.main.tools.haochang.log.Logger;

/**
 * 视频播放
 */
class VideoPlayer
{
/*==播放器====================================================================================================================================*/
    /** 播放器 */
    private MediaPlayer videoPlayer = null;
    /** 自动播放缺省值 */
    private boolean autoStart = true;
    /** 缓冲进度百分比 */
    private int bufferPercent = 0;
    /** 播放完成 */
    private boolean playComplete = false;
    /** 自定义文件名 */
    private String url;
    /** 外部播放监听器 */
    private PlayListener videoPlayerListener = null;

    /*==功能方法==================================================================================================================================*/
    /*==构造初始化================================================================================================================================*/
    /**
     * 初始化视频播放器
     */
    VideoPlayer()
    {
        // A player is created right away so setSurface, setVolume and setLooping have something to
        // act on before any source is set; setSource replaces this instance anyway.
        initPlayer();
    }

    /*==播放功能方法==============================================================================================================================*/
    private void initPlayer()
    {
        // Releasing first means the previous MediaPlayer is freed before its replacement is
        // created.
        release();
        videoPlayer = new MediaPlayer();
    }

    /**
     * 是否自动开始播放，prepare完成后自动播放
     *
     * @param autoStart true自动开始播放<br>false，播放器进入prepared状态
     */
    public void setAutoStart(boolean autoStart)
    {
        this.autoStart = autoStart;
        // Resets the remembered buffer level, so the next resume reports 0 until a new buffering
        // update arrives.
        bufferPercent = 0;
        System.out.println("setAutoStart   autoStart = [" + autoStart + "]");
    }

    public void setSurface(Surface surface)
    {
        // With no player this does nothing; an IllegalStateException from the player is printed
        // and swallowed.
        try {
            if (videoPlayer != null)
                videoPlayer.setSurface(surface);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放播放器
     */
    public void release()
    {
        releasePlayer();
    }

    private void releasePlayer()
    {
        // The null check and release run under the class lock, so two concurrent calls release the
        // player only once.
        synchronized (VideoPlayer.class) {
            if (videoPlayer != null) {
                videoPlayer.release();
                videoPlayer = null;
            }
        }
    }

    /**
     * 播放视频
     *
     * @param videoUri     视频uri，网络视频url，或本地视频文件路径
     * @param surface      suface
     * @param fileName     自定义文件名（用来判断是否同一个播放文件）
     */
    public void setSource(String videoUri, Surface surface, String fileName)
    {
        try {
            playComplete = false;
            // Each source gets a fresh player, and playComplete was cleared above so the new
            // source is not rewound on its first resume.
            initPlayer();
            setFileName(fileName);
            videoPlayer.setDataSource(videoUri);
            videoPlayer.setSurface(surface);
            // Listeners are attached before prepare so the prepared callback, which applies
            // autoStart, is in place when preparation finishes.
            addMediaListener();

            if (TextUtils.isEmpty(videoUri) || !(videoUri.startsWith("http://") || videoUri.startsWith("https://")))
                videoPlayer.prepare();
            else
                videoPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure while building or preparing is reported to the listener as the
            // exception's toString text.
            if (videoPlayerListener != null)
                videoPlayerListener.onPlayError(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 播放视频
     */
    public void setSource(AssetFileDescriptor videoFileDescriptor, Surface surface, String fileName)
    {
        try {
            playComplete = false;
            initPlayer();
            setFileName(fileName);
            // The descriptor's offset and length limit playback to that slice of the file, which
            // is how an asset stored inside a larger file is read.
            videoPlayer.setDataSource(videoFileDescriptor.getFileDescriptor(), videoFileDescriptor.getStartOffset(), videoFileDescriptor.getLength());
            videoPlayer.setSurface(surface);
            addMediaListener();
            // Descriptor sources are always prepared synchronously.
            videoPlayer.prepare();
        } catch (Exception e) {
            if (videoPlayerListener != null)
                videoPlayerListener.onPlayError(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 继续播放
     */
    public void resume(Surface surface)
    {
        try {
            if (videoPlayer == null) {
                if (videoPlayerListener != null)
                    videoPlayerListener.onPlayError("videoPlayer = null exception");
                return;
            }
            // Works as a play/pause toggle: a playing player is paused and only onPlayPause fires.
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
                if (videoPlayerListener != null)
                    videoPlayerListener.onPlayPause();
            } else {
                // The surface is bound again on every resume, so the caller can pass a newly
                // created surface.
                videoPlayer.setSurface(surface);
                // After completion the position sits at the end, so it is rewound to 0 before
                // start and the flag is cleared.
                if (playComplete) {
                    playComplete = false;
                    videoPlayer.seekTo(0);
                }
                videoPlayer.start();
                // The last known buffer level is sent before onPlayPlay, so the listener has it
                // before it hears that playback started.
                if (videoPlayerListener != null)
                    videoPlayerListener.onPlayBuffer(bufferPercent);
                if (videoPlayerListener != null)
                    videoPlayerListener.onPlayPlay();
            }
        } catch (IllegalStateException e) {
            if (videoPlayerListener != null)
                videoPlayerListener.onPlayError(e.toString());
        }
    }

    /**
     * 暂停播放
     */
    public void pause()
    {
        try {
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                videoPlayer.pause();
                if (videoPlayerListener != null)
                    videoPlayerListener.onPlayPause();
            } else {
                // With no player, or a player that is not playing, this only logs and the listener
                // hears nothing.
                Logger.e("VideoPlayer.pause error, video not playing");
            }
        } catch (IllegalStateException e) {
            if (videoPlayerListener != null)
                videoPlayerListener.onPlayError("视频暂停播放异常");
        }
    }

    /**
     * 设置播放位置
     */
    public boolean seek(int seekTo)
    {
        // Returns true once seekTo was issued, not when the seek finishes, and false when there is
        // no player or the call throws.
        boolean result = false;
        try {
            if (videoPlayer != null) {
                videoPlayer.seekTo(seekTo);
                result = true;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 停止播放
     */
    public void stop()
    {
        try {
            // With no player the stop is still reported, so the listener sees a stop either way.
            if (videoPlayer == null) {
                if (videoPlayerListener != null)
                    videoPlayerListener.onPlayStop();
                return;
            }
            // A playing player is paused first so the listener sees onPlayPause before onPlayStop.
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
                if (videoPlayerListener != null)
                    videoPlayerListener.onPlayPause();
            }
            videoPlayer.stop();
            if (videoPlayerListener != null)
                videoPlayerListener.onPlayStop();
            // After stop the player is released and nulled, so resume reports a null-player error
            // until setSource runs again.
            videoPlayer.release();
            videoPlayer = null;
        } catch (IllegalStateException e) {
            if (videoPlayerListener != null)
                videoPlayerListener.onPlayError(e.toString());
        }
    }

    /**
     * 获取当前播放位置
     */
    public int currentPosition()
    {
        int position = 0;
        try {
            if (videoPlayer != null) {
                // Besides returning the position in milliseconds, each call pushes it to the
                // listener; 0 is returned with no player or on IllegalStateException.
                position = videoPlayer.getCurrentPosition();
                if (videoPlayerListener != null)
                    videoPlayerListener.onPlayPosition(position);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return position;
    }

    public boolean isPlaying()
    {
        boolean isPlaying = false;
        try {
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                isPlaying = true;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return isPlaying;
    }

    /*==事件监听=================================================================================================================================*/
    private void addMediaListener()
    {
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // Marks completion so the next resume rewinds to the start.
                playComplete = true;
                if (videoPlayerListener != null)
                    videoPlayerListener.onPlayComplete();
            }
        });

        videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                if (videoPlayerListener != null)
                    videoPlayerListener.onPlayError(String.format("what=%d, extra=%d", what, extra));
                // Returning false tells MediaPlayer the error was not handled, so it then calls
                // the completion listener, which sets playComplete too.
                return false;
            }
        });

        videoPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra)
            {
                return false;
            }
        });

        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                if (mp.isPlaying())
                    mp.reset();
                if (videoPlayerListener != null)
                    videoPlayerListener.onPlayPrepared(mp.getDuration(), mp.getVideoWidth(), mp.getVideoHeight());
                System.out.println("准备完成  autoStart = " + autoStart);
                // With autoStart false the player stays prepared and waits for resume.
                if (autoStart) {
                    mp.start();
                    if (videoPlayerListener != null)
                        videoPlayerListener.onPlayPlay();
                }
            }
        });

        videoPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent)
            {
                // Only changes are forwarded: updates 10, 10, 25 produce two onPlayBuffer calls,
                // for 10 and 25.
                if (bufferPercent != percent) {
                    bufferPercent = percent;
                    if (videoPlayerListener != null)
                        videoPlayerListener.onPlayBuffer(percent);
                }
            }
        });

        videoPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp)
            {
                // Any finished seek clears the completion flag, so a resume after seeking away
                // from the end does not jump back to 0.
                if (playComplete) {
                    playComplete = false;
                }
            }
        });

        videoPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            }
        });
    }

    /* ==播放参数================================================================================ */
    /**
     * 设置对外监听器
     *
     * @param videoPlayerListener 监听器
     */
    public VideoPlayer setVideoPlayerListener(PlayListener videoPlayerListener)
    {
        this.videoPlayerListener = videoPlayerListener;
        if (this.videoPlayerListener != null) {
            // The listener's playUrl is kept equal to the current file name here and in
            // setFileName, so the listener ends up with the name whichever is set first.
            this.videoPlayerListener.playUrl = this.url;
        }
        return this;
    }

    private void setFileName(String fileName)
    {
        url = fileName;
        if (videoPlayerListener != null)
            videoPlayerListener.playUrl = url;
    }

    /**
     * 设置音量
     *
     * @param leftVolume  左声道
     * @param rightVolume 右声道
     */
    public void setVolume(float leftVolume, float rightVolume)
    {
        // Applies only to the current player; setSource creates a new one, so volume and looping
        // set before it do not carry over.
        if (videoPlayer != null)
            videoPlayer.setVolume(leftVolume, rightVolume);
    }

    public void setLooping(boolean isLooping)
    {
        if (videoPlayer != null)
            videoPlayer.setLooping(isLooping);
    }
}
