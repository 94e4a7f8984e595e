/*
 * Course demonstration screen where the video waits behind a play overlay, the controller bar
 * stays hidden until that overlay is tapped, and autoplay is always requested. On the first
 * surface callback it sets up the shared media manager and plays at once, except on a metered
 * connection, where it only enables the controller. Later surface callbacks replay under the same
 * network rule and refit the picture. Subclasses supply the overlay hint text.
 */
package com.wu.main.controller.activities.course.practise;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.View;

import com.wu.main.R;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.tools.haochang.media.MediaManager;

/**
 * function:视频视频混合基类页面
 * <p/>
 */
public abstract class BaseTextureAutoPlayActivity extends BaseCourseDemonActivity {
    @Override
    protected void initViews() {
        super.initViews();
        play_layout.setVisibility(View.VISIBLE);
        mPcbPlayer.setVisibility(View.GONE);
        play_layout.setOnClickListener(this);
        play_hint.setText(setPlayHintText());
    }

    @Override
    protected void resume() {
        // Replays only if a replay was flagged, the player is idle and a surface exists; otherwise
        // the overlay returns. The flag is cleared either way.
        mCoverIv.setVisibility(View.VISIBLE);

        if (needResumeReInitMedia && mediaManager != null && !mediaManager.isPlaying() && mSurface != null) {
            mediaManager.setListener(mediaListener)
                    .setAutoPlay(mIsAutoPlay, false)
                    .play(mUrl, mSurface, getMediaName());
        } else {
            play_layout.setVisibility(View.VISIBLE);
        }
        needResumeReInitMedia = false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.play_layout:
                onPlay();
                // The bar stays hidden even after playback starts from the overlay.
                mPcbPlayer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * TextureView回调，当前Activity未在后台&纹理，已准备就绪，初始化数据等操作
     *
     * @param surface 纹理
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        mViewWidth = width;
        mViewHeight = height;

        NetworkUtils.NetWorkEnum netWorkEnum = NetworkUtils.getNetWorkState();

        if (isFirstEntrance) {
            isFirstEntrance = false;
            mediaManager = MediaManager._ins();
            mediaManager.setListener(mediaListener);
            mediaManager.setAutoPlay(mIsAutoPlay, false);
            // On mobile data only the controller is enabled, and the user starts playback.
            if (netWorkEnum != NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE && netWorkEnum != NetworkUtils.NetWorkEnum.NetWork_WIFI) {
                mPcbPlayer.setEnabled(true);
            } else {
                startLoadingPlayAnimal();
                mediaManager.play(mUrl, mSurface, getMediaName());
            }
        } else {
            if (netWorkEnum != NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE && netWorkEnum != NetworkUtils.NetWorkEnum.NetWork_WIFI) {
            } else {
                startLoadingPlayAnimal();
                mediaManager.play(mUrl, mSurface, getMediaName());
            }
            // Later availabilities refit the picture using the last known video size.
            transform(width, height, mVideoWidth, mVideoHeight);
        }
    }

    @Override
    protected void onPlayComplete(boolean hasPlayBackError) {
        play_layout.setVisibility(View.VISIBLE);
        mPcbPlayer.hide();
    }

    /**
     * 设置播放提示文字
     */
    protected abstract CharSequence setPlayHintText();

    @Override
    protected void isAutoPlay(boolean isAutoPlay) {
        // Ignores the argument and always passes true to the parent.
        super.isAutoPlay(true);
    }

}
