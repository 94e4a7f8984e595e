/*
 * Provides an abstract activity base that plays a question's recorded voice beside a spectrogram
 * of its pitch points, and shows a detail panel for each guidance tag on that spectrogram. A
 * subclass calls setContentView with a layout holding the loading image, play button and
 * spectrogram, then setVoiceUrl and initSpectrogramView; after that the play button toggles
 * playback through one shared MediaManager. Guide voices in the tag panel reuse that same manager
 * with their own listener, so switching between the main recording and a guide voice releases and
 * recreates it, saving the spectrogram position in resumeTime. isPrepared and isLoading describe
 * the current manager and are reset on every release; finish and the textbook button release it
 * too.
 */
package com.wu.main.controller.activities.ask;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.PointDataFileUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.lesson.LessonDetailActivity;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.model.data.course.PlanAddWay;
import com.wu.main.model.info.ask.GuideInfo;
import com.wu.main.model.info.ask.RemarkTagInfo;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaEnum;
import com.wu.main.tools.haochang.media.MediaManager;
import com.wu.main.widget.InnerScrollView;
import com.wu.main.widget.view.ask.SpectrogramView;
import com.wu.main.widget.view.frequency.FrequencyModel;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseGuideActivity extends BaseActivity implements SpectrogramView.IOnClickListener {

    /**
     * URL the current manager was started with; play compares against it to choose between
     * toggling and restarting, and the panel setters compare it with mVoiceUrl to drop a running
     * guide voice.
     */
    private String mCurrentPlayUrl;
    /**
     * Full download URL of the main recording, set by setVoiceUrl; until then it is null, and play
     * ignores an empty URL, so the play button does nothing.
     */
    private String mVoiceUrl;
    protected ImageView mIvLoading;
    /**
     * True from the load-start event until load completes, an error occurs or the manager is
     * released; while set, play button clicks are ignored.
     */
    private boolean isLoading = false;
    /**
     * Set once loading completes; playOrPause then resumes instead of loading again, and
     * startLoadingPlayAnimal shows nothing.
     */
    protected boolean isPrepared;
    protected SpectrogramView mSpectrogram_view;
    protected ImageViewWithEffects mPlay_btn;
    protected MediaManager mediaManager;
    protected String mQuestionId;

    /**
     * Spectrogram time saved by releaseMediaManager and applied after the next load completes; it
     * is multiplied by 1000 before the seek, so 2.5 becomes playSeek(2500).
     */
    private float resumeTime;

    /**
     * Listener for the main recording: it drives the loading image, the play/pause icon and the
     * spectrogram cursor from player events.
     */
    private MediaManager.MediaListener playListener = new MediaManager.MediaListener() {
        @Override
        protected void onAction(MediaActionEnum mediaEnum) {
            switch (mediaEnum.id) {
                case 6://开始加载
                    isLoading = true;
                    startLoadingPlayAnimal();
                    break;
                case 7://加载完成
                    isLoading = false;
                    stopLoadingPlayAnimal();
                    isPrepared = true;
                    // Only a positive saved time triggers a seek, so a first play starts from the
                    // beginning.
                    if (resumeTime > 0) {
                        mediaManager.playSeek((int) (resumeTime * 1000));
                    }
                    break;
                case 8://开始播放
                    // Reads the event's first payload, so this event must carry at least one
                    // element.
                    Log.e("voiceName", "" + mediaEnum.obj[0].toString());
                    mPlay_btn.setImageResource(R.mipmap.coach_pause);
                    mediaOnPlay();
                    break;
                case 9://播放进度
                    // The first payload is parsed as an integer; a non-numeric value throws
                    // NumberFormatException.
                    mSpectrogram_view.setTime(Integer.valueOf(mediaEnum.obj[0].toString()));
                    break;
                case 10:
                    // Restores the play icon without the spectrogram completion step done for
                    // event 13.
                    mPlay_btn.setImageResource(R.mipmap.coach_play);
                    break;
                case 13://播放完成
                    mSpectrogram_view.playComplete();
                    mPlay_btn.setImageResource(R.mipmap.coach_play);
                    break;
            }
        }

        @Override
        protected void onPlayBuffer(int buffer) {
            super.onPlayBuffer(buffer);
        }

        // Clears the loading state so the play button accepts clicks again, then shows a
        // single-button failure dialog whose callbacks do nothing beyond closing it.
        @Override
        protected void onError(MediaEnum mediaEnum) {
            super.onError(mediaEnum);
            isLoading = false;
            stopLoadingPlayAnimal();
            new WarningDialog.Builder(BaseGuideActivity.this)
                    .setIconEnum(WarningDialog.warningIconEnum.fail)
                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .setContent(R.string.guide_play_error)
                    .setPositiveText(R.string.qa_play_error_button)
                    .setListener(new WarningDialog.IOnWarningDialogListener() {
                        @Override
                        public void onPositiveClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onOnlyCancelClick() {
                        }
                    }).build().show();
        }
    };

    /**
     * Hook run each time playback starts; the default clears any edit state on the spectrogram,
     * which an override drops unless it calls super.
     */
    protected void mediaOnPlay() {
        mSpectrogram_view.cleanEditStatus();
    }

    /**
     * Pauses without releasing, so a later click resumes from the same position; does nothing
     * before the first play.
     */
    protected void pausePlay() {
        if (mediaManager != null) {
            mediaManager.pause();
        }
    }

    /**
     * Takes the instance from _ins(), enables auto play and installs the given listener, replacing
     * whichever listener was set before.
     */
    private void initMediaManager(MediaManager.MediaListener playListener) {
        mediaManager = MediaManager._ins();
        mediaManager.setAutoPlay(true, true);
        mediaManager.setListener(playListener);
    }

    /**
     * Pitch points built by resolvePointData; each call appends to this same list before passing
     * it to the spectrogram.
     */
    private ArrayList<FrequencyModel> points = new ArrayList<FrequencyModel>();

    /**
     * Turns each JSON object into a FrequencyModel and hands the points with the tags to the
     * spectrogram; a null array still initialises it with tags only. time is scaled by 1000, so 30
     * becomes 30000.
     */
    protected void resolvePointData(JSONArray jsonarray, ArrayList<RemarkTagInfo> remarkTagInfos, int time) {
        if (jsonarray != null) {
            int length = jsonarray.length();
            for (int i = 0; i < length; i++) {
                points.add(new FrequencyModel(jsonarray.optJSONObject(i)));
            }
        }
        mSpectrogram_view.initData(remarkTagInfos, points, time * 1000);
    }

    /**
     * Binds the shared views right after inflation, so any layout a subclass passes must contain
     * iv_loading, play_btn and spectrogram_view; a missing play button throws on
     * setOnClickListener.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        mPlay_btn = (ImageViewWithEffects) findViewById(R.id.play_btn);
        mPlay_btn.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Clicks during loading are dropped so the same URL is not requested again
                // mid-load.
                if (!isLoading) {
                    play(playListener, mVoiceUrl);
                }
            }
        });
        mSpectrogram_view = (SpectrogramView) findViewById(R.id.spectrogram_view);
        mSpectrogram_view.setClickListener(this);//设置频谱view点击事件
    }

    /**
     * Stores the full download address that AppConfig builds from the given path; it must be set
     * before play can do anything.
     */
    protected void setVoiceUrl(String url) {
        mVoiceUrl = AppConfig.getDownloadUrl(url);
    }

    /**
     * Loads the point data file at dataPath through PointDataFileUtils; both outcomes end in
     * resolvePointData, so tags are drawn even when the file cannot be read. totalTime is passed
     * on unscaled.
     */
    protected void initSpectrogramView(String dataPath, final ArrayList<RemarkTagInfo> remarkTagInfos, final int totalTime) {
        Logger.i("initSpectrogramView", "dataPath:" + dataPath);
        new PointDataFileUtils().preparePoint(dataPath, new PointDataFileUtils.IPointDataPrepareListener() {
            @Override
            public void readySuccess(JSONArray datas) {
                Logger.e("point", "" + datas.toString());
                resolvePointData(datas, remarkTagInfos, totalTime);
            }

            @Override
            public void readyFiled() {//读文件失败(仍可绘制标签)
                resolvePointData(null, remarkTagInfos, totalTime);
            }
        });
    }

    /**
     * With no manager it creates one; the same URL just toggles; a different URL releases the old
     * manager, saving the spectrogram position, and builds a fresh one with the new listener. An
     * empty URL does nothing.
     */
    private void play(MediaManager.MediaListener mediaListener, String voiceUrl) {
        if (!TextUtils.isEmpty(voiceUrl)) {
            if (mediaManager == null) {
                initMediaManager(mediaListener);
                mCurrentPlayUrl = voiceUrl;
                playOrPause(voiceUrl);
            } else {
                if (voiceUrl.equals(mCurrentPlayUrl)) {
                    playOrPause(voiceUrl);
                } else {
                    releaseMediaManager();
                    initMediaManager(mediaListener);
                    mCurrentPlayUrl = voiceUrl;
                    playOrPause(voiceUrl);
                }
            }
        }
    }

    /**
     * Three cases: playing pauses, prepared but idle resumes, otherwise loads voiceUrl with the
     * local file name from SDCardUtils. mediaManager must be non-null here, which play ensures.
     */
    private void playOrPause(String voiceUrl) {
        if (mediaManager.isPlaying()) {
            mediaManager.pause();
        } else {
            if (isPrepared) {
                mediaManager.resumePlay();
            } else {
                mediaManager.play(voiceUrl, SDCardUtils.getFilenameWithPath(voiceUrl, true));
            }
        }
    }

    /**
     * <p>
     * 开始播放动画
     */
    protected void startLoadingPlayAnimal() {
        // Shown only before the first load completes; the image's drawable must be an
        // AnimationDrawable or the cast throws ClassCastException.
        if (!isPrepared) {
            AnimationDrawable animation = (AnimationDrawable) mIvLoading.getDrawable();
            mIvLoading.setVisibility(View.VISIBLE);
            animation.start();
        }
    }

    /**
     * <p>
     * 结束播放动画
     */
    private void stopLoadingPlayAnimal() {
        // Null-checked because a release can run before setContentView has bound the image.
        if (mIvLoading != null) {
            mIvLoading.clearAnimation();
            mIvLoading.setVisibility(View.GONE);
        }
    }

    /**
     * The dragged time goes straight to playSeek, without the 1000 scaling applied to resumeTime.
     */
    @Override
    public void onProgressDrag(long time) {
        if (mediaManager != null) {
            mediaManager.playSeek((int) time);
        }
    }

    /**
     * Pauses without releasing, so the player and its prepared state survive for resuming later.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mediaManager != null) {
            mediaManager.pause();
        }
    }

    /**
     * Both the spectrogram and the manager must exist, otherwise nothing happens. Saves the
     * spectrogram time for the next load, stops, clears both flags and the loading image, then
     * releases and nulls the manager so the next play builds a new one.
     */
    protected void releaseMediaManager() {
        if (mSpectrogram_view != null && mediaManager != null) {//mediaManager没初始化可能报错
            resumeTime = mSpectrogram_view.getCurrentTime();
            if (mediaManager.isPlaying())  //判断是否正在播放
                mediaManager.stopPlay();
            isPrepared = false; //重置准备工作为false,以便再次播放时再次加载
            isLoading = false;
            stopLoadingPlayAnimal();
            mediaManager.release();//释放资源
            mediaManager = null;
        }
    }

    /**
     * Releasing before the activity finishes stops whichever voice, main or guide, is playing.
     */
    @Override
    public void finish() {
        releaseMediaManager();
        super.finish();
    }

    /**
     * 标签详情双击事件
     */
    public interface IntroDoubleClick {
        /**
         * Called from the panel's onClick on a second click within 500 ms, and handed to the
         * InnerScrollViews in setDataLocal.
         */
        void onDoubleClick();
    }

    /**
     * 指导详情
     */
    class LabelIntroLayoutViewHolder implements View.OnClickListener {
        /**
         * Root of the inflated panel; clicks on it feed the double-click detection in onClick.
         */
        View mLayoutView;

        InnerScrollView inner_sv;

        View label_intro_layout;
        ImageView labelIcon;
        BaseTextView labelTitleTv;
        ImageView voiceFlag;//声音标志

        BaseTextView text_tv;
        View voice_layout;
        ShapeButton mLabel_operation_btn;
        BaseTextView voice_tv;

        BaseTextView intro1Tv;
        BaseTextView intro2Tv;
        BaseTextView intro3Tv;

        /**
         * Tag currently shown; playVoice, addPlan and the plan buttons read it, so setDataPanel or
         * setDataLocal must run before any of them.
         */
        private RemarkTagInfo mRearkTagInfo;
        /**
         * Time in milliseconds of the last click counted as a first click.
         */
        private long lastClickTime;
        private Dialog dialog;
        private boolean mIsTeacher;
        private Integer mAskUserId;
        ViewGroup text_layout;

        /**
         * Looks up every panel view in layoutView; voice_layout and the root share this holder as
         * click listener. askUserId is unboxed in setDataPanel's plan case, so null there throws.
         */
        LabelIntroLayoutViewHolder(View layoutView, boolean isTeacher, Integer askUserId) {
            mLayoutView = layoutView;
            mIsTeacher = isTeacher;
            mAskUserId = askUserId;
            label_intro_layout = layoutView.findViewById(R.id.label_intro_layout);
            labelIcon = (ImageView) layoutView.findViewById(R.id.label_intro_icon_iv);
            labelTitleTv = (BaseTextView) layoutView.findViewById(R.id.label_title_tv);
            voiceFlag = (ImageView) layoutView.findViewById(R.id.flag_iv);
            text_tv = (BaseTextView) layoutView.findViewById(R.id.text_tv);
            voice_layout = layoutView.findViewById(R.id.voice_layout);
            mLabel_operation_btn = (ShapeButton) layoutView.findViewById(R.id.label_operation_btn);
            intro1Tv = (BaseTextView) layoutView.findViewById(R.id.label_intro1_tv);
            intro2Tv = (BaseTextView) layoutView.findViewById(R.id.label_intro2_tv);
            intro3Tv = (BaseTextView) layoutView.findViewById(R.id.label_intro3_tv);
            voice_tv = (BaseTextView) layoutView.findViewById(R.id.voice_text);
            text_layout = (ViewGroup) mLayoutView.findViewById(R.id.text_layout);

            voice_layout.setOnClickListener(this);
            layoutView.setOnClickListener(this);
        }

        /**
         * 设置面板数据
         */
        void setDataPanel(RemarkTagInfo remarkTagInfo) {
            // If the manager holds a guide voice instead of the main recording, it is released so
            // this tag starts clean.
            if (!TextUtils.isEmpty(mCurrentPlayUrl)) {
                if (!mCurrentPlayUrl.equals(mVoiceUrl)) {
                    releaseMediaManager();
                }
            }
            // Caps the text at the display height divided by 1.55 minus 115 dp; for a 1920-pixel
            // display and a dip2px result of 345 this gives 1238 - 345 = 893 pixels.
            text_tv.setMaxHeight((int) (DeviceConfig.displayHeightPixels() / 1.55f) - DipPxConversion.dip2px(BaseGuideActivity.this, 115.0f));

            mRearkTagInfo = remarkTagInfo;
            label_intro_layout.setVisibility(View.VISIBLE);
            // Icon and title colour come from the tag's evaluation, so getEvaluation must return a
            // value.
            labelIcon.setImageResource(remarkTagInfo.getEvaluation().getRemarkTagIconResId());
            labelTitleTv.setText(remarkTagInfo.getTypeIntro());
            labelTitleTv.setTextColor(getResources().getColor(remarkTagInfo.getEvaluation().getLabelColorResId()));

            final GuideInfo guideInfo = remarkTagInfo.getGuide();
            switch (guideInfo.getType()) {
                case GuideInfo.TEXT://文字
                    voice_layout.setVisibility(View.GONE);
                    text_layout.setVisibility(View.GONE);
                    text_tv.setVisibility(View.VISIBLE);
                    text_tv.setText(guideInfo.getData());
                    // Lets long text scroll inside the capped height; setDataLocal does neither
                    // step.
                    text_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
                    if (mLabel_operation_btn != null) {
                        mLabel_operation_btn.setVisibility(View.GONE);
                    }
                    break;

                case GuideInfo.VOICE://语音
                    text_layout.setVisibility(View.GONE);
                    voice_layout.setVisibility(View.VISIBLE);
                    text_tv.setVisibility(View.GONE);
                    // Shows the guide voice length formatted by TimeUtils; playback starts only
                    // when voice_layout is clicked.
                    voice_tv.setText(TimeUtils.time2Second(guideInfo.getTime()));
                    if (mLabel_operation_btn != null) {
                        mLabel_operation_btn.setVisibility(View.GONE);
                    }
                    break;

                case GuideInfo.PLAN://计划
                    text_layout.setVisibility(View.VISIBLE);
                    voice_layout.setVisibility(View.GONE);
                    text_tv.setVisibility(View.GONE);
                    intro1Tv.setVisibility(View.VISIBLE);
                    intro1Tv.setText("根据你的演唱，建议你将该练习添加到计划中：");
                    intro2Tv.setVisibility(View.VISIBLE);
                    intro2Tv.setText(guideInfo.getName());
                    intro3Tv.setVisibility(View.VISIBLE);
                    intro3Tv.setText("添加后在首页可看到该计划的练习内容，按计划每日练习可改善该问题");
                    if (mLabel_operation_btn != null) {
                        // The add button appears only to a non-teacher who asked the question;
                        // mAskUserId is unboxed, so a null id throws here.
                        if (!mIsTeacher && mAskUserId.intValue() == BaseUserInfo.getUserId()) {
                            mLabel_operation_btn.setVisibility(View.VISIBLE);
                            mLabel_operation_btn.setText(guideInfo.planIsAdd() ? "已添加" : "添加");
                            if (guideInfo.planIsAdd()) {
                                // An already added plan gets a disabled button and no listener.
                                mLabel_operation_btn.setEnabled(false);
                            } else {
                                mLabel_operation_btn.setEnabled(true);
                                mLabel_operation_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The tag is marked as added and placed on the spectrogram
                                        // at once, without waiting for the request. The button
                                        // only changes when addPlan reports success. Empty plan
                                        // data, or a plan already marked as added, makes the click do nothing.
                                        if (!TextUtils.isEmpty(guideInfo.getData()) && !guideInfo.planIsAdd()) {
                                            addPlan(guideInfo.getData());
                                            guideInfo.setPlanIsAdd(true);
                                            mSpectrogram_view.addLabel(mRearkTagInfo);//添加想去计划 就会在点上原地添加标签
                                        }
                                    }
                                });
                            }
                        } else {
                            mLabel_operation_btn.setVisibility(View.GONE);
                        }
                    }
                    break;

                case GuideInfo.TEXTBOOK://教材
                    text_layout.setVisibility(View.VISIBLE);
                    voice_layout.setVisibility(View.GONE);
                    text_tv.setVisibility(View.GONE);
                    intro1Tv.setVisibility(View.VISIBLE);
                    intro1Tv.setText("根据你的演唱，建议你观看该教材：");
                    intro2Tv.setVisibility(View.VISIBLE);
                    intro2Tv.setText(guideInfo.getName());
                    intro3Tv.setVisibility(View.VISIBLE);
                    intro3Tv.setText("按教材内容学习相关技巧，可有效改善该问题");
                    if (mLabel_operation_btn != null) {
                        // Teachers never see the watch button.
                        if (mIsTeacher) {
                            mLabel_operation_btn.setVisibility(View.GONE);
                        } else {
                            mLabel_operation_btn.setVisibility(View.VISIBLE);
                            mLabel_operation_btn.setText("观看");
                            mLabel_operation_btn.setEnabled(true);
                            mLabel_operation_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Playback is released before the lesson opens;
                                    // Integer.valueOf needs numeric guide data or it throws
                                    // NumberFormatException.
                                    releaseMediaManager();
                                    LessonDetailActivity.open(BaseGuideActivity.this, Integer.valueOf(guideInfo.getData()), mQuestionId);
                                }
                            });
                        }
                    }
                    break;
            }
        }


        /**
         * 设置本地数据（查看标签数据）
         */
        void setDataLocal(RemarkTagInfo remarkTagInfo) {
            ((InnerScrollView) text_layout).setOnDoubleClick(mIntroDoubleClick);
            // The text layout, which must be an InnerScrollView, and inner_sv receive the listener
            // held at this moment, so a later setIntroDoubleClick does not reach them.
            inner_sv = (InnerScrollView) mLayoutView.findViewById(R.id.inner_sv);
            inner_sv.setOnDoubleClick(mIntroDoubleClick);//内部滚动view双击事件

            // Same guide-voice release as in setDataPanel.
            if (!TextUtils.isEmpty(mCurrentPlayUrl)) {
                if (!mCurrentPlayUrl.equals(mVoiceUrl)) {
                    releaseMediaManager();
                }
            }

            mRearkTagInfo = remarkTagInfo;
            label_intro_layout.setVisibility(View.VISIBLE);
            labelIcon.setImageResource(remarkTagInfo.getEvaluation().getRemarkTagIconResId());
            labelTitleTv.setText(remarkTagInfo.getTypeIntro());
            labelTitleTv.setTextColor(getResources().getColor(remarkTagInfo.getEvaluation().getLabelColorResId()));
            final GuideInfo guideInfo = remarkTagInfo.getGuide();
            switch (guideInfo.getType()) {
                case GuideInfo.TEXT://文字
                    voice_layout.setVisibility(View.GONE);
                    text_layout.setVisibility(View.GONE);
                    text_tv.setVisibility(View.VISIBLE);
                    text_tv.setText(guideInfo.getData());
                    if (mLabel_operation_btn != null) {
                        mLabel_operation_btn.setVisibility(View.GONE);
                    }
                    break;

                case GuideInfo.VOICE://语音
                    text_layout.setVisibility(View.GONE);
                    voice_layout.setVisibility(View.VISIBLE);
                    text_tv.setVisibility(View.GONE);
                    voice_tv.setText(TimeUtils.time2Second(guideInfo.getTime()));
                    if (mLabel_operation_btn != null) {
                        mLabel_operation_btn.setVisibility(View.GONE);
                    }
                    break;

                case GuideInfo.PLAN://计划
                    text_layout.setVisibility(View.VISIBLE);
                    voice_layout.setVisibility(View.GONE);
                    text_tv.setVisibility(View.GONE);
                    intro1Tv.setVisibility(View.VISIBLE);
                    intro1Tv.setText("根据你的演唱，建议你将该练习添加到计划中：");
                    intro2Tv.setVisibility(View.VISIBLE);
                    intro2Tv.setText(guideInfo.getName());
                    intro3Tv.setVisibility(View.VISIBLE);
                    intro3Tv.setText("添加后在首页可看到该计划的练习内容，按计划每日练习可改善该问题");
                    if (mLabel_operation_btn != null) {
                        // Unlike setDataPanel, the add button here is shown to any non-teacher,
                        // whatever the asker's id.
                        if (mIsTeacher) {
                            mLabel_operation_btn.setVisibility(View.GONE);
                        } else {
                            mLabel_operation_btn.setVisibility(View.VISIBLE);
                            mLabel_operation_btn.setText(guideInfo.planIsAdd() ? "已添加" : "添加");
                            if (guideInfo.planIsAdd()) {
                                mLabel_operation_btn.setEnabled(false);
                            } else {
                                mLabel_operation_btn.setEnabled(true);
                                mLabel_operation_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!TextUtils.isEmpty(guideInfo.getData()) && !guideInfo.planIsAdd()) {
                                            addPlan(guideInfo.getData());
                                            guideInfo.setPlanIsAdd(true);
                                            mSpectrogram_view.addLabel(mRearkTagInfo);//添加想去计划 就会在点上原地添加标签
                                        }
                                    }
                                });
                            }
                        }
                    }
                    break;

                case GuideInfo.TEXTBOOK://教材
                    text_layout.setVisibility(View.VISIBLE);
                    voice_layout.setVisibility(View.GONE);
                    text_tv.setVisibility(View.GONE);
                    intro1Tv.setVisibility(View.VISIBLE);
                    intro1Tv.setText("根据你的演唱，建议你观看该教材：");
                    intro2Tv.setVisibility(View.VISIBLE);
                    intro2Tv.setText(guideInfo.getName());
                    intro3Tv.setVisibility(View.VISIBLE);
                    intro3Tv.setText("按教材内容学习相关技巧，可有效改善该问题");
                    if (mLabel_operation_btn != null) {
                        if (mIsTeacher) {
                            mLabel_operation_btn.setVisibility(View.GONE);
                        } else {
                            mLabel_operation_btn.setVisibility(View.VISIBLE);
                            mLabel_operation_btn.setText("观看");
                            mLabel_operation_btn.setEnabled(true);
                            mLabel_operation_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    releaseMediaManager();
                                    // Same release and numeric parse as the watch button in
                                    // setDataPanel.
                                    LessonDetailActivity.open(BaseGuideActivity.this, Integer.valueOf(guideInfo.getData()), mQuestionId);//教材id
                                }
                            });
                        }
                    }
                    break;
            }
        }

        /**
         * Sends the plan id with the question id and the tag's time through CourseData; only a
         * successful result changes the button, and a failure leaves its text and enabled state as
         * they were.
         */
        private void addPlan(String planId) {
            new CourseData(BaseGuideActivity.this).addPlan(planId, PlanAddWay.other, mQuestionId, mRearkTagInfo.getTime(), new CourseData.ICourse() {
                @Override
                public void onResult(boolean isSuccess, JSONObject jsonObject) {
                    if (isSuccess) {
                        mLabel_operation_btn.setEnabled(false);
                        mLabel_operation_btn.setText("已添加");
                    }
                }
            });
        }

        /**
         * Receiver for double clicks; while null they are ignored.
         */
        IntroDoubleClick mIntroDoubleClick;

        /**
         * 注册详情双击事件
         */
        void setIntroDoubleClick(IntroDoubleClick mIntroDoubleClick) {
            this.mIntroDoubleClick = mIntroDoubleClick;
        }

        @Override
        public void onClick(View v) {
            // A click within 500 ms of the stored time fires a double click and leaves
            // lastClickTime unchanged: with 10000 stored, clicks at 10300 and 10450 both fire,
            // since 450 < 500. Any slower click becomes the new stored time.
            long currentClickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.voice_layout:
                    playVoice();
                    break;
            }
            //双击
            if (currentClickTime - lastClickTime < 500) {
                if (mIntroDoubleClick != null) {
                    mIntroDoubleClick.onDoubleClick();
                }
            } else {
                lastClickTime = currentClickTime;
            }
        }

        /**
         * Guide data is either a local path or a remote path: when SDCardUtils yields no file name
         * it becomes a download URL, otherwise a missing local file ends silently. Because the URL
         * differs from the main one, play releases the main recording and switches listeners.
         */
        private void playVoice() {
            String voice = mRearkTagInfo.getGuide().getData();
            if (SDCardUtils.getFilenameWithPath(voice, true) == null) {   //不是本地文件时按下载地址播放
                voice = AppConfig.getDownloadUrl(voice);
            } else {
                File file = new File(voice);
                if (!file.exists()) {
                    return;
                }
            }
            BaseGuideActivity.this.play(voiceMediaListener, voice);
        }

        /**
         * Listener for guide voices: it only toggles the speaker animation and reports errors, so
         * the spectrogram cursor and loading image stay still while a guide voice plays.
         */
        private MediaManager.MediaListener voiceMediaListener = new MediaManager.MediaListener() {
            @Override
            protected void onAction(MediaActionEnum mediaEnum) {
                switch (mediaEnum.id) {
                    case 8:
                        starrAnimation();
                        break;
                    case 10:
                    case 13:
                        stopAnimation();
                        break;

                }
            }

            @Override
            protected void onError(MediaEnum mediaEnum) {
                super.onError(mediaEnum);
                new WarningDialog.Builder(BaseGuideActivity.this)
                        .setIconEnum(WarningDialog.warningIconEnum.fail)
                        .setButtonEnum(WarningDialog.warningButtonEnum.single)
                        .setContent(R.string.guide_play_error)
                        .setPositiveText(R.string.qa_play_error_button)
                        .setListener(new WarningDialog.IOnWarningDialogListener() {
                            @Override
                            public void onPositiveClick() {
                            }

                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onOnlyCancelClick() {
                            }
                        }).build().show();
            }

        };

        /**
         * Loads a fresh copy of the animation drawable on each start, makes voiceFlag visible and
         * starts it.
         */
        private void starrAnimation() {
            AnimationDrawable animation = (AnimationDrawable) getResources().getDrawable(R.drawable.guide_voice_play_animation_selector);
            voiceFlag.setVisibility(View.VISIBLE);
            voiceFlag.setImageDrawable(animation);
            animation.start();
        }

        /**
         * Replacing the drawable with the static selector icon removes the frame animation set by
         * starrAnimation.
         */
        private void stopAnimation() {
            voiceFlag.clearAnimation();
            voiceFlag.setImageResource(R.drawable.selector_voice_icon);
        }


        /**
         * Ties the panel to its dialog: on dismiss the speaker animation stops and any playback,
         * main or guide, is paused, not released. A null dialog is stored without a listener.
         */
        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
            if (this.dialog != null) {
                this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        stopAnimation();
                        if (mediaManager != null && mediaManager.isPlaying()) {
                            mediaManager.pause();
                        }
                    }
                });
            }
        }
    }

}
