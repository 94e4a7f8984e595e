/*
 * Shows one point's name and text and plays its audio, with a play/pause button, a seek bar, and
 * elapsed and total time labels. initViews reads mPointInfo, so it depends on receiveParam having
 * already stored it. initData calls initMediaManager, which plays at once when a cached file
 * exists, on Wi-Fi, with no network, or after an earlier confirmation; otherwise it asks first.
 * The first play() registers mediaListener with the shared MediaManager instance, and the action
 * callbacks then drive the button icon, loading spinner, seek bar and time labels. finish and
 * onBackPressed stop and release the player.
 */
package com.wu.main.controller.activities.ask.answer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.info.ask.PointInfo;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaEnum;
import com.wu.main.tools.haochang.media.MediaManager;
import com.wu.main.tools.haochang.media.server.MediaCacheManager;
import com.wu.main.widget.title.TitleView;

import java.io.File;

public class QAPointDetailActivity extends BaseActivity {
    private PointInfo mPointInfo;
    private BaseTextView mPointIntroTv;//要点
    protected ImageView mPlayIv;//播放按钮
    protected ImageView mIvLoading;//加载的图片
    private SeekBar mProgressBar;//进度条
    private BaseTextView mPlayTimeTv;//播放时间
    private BaseTextView mTotalTimeTv;//总时间
    private MediaManager mediaManager;
    private boolean mediaIsInit=false;//音频是否初始化
    private boolean isPrepared=false;//音频是否准备好
    private int currentPosition;//当前播放的进度
    private boolean isAuthorize=false;//是否请求播放
    private boolean isMove=false;//手是否在移动滑块
    private String audioName;//音频名称
    private String audioPath;//音频路径

    /**
     * Static entry point. The PointInfo travels as a Parcelable extra under "pointInfo", which
     * receiveParam reads back.
     */
    public static void open(Context context,PointInfo pointInfo)
    {
       Intent intent=new Intent(context,QAPointDetailActivity.class);
       intent.putExtra("pointInfo",pointInfo);
       context.startActivity(intent);
    }
    @Override
    protected void receiveParam() {
        super.receiveParam();
        mPointInfo = getIntent().getParcelableExtra("pointInfo");
        audioPath = mPointInfo.getAudioFileUrl();
        // The text after the last separator serves as the cache key and is passed to the player
        // with the full path; for example, ".../audio/p1.mp3" gives "p1.mp3".
        audioName = getMediaName(audioPath);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_qa_point_detail);
        TitleView titleView=(TitleView)findViewById(R.id.title_view);
        titleView.setTitle(mPointInfo.getName()+"");
        mPlayIv=(ImageView)findViewById(R.id.play_iv);
        mIvLoading=(ImageView)findViewById(R.id.loading_iv);
        mProgressBar=(SeekBar)findViewById(R.id.progress_bar);
        mPlayTimeTv=(BaseTextView)findViewById(R.id.play_time_tv);
        mTotalTimeTv=(BaseTextView)findViewById(R.id.total_time_tv);
        mPointIntroTv=(BaseTextView)findViewById(R.id.point_intro_tv);
        mPointIntroTv.setText(mPointInfo.getContent());
        // Passing this routes the tap to this activity's onClick override below.
        mPlayIv.setOnClickListener(this);
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the thumb is held, progress actions leave the bar alone, so the drag is
                // not overwritten.
                isMove = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isMove = false;
                // The seek is applied only on release. The bar's max was set to the audio length
                // in the prepared action, so its progress is in the same unit the player reports.
                mediaManager.playSeek(seekBar.getProgress());
            }
        });
    }
    /**
     * 音频播放器初始化
     */
    private void initMediaManager() {
        mediaManager = MediaManager._ins();
        // A null or empty cache path counts as no cached copy.
        boolean cacheExists = !TextUtils.isEmpty(MediaCacheManager.getCacheFilePath(audioName));
        if (cacheExists) {//缓存文件存在直接播放
            play();
        } else {//缓存文件不存在
            NetworkUtils.NetWorkEnum netWorkEnum = NetworkUtils.getNetWorkState();
            // Plays without asking on Wi-Fi, when the network is unavailable, or once the user has
            // agreed during this activity. Any other network state shows the confirmation dialog.
            if (netWorkEnum == NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE||netWorkEnum==NetworkUtils.NetWorkEnum.NetWork_WIFI||isAuthorize)
            {
                play();
            }else
            {
                new WarningDialog.Builder(this)
                        .setIconEnum(WarningDialog.warningIconEnum.warning)
                        .setContent(R.string.are_you_sure_play_video)
                        .setButtonEnum(WarningDialog.warningButtonEnum.both)
                        .setPositiveText(R.string.yes)
                        .setNegativeText(R.string.no)
                        .setListener(new WarningDialog.IOnWarningDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                // Remembered for the activity's lifetime, so later calls of
                                // initMediaManager, such as a retry from the play button after an
                                // error, skip the dialog.
                                isAuthorize = true;
                                play();
                            }

                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onOnlyCancelClick() {

                            }
                        }).build().show();
            }
        }
    }

    /**
     * 设置媒体播放监听
     */
    protected MediaManager.MediaListener mediaListener = new MediaManager.MediaListener() {
        @Override
        protected void onError(MediaEnum mediaEnum) {
            stopLoadingPlayAnimal();
            mPlayIv.setImageResource(R.mipmap.ask_play);
            // Clearing this sends the next tap back through initMediaManager and play(), which
            // re-registers the listener and reloads the audio instead of resuming.
            mediaIsInit = false;
            mPlayIv.setEnabled(true);
        }

        @Override
        protected void onComplete(String fileName) {
            mPlayIv.setImageResource(R.mipmap.ask_play);//播放按钮恢复成暂停状态
        }

        @Override
        protected void onPlayBuffer(int percent) {
            super.onPlayBuffer(percent);
            // Scales the buffer percent to the bar's range. For example, 40 percent with a max of
            // 180000 gives a secondary progress of 72000.
            mProgressBar.setSecondaryProgress((int) (((float) percent / 100) * mProgressBar.getMax()));//播放时候的二级进度条
        }

        @Override
        protected void onAction(MediaActionEnum actionEnum) {
            switch (actionEnum.id) {
                case 7: {//准备完成
                    // The payload becomes the bar maximum and, divided by 1000, the total-time
                    // label. Positions therefore share its unit; for example, 95000 is shown as
                    // 95.
                    int length = (int) actionEnum.obj[0];
                    mProgressBar.setMax(length);
                    mediaIsInit = true;
                    // Once set, isPrepared keeps startLoadingPlayAnimal from showing the spinner
                    // again.
                    isPrepared = true;
                    mPlayIv.setEnabled(true);//播放按钮可点击
                    stopLoadingPlayAnimal();//停止动画加载圈
                    mTotalTimeTv.setText(TimeUtils.time2Second(length/1000));//音频总时长
                    break;
                }
                case 8: {//开始播放
                     stopLoadingPlayAnimal();
                     mPlayIv.setImageResource(R.mipmap.ask_pause);
                     break;
                }
                case 9: {//播放进度变化
                     if (!isMove) {
                         currentPosition=(int)actionEnum.obj[0];//当前进度
                         mPlayTimeTv.setText(TimeUtils.time2Second(currentPosition/1000));//设置当前播放时间
                         mProgressBar.setProgress(currentPosition);//更新进度条
                      }
                      break;
                 }
                case 10: {//暂停状态
                     mPlayIv.setImageResource(R.mipmap.ask_play);
                     break;
                }
              }
             }
            };
    @Override
    protected void initData() {
        super.initData();
        initMediaManager();
    }

    /**
     * 播放音频
     */
    private void play()
    {
        // The first call attaches the listener and starts loading; later calls only resume. The
        // button stays disabled until the prepared action or an error re-enables it.
        if (!mediaIsInit) {
            initMedia();//音频管理类初始化
            startLoadingPlayAnimal();
            mediaManager.play(audioPath, audioName);
            mPlayIv.setEnabled(false);
            } else {
                mediaManager.resumePlay();
                }
            }

    private void initMedia() {
        // Set before playback is prepared, so a second play() call resumes instead of loading
        // again. onError clears it.
        mediaIsInit = true;
        mediaManager.setListener(mediaListener);
    }
    /**
     * 音频Loading动画
     */
    protected void startLoadingPlayAnimal() {
        // The spinner appears only before the first prepared action. The cast assumes the loading
        // image holds an AnimationDrawable.
        if (!isPrepared) {
            AnimationDrawable animation = (AnimationDrawable) mIvLoading.getDrawable();
            mIvLoading.setVisibility(View.VISIBLE);
            animation.start();
        }
    }
    /**
     * 停止音频Loading动画
     */
    private void stopLoadingPlayAnimal()
    {
        // The null check covers callbacks that arrive before initViews has found the view.
        if (mIvLoading != null) {
            mIvLoading.clearAnimation();
            mIvLoading.setVisibility(View.GONE);
          }
       }
    /**
     * 从路径中获取音频名称
     * @param mediaPath 音频路径
     * @return mediaName 音频名字
     */
    protected String getMediaName(String mediaPath)
    {
        String mediaName;
        // Splits on File.separator. A path with no separator is returned whole, and a path ending
        // in a separator gives an empty name.
        if (mediaPath.lastIndexOf(File.separator) != -1) {
            mediaName = mediaPath.substring(mediaPath.lastIndexOf(File.separator) + 1, mediaPath.length());
        } else {
            mediaName = mediaPath;
        }
        return mediaName;
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.play_iv:
                // Toggles playback. Playing audio pauses; otherwise an uninitialised player goes
                // through the network check again, and an initialised one resumes.
                if (mediaManager.isPlaying()) {
                    mediaManager.pause();
                } else {
                    if (!mediaIsInit) {
                        initMediaManager();
                    } else {
                        mediaManager.resumePlay();
                    }
                }
                break;
        }
    }

    private void releaseMediaManager()
    {
        // mediaManager is still null if initMediaManager never ran.
        if (mediaManager != null) {
            mediaManager.stopPlay();
            mediaManager.release();
        }
    }

    @Override
    public void finish() {
        // Releasing here covers every exit that goes through finish, including the workshop-style
        // closes from code.
        releaseMediaManager();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        releaseMediaManager();
        super.onBackPressed();
    }
}
