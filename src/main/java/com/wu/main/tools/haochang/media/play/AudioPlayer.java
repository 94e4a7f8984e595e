/*
 * Plays audio through one MediaPlayer and reports its state to a PlayListener. Each setSource call
 * releases the old player and builds a new one. It then records the file name, sets the data
 * source and attaches the listeners. Finally it prepares: HTTP(S) URIs asynchronously, local paths
 * and assets synchronously. Once prepared, the player starts on its own when autoStart is set.
 * Control methods map platform exceptions to onPlayError, and currentPosition pushes the position
 * to the listener on each call.
 */
package com.wu.main.tools.haochang.media.play;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.wu.main.tools.haochang.log.Logger;

/** 音频播放器 */
class AudioPlayer {
    /**
     * Null after releasePlayer. seek, stop, currentPosition and isPlaying check for null before
     * use; resume and pause call it directly.
     */
    private MediaPlayer player = null; // 媒体播放器
    /**
     * Read inside the onPrepared callback, so it must be set before preparation completes to
     * affect that source.
     */
    private boolean autoStart = true; // 是否自动播放
    /**
     * Reset to 0 for each new player. Updated by the buffering listener and replayed to the
     * listener on each start in resume.
     */
    private int bufferPercent = 0; // 缓冲百分比
    private PlayListener audioPlayerListener = null; // 音频播放接口监听器
    /**
     * Holds the fileName argument, not the data source URI. It is copied into the listener's
     * playUrl.
     */
    private String url;

    AudioPlayer() {
        super();
        // Builds a player at once, so the controls have a non-null player before any source is
        // set.
        initPlayer();
    }

    /** 初始化 */
    private void initPlayer() {
        // Frees the previous native player before the field is overwritten with a new one.
        release();
        player = new MediaPlayer();
        bufferPercent = 0;
    }

    /** 设置自动播放 */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /** 关闭回收 */
    public void release() {
        releasePlayer();
    }

    /** 释放 */
    private void releasePlayer() {
        // Locks on the class object, so the lock is shared across all AudioPlayer instances.
        synchronized (AudioPlayer.class) {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    /** 加载播放资源（url） */
    public void setSource(String audioUri, String fileName) {
        try {
            // A fresh MediaPlayer per source avoids carrying over state from an earlier data
            // source.
            initPlayer();

            // Runs before setDataSource, so the listener's playUrl changes even if setting the
            // source then throws.
            setFileName(fileName);

            player.setDataSource(audioUri);
            // Listeners are attached before preparing, so they are registered by the time
            // preparation completes.
            addMediaListener();

            // 本地资源同步加载，网络资源异步缓冲载
            if (!TextUtils.isEmpty(audioUri) && (audioUri.startsWith("http://") || audioUri.startsWith("https://"))) {
                player.prepareAsync();
            } else {
                player.prepare();
            }

        } catch (Exception e) {
            // Any exception while loading becomes onPlayError with the exception text. The new
            // player is kept in the field.
            if (audioPlayerListener != null) {
                audioPlayerListener.onPlayError(e.toString());
            }

            e.printStackTrace();
        }
    }

    /** 加载播放资源（asset） */
    public void setSource(AssetFileDescriptor audioFileDescriptor, String fileName) {
        try {
            initPlayer();

            setFileName(fileName);

            // Offset and length limit playback to the asset's slice of the descriptor's file.
            player.setDataSource(audioFileDescriptor.getFileDescriptor(), audioFileDescriptor.getStartOffset(), audioFileDescriptor.getLength());
            addMediaListener();

            player.prepare();

        } catch (Exception e) {
            if (audioPlayerListener != null) {
                audioPlayerListener.onPlayError(e.toString());
            }

            e.printStackTrace();
        }
    }

    /** 播放/暂停切换 */
    public void resume() {
        // Acts as a toggle. When playing it pauses; otherwise it starts and sends the cached
        // buffer percent before onPlayPlay.
        try {
            if (player.isPlaying()) {
                player.pause();
                if (audioPlayerListener != null) {
                    audioPlayerListener.onPlayPause();
                }
            } else {
                player.start();
                if (audioPlayerListener != null) {
                    audioPlayerListener.onPlayBuffer(bufferPercent);
                }
                if (audioPlayerListener != null) {
                    audioPlayerListener.onPlayPlay();
                }
            }
        } catch (IllegalStateException e) {
            if (audioPlayerListener != null) {
                audioPlayerListener.onPlayError(e.toString());
            }

            e.printStackTrace();
        }
    }

    /** 暂停 */
    public void pause() {
        try {
            if (player.isPlaying()) {
                player.pause();
                if (audioPlayerListener != null) {
                    audioPlayerListener.onPlayPause();
                }
            } else {
                // When not playing, only logs and sends no callback.
                Logger.e("AudioPlayer.pause error, not playing");
            }
        } catch (IllegalStateException e) {
            if (audioPlayerListener != null) {
                // Reports a fixed message here instead of the exception text.
                audioPlayerListener.onPlayError("音频暂停播放异常");
            }
        }
    }

    /** 播放指定位置 */
    public boolean seek(int seekTo) {
        // True means seekTo was accepted, not that the seek has completed; completion arrives
        // asynchronously.
        boolean result = false;
        try {
            if (player != null) {
                player.seekTo(seekTo);
                result = true;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** 停止 */
    public void stop() {
        try {
            if (player == null) {
                // With no player, the listener still receives onPlayPause, so it ends in a paused
                // state.
                if (audioPlayerListener != null) {
                    audioPlayerListener.onPlayPause();
                }
                return;
            }

            // A playing player yields onPlayPause followed by onPlayStop.
            if (player.isPlaying()) {
                player.pause();
                if (audioPlayerListener != null) {
                    audioPlayerListener.onPlayPause();
                }
            }

            player.stop();
            if (audioPlayerListener != null) {
                audioPlayerListener.onPlayStop();
            }

            // An IllegalStateException from any step in this method is caught and ignored without
            // a callback.
            player.release();
        } catch (IllegalStateException e) {
        }
    }

    /** 当前位置 */
    public int currentPosition() {
        // Returns 0 whenever the player is null or not playing, including while paused.
        int position = 0;

        try {
            if (player != null) {
                if (player.isPlaying()) {
                    position = player.getCurrentPosition();
                    if (audioPlayerListener != null) {
                        // Each call also pushes the position to the listener; PlayManager's timer
                        // relies on this for periodic progress callbacks.
                        audioPlayerListener.onPlayPosition(position);
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return position;
    }

    /** 正在播放 */
    public boolean isPlaying() {
        boolean isPlaying = false;

        try {
            if (player != null) {
                if (player.isPlaying()) {
                    isPlaying = true;
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return isPlaying;
    }

    /** 播放事件的监听 */
    private void addMediaListener() {
        // 播放完毕
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (audioPlayerListener != null) {
                    audioPlayerListener.onPlayComplete();
                }
            }
        });

        // 播放发生错误
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (audioPlayerListener != null) {
                    // Returning false below makes MediaPlayer then call the completion listener,
                    // so an error is followed by onPlayComplete.
                    audioPlayerListener.onPlayError(String.format("what=%d, extra=%d", what, extra));
                }
                return false;
            }
        });

        // 播放发生信息
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        // 资源已经准备好
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (audioPlayerListener != null) {
                    // Width and height are passed as 0 because this player handles audio.
                    audioPlayerListener.onPlayPrepared(mp.getDuration(), 0, 0);
                }

                if (mp.isPlaying()) {
                    mp.reset();
                }

                // When autoStart is false, the prepared player waits for resume to start it.
                if (autoStart) {
                    mp.start();

                    if (audioPlayerListener != null) {
                        audioPlayerListener.onPlayPlay();
                    }
                }
            }
        });

        // 缓冲进度更新时回调
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Forwards only changes: reports of 40, 40 and then 55 send onPlayBuffer(40) and
                // onPlayBuffer(55).
                if(bufferPercent != percent) {
                    bufferPercent = percent;
                    if (audioPlayerListener != null) {
                        audioPlayerListener.onPlayBuffer(percent);
                    }
                }
            }
        });

        // seek操作完成时回调
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
            }
        });

        // 视频大小改变时回调
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            }
        });
    }

    /** 设置回调 */
    public AudioPlayer setAudioPlayerListener(PlayListener audioPlayerListener) {
        // Copies the current file name into the new listener, so a listener set after a source
        // still sees it. Returns this for chaining.
        this.audioPlayerListener = audioPlayerListener;
        if(this.audioPlayerListener != null){
            this.audioPlayerListener.playUrl = this.url;
        }
        return this;
    }

    /**
     * Keeps url and the listener's playUrl equal whichever of the two is set first.
     */
    private void setFileName(String fileName){
        this.url = fileName;
        if(this.audioPlayerListener != null){
            this.audioPlayerListener.playUrl = this.url;
        }
    }
}
