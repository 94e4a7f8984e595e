/*
 * Shows the recording as a sonogram that fills in while the audio plays. open packs the title,
 * audio path, point URL, a reference value and an optional name into the intent. receiveParam
 * reads the reference value and initGraphView sets up the sonogram with it. resolvePointData turns
 * the JSON points into FrequencyModel entries, and playIng and playComplete walk that list by
 * time.
 */
package com.wu.main.controller.activities.course.back_listen;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.widget.view.frequency.FrequencyModel;
import com.wu.main.widget.view.frequency.SonogramView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PlayOscillogramActivity extends BaseBackToListenToActivity {
    private SonogramView mSonogramView;
    private float standardValue;
    ArrayList<FrequencyModel> list = new ArrayList<>();
    private int mPlayIndex = 0;

    /**
     * Overload without a name; the base class then falls back to its default name.
     */
    public static void open(Context context, String mChapterName, String mAudioPath, String mTutorialHzURL, float standardValue) {
        open(context, mChapterName, mAudioPath, mTutorialHzURL, standardValue, null);
    }

    public static void open(Context context, String mChapterName, String mAudioPath, String mTutorialHzURL, float standardValue, String talkingName) {
        Intent intent = new Intent(context, PlayOscillogramActivity.class);
        intent.putExtra(KEY_TITLE, mChapterName);
        intent.putExtra(KEY_AUDIO_PATH, mAudioPath);
        intent.putExtra("pointPath", mTutorialHzURL);
        intent.putExtra("standardValue", standardValue);
        intent.putExtra(BaseBackToListenToActivity.KEY_TALK_NAME, talkingName);
        context.startActivity(intent);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // Defaults to 0 when the caller passed none.
        standardValue = getIntent().getFloatExtra("standardValue", 0f);
    }

    @Override
    protected void initGraphView(LinearLayout container) {
        // Inflates a shared practice layout attached to the container, then hides three parts that
        // playback does not use.
        View contentView = getLayoutInflater().inflate(R.layout.layout_course_practise_breath, container, true);
        mSonogramView = contentView.findViewById(R.id.ov_oscillogram);
        contentView.findViewById(R.id.iv_middle).setVisibility(View.GONE);
        contentView.findViewById(R.id.mov_oscillogram).setVisibility(View.GONE);
        contentView.findViewById(R.id.btv_practise_time).setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSonogramView.getLayoutParams();
        // The height is 71% of the screen width, truncated; for example, a width of 1080 gives
        // 766.
        params.height = (int) (DeviceConfig.displayWidthPixels() * .71);
        mSonogramView.setLayoutParams(params);
        mSonogramView.setMaxValue(50f);
        mSonogramView.setStandardValue(standardValue);
    }

    @Override
    protected void resolvePointData(JSONArray jsonArray) throws JSONException {
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            list.add(new FrequencyModel(jsonArray.getJSONObject(i)));
        }
    }

    @Override
    protected void playIng(long playIngTime) {
        // Resumes from where the last call stopped and draws each point whose time in seconds,
        // times 1000, is at or below the position. For example, times 1, 2 and 3 with position
        // 2500 draw the first two points and leave mPlayIndex at 2.
        int playIndex = mPlayIndex;
        int size = list.size();
        for (; playIndex < size; playIndex++) {
            FrequencyModel model = list.get(playIndex);
            if (model.getTime() * 1000 <= playIngTime) {
                mSonogramView.setVoicePrint(model.getValue(), model.getTime(), model.getDb());
            } else {
                break;
            }
        }
        mPlayIndex = playIndex;
    }

    @Override
    protected void playComplete() {
        // When there are points, the last one is drawn, the index goes back to 0 and the view is
        // reset for the next play. With no points, nothing happens.
        if (!CollectionUtils.isEmpty(list)) {
            FrequencyModel model = list.get(list.size() - 1);
            mSonogramView.setVoicePrint(model.getValue(), model.getTime(), model.getDb());
            mPlayIndex = 0;
            mControllerBtn.setImageResource(R.mipmap.course_begin);
            mSonogramView.reset();
        }
    }
}
