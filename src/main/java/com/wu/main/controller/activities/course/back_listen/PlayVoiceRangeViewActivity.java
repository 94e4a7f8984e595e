/*
 * Replays a recording against a pitch-range graph, with a round progress ring and a countdown of
 * the seconds left. The intent says whether the data comes from a detection and whether it is the
 * high range, and these two flags pick the graph type. Once the point file is parsed, the lowest
 * and highest notes choose the graph's scale through PitchEngine and the view is set up. Each
 * progress tick then moves the ring, the countdown and the graph's current time, and completion
 * rewinds them.
 */
package com.wu.main.controller.activities.course.back_listen;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.progressview.RoundProgressView;
import com.welrelia.main.PitchEngine;
import com.welrelia.main.TSPitchInfo;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.widget.view.voice_range.PlayVoiceRangeView;
import com.wu.main.widget.view.voice_range.VoiceRangeView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PlayVoiceRangeViewActivity extends BaseBackToListenToActivity {
    /*-----------------------variables-----------------------*/
    private RoundProgressView mRoundProgressView;
    private NumberTextView mTimeTv;
    private PlayVoiceRangeView mPlayView;
    private ArrayList<TSPitchInfo> voiceRangeList = new ArrayList<>();
    /**
     * Both flags default to true when missing from the intent. Together they pick the graph type
     * in initVoiceRangeView.
     */
    private boolean isHigh, isDetectionData;
    private TSPitchInfo maxInfo, minInfo;
    /**
     * Set on the first progress tick so that the ring's maximum is set and the graph started only
     * once.
     */
    private boolean isInitProgress = false;

    public static void open(Context context, String mChapterName, String mAudioPath, String mTutorialHzURL, boolean isDetectionData, boolean isHigh) {
        open(context, mChapterName, mAudioPath, mTutorialHzURL, isDetectionData, isHigh, null);
    }

    public static void open(Context context, String mChapterName, String mAudioPath, String mTutorialHzURL, boolean isDetectionData, boolean isHigh, String talkingName) {
        Intent intent = new Intent(context, PlayVoiceRangeViewActivity.class);
        intent.putExtra(KEY_TITLE, mChapterName);
        intent.putExtra(KEY_AUDIO_PATH, mAudioPath);
        intent.putExtra("pointPath", mTutorialHzURL);
        intent.putExtra("isDetectionData", isDetectionData);
        intent.putExtra("isHigh", isHigh);
        intent.putExtra(BaseBackToListenToActivity.KEY_TALK_NAME, talkingName);
        context.startActivity(intent);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        isDetectionData = getIntent().getBooleanExtra("isDetectionData", true);
        isHigh = getIntent().getBooleanExtra("isHigh", true);
    }

    @Override
    protected void resolvePointData(JSONArray jsonArray) throws JSONException {
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            voiceRangeList.add(new TSPitchInfo(jsonArray.getJSONObject(i)));
        }
        // The graph is set up only after all points are parsed, because its scale depends on the
        // lowest and highest notes.
        initVoiceRangeView();
    }

    @Override
    protected void initGraphView(LinearLayout container) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        int defPadding = getResources().getDimensionPixelOffset(R.dimen.padding_large);
        // The params are cast to FrameLayout params, so the container's parent must be a
        // FrameLayout. Margins go on three sides, with none at the bottom.
        lp.setMargins(defPadding, defPadding, defPadding, 0);

        // Inflating with the container as root attaches the layout, so its views can be found from
        // either the container or the returned view.
        View contentView = LayoutInflater.from(this).inflate(R.layout.play_voice_range_layout, container);
        mTimeTv = container.findViewById(R.id.time_tv);
        mRoundProgressView = container.findViewById(R.id.progress_view);
        mRoundProgressView.progressWidthPercent(false);
        mTimeTv.setText("0");
        mPlayView = contentView.findViewById(R.id.voice_range_view);
        // The height starts at 92% of the screen width and then loses a title size and a padding;
        // for example, a width of 1080 gives 993 before the two subtractions.
        int bottomHeight = (int) (DeviceConfig.displayWidthPixels() * .92);
        bottomHeight -= getResources().getDimensionPixelOffset(R.dimen.course_practise_intonation_plot_title_size);
        bottomHeight -= getResources().getDimensionPixelOffset(R.dimen.padding_large);
        mPlayView.getLayoutParams().height = bottomHeight;
    }

    @Override
    protected void playIng(long playIngTime) {
        if (!isInitProgress) {
            isInitProgress = true;
            // durationTime comes from the base class's duration event, and it is read once here as
            // the ring's maximum.
            mRoundProgressView.setMaxProgress(durationTime);
            mPlayView.start();
        }
        mRoundProgressView.setProgress(playIngTime);
        // Seconds left, rounded down by integer division; for example, a length of 30000 and a
        // position of 12500 show 17.
        mTimeTv.setText(String.valueOf((durationTime - playIngTime) / 1000));
        // The graph takes the position divided by 1000; for example, 12500 becomes 12.5.
        mPlayView.setCurrentTime(playIngTime / 1000f);
    }

    @Override
    protected void playComplete() {
        // The graph reset is posted to the UI thread 100 ms later, while the ring and the
        // countdown are cleared at once.
        new Task(1, new ITaskHandler() {
            @Override
            public void handler(Task task, int msg, Object[] args) {
                mPlayView.reset();
            }
        }).postToUI(100L);
        mRoundProgressView.setProgress(0f);
        mTimeTv.setText("0");
        mControllerBtn.setImageResource(R.mipmap.course_begin);
        if (!CollectionUtils.isEmpty(voiceRangeList)) {
            TSPitchInfo pitchInfo = voiceRangeList.get(voiceRangeList.size() - 1);
            // When the gap between durationTime and the end of the last pitch is below 0.2, the
            // graph's current time is set 0.2 past that end.
            if (durationTime - (pitchInfo.timestamp + pitchInfo.duration) < .2f) {
                mPlayView.setCurrentTime(pitchInfo.timestamp + pitchInfo.duration + .2f);
            }
        }
    }

    private void initVoiceRangeView() {
        // With no points, the view is never set up and the data side is simply marked ready.
        if (CollectionUtils.isEmpty(voiceRangeList)) {
            frequencyDataReady = true;
            return;
        }
        for (TSPitchInfo info : voiceRangeList) {
            // The first entry seeds both extremes. The comparisons are strict, so on a tie the
            // earliest entry is kept.
            if (maxInfo == null) {
                maxInfo = info;
                minInfo = info;
            } else {
                if (maxInfo.getNote() < info.getNote()) {
                    maxInfo = info;
                }
                if (minInfo.getNote() > info.getNote()) {
                    minInfo = info;
                }
            }
        }
        // The lowest and highest notes go to PitchEngine. Its first two results are cast to int
        // and its third is passed to initView as a float.
        float[] results = PitchEngine.calPitchUIParamWithMinNote4UIWithMidiMin(minInfo.getNote(), maxInfo.getNote());
        // For detection data, isHigh picks the high or low range type; otherwise the course type
        // is used.
        mPlayView.initView(isDetectionData ? (isHigh ? VoiceRangeView.ViewType.HIGH_RANGE : VoiceRangeView.ViewType.LOW_RANGE) : VoiceRangeView.ViewType.VOICE_COURSE
                , voiceRangeList, (int) results[0], (int) results[1], results[2]);
        frequencyDataReady = true;
    }

}
