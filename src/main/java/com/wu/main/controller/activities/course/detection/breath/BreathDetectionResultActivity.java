/*
 * Shows the result of a breath check. Power, stability and duration arrive from the detection
 * screen and are first graded locally against built-in thresholds into levels 1–5, shown as D to
 * S, with the overall level being the lowest. The same values are then submitted through
 * BreathDetectionResultData. A successful reply replaces the values, thresholds, sub-scores,
 * overall score, beat text and new-record flag, then redraws everything. Leaving through back or
 * the complete button uploads the recorded audio and point files, submits again with their
 * uploaded names and the reply's creation time, and finishes after that reply. refreshScore writes
 * to the views bound in initViews.
 */
package com.wu.main.controller.activities.course.detection.breath;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.activities.course.back_listen.PlayOscillogramActivity;
import com.wu.main.model.data.detection.BreathDetectionResultData;
import com.wu.main.model.info.detection.breath.BreathDetectionResultInfo;
import com.wu.main.tools.haochang.file.upload.FileUploadManger;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FileAudio;
import com.wu.main.widget.progressview.DetectionBar;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BreathDetectionResultActivity extends BaseActivity {
    private ImageView mIvNewRecord;
    private BaseTextView mBtvLevelLeft;
    private BaseTextView mBtvBeat;
    private BaseTextView mBtvPower;
    private BaseTextView mBtvStability;
    private BaseTextView mBtvDuration;
    private BaseTextView mBtvPowerLevel;
    private BaseTextView mBtvStabilityLevel;
    private BaseTextView mBtvDurationLevel;
    private BaseTextView mBtvPreview;
    private RelativeLayout mRlInfoTop;
    private LinearLayout mLlInfos;
    private String checkName;
    private int checkId;
    private int power;
    private int stability;
    private int duration;
    private String audioPath;
    private String pointPath;
    private DetectionBar mDbTime;
    private DetectionBar mDbStability;
    private DetectionBar mDbPower;
    /**
     * Overall level from 1 to 5. It starts as the lowest local sub-score and may be replaced by
     * the server's score.
     */
    private int score;
    private BaseTextView btv_complete;

    /**
     * Each metric has four ascending cut-offs that split values into five bands. Defaults are set
     * in initData and may be overwritten from the server reply; the detection bars are drawn from
     * them.
     */
    private int[] timeArray;
    private int[] powerArray;
    private int[] stabilityArray;
    /**
     * Text inserted into the beat line. It stays "0.0" and hidden until a successful server reply.
     */
    private String beat;
    private int powerScore;
    private int timeScore;
    private int stabilityScore;
    /**
     * The first server reply, kept for its creation time on the final submit; it is null if that
     * submit failed, and 0 is sent instead.
     */
    private BreathDetectionResultInfo info;

    /**
     * The bundle keys must match those read in receiveParam.
     */
    public static void open(Context context, String checkName, int checkId, int power, int stability, int duration, String detectionPath, String point) {
        Intent intent = new Intent(context, BreathDetectionResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("checkName", checkName);
        bundle.putInt("checkId", checkId);
        bundle.putInt("power", power);
        bundle.putInt("stability", stability);
        bundle.putInt("duration", duration);
        bundle.putString("audioPath", detectionPath);
        bundle.putString("pointPath", point);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_test" + checkId + "_result";
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        checkName = intent.getStringExtra("checkName");
        // Absent extras default to 0. With the default thresholds, a duration of 0 grades as 1
        // (D).
        checkId = intent.getIntExtra("checkId", 0);
        power = intent.getIntExtra("power", 0);
        stability = intent.getIntExtra("stability", 0);
        duration = intent.getIntExtra("duration", 0);
        audioPath = intent.getStringExtra("audioPath");
        pointPath = intent.getStringExtra("pointPath");
    }

    @Override
    protected void initData() {
        super.initData();
        timeArray = new int[]{6, 10, 15, 20};
        powerArray = new int[]{10, 20, 25, 30};
        stabilityArray = new int[]{60, 80, 85, 90};
        beat = "0.0";

        // The threshold arrays must be filled before these calls, because each grading method
        // reads them.
        timeScore = getTimeScore(duration);
        powerScore = getPowerScore(power);
        stabilityScore = getStabilityScore(stability);
        // overall score is the lowest of the three sub-scores
        score = getTimeScore(duration) < getPowerScore(power) ? getTimeScore(duration) : getPowerScore(power);
        // For example, duration 12, power 35 and stability 70 grade as 3, 5 and 2, so the overall
        // score is 2 and shows as "C".
        score = score < getStabilityScore(stability) ? score : getStabilityScore(stability);
        refreshScore();

        BreathDetectionResultData data = new BreathDetectionResultData();
        // This first submission sends no file names and a creation time of 0; onBackPressed
        // repeats it with the uploaded file names.
        data.submitDetectionResult(this, checkId, power, stability, duration, new BreathDetectionResultData.IDetectionResult() {

            @Override
            public void onResult(boolean isSuccess, BreathDetectionResultInfo info) {
                if (isSuccess && info != null) {
                    BreathDetectionResultActivity.this.info = info;

                    // The server's score replaces the locally computed minimum, and its values and
                    // sub-scores replace the local ones below.
                    score = info.getScore();
                    beat = info.getScoreScale();
                    if (info.getNewRecord() == 1) {
                        mIvNewRecord.setVisibility(View.VISIBLE);
                    } else {
                        mIvNewRecord.setVisibility(View.GONE);
                    }
                    power = info.getMyPower();
                    stability = info.getMyStability();
                    duration = info.getMyTime();
                    powerScore = info.getPowerScore();
                    stabilityScore = info.getStabilityScore();
                    timeScore = info.getTimeScore();
                    // Only the first four entries of each server array are read, one for each
                    // cut-off.
                    timeArray[0] = info.getIntArray_time().optInt(0);
                    timeArray[1] = info.getIntArray_time().optInt(1);
                    timeArray[2] = info.getIntArray_time().optInt(2);
                    timeArray[3] = info.getIntArray_time().optInt(3);
                    powerArray[0] = info.getIntArray_power().optInt(0);
                    powerArray[1] = info.getIntArray_power().optInt(1);
                    powerArray[2] = info.getIntArray_power().optInt(2);
                    powerArray[3] = info.getIntArray_power().optInt(3);
                    stabilityArray[0] = info.getIntArray_stability().optInt(0);
                    stabilityArray[1] = info.getIntArray_stability().optInt(1);
                    stabilityArray[2] = info.getIntArray_stability().optInt(2);
                    stabilityArray[3] = info.getIntArray_stability().optInt(3);
                    // The beat line is shown only once a server reply carries a percentage.
                    mBtvBeat.setVisibility(View.VISIBLE);
                    refreshScore();
                }
            }
        }, null, null, 0L);
    }

    /**
     * Redraws every text and bar from the current fields. It runs once after local grading and
     * again after a successful server reply.
     */
    private void refreshScore() {
        mBtvLevelLeft.setText(getLevel(score));
        mBtvBeat.setText(String.format(Locale.getDefault(), getResources().getString(R.string.detection_breath_detect_result_beat), beat));
        mBtvPower.setText(String.format(Locale.getDefault(), getResources().getString(R.string.detection_breath_detect_result_power), power));
        mBtvStability.setText(String.format(Locale.getDefault(), getResources().getString(R.string.detection_breath_breath_detect_result_stability), stability));
        mBtvDuration.setText(String.format(Locale.getDefault(), getResources().getString(R.string.detection_breath_detect_result_duration), duration));
        mBtvDurationLevel.setText(getLevel(timeScore));
        mBtvStabilityLevel.setText(getLevel(stabilityScore));
        mBtvPowerLevel.setText(getLevel(powerScore));

        // Each bar receives its four cut-offs and then the measured value to place against them.
        mDbTime.setGroupValue(timeArray[0], timeArray[1], timeArray[2], timeArray[3]);
        mDbTime.setProgress(duration);
        mDbStability.setGroupValue(stabilityArray[0], stabilityArray[1], stabilityArray[2], stabilityArray[3]);
        mDbStability.setProgress(stability);
        mDbPower.setGroupValue(powerArray[0], powerArray[1], powerArray[2], powerArray[3]);
        mDbPower.setProgress(power);
    }

    /**
     * The comparison is strict, so a value equal to a cut-off falls into the higher band. With the
     * defaults, power 20 is not below 20 but is below 25, so it scores 3.
     */
    private int getPowerScore(int power) {
        int score;
        if (power < powerArray[0]) {
            score = 1;
        } else if (power < powerArray[1]) {
            score = 2;
        } else if (power < powerArray[2]) {
            score = 3;
        } else if (power < powerArray[3]) {
            score = 4;
        } else {
            score = 5;
        }
        return score;
    }

    /**
     * With the defaults 6/10/15/20, a time of 15 scores 4 and a time of 20 or more scores 5.
     */
    private int getTimeScore(int time) {
        int score;
        if (time < timeArray[0]) {
            score = 1;
        } else if (time < timeArray[1]) {
            score = 2;
        } else if (time < timeArray[2]) {
            score = 3;
        } else if (time < timeArray[3]) {
            score = 4;
        } else {
            score = 5;
        }
        return score;
    }

    /**
     * With the defaults 60/80/85/90, a stability of 59 scores 1 and a stability of 85 scores 4.
     */
    private int getStabilityScore(int stability) {
        int score;
        if (stability < stabilityArray[0]) {
            score = 1;
        } else if (stability < stabilityArray[1]) {
            score = 2;
        } else if (stability < stabilityArray[2]) {
            score = 3;
        } else if (stability < stabilityArray[3]) {
            score = 4;
        } else {
            score = 5;
        }
        return score;
    }

    /**
     * Maps levels 1 to 5 onto D, C, B, A and S. Any other value, such as a server score of 0,
     * gives an empty string.
     */
    private String getLevel(int score) {
        String result = "";
        switch (score) {
            case 1:
                result = "D";
                break;
            case 2:
                result = "C";
                break;
            case 3:
                result = "B";
                break;
            case 4:
                result = "A";
                break;
            case 5:
                result = "S";
                break;
        }
        return result;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_breath_detection_result);
        TitleView tv_title = (TitleView) findViewById(R.id.tv_title);
        tv_title.setTitle(checkName);
        mIvNewRecord = (ImageView) findViewById(R.id.iv_newRecord);
        mBtvLevelLeft = (BaseTextView) findViewById(R.id.btv_level_left);
        mBtvBeat = (BaseTextView) findViewById(R.id.btv_beat);
        // INVISIBLE keeps the line's space in the layout until the server reply reveals it.
        mBtvBeat.setVisibility(View.INVISIBLE);
        mBtvPower = (BaseTextView) findViewById(R.id.btv_power);
        mBtvStability = (BaseTextView) findViewById(R.id.btv_stability);
        mBtvDuration = (BaseTextView) findViewById(R.id.btv_duration);
        mBtvPowerLevel = (BaseTextView) findViewById(R.id.btv_power_level);
        mBtvStabilityLevel = (BaseTextView) findViewById(R.id.btv_stability_level);
        mBtvDurationLevel = (BaseTextView) findViewById(R.id.btv_duration_level);
        mBtvPreview = (BaseTextView) findViewById(R.id.btv_preview);
        mBtvPreview.setOnClickListener(this);
        mRlInfoTop = (RelativeLayout) findViewById(R.id.rl_top);
        mLlInfos = (LinearLayout) findViewById(R.id.ll_infos);
        mDbTime = (DetectionBar) findViewById(R.id.db_time);
        mDbStability = (DetectionBar) findViewById(R.id.db_stability);
        mDbPower = (DetectionBar) findViewById(R.id.db_power);
        btv_complete = (BaseTextView) findViewById(R.id.btv_complete);
        btv_complete.setOnClickListener(this);
    }

    /**
     * The default back behaviour is never invoked, so this screen closes only through finish()
     * after the second submit. An upload error just closes the dialog and leaves the user here.
     * The list order matters: index 0 is the audio file and index 1 is the point file, and both
     * are read back by index in onComplete.
     */
    @Override
    public void onBackPressed() {
        final JiaoChangDialog dialog = new JiaoChangDialog.Builder(this)
                .dialogEnum(JiaoChangDialog.DialogEnum.UP_LOAD)
                .cancelableOnTouchOutside(false)
                .cancelable(false)
                .build();
        dialog.show();
        ArrayList<FileAudio> list = new ArrayList<>(2);
        // The audio entry carries the measured duration; the point file is given 0.
        list.add(new FileAudio(audioPath, SDCardUtils.getFileSize(audioPath), duration));
        list.add(new FileAudio(pointPath, SDCardUtils.getFileSize(pointPath),0));
        FileUploadManger.getIns().uploadSongs(BreathDetectionResultActivity.this, true, list, new OnUploadListener<List<FileAudio>, JSONObject>() {
            @Override
            public void onWaiting(List<FileAudio> fileAudio) {

            }

            @Override
            public void onStart(List<FileAudio> fileAudio) {

            }

            @Override
            public void onPercentChange(List<FileAudio> fileAudio, int current) {
                if (dialog != null) {
                    dialog.setProgress(current);
                }
            }

            @Override
            public void onError(List<FileAudio> fileAudio, UploadCodeEnum error) {
                JiaoChangDialog.closeDialog();
            }

            @Override
            public void onComplete(final List<FileAudio> fileAudio, JSONObject jsonObject) {
                BreathDetectionResultData data = new BreathDetectionResultData();
                // The final submission repeats the measured values and adds the uploaded point
                // file name, then the audio file name, and the first reply's creation time.
                data.submitDetectionResult(BreathDetectionResultActivity.this, checkId, power, stability, duration, new BreathDetectionResultData.IDetectionResult() {

                    @Override
                    public void onResult(boolean isSuccess, BreathDetectionResultInfo info) {
                        // The screen finishes whether or not this submission succeeded.
                        JiaoChangDialog.closeDialog();
                        finish();
                    }
                }, fileAudio.get(1).getFileName(), fileAudio.get(0).getFileName(), info == null ? 0L : info.getCreateTime());
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String talkingId = null;
        switch (v.getId()) {
            case R.id.btv_preview:
                // Replays the recorded audio with its point file, tagging the replay screen with
                // its own analytics page name.
                PlayOscillogramActivity.open(this, getResources().getString(R.string.title_breath_detection_result_preview), audioPath, pointPath, 0.0F, "page_test" + checkId + "_relisten");
                talkingId = "testresult_btn_listen_click";
                break;
            case R.id.btv_complete:
                // Completing reuses the back path, so it also uploads and submits before
                // finishing.
                onBackPressed();
                talkingId = "testresult_btn_done_click";
                break;
        }
        // The id stays null for any other view, so no analytics event is sent.
        if (!TextUtils.isEmpty(talkingId)) {
            clickEvent(talkingId, String.valueOf(checkId));
        }
    }
}
