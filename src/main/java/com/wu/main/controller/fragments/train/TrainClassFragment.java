/*
 * Autoplays a muted, looping video for the first list row that has one and is on screen. Rows come
 * from TrainData.getWorkshopList. Each successful load, each time scrolling comes to rest, and
 * each resume or re-show calls findAndPlay, which scans the attached child views and hands that
 * row's SurfaceTexture to play. currentPlayPosition and mSurface record which row owns the player.
 * The player is released on pause or hide and rebuilt on resume or show, and both fields are reset
 * each time, so that findAndPlay can start the same row again.
 */
package com.wu.main.controller.fragments.train;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.dravoza.haochang.widget.listview.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.VisibilityCheckUtils;
import com.wu.main.controller.activities.train.BuyTrainClassActivity;
import com.wu.main.controller.adapters.train.TrainClassAdapter;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.train.TrainClassInfo;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaConstant;
import com.wu.main.tools.haochang.media.MediaEnum;
import com.wu.main.tools.haochang.media.MediaManager;

import java.util.List;

public class TrainClassFragment extends BaseFragment implements AbsListView.OnScrollListener, TrainClassAdapter.IOnMuteChangedListener, AdapterView.OnItemClickListener {
    public static final String TAG = TrainClassFragment.class.getName();
    private PullToRefreshListView ptrListView;//下拉控件
    private BaseListView listView;
    private TrainClassAdapter adapter;
    private View view;
    /**
     * Only the first row that findAndPlay picks gets a SurfaceTextureListener, so it can still
     * start once its texture becomes available.
     */
    private boolean isFirst = true;
    /**
     * Adapter position of the row whose video is playing; -1 means nothing is playing.
     */
    private int currentPlayPosition = -1;
    private MediaManager mediaManager;
    /**
     * Surface wrapping the playing row's texture; onAction reuses it to resume playback after the
     * clip completes.
     */
    private Surface mSurface = null;
    private TrainData data;

    /**
     * Request code for the enroll screen. It is passed to the host Activity's
     * startActivityForResult, so the result goes to that Activity, not to this fragment.
     */
    public static final int TrainClassEnrollRequestCode = 0x3002;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        System.out.println("TrainClassFragment.onCreateView");
        // Rebuilds the player before the view exists, so play() finds it configured.
        initMediaManager();
        view = inflater.inflate(R.layout.fragment_train_class_layout, container, false);
        return view;
    }

    @Override
    protected void initView() {
        super.initView();
        ptrListView = (PullToRefreshListView) view.findViewById(R.id.listView);
        ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<BaseListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<BaseListView> refreshView) {
                // Pull-to-refresh reloads without the loading indicator; the first load in
                // initData shows it.
                requestData(false);
            }
        });
        listView = ptrListView.getRefreshableView();
        listView.setDividerHeight((int) getActivity().getResources().getDimension(R.dimen.padding_max));
        listView.setHeaderDividersEnabled(false);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new TrainClassAdapter(getActivity());
        adapter.setListener(this);
        listView.setAdapter(adapter);
        data = new TrainData();
        // The adapter must be attached before the first request, because onSuccess fills it and
        // then reads child views in findAndPlay.
        requestData(true);
    }

    private void requestData(boolean showLoading) {
        data.getWorkshopList(getActivity(), showLoading, new TrainData.IOnWorkshopListener() {
            @Override
            public void onSuccess(List<TrainClassInfo> array) {
                // Refresh completes on both success and error, so the pull header never stays
                // stuck.
                ptrListView.onRefreshComplete();
                adapter.setData(array);
                // The list has just been refilled, so the visible rows are scanned again to start
                // the right video.
                findAndPlay();
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                ptrListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, final long id) {
        // 跳转报名Activity:带上workshopId
        if (adapter != null) {
            // The row id, not the click position, is cast and used as the adapter index.
            TrainClassInfo info = adapter.getItem((int) id);
            if (info != null) {
                getActivity().startActivityForResult(new Intent(getActivity(), BuyTrainClassActivity.class).putExtra("workshopId", info.getWorkshopId()),
                        TrainClassEnrollRequestCode);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        Logger.d("onScroll", "onScroll onScrollStateChanged..." + scrollState);
        // Only a scroll that has come to rest picks a video, so rows passing by during a fling
        // never start playback.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            findAndPlay();
        }
    }

    /**
     * Walks the attached children in order and plays the first one whose ViewHolder position has
     * video and passes VisibilityCheckUtils.check, then returns. If none qualifies, it stops the
     * current video. For example, with row 2 playing, a scan that finds row 2 first leaves it
     * alone because play() ignores the same position, while a scan that finds row 3 first stops
     * row 2 and starts row 3.
     */
    private void findAndPlay() {
        int childCount = listView.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View item = listView.getChildAt(i);
                if (item != null && item.getTag() != null && item.getTag() instanceof TrainClassAdapter.ViewHolder) {
                    final TrainClassAdapter.ViewHolder holder = (TrainClassAdapter.ViewHolder) item.getTag();
                    if (adapter != null && adapter.isEnableVideo(holder.getPosition())) {
                        if (VisibilityCheckUtils.check(item)) {//判断子项是否在可视区域
                            if (isFirst) {
                                // On the very first play the texture may not exist yet, so play()
                                // is skipped by its null check and the listener starts playback
                                // once the texture is available.
                                holder.getRtv_video().setSurfaceTextureListener(new mSurfaceTextureListener(holder.getPosition()));
                                play(holder.getRtv_video().getSurfaceTexture(), holder.getPosition());
                            } else {
                                play(holder.getRtv_video().getSurfaceTexture(), holder.getPosition());
                            }
                            isFirst = false;
                            return;
                        }
                    }
                }
            }
        }

        if (currentPlayPosition != -1) {
            stop(currentPlayPosition);
        }
    }

    /**
     * Remembers the row position so that a texture that appears later starts playback for the
     * right row.
     */
    private class mSurfaceTextureListener implements TextureView.SurfaceTextureListener {
        private int position;

        public mSurfaceTextureListener(int position) {
            this.position = position;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.d("Fucker", "onSurfaceTextureAvailable");
            play(surface, position);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            Logger.d("Fucker", "onSurfaceTextureUpdated");
        }
    }

    /**
     * Stops and releases whatever instance MediaManager._ins() returns, then fetches it again and
     * sets looping, mute and autoplay, so each call starts from a fresh configuration.
     */
    private void initMediaManager() {
        mediaManager = MediaManager._ins();
        mediaManager.stopPlay();
        mediaManager.release();
        mediaManager = null;
        mediaManager = MediaManager._ins();
        mediaManager.setLooping(true);
        mediaManager.setMute(true);
        mediaManager.setAutoPlay(true, false);
        mediaManager.setListener(new MediaManager.MediaListener() {

            /* 播放视频出现播放错误的回调 */
            @Override
            protected void onError(MediaEnum mediaEnum) {
                super.onError(mediaEnum);
                Logger.d("Fucker", "onError:" + mediaEnum.name + "..." + mediaEnum.id);
                if (!TextUtils.isEmpty(mediaEnum.name)) {
                    // Falls back to the row's image only when the failed media name matches the
                    // media of the row now playing, so errors from other clips are ignored.
                    if (adapter != null && mediaEnum.name.equals(adapter.getMediaName(currentPlayPosition))) {
                        if (adapter != null) {
                            adapter.showImage(currentPlayPosition);
                        }
                    }
                }
            }

            @Override
            protected void onAction(MediaActionEnum mediaEnum) {
                switch (mediaEnum.id) {
                    case MediaConstant.MEDIA_CODE_ACTION_PLAY_COMPLETE:
                        // Resumes on the saved mSurface when a clip reports completion.
                        mediaManager.resumePlay(mSurface);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Setting the field to null makes play() rebuild the player through initMediaManager on next
     * use.
     */
    private void releaseMediaManager() {
        if (mediaManager != null) {
            mediaManager.stopPlay();
            mediaManager.release();
            mediaManager = null;
        }
    }

    /**
     * 播放
     */
    public void play(SurfaceTexture surfaceTexture, int position) {
        // Plays only when the texture exists, the row has video and the row differs from the
        // playing one, so repeated scans of the same row never restart it.
        if (surfaceTexture != null && adapter != null && adapter.isEnableVideo(position) && currentPlayPosition != position) {//判断这个条目的视频是否存在
            if (mediaManager == null) {
                initMediaManager();
            }
            TrainClassInfo videoInfo = adapter.getItem(position);
            mSurface = new Surface(surfaceTexture);
            if (videoInfo != null && mSurface != null) {
                if (currentPlayPosition != -1) {
                    // Stops the previous row's playback before this row's surface is attached.
                    mediaManager.stopPlay();
                }
                mediaManager.setSurface(mSurface);
                mediaManager.setAutoPlay(true, false);
                mediaManager.play(AppConfig.getDownloadUrl(videoInfo.getVideo()), mSurface, videoInfo.getVideo());
                // Mute comes from the row's own flag, which overrides the muted default from
                // initMediaManager.
                mediaManager.setMute(videoInfo.isMute());
                currentPlayPosition = position;
                Logger.d("Fucker", "currentPlayPosition:" + currentPlayPosition);
            }
        }
    }

    /**
     * 停止视频
     *
     * @param position 要停止的条目位置
     */
    public void stop(int position) {
        // Does nothing unless the given position is the one playing.
        if (currentPlayPosition == position) {
            mediaManager.stopPlay();
            currentPlayPosition = -1;
            mSurface = null;
            Logger.d("Fucker", "currentPlayPosition: stop");
        }
    }

    @Override
    public void onMuteChanged(boolean isMute, int position) {
        // Applies a row's mute toggle to the player only when that row is the one playing and the
        // player is actually running.
        if (position == currentPlayPosition) {
            if (mediaManager != null && mediaManager.isPlaying()) {
                mediaManager.setMute(isMute);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG + ":onPause");
        releaseMediaManager();
        // Reset so that onResume's findAndPlay gets past play()'s same-position guard and restarts
        // the row.
        currentPlayPosition = -1;
        mSurface = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG + ":onResume");
        initMediaManager();
        findAndPlay();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            Logger.d("Fucker", "隐藏");
            releaseMediaManager();
            currentPlayPosition = -1;
            mSurface = null;
            if (adapter != null) {
                // Every row is set back to muted while the fragment is hidden.
                adapter.setAllItemMute();
            }
        } else {
            initMediaManager();
            // Reloads the list; its onSuccess runs findAndPlay again after the immediate scan
            // below, which uses the current views.
            requestData(true);
            findAndPlay();
            Logger.d("Fucker", "显示");
        }
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_workshop_main";
    }

}
