/*
 * Replays a recording as a voice print that scrolls in time with the audio. open fills the intent
 * and resolvePointData parses the points into FrequencyModel entries. initGraphView adds a
 * VoicePrintView sized in code. Each progress tick draws the points whose time has passed, and
 * currentIndex remembers how far drawing has got.
 */
package com.wu.main.controller.activities.course.back_listen;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.widget.view.frequency.FrequencyModel;
import com.wu.main.widget.view.frequency.VoicePrintView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PlayVoicePrintViewActivity extends BaseBackToListenToActivity {
    /*-----------------------variables-----------------------*/
    private VoicePrintView mPlayView;
    private ArrayList<FrequencyModel> list = new ArrayList<>();
    /**
     * Index of the next point to draw. It only moves forward until playComplete sets it back to 0.
     */
    private int currentIndex = 0;

    public static void open(Context context, String mChapterName, String mAudioPath, String mTutorialHzURL) {
        open(context, mChapterName, mAudioPath, mTutorialHzURL, null);
    }

    public static void open(Context context, String mChapterName, String mAudioPath, String mTutorialHzURL, String talkingName) {
        Intent intent = new Intent(context, PlayVoicePrintViewActivity.class);
        intent.putExtra(KEY_TITLE, mChapterName);
        intent.putExtra(KEY_AUDIO_PATH, mAudioPath);
        intent.putExtra("pointPath", mTutorialHzURL);
        intent.putExtra(KEY_TALK_NAME, talkingName);
        context.startActivity(intent);
    }

    @Override
    protected void resolvePointData(JSONArray jsonArray) throws JSONException {
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            list.add(new FrequencyModel(jsonArray.getJSONObject(i)));
        }
    }

    @Override
    protected void initGraphView(LinearLayout container) {
        mPlayView = new VoicePrintView(this);
        container.addView(mPlayView);
        // The width matches the parent. The height is 9/16 of the width using integer division,
        // e.g. 1080 gives 607.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceConfig.displayWidthPixels() * 9 / 16);
        mPlayView.setLayoutParams(layoutParams);
        mPlayView.showBottomTime(false);
        mPlayView.setMaxValue(1f);
    }

    @Override
    protected void playIng(long playIngTime) {
        int startIndex = currentIndex;
        int size = list.size();
        // Draws points whose time in seconds, times 1000, is strictly below the position. For
        // example, points at 1 and 2 seconds with position 2000 draw only the first point.
        for (int i = startIndex; i < size; i++) {
            FrequencyModel model = list.get(i);
            if (model.getTime() * 1000 < playIngTime) {
                mPlayView.setVoicePrint(model.getValue(), model.getTime(), model.getDb());
                currentIndex++;
            } else
                break;
        }
    }

    @Override
    protected void playComplete() {
        // Uses a different start icon from the other playback screens, then sets the index back to
        // 0 and clears the view for the next play.
        mControllerBtn.setImageResource(R.mipmap.course_practice_star);
        currentIndex = 0;
        mPlayView.reset();
    }
}
