/*
 * Runs one skill-practice step. It takes the current step from the skill detail, then works
 * through that step's actions by actionIndex. Each action either plays a randomly picked reference
 * audio or a video on the TextureView, or starts SkillEngine recording to a per-step .m4a file.
 * MediaManager events drive the flow: one stores the clip length and may start recording when the
 * matching video begins, one draws the position and the latest engine level into the voice print,
 * and one closes the action through frameResultCallback. A video asked for before the surface
 * exists waits in pendingVideo.
 */
package com.wu.main.controller.activities.course.practise.skill;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrelia.main.SkillEngine;
import com.welrelia.main.TSAEConfig;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.controller.activities.course.practise.BaseCoursePractiseActivity;
import com.wu.main.controller.activities.course.practise.CourseDemoActivity;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.CourseSkillPractiseResult;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.model.info.course.CourseSkillDetailInfo;
import com.wu.main.model.info.course.StepActionModel;
import com.wu.main.model.info.course.StepModel;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaInfoUtils;
import com.wu.main.tools.haochang.media.MediaManager;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.view.frequency.FrequencyModel;
import com.wu.main.widget.view.frequency.MinOscillogramView;
import com.wu.main.widget.view.frequency.VoicePrintView;
import com.wu.main.widget.textureview.RatioTextureView;

import java.util.ArrayList;
import java.util.Random;

/**
 * 技巧辅导练习页面
 */
public class CourseSkillPractiseActivity
        extends BaseCoursePractiseActivity
        implements TextureView.SurfaceTextureListener, SkillEngine.OnSkillApplyGenData {
    private RatioTextureView mRtvTexture;
    private VoicePrintView mVpvVoice;
    private ImageView mIvCover;
    private SkillEngine skillEngine;
    private MediaManager mediaManager;
    private Surface surface;
    /**
     * Set by the TextureView callbacks. startPractise reads it to choose between playing a video
     * now and deferring it to onSurfaceTextureAvailable.
     */
    private boolean isSurfaceAvailable = false;
    /**
     * Clip length from the first argument of media event 7. It is divided by 1000 before it is
     * shown as progress and saved as the action's duration.
     */
    private int total;
    //是否触发加载播放视频
    private boolean videoAvailable = false;
    /**
     * The video to play once the surface becomes available.
     */
    private String pendingVideo;
    /**
     * Video of the latest recording action. When event 7 reports the same name, recording starts,
     * so the recording begins together with that video.
     */
    private String videoPath;
    private MinOscillogramView minOscillogram;
    /**
     * Latest level from skillApplyGenData. It is drawn into the voice print at each progress
     * event.
     */
    private float db;

    /**
     * Opens the page with zero or empty values for the extra parameters of the base open method.
     */
    public static void open(Context context, TrainDetailInfo courseInfo, CourseResult result) {
        open(context, courseInfo, result, 0, 0L, "", "", 0, CourseSkillPractiseActivity.class);
    }

    /**
     * Source of the step list and of the current step model in onResume and nextStep.
     */
    private CourseSkillDetailInfo skillDetailInfo;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // The step list comes from the skill detail, so the course must carry one.
        skillDetailInfo = mTrainInfo.getSkillDetailInfo();
        stepList = skillDetailInfo.getStep();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Both layouts are attached into containers from the base class, so the findViewById calls
        // below can find the views they hold.
        getLayoutInflater().inflate(R.layout.layout_course_skill_practise, mRlVoiceView, true);
        getLayoutInflater().inflate(R.layout.layout_course_skill_practise_above, mRlAboveController, true);
        mVpvVoice = (VoicePrintView) findViewById(R.id.vpv_voice);
        mVpvVoice.showTimeScale(false);
        // The voice print and the oscillogram share a maximum of 1.0, so the levels drawn and the
        // thumbnail made from them use the same scale.
        mVpvVoice.setMaxValue(1.0f);
        minOscillogram = (MinOscillogramView) findViewById(R.id.mov_oscillogram);
        minOscillogram.setMaxValue(1.0f);
        mRtvTexture = (RatioTextureView) findViewById(R.id.rtv_video);
        mIvCover = (ImageView) findViewById(R.id.cover_iv);
        // Without this listener the surface callbacks never fire, and a deferred video would never
        // start.
        mRtvTexture.setSurfaceTextureListener(this);
        // The prologue picture covers the video area until the first event 7 hides it.
        mIvCover.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(AppConfig.getImageUrl(mTrainInfo.getProloguePicture()), mIvCover,
                LoadImageUtils.getBuilder(R.drawable.public_default_large).build());
    }

    @Override
    protected void initData() {
        super.initData();
        initMediaPlayer();
        initEngine();
    }

    @Override
    protected void initEngine() {
        super.initEngine();
        // The engine is created only once and only with permission. Without permission,
        // skillEngine stays null, and the null checks in invalidCurrentLevel and onDestroy skip
        // it.
        if (isPermissionGranted && skillEngine == null) {
            skillEngine = new SkillEngine();
            skillEngine.setOnSkillApplyGenData(this);
        }
    }

    private void initMediaPlayer() {
        // Sets this activity's listener on the shared MediaManager instance. onResume calls this
        // again, so the listener is set again each time the page resumes.
        mediaManager = MediaManager._ins().setInterval(100).setAutoPlay(true, false).setListener(listener);
    }

    @Override
    public void onResume() {
        initMediaPlayer();
        // Step numbers are 1-based: step 1 reads index 0 of the step list.
        model = skillDetailInfo.getStep().get(mTrainInfo.getStep() - 1);
        setStepInfo(model.getName(), mTrainInfo.getStep(), skillDetailInfo.getStep().size());
        super.onResume();
    }

    @Override
    protected void startPractise() {
        super.startPractise();
        // Step types 1 and 3 run the action list, type 2 opens the rest page, type 0 opens the
        // demo page, and any other type does nothing.
        if (model.getStepType() == 1 || model.getStepType() == 3) {
            // Once every action of the step has run, control moves on to the next step.
            if (actionIndex >= model.getAction().size()) {
                nextStep();
            } else {
                // The voice print is cleared only at the first action, so later actions in the
                // same step add to one trace.
                if (actionIndex == 0) {
                    mVpvVoice.reset();
                }
                StepActionModel actionModel = model.getAction().get(actionIndex);
                if (actionModel.getActionType() == 0) {
                    int listenIndex = actionModel.getAudio().size();
                    if (listenIndex > 0) {
                        // Picks one clip at random. With three clips, the index is 0, 1 or 2.
                        listenIndex = new Random().nextInt(listenIndex);
                        // The file is read from coursePath plus the clip name. The bare name is
                        // passed as the tag that event 7 later reports.
                        mediaManager.play(coursePath + actionModel.getAudio().get(listenIndex), actionModel.getAudio().get(listenIndex));
                    } else if (!TextUtils.isEmpty(actionModel.getVideo())) {
                        if (isSurfaceAvailable) {
                            mediaManager.play(coursePath + actionModel.getVideo(), surface, actionModel.getVideo());
                        } else {
                            // Kept until the surface exists. onSurfaceTextureAvailable then plays
                            // it and clears videoAvailable.
                            pendingVideo = actionModel.getVideo();
                            videoAvailable = true;
                        }
                    }
                } else if (actionModel.getActionType() == 1) {
                    int listenIndex = actionModel.getAudio().size();
                    if (listenIndex > 0) {
                        TSAEConfig.setAudioEngineIsMic(MediaInfoUtils.isHeadSetIn);
                        // Records to courseResultPath plus the step number plus ".m4a". For step 2
                        // this is "2.m4a", the same path frameResultCallback stores as the audio
                        // path.
                        skillEngine.startWithTarget(courseResultPath + mTrainInfo.getStep() + ".m4a");
                    } else if (!TextUtils.isEmpty(actionModel.getVideo())) {
                        // For a video action, recording is not started here. The listener starts
                        // it when event 7 reports this video name.
                        videoPath = actionModel.getVideo();
                        if (isSurfaceAvailable) {
                            mediaManager.play(coursePath + videoPath, surface, videoPath);
                        } else {
                            pendingVideo = videoPath;
                            videoAvailable = true;
                        }
                    }
                }
            }
        } else if (model.getStepType() == 2) {
            // The rest page takes over the flow, so this page finishes.
            CourseSkillPractiseRestActivity.open(this, mTrainInfo, mCourseResult);
            finish();
        } else if (model.getStepType() == 0) {
            CourseDemoActivity.open(this, mTrainInfo, mCourseResult);
            finish();
        }

    }

    /**
     * Ends one action. It records a result named by step number (for step 3: "3_point.txt",
     * "3.jpg" and "3.m4a") and adds it to the course result. The point file and thumbnail are
     * written on a background Task. The action index advances unless the stop was manual, and the
     * next action starts if the page is still valid.
     */
    public void frameResultCallback(int duration) {
        final String pointPath = courseResultPath + mTrainInfo.getStep() + "_point.txt";
        final String thumbPath = courseResultPath + mTrainInfo.getStep() + ".jpg";
        final CourseSkillPractiseResult result = new CourseSkillPractiseResult(mTrainInfo.getTrainId(), practiseTime,
                mTrainInfo.getStep(), model.getName(), duration, model.getStepType());
        result.setResult(pointPath);
        result.setAudioPath(courseResultPath + mTrainInfo.getStep() + ".m4a");
        result.setThumbnailPath(thumbPath);
        mCourseResult.addSkillPractiseResult(result);
        // The trace is copied on this thread before the background save. A later reset of the
        // voice print for the next step then cannot change the data being saved.
        final ArrayList<FrequencyModel> trace = new ArrayList<FrequencyModel>(mVpvVoice.getData());
        new Task(11, new ITaskHandler() {
            @Override
            public void handler(Task task, int msg, Object[] args) {
                savePractise(duration, true, trace, pointPath, thumbPath);
            }
        }).postToBackground();
        // After a manual stop the index stays put, so the same action runs again.
        if (!manualStop) {
            actionIndex++;
        }
        if (isValid()) {
            startPractise();
        }
    }

    private MediaManager.MediaListener listener = new MediaManager.MediaListener() {
        @Override
        protected void onAction(MediaActionEnum mediaEnum) {
            if (mediaEnum.id == 13) {
                // Passes total divided by 1000 as the duration of the finished action.
                frameResultCallback(total / 1000);
            } else if (mediaEnum.id == 7) {
                mIvCover.setVisibility(View.GONE);
                // obj[0] is the clip length and obj[1] is the tag given to play, which is compared
                // with videoPath below.
                total = (int) mediaEnum.obj[0];
                if (videoPath != null && videoPath.equals(mediaEnum.obj[1])) {
                    TSAEConfig.setAudioEngineIsMic(MediaInfoUtils.isHeadSetIn);
                    skillEngine.startWithTarget(courseResultPath + mTrainInfo.getStep() + ".m4a");
                }
            } else if (mediaEnum.id == 9) {
                // Position and length are both divided by 1000. The new voice print point uses the
                // latest engine level stored in db.
                setProgress((int) mediaEnum.obj[0] / 1000, total / 1000);
                mVpvVoice.setVoicePrint(0, Float.valueOf(mediaEnum.obj[0].toString()) / 1000, db);
            }
        }
    };

    @Override
    public void skillApplyGenData(float db) {
        this.db = db;

    }

    @Override
    protected void invalidCurrentLevel() {
        super.invalidCurrentLevel();
        if (skillEngine != null) {
            skillEngine.stop();
        }
        if (mediaManager != null) {
            mediaManager.stopPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (skillEngine != null) {
            skillEngine.stop();
            // Called only after stop, and only here, so the engine is released when the page is
            // destroyed.
            skillEngine.destoryEngine();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the flag, so a later startPractise defers video instead of playing on a surface
        // that is going away.
        isSurfaceAvailable = false;
        if (mediaManager != null) {
            mediaManager.stopPlay();
            mediaManager.release();
        }
    }

    @Override
    protected boolean isValid() {
        // The chain of actions in frameResultCallback continues only while the media manager
        // exists.
        return super.isValid() && mediaManager != null;
    }

    @Override
    protected void savePractise(int time, boolean isPrint, String... args) {
        // Copies the current trace and passes it on, so the point file and the thumbnail come from
        // one snapshot.
        savePractise(time, isPrint, new ArrayList<FrequencyModel>(mVpvVoice.getData()), args);
    }

    private void savePractise(int time, boolean isPrint, ArrayList<FrequencyModel> trace, String... args) {
        super.savePractise(time, isPrint, args);
        // A copy of the trace, so the saved points and the drawn thumbnail use the same data.
        // args[0] is the point file and args[1] the thumbnail path.
        CourseUtils.saveAudioPoint(trace, args[0], 2);
        // isPrint is passed on to the oscillogram together with the trace.
        minOscillogram.setSoundData(trace, isPrint);
        // Renders the oscillogram to the thumbnail path. Both callbacks are empty, so success or
        // failure is not reported anywhere.
        minOscillogram.getImage(args[1], new MinOscillogramView.ICreateImageListener() {
            @Override
            public void onSuccess(String filePath) {

            }

            @Override
            public void failed() {

            }
        });
    }

    @Override
    protected void nextStep() {
        super.nextStep();
        // With 4 steps, a step number of 5 here opens the results page. Otherwise the new step's
        // model is loaded and its first action starts.
        if (mTrainInfo.getStep() > skillDetailInfo.getStep().size()) {
            CourseSkillPractiseResultActivity.open(this, mCourseResult);
            finish();
        } else {
            model = skillDetailInfo.getStep().get(mTrainInfo.getStep() - 1);
            setStepInfo(model.getName(), mTrainInfo.getStep(), skillDetailInfo.getStep().size());
            // Each step starts again from its first action.
            actionIndex = 0;
            startPractise();
        }
    }

    @Override
    protected void onLastStep() {
        super.onLastStep();
        // Opens the demo page after the base handling.
        CourseDemoActivity.open(this, mTrainInfo, mCourseResult);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        isSurfaceAvailable = true;
        // Starts any video that startPractise had to defer because no surface existed yet.
        surface = new Surface(surfaceTexture);
        // Starts a video that was requested before the surface existed.
        if (videoAvailable) {
            videoAvailable = false;
            mediaManager.play(coursePath + pendingVideo, surface, pendingVideo);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface wraps the resized texture.
        isSurfaceAvailable = true;
        surface = new Surface(surfaceTexture);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        isSurfaceAvailable = false;
        surface = null;
        // Returning false leaves the SurfaceTexture for the app to release, as TextureView
        // defines.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        isSurfaceAvailable = true;
        // Makes a Surface again if one was cleared but frames keep arriving.
        if (surface == null) {
            surface = new Surface(surfaceTexture);
        }
    }
}
