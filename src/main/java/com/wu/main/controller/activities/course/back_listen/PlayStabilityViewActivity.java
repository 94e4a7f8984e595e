/*
 * Replays a recording with a stability graph drawn from timed TSStabilityPoint entries. open fixes
 * the title, and the graph is a StabilityView added in code with its volume view and read point
 * hidden. On the first progress tick after each start, playIng switches the view into recording
 * mode, then feeds it points as their time passes. playComplete ends recording mode and rewinds,
 * and a failed play shows a dialog.
 */
package com.wu.main.controller.activities.course.back_listen;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welrelia.main.TSStabilityPoint;
import com.wu.main.R;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.widget.stabilityview.StabilityView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PlayStabilityViewActivity extends BaseBackToListenToActivity {
    /*-----------------------variables-----------------------*/

    private StabilityView stabilityView;
    private ArrayList<TSStabilityPoint> points = new ArrayList<>();
    private int currentIndex = 0;
    /**
     * True until the first progress tick after a start; playComplete sets it back to true.
     */
    private boolean isFirst = true;

    public static void open(Context mContext, String audioPath, String hzUrl, String talkingName) {
        Intent intent = new Intent(mContext, PlayStabilityViewActivity.class);
        intent.putExtra(KEY_TITLE, "发声检测");
        intent.putExtra(KEY_AUDIO_PATH, audioPath);
        intent.putExtra("pointPath", hzUrl);
        intent.putExtra(KEY_TALK_NAME, talkingName);
        mContext.startActivity(intent);
    }

    @Override
    protected void resolvePointData(JSONArray data) throws JSONException {
        int length = data.length();
        for (int i = 0; i < length; i++) {
            points.add(new TSStabilityPoint(data.optJSONObject(i)));
        }
    }

    @Override
    protected void initGraphView(LinearLayout container) {
        stabilityView = new StabilityView(this);
        stabilityView.setShowVolumeView(false);
        stabilityView.setShowReadPoint(false);
        container.addView(stabilityView);
        // The container's params are cast to FrameLayout params, so its parent must be a
        // FrameLayout; a top margin is then added.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.topMargin = getResources().getDimensionPixelOffset(R.dimen.padding_large);
    }

    @Override
    protected void playIng(long playIngTime) {
        if (isFirst) {
            stabilityView.startRecord();
            isFirst = false;
        }
        int current = currentIndex;
        int size = points.size();
        // Feeds points in time order starting from the saved index, and stops at the first point
        // that is not strictly before the position. For example, at position 1500 a point at 1.5
        // seconds waits for the next tick.
        for (int i = current; i < size; i++) {
            TSStabilityPoint model = points.get(i);
            if (model.time * 1000 < playIngTime) {
                stabilityView.setStabilityPointInfo(model);
                currentIndex++;
            } else break;
        }
    }

    @Override
    protected void playFailed() {
        super.playFailed();
        // Shows a message dialog with no buttons that closes on a touch outside it.
        new JiaoChangDialog.Builder(this)
                .dialogEnum(JiaoChangDialog.DialogEnum.NO_BUTTON)
                .contentName("播放失败")
                .cancelableOnTouchOutside(true)
                .build().show();
    }

    @Override
    protected void playComplete() {
        // Resetting isFirst makes the next playback switch the view into recording mode again.
        isFirst = true;
        stabilityView.stopRecord();
        mControllerBtn.setImageResource(R.mipmap.course_begin);
        currentIndex = 0;
    }
}
