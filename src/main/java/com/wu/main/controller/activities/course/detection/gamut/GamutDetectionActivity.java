/*
 * Runs a live vocal range test. TSMainFreEngine sends pitch samples to mainFreDidGenData, which
 * feeds a note and duration to GamutView once the same whole note has held long enough. GamutView
 * reports its range back through onRangeChange; that range is stored in gamutStart/gamutEnd,
 * mirrored in the adapter's piano list, and passed to the result screen by the right title button.
 * Tapping a piano key plays a raw audio clip through MediaManager, and while that clip sounds,
 * samples do not count. On first entrance, tips chain through runnables posted on mVDetectionTime:
 * start tip, then time tip, then piano tip, then complete tip.
 */
package com.wu.main.controller.activities.course.detection.gamut;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dravoza.haochang.widget.listview.BaseListView;
import com.welrelia.main.TSMainFreEngine;
import com.welrelia.main.TSPitchInfo;
import com.wu.main.R;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.course.detection.BaseDetectionActivity;
import com.wu.main.controller.adapters.detection.GamutDetectionAdapter;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaManager;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.wu.main.widget.title.TitleView;
import com.wu.main.widget.view.gamut.GamutView;

public class GamutDetectionActivity extends BaseDetectionActivity implements TSMainFreEngine.TSMainFreDataCallback, TitleView.IOnLeftBtnClickListener,
        TitleView.IOnRightBtnClickListener, GamutView.IRangeChangeListener, GamutDetectionAdapter.IGamutDetectionPianoClick {

    private ImageView mIvPiano;

    private GamutView mGvGamut;

    private BaseListView mBlvList;

    private GamutDetectionAdapter adapter;

    private TSMainFreEngine mGamutEngine;

    private View mVComplete;
    private View mVDetectionTime;
    private View mVPiano;
    private View mVStartDetection;

    private Animation mAShow;
    private Animation mAGone;

    /**
     * Set and cleared by the media listener below. While true, pitch samples only restart the
     * current note run.
     */
    private boolean isPianoSound = false;
    private boolean isPianoTipGoneOutOf5s;
    /**
     * The complete tip is shown only once this flag and isPianoTipGoneOutOf5s are both true,
     * whichever becomes true last.
     */
    private boolean isGamutRangeNotExpandOutOf10s = false;
    private boolean isShowComplete;
    private boolean isShowDetectionTime;
    private boolean isFirstEntrance;
    private boolean isShowPiano;

    private int gamutStart;
    private int gamutEnd;
    /**
     * The gamutEnd value seen at the previous rangeTimer tick. It is compared with the current
     * value to tell whether the upper bound grew during the last 10 s.
     */
    private int tempEndNoteValue;

    private int currentNote;
    private float currentStartTime;

    private MediaManager mediaManager;

    /**
     * Re-posts itself every 10 s. If gamutEnd was 60 at one tick and is still 60 at the next, the
     * range counts as stalled; if the piano tip period is already over, the complete tip is posted
     * and polling stops.
     */
    private Runnable rangeTimer = new Runnable() {
        @Override
        public void run() {
            if (tempEndNoteValue != gamutEnd){
                tempEndNoteValue = gamutEnd;
                isGamutRangeNotExpandOutOf10s = false;
            } else {
                isGamutRangeNotExpandOutOf10s = true;
                if (isPianoTipGoneOutOf5s) {
                    isShowComplete = true;
                    mVDetectionTime.post(completeRun);
                    return;
                }
            }
            mVDetectionTime.postDelayed(this,10000L);
        }
    };

    private Runnable pianoRun = new Runnable() {
        @Override
        public void run() {
            // isShowPiano selects the role of this runnable. When true it shows the piano tip.
            // When false (the tip was dismissed by opening the piano list) it marks the 5 s as
            // passed and, if the range already stalled, shows the complete tip and cancels
            // rangeTimer.
            if (isShowPiano) {
                mVPiano.setVisibility(View.VISIBLE);
                mVPiano.startAnimation(mAShow);
            } else{
                isPianoTipGoneOutOf5s = true;
                if (isGamutRangeNotExpandOutOf10s){
                    isShowComplete = true;
                    mVDetectionTime.post(completeRun);
                    mVDetectionTime.removeCallbacks(rangeTimer);
                }
            }
        }
    };

    private Runnable completeRun = new Runnable() {
        @Override
        public void run() {
            // A toggle: the first run shows the tip and re-posts itself 5 s later, and that second
            // run hides it.
            if (mVComplete.getVisibility() == View.GONE) {
                mVComplete.setVisibility(View.VISIBLE);
                mVComplete.startAnimation(mAShow);
                mVDetectionTime.postDelayed(this,5000L);
            } else{
                mVComplete.setVisibility(View.GONE);
            }
        }
    };

    private Runnable timeRun = new Runnable() {
        @Override
        public void run() {
            isShowDetectionTime = true;
            mVDetectionTime.setVisibility(View.VISIBLE);
            mVDetectionTime.startAnimation(mAShow);
        }
    };

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // Called after super, so the check id is always GAMUT whatever the intent carried.
        checkId = DetectionTypeEnum.GAMUT.getCheckId();
    }

    @Override
    protected void onBackNegative() {
        super.onBackNegative();
        startDetection();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_gamut_detection);
        ((TitleView) findViewById(R.id.tv_title))
                .setTitle(R.string.detection_gamut)
                .setRightText(R.string.title_detection_gamut_complete)
                .setLeftClickListener(this)
                .setRightClickListener(this);
        mIvPiano = (ImageView) findViewById(R.id.iv_piano);
        mIvPiano.setOnClickListener(this);
        mGvGamut = (GamutView) findViewById(R.id.gv_gamut);
        mGvGamut.setRangeChangeListener(this);

        mBlvList = (BaseListView) findViewById(R.id.blv_list);
        adapter = new GamutDetectionAdapter(this);
        adapter.setGamutDetectionPianoClick(this);
        mBlvList.setAdapter(adapter);
        // Deferred to a later UI message so the visible positions read in setListViewSelection are
        // available. The list then stays hidden until the piano button opens it.
        mBlvList.post(new Runnable() {
            @Override
            public void run() {
                setListViewSelection(53);
                mBlvList.setVisibility(View.GONE);
            }
        });

        mVStartDetection = findViewById(R.id.ll_start_detection);
        mVDetectionTime = findViewById(R.id.btv_time_tip);
        mVPiano = findViewById(R.id.btv_piano_tip);
        mVComplete = findViewById(R.id.btv_complete_tip);
    }

    @Override
    protected void initData() {
        super.initData();
        mediaManager = MediaManager._ins().setAutoPlay(true, true).setListener(listener);
        // Defaults to true, so tips show until the first voiced sample stores false.
        isFirstEntrance = HelperUtils.getHelperAppInstance().getBValue("gamut_detection_first_entrance",true);
        if (isFirstEntrance){
            // The fade animations are loaded only here, because the tips that use them appear only
            // on first entrance.
            mAShow = AnimationUtils.loadAnimation(this,R.anim.fade_appear_300);
            mAGone = AnimationUtils.loadAnimation(this,R.anim.fade_disappear_300);
        }
    }

    @Override
    protected void initEngine() {
        super.initEngine();
        mGamutEngine = new TSMainFreEngine();
        mGamutEngine.setTsMainFreDataCallback(this);
    }

    @Override
    protected void startDetection() {
        super.startDetection();
        if (mediaManager != null) {
            // Any piano clip still playing is stopped before the engine starts listening again.
            mediaManager.stopPlay();
        }
        mGamutEngine.startJni();
        if (isFirstEntrance){
            mVStartDetection.setVisibility(View.VISIBLE);
            mVStartDetection.startAnimation(mAShow);
        }
    }

    @Override
    protected void stopDetection() {
        super.stopDetection();

        // The first stop ends the tutorial for the rest of this screen. All tips are hidden, and
        // startDetection no longer shows the start tip.
        if (isFirstEntrance){
            isFirstEntrance = false;
            mVStartDetection.setVisibility(View.GONE);
            mVDetectionTime.setVisibility(View.GONE);
            mVPiano.setVisibility(View.GONE);
            mVComplete.setVisibility(View.GONE);
        }

        mGamutEngine.stopJni();
        mGvGamut.stop();
        // The range and the current note run reset to zero, so the next run and the adapter both
        // start empty.
        gamutStart = 0;
        gamutEnd = 0;
        currentNote = 0;
        currentStartTime = 0;
        currentNoteVoicePoint = 0;
        adapter.setDetectedIndex(gamutStart, gamutEnd);
    }

    @Override
    protected void onParentResume() {
        super.onParentResume();
        startDetection();
    }

    @Override
    protected void onResumeFromBackgroundClick() {
        super.onResumeFromBackgroundClick();
        startDetection();
    }

    private void setListViewSelection(int noteValue) {
        // Half the number of rows currently visible. If rows 0..10 are visible, visibleNum is 5: a
        // note at position 30 is selected at 25 so it sits near the middle, and a note at position
        // 3 selects 0. Positions above 80 (85 minus 5) are selected unchanged.
        int visibleNum = (mBlvList.getLastVisiblePosition() - mBlvList.getFirstVisiblePosition()) / 2;
        int maxNotePosition = adapter.getItemPosition(noteValue);
        if (maxNotePosition <= visibleNum) {
            maxNotePosition = 0;
        } else if (maxNotePosition <= (85 - visibleNum)) {
            maxNotePosition -= visibleNum;
        }
        mBlvList.setSelection(maxNotePosition);
    }

    /**
     * Counts repeat samples of currentNote after its first sample; it is reset whenever a new run
     * starts.
     */
    private int currentNoteVoicePoint = 0;

    @Override
    public void mainFreDidGenData(float time, float mainNote, Boolean isMute) {
        if (!isMute){
            // The first voiced sample while the start tip is up stores the preference as false, so
            // later launches skip the tips. It also fades the start tip out and schedules the time
            // tip 5 s later.
            if (isFirstEntrance && mVStartDetection.getVisibility() == View.VISIBLE){
                HelperUtils.getHelperAppInstance().setValue("gamut_detection_first_entrance",false);
                new Task(11,new ITaskHandler() {
                    @Override
                    public void handler(Task task, int msg, Object[] args) {
                        setViewGone(mVStartDetection);
                        mVDetectionTime.postDelayed(timeRun,5000L);
                    }
                }).postToUI();
            }
            // Piano playback restarts the run at this time, so a sounding key is never counted as
            // the singer's note.
            if (isPianoSound) {
                currentStartTime = time;
                currentNoteVoicePoint = 0;
            } else {
                // The fractional pitch is truncated, e.g. 60.7 becomes 60.
                int note = (int) mainNote;
                if (currentNote != note) {
                    System.out.println("GamutDetectionActivity.mainFreDidGenData   新note");
                    currentNote = note;
                    currentStartTime = time;
                    currentNoteVoicePoint = 0;
                } else{
                    currentNoteVoicePoint++;
                    // A run needs its first sample plus three repeats (four in a row) before
                    // GamutView is updated; each further repeat updates it again.
                    if (currentNoteVoicePoint >= 3){
                        System.out.println("GamutDetectionActivity.mainFreDidGenData   刷新点 当前音点个数"+currentNoteVoicePoint+" 耗时："+(time - currentStartTime));
                        // Clamps the note to 24..108, e.g. 110 becomes 108. The duration passed
                        // along is the time since the run's first sample.
                        if (note > 108) {
                            note = 108;
                        } else if (note < 24) {
                            note = 24;
                        }
                        mGvGamut.setActionGamutNoteTime(time - currentStartTime);
                        mGvGamut.setActionGamutNote(note);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Toggles the piano list and its icon. Opening the list scrolls it so the current gamutEnd
        // row is in view.
        if (mBlvList.getVisibility() == View.VISIBLE) {
            mIvPiano.setImageResource(R.mipmap.test_range_piano_uncheck);
            mBlvList.setVisibility(View.GONE);
        } else{
            mIvPiano.setImageResource(R.mipmap.test_range_piano_check);
            setListViewSelection(gamutEnd);
            mBlvList.setVisibility(View.VISIBLE);
            // Opening the list while the piano tip shows counts as seeing it. The tip hides, and
            // isShowPiano false makes the pianoRun posted 5 s later take the completion branch.
            if (mVPiano.getVisibility() == View.VISIBLE){
                setViewGone(mVPiano);
                isShowPiano = false;
                mVDetectionTime.postDelayed(pianoRun,5000L);
            }
        }
        clickEvent("testdo_btn_piano_click","");
    }

    @Override
    public void onLeftBtnClick() {
        onBackPressed();
    }

    @Override
    public void onRightBtnClick() {
        // Sends the range as "low" and "high", forwards the home guide flag (false if absent),
        // then finishes this screen.
        startActivity(new Intent(this, GamutDetectionResultActivity.class)
                .putExtra("low", gamutStart)
                .putExtra("high", gamutEnd)
                .putExtra(IntentConstant.IntentKey_home_guide,getIntent().getBooleanExtra(IntentConstant.IntentKey_home_guide,false)));
        finish();
    }

    @Override
    protected void onBackPositive() {
        super.onBackPositive();
        finish();
    }

    @Override
    public void onRangeChange(int maxValue, int minValue) {
        // The first range change after the time tip appears (not during piano playback) hides that
        // tip, schedules the piano tip 5 s later, and starts rangeTimer polling.
        if (isFirstEntrance && isShowDetectionTime && !isPianoSound && mVDetectionTime.getVisibility() == View.VISIBLE){
            new Task(12,new ITaskHandler() {
                @Override
                public void handler(Task task, int msg, Object[] args) {
                    setViewGone(mVDetectionTime);
                    isShowPiano = true;
                    mVDetectionTime.postDelayed(pianoRun,5000L);
                    mVDetectionTime.post(rangeTimer);
                }
            }).postToUI();
        }
        // The fields are written here, while the adapter update runs later through the posted task
        // and reads the fields at that moment.
        gamutStart = minValue;
        gamutEnd = maxValue;
        new Task(10,new ITaskHandler() {
            @Override
            public void handler(Task task, int msg, Object[] args) {
                adapter.setDetectedIndex(gamutStart, gamutEnd);
            }
        }).postToUI();
    }

    @Override
    public void finish() {
        // Releases the player and engine, then removes every tip runnable from mVDetectionTime so
        // none runs after the screen closes.
        super.finish();
        mGvGamut.stop();
        if (mediaManager != null) {
            mediaManager.stopPlay();
            mediaManager.release();
        }
        if (mGamutEngine != null) {
            mGamutEngine.stopJni();
            mGamutEngine.destoryEngineJni();
            mGamutEngine.release();
        }
        mVDetectionTime.removeCallbacks(pianoRun);
        mVDetectionTime.removeCallbacks(completeRun);
        mVDetectionTime.removeCallbacks(rangeTimer);
        mVDetectionTime.removeCallbacks(timeRun);
    }

    private MediaManager.MediaListener listener = new MediaManager.MediaListener() {
        @Override
        protected void onAction(MediaActionEnum mediaEnum) {
            // Action id 8 marks piano sound as playing and id 13 clears it; all other actions are
            // ignored.
            switch (mediaEnum.id){
                case 8:
                    isPianoSound = true;
                    break;
                case 13:
                    isPianoSound = false;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPianoClick(String note) {
        // The note name is mapped to a value that selects a raw resource: if note4Key returns 60,
        // the clip played is "note60".
        int noteValue = TSPitchInfo.note4Key(note);
        mediaManager.play(getResources().openRawResourceFd(getResources().getIdentifier("note" + noteValue, "raw", getPackageName())), note + ".mp3");
    }

    private void setViewGone(final View view) {
        // Fades a visible view out and sets it GONE when the fade ends; null or already hidden
        // views are skipped. The single mAGone animation is shared, and its listener is replaced
        // on each call.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        mAGone.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(mAGone);
    }
}
