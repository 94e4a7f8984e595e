/*
 * Runs the sung-intonation practice for one course step. The step's actions are walked in order by
 * actionIndex, and each sung action is scored by a PitchEngine against a reference MIDI file while
 * the voice is recorded. The engine's callbacks update the note-rating counters and the timing
 * fields, then post Tasks that redraw the VoiceRangeView, the progress button and the animated
 * counters. When an action ends, its result is saved and startPractise() runs again. A step that
 * runs out of actions moves to nextStep(), and a rest step hands off to
 * CourseIntonationRestActivity.
 */
package com.wu.main.controller.activities.course.practise.intonation;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.welrelia.main.PitchEngine;
import com.welrelia.main.TSAEConfig;
import com.welrelia.main.TSPitchInfo;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.controller.activities.course.practise.BaseCoursePractiseActivity;
import com.wu.main.entity.course.CourseIntonationPractiseResult;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.model.info.course.CourseIntonationDetailInfo;
import com.wu.main.model.info.course.StepActionModel;
import com.wu.main.model.info.course.StepModel;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.media.MediaInfoUtils;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.GradientButton;
import com.wu.main.widget.button.PracticeProgressButton;
import com.wu.main.widget.view.voice_range.VoiceRangeView;

import java.util.ArrayList;
import java.util.Random;

public class CourseIntonationPractiseActivity extends BaseCoursePractiseActivity implements PitchEngine.TsPitchUtilsPlayTime,
        PitchEngine.TsPitchUtilsDidEnterNote, PitchEngine.TsPitchUtilsDidGenVoiceData, PitchEngine.TsPitchUtilsDidDoneNote, PitchEngine.TsPitchUtilsDidEndAll {
    /**
     * Upper bound of mGbProgress; the engine's running score is cast to int and shown against it,
     * so a score of 73.6 fills 73 of 100.
     */
    private final int TOTAL_SCORE = 100;

    private VoiceRangeView mVrvIntonation;
    private GradientButton mGbProgress;
    private BaseTextView mBtvPerfect;
    private BaseTextView mBtvGood;
    private BaseTextView mBtvNormal;
    private BaseTextView mBtvBad;
    private BaseTextView mBtvMiss;
    private View mVPerfect;
    private View mVGood;
    private View mVNormal;
    private View mVBad;
    private View mVMiss;

    /**
     * Current and total playback time of the running action, in the engine's units, written by
     * pitchUtilsPlayTime and read by timerTask on the UI side.
     */
    private float time;
    private float totalTime;
    /**
     * Per-step output files built in init(): the recording (.m4a) and the saved pitch points
     * (.txt), both under courseResultPath and named by the step number.
     */
    private String audioPath;
    private String dataPath;
    /**
     * Note-rating tallies for the current action, indexed by TSPitchInfo.noteResult 0..4;
     * resetTempNum() zeroes them before every sung action.
     */
    private int numPerfect;
    private int numGood;
    private int numNormal;
    private int numBad;
    private int numMiss;
    /**
     * MIDI name of the last initialized action, so init() reloads the engine only when the next
     * action uses a different file.
     */
    private String midName;
    private PitchEngine pitchEngine;

    private final int MSG_ID_TIMER = 14;
    private final int MSG_ID_GEN_DATA = 15;

    /**
     * Rating of the counter whose animation started last; animationListener reads it to choose
     * which counter text to refresh when the animation ends.
     */
    private int scoreType;

    private CourseIntonationDetailInfo intonationDetailInfo;

    /**
     * A single reused Task, so frequent play-time callbacks repost the same message rather than
     * queue new objects; startPractise() cancels it before each action.
     */
    private Task timerTask = new Task(MSG_ID_TIMER, new ITaskHandler() {
        @Override
        public void handler(Task task, int msg, Object[] args) {
            mVrvIntonation.setCurrentTime(time);
            setProgress(CourseUtils.getInt(time), CourseUtils.getInt(totalTime));
        }
    });

    private Task genDataTask = new Task(MSG_ID_GEN_DATA, new ITaskHandler() {
        @Override
        public void handler(Task task, int msg, Object[] args) {
            // lastPitchInfo may still be null when voice data arrives, so the redraw is skipped
            // until the engine has one.
            if (pitchEngine.lastPitchInfo != null) {
                mVrvIntonation.setPitchInfoPointList(pitchEngine.lastPitchInfo.voicePointInfos);
            }
        }
    });

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        // The counter text changes only after its slide animation ends, so the new number appears
        // once the old one has moved out.
        @Override
        public void onAnimationEnd(Animation animation) {
            switch (scoreType) {
                case 0:
                    mBtvPerfect.setText(String.valueOf(numPerfect));
                    break;

                case 1:
                    mBtvGood.setText(String.valueOf(numGood));
                    break;

                case 2:
                    mBtvNormal.setText(String.valueOf(numNormal));
                    break;

                case 3:
                    mBtvBad.setText(String.valueOf(numBad));
                    break;

                case 4:
                    mBtvMiss.setText(String.valueOf(numMiss));
                    break;

                default:
                    break;
            }
        }
    };

    public static void open(Context context, TrainDetailInfo trainInfo,
                            CourseResult mCourseResult, int practiceType, long data, String instanceId,
                            String groupId, int ordinal) {
        open(context, trainInfo, mCourseResult, practiceType, data, instanceId, groupId, ordinal, CourseIntonationPractiseActivity.class);
    }

    public static void open(Context context, int trainId, int practiceType, long data, String instanceId, String groupId, int ordinal) {
        open(context, trainId, practiceType, data, instanceId, groupId, ordinal, CourseIntonationPractiseActivity.class);
    }

    @Override
    protected void refreshView(boolean downloaded) {
        // Starts a fresh result holder when the activity did not receive one, so later steps can
        // keep adding to a result passed in by the rest screen.
        if(mCourseResult==null){
            mCourseResult = new CourseResult(mTrainInfo.getTrainType(),mTrainInfo.getTrainId(),mTrainInfo.getName(),practiseTime);
        }
        intonationDetailInfo = mTrainInfo.getIntonationDetailInfo();
        // Step numbers are 1-based while the step list is 0-based, so step 1 reads index 0.
        model = intonationDetailInfo.getStep().get(mTrainInfo.getStep() - 1);
        setStepInfo(model.getName(), mTrainInfo.getStep(), intonationDetailInfo.getStep().size());
        stepList = intonationDetailInfo.getStep();
        // The course's standard score becomes the pass mark drawn on the progress button;
        // saveLevel() uses the same value to decide pass or fail.
        mGbProgress.setPass(intonationDetailInfo.getStandard());
        super.refreshView(downloaded);
    }

    @Override
    protected void initViews() {
        super.initViews();
        getLayoutInflater().inflate(R.layout.layout_course_practise_intonation, mRlVoiceView, true);
        getLayoutInflater().inflate(R.layout.layout_course_practise_intonation_above, mRlAboveController, true);
        findViewById(R.id.btv_practise_time).setOnClickListener(this);
        mBtvPerfect = (BaseTextView) findViewById(R.id.btv_perfect);
        mBtvGood = (BaseTextView) findViewById(R.id.btv_good);
        mBtvNormal = (BaseTextView) findViewById(R.id.btv_normal);
        mBtvBad = (BaseTextView) findViewById(R.id.btv_bad);
        mBtvMiss = (BaseTextView) findViewById(R.id.btv_miss);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/DIN_Medium.ttf");
        mBtvPerfect.setTypeface(typeFace);
        ((BaseTextView) findViewById(R.id.btv_perfect_name)).setTypeface(typeFace);
        mBtvGood.setTypeface(typeFace);
        ((BaseTextView) findViewById(R.id.btv_good_name)).setTypeface(typeFace);
        mBtvNormal.setTypeface(typeFace);
        ((BaseTextView) findViewById(R.id.btv_normal_name)).setTypeface(typeFace);
        mBtvBad.setTypeface(typeFace);
        ((BaseTextView) findViewById(R.id.btv_bad_name)).setTypeface(typeFace);
        mBtvMiss.setTypeface(typeFace);
        ((BaseTextView) findViewById(R.id.btv_miss_name)).setTypeface(typeFace);

        mVPerfect = findViewById(R.id.v_perfect);
        mVGood = findViewById(R.id.v_good);
        mVNormal = findViewById(R.id.v_normal);
        mVBad = findViewById(R.id.v_bad);
        mVMiss = findViewById(R.id.v_miss);

        OvalShape ovalShape = new OvalShape();

        ShapeDrawable pShapeDrawable = new ShapeDrawable(ovalShape);
        pShapeDrawable.getPaint().setColor(getResources().getColor(R.color.o2));
        mVPerfect.setBackgroundDrawable(pShapeDrawable);

        ShapeDrawable gShapeDrawable = new ShapeDrawable(ovalShape);
        gShapeDrawable.getPaint().setColor(getResources().getColor(R.color.y1));
        mVGood.setBackgroundDrawable(gShapeDrawable);

        ShapeDrawable nShapeDrawable = new ShapeDrawable(ovalShape);
        nShapeDrawable.getPaint().setColor(getResources().getColor(R.color.b2));
        mVNormal.setBackgroundDrawable(nShapeDrawable);

        ShapeDrawable bShapeDrawable = new ShapeDrawable(ovalShape);
        bShapeDrawable.getPaint().setColor(getResources().getColor(R.color.r2));
        mVBad.setBackgroundDrawable(bShapeDrawable);

        ShapeDrawable mShapeDrawable = new ShapeDrawable(ovalShape);
        mShapeDrawable.getPaint().setColor(getResources().getColor(R.color.black_small));
        mVMiss.setBackgroundDrawable(mShapeDrawable);

        String temp = "0";
        mBtvPerfect.setText(temp);
        mBtvGood.setText(temp);
        mBtvNormal.setText(temp);
        mBtvBad.setText(temp);
        mBtvMiss.setText(temp);

        mGbProgress = (GradientButton) findViewById(R.id.gb_progress);
        mGbProgress.setMax(TOTAL_SCORE);
        mGbProgress.setProgress(0);

        mVrvIntonation = (VoiceRangeView) findViewById(R.id.vrv_intonation);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRlVoiceView.getLayoutParams();
        // The voice area is sized from the screen width, e.g. 1080 px wide gives (int) 993.6 = 993
        // px high.
        lp.height = (int) (DeviceConfig.displayWidthPixels() * 0.92f);

        mPpb = (PracticeProgressButton) findViewById(R.id.iv_middle);
        mPpb.setIcon(R.mipmap.course_practice_star);
        mPpb.setOnClickListener(this);
    }

    /**
     * Prepares a sung action (type 1) only. It builds the output paths, reloads the engine when
     * the MIDI differs from the last one, and loads the reference notes and pitch range into the
     * view. It also sets the result's score ceiling to the MIDI's maximum score.
     */
    private void init(StepActionModel action) {
        if (action.getActionType() == 1) {
            audioPath = courseResultPath + mTrainInfo.getStep() + ".m4a";
            dataPath = courseResultPath + mTrainInfo.getStep() + ".txt";
            if (action.getActionType() == 1) {
                // midName starts null, so the first sung action always initializes the engine;
                // initEngine() reads the same action through actionIndex.
                if (!action.getMid().equals(midName)) {
                    initEngine();
                }
                midName = action.getMid();
            }
            mVrvIntonation.initView(VoiceRangeView.ViewType.VOICE_COURSE,
                    pitchEngine.pitchInfos,
                    pitchEngine.maxMidiNote4UI,
                    pitchEngine.minMidiNote4UI,
                    pitchEngine.validNoteHeight4UI);

            mVrvIntonation.start();
            mCourseResult.setScore(pitchEngine.maxMidiScore);
        }
    }

    @Override
    protected void initEngine() {
        super.initEngine();
        if (pitchEngine == null) {
            pitchEngine = new PitchEngine();
            pitchEngine.resetMidiFile(coursePath + model.getAction().get(actionIndex).getMid());
            pitchEngine.setTsPitchUtilsPlayTime(this);
            pitchEngine.setTsPitchUtilsDidEnterNote(this);
            pitchEngine.setTsPitchUtilsDidGenVoiceData(this);
            pitchEngine.setTsPitchUtilsDidEndAll(this);
            pitchEngine.setTsPitchUtilsDidDoneNote(this);
        } else {
            pitchEngine.resetMidiFile(coursePath + model.getAction().get(actionIndex).getMid());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventProxy.removeEventListener(this);
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (genDataTask != null) {
            genDataTask.cancel();
        }
        // The engine is stopped before it is destroyed and released, so no callback reaches the
        // activity while it is being torn down.
        if (pitchEngine != null) {
            pitchEngine.stopEngine();
            pitchEngine.destoryEngine();
            pitchEngine.release();
        }
    }

    /**
     * Tallies the finished note by its rating, then posts the view update to the UI. The rating
     * goes in as a Task argument and comes back out as an Integer, while the progress bar reads
     * the engine's curScore rather than mscore.
     */
    @Override
    public void pitchUtilsDidDoneNote(final TSPitchInfo aInfo, final float mscore, final float mtotalScore) {
        switch (aInfo.noteResult) {
            case 0:
                numPerfect++;
                break;

            case 1:
                numGood++;
                break;

            case 2:
                numNormal++;
                break;

            case 3:
                numBad++;
                break;
            case 4:
                numMiss++;
                break;

            default:
                break;
        }

        new Task(10, new ITaskHandler() {

            @Override
            public void handler(Task task, int msg, Object[] args) {
                mVrvIntonation.pitchUtilsDone(aInfo);
                showNoteResult(pitchEngine.curScore, (Integer) args[0]);
            }
        }, aInfo.noteResult).postToUI();
    }

    @Override
    public void pitchUtilsDidEndAll(float mScore, float mtotalScore) {
        onActionPractiseCompleted();
        if (isPractiseCompletedInCurrentStep) {
            if (!manualStop) {
                saveLevel(mScore, (int) totalTime);
                final String dataTempPath = dataPath;
                // The pitch list is copied into a new ArrayList before the background write, so
                // the saving task works on a snapshot that does not change when the next action
                // reloads the engine.
                final ArrayList<TSPitchInfo> pitchInfoArrayList = new ArrayList<TSPitchInfo>(pitchEngine.pitchInfos);
                new Task(12, new ITaskHandler() {

                    @Override
                    public void handler(Task task, int msg, Object[] args) {
                        CourseUtils.saveIntonationPractisePoint((ArrayList<TSPitchInfo>) args[1], (String) args[0]);
                    }
                }, dataTempPath, pitchInfoArrayList).postToBackground();
            }

            // Moving on is posted to the UI, because startPractise() touches views and may open
            // another activity.
            new Task(11, new ITaskHandler() {
                @Override
                public void handler(Task task, int msg, Object[] args) {
                    if (!manualStop) {
                        actionIndex++;
                    }
                    if (isValid()) {
                        startPractise();
                    }
                }
            }).postToUI();
        }
    }

    @Override
    public void pitchEnterNoteCallback(TSPitchInfo aInfo) {
    }

    @Override
    public void pitchUtilsDidGenVoiceData(TSPitchInfo aInfo) {
        genDataTask.postToUI();
    }

    @Override
    public void pitchUtilsPlayTime(float mtime, float mtotalTime) {
        if (!manualStop) {
            totalTime = mtotalTime;
            time = mtime;
            timerTask.postToUI();
        }
    }

    @Override
    protected void startPractise() {
        super.startPractise();
        if (actionIndex >= model.getAction().size()) {
            nextStep();
        } else {
            if (timerTask != null) {
                timerTask.cancel();
            }
            // The view is cleared only on the first action of a step; later actions reset it
            // through resetTempNum().
            if (actionIndex == 0) {
                mVrvIntonation.reset();
            }
            StepActionModel action = model.getAction().get(actionIndex);
            // Picks one accompaniment at random: with 3 files the index is 0, 1 or 2, and with
            // none it stays 0 and is never used.
            int index = action.getAudio().size();
            if (index > 0) {
                index = new Random().nextInt(index);
            }
            switch (model.getStepType()) {
                // Step type 0 has nothing to sing, so each of its actions is skipped and the
                // recursion reaches nextStep().
                case 0:
                    actionIndex++;
                    startPractise();
                    break;

                case 1: {
                    // Action type 2 is skipped within a sung step; type 0 still passes through
                    // init() and resetTempNum() before it is skipped.
                    if (action.getActionType() == 2) {
                        actionIndex++;
                        startPractise();
                        break;
                    }
                    init(action);
                    resetTempNum();
                    if (action.getActionType() == 0) {
                        actionIndex++;
                        startPractise();
                    } else if (action.getActionType() == 1) {
                        if (action.getAudio().size() > 0) {
                            // Engine input is chosen from whether a headset is plugged in. If the
                            // action has no audio files, no pitch run starts and no end callback
                            // follows.
                            TSAEConfig.setAudioEngineIsMic(MediaInfoUtils.isHeadSetIn);
                            pitchEngine.startPitch(coursePath + action.getAudio().get(index), audioPath);
                        }
                    }
                }
                break;

                // Step type 2 is a rest: control passes, with the result so far, to the rest
                // screen, and this activity closes.
                case 2: {
                    CourseIntonationRestActivity.open(this, mTrainInfo, mCourseResult, practiceType, data, instanceId, groupId, ordinal);
                    finish();
                }
                break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void nextStep() {
        super.nextStep();
        // After super.nextStep() the step number has passed the last step, so the course is
        // finished and the result screen opens; otherwise the next step's model is loaded and
        // practice restarts from its first action.
        if (mTrainInfo.getStep() > intonationDetailInfo.getStep().size()) {
            PracticeIntonationResultActivity.open(this, mTrainInfo, mCourseResult, practiceType, data, instanceId, groupId, ordinal);
            finish();
        } else {
            model = intonationDetailInfo.getStep().get(mTrainInfo.getStep() - 1);
            actionIndex = 0;
            setStepInfo(model.getName(), mTrainInfo.getStep(), intonationDetailInfo.getStep().size());
            startPractise();
        }
    }

    @Override
    protected void invalidCurrentLevel() {
        super.invalidCurrentLevel();
        if (pitchEngine != null) {
            pitchEngine.stopEngine();
        }
    }

    /**
     * Records one sung action with its rating counts, score, length and file paths. The pass flag
     * is set when the score reaches the course standard, e.g. with a standard of 60 a score of 60
     * passes and 59.9 fails.
     */
    private void saveLevel(float score, int time) {
        CourseIntonationPractiseResult intonationPractiseResult = new CourseIntonationPractiseResult(numPerfect, numGood, numNormal, numBad, numMiss, score, time, model.getName(), model.getStepType());
        intonationPractiseResult.setAudioPath(audioPath);
        intonationPractiseResult.setPractiseTime(practiseTime);
        intonationPractiseResult.setLevel(mTrainInfo.getStep());
        intonationPractiseResult.setCourseId(mTrainInfo.getTrainId());
        intonationPractiseResult.setResult(dataPath);
        intonationPractiseResult.setMaxScore(pitchEngine.maxMidiScore);
        mCourseResult.addPass(score >= intonationDetailInfo.getStandard());
        mCourseResult.addIntonationPractiseResult(intonationPractiseResult);
    }

    private void onIntonationEnd(int scoreType) {
        // Ratings 0..4 animate their own counter; any other value, such as the -1 from
        // resetTempNum(), writes all five counters at once without animation.
        switch (scoreType) {
            case 0:
                startScoreAnimation(mBtvPerfect, scoreType);
                break;

            case 1:
                startScoreAnimation(mBtvGood, scoreType);
                break;

            case 2:
                startScoreAnimation(mBtvNormal, scoreType);
                break;

            case 3:
                startScoreAnimation(mBtvBad, scoreType);
                break;

            case 4:
                startScoreAnimation(mBtvMiss, scoreType);
                break;

            default:
                mBtvPerfect.setText(String.valueOf(numPerfect));
                mBtvGood.setText(String.valueOf(numGood));
                mBtvNormal.setText(String.valueOf(numNormal));
                mBtvBad.setText(String.valueOf(numBad));
                mBtvMiss.setText(String.valueOf(numMiss));
                break;
        }
    }

    private void showNoteScoreResult(float levelScore) {
        mGbProgress.setProgress((int) levelScore);
    }

    private void showNoteResult(float levelScore, int scoreType) {
        showNoteScoreResult(levelScore);
        onIntonationEnd(scoreType);
    }

    /**
     * Zeroes the tallies and the display before each sung action, so every saved result counts
     * only its own notes.
     */
    private void resetTempNum() {
        numPerfect = 0;
        numGood = 0;
        numNormal = 0;
        numBad = 0;
        numMiss = 0;
        showNoteResult(0, -1);
        mVrvIntonation.reset();
    }

    /**
     * The field scoreType holds only the latest rating, so if a second note ends within the 200 ms
     * animation, the listener refreshes the counter of the later rating.
     */
    private void startScoreAnimation(View view, int scoreType) {
        if (view != null) {
            this.scoreType = scoreType;

            // The text slides up by its own height, from 1 px to -height.
            TranslateAnimation animation = new TranslateAnimation(0, 0, 1, -view.getHeight());
            animation.setDuration(200);
            animation.setAnimationListener(animationListener);
            view.clearAnimation();
            view.startAnimation(animation);
        }
    }
}
