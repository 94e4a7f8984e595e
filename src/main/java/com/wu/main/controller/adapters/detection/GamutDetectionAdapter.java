/*
 * Lists note names from the highest detection pitch at position 0 down to the lowest, and
 * highlights a contiguous run of rows as the detected range. It reports the note name of a row
 * when the finger lifts. setDetectedIndex turns pitches into row positions with the same mapping
 * the constructor builds, position = GAMUT_DETECTION_END_INTONATION_VALUE minus pitch, and
 * getItemPosition applies that mapping to one pitch. getView and each row's touch listener both
 * read the stored range to choose colours. The listener passes taps to the callback set through
 * setGamutDetectionPianoClick.
 */
package com.wu.main.controller.adapters.detection;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.welrelia.main.TSPitchInfo;
import com.wu.main.R;
import com.wu.main.app.utils.DetectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 测音阶 检测音阶显示
 */

public class GamutDetectionAdapter extends BaseAdapter {

    /** 底部音阶 */
    private List<String> pianoList;
    /** context */
    private Context context;
    /** 选中的最高最低音阶 */
    private int detectedIndexStart = -1;
    /**
     * Both ends start at -1, which matches no row position, so nothing is highlighted until
     * setDetectedIndex runs.
     */
    private int detectedIndexEnd = -1;

    public GamutDetectionAdapter(Context context) {
        this.context = context;
        pianoList = new ArrayList<>();
        // Counting down from the end value puts the highest pitch at position 0, so a pitch p sits
        // at position END minus p.
        for (int i = DetectionUtils.GAMUT_DETECTION_END_INTONATION_VALUE; i >= DetectionUtils.GAMUT_DETECTION_START_INTONATION_VALUE; i--) {
            pianoList.add(TSPitchInfo.key4Note(i));
        }
    }

    /**
     * 校正音阶显示
     * @param beginGamut
     * @param endGamut
     */
    public void setDetectedIndex(int beginGamut, int endGamut){
        // Higher pitches have lower positions, so the high pitch gives the start index and the low
        // pitch the end. If END were 60, pitches 45 to 57 would give positions 3 to 15.
        detectedIndexStart = DetectionUtils.GAMUT_DETECTION_END_INTONATION_VALUE - endGamut;
        detectedIndexEnd = DetectionUtils.GAMUT_DETECTION_END_INTONATION_VALUE - beginGamut;
        notifyDataSetChanged();
    }

    /**
     * 最高音阶返回位置
     * @param index
     * @return
     */
    public int getItemPosition(int index){
        // Pitches below the start value return the fixed position 55. Every other pitch uses END
        // minus pitch, without an upper bound check.
        return index < DetectionUtils.GAMUT_DETECTION_START_INTONATION_VALUE ? 55 : DetectionUtils.GAMUT_DETECTION_END_INTONATION_VALUE - index;
    }

    @Override
    public int getCount() {
        return pianoList.size();
    }

    @Override
    public String getItem(int position) {
        return pianoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseTextView mBtvPianoName;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gamut_detection, parent, false);
            mBtvPianoName = (BaseTextView) convertView.findViewById(R.id.btv_piano_name);
            // The font is loaded only when a row is first inflated. Recycled rows keep it and are
            // found through the holder tag.
            mBtvPianoName.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DINPro_Bold.ttf"));
            mBtvPianoName.setEnabled(true);
            convertView.setTag(mBtvPianoName);
        } else {
            mBtvPianoName = (BaseTextView) convertView.getTag();
        }

        mBtvPianoName.setText(pianoList.get(position));
        // A new listener is set on every bind because a recycled view may now show a different
        // position.
        mBtvPianoName.setOnTouchListener(new GamutTouchListener(position));

        // 设置点击的音阶显示
        if (position >= detectedIndexStart && position <= detectedIndexEnd) {
            // In-range rows get the sub-colour background with white text, and the rest get the
            // tab background with black text. Both branches set both properties, so a recycled
            // view carries no stale colours.
            mBtvPianoName.setBackgroundResource(R.drawable.shape_radius_5_solid_subcolor);
            mBtvPianoName.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            mBtvPianoName.setBackgroundResource(R.drawable.shape_radius_5_solid_tab);
            mBtvPianoName.setTextColor(context.getResources().getColor(R.color.black_normal));
        }

        return convertView;
    }

    private class GamutTouchListener implements View.OnTouchListener {
        private int position;

        public GamutTouchListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            BaseTextView textView = (BaseTextView) v;
            switch (event.getAction()) {
                // While pressed, every row shows the main-colour background with white text,
                // whether or not it is in the range.
                case MotionEvent.ACTION_DOWN:
                    // 暂时按压保持高亮
                    if (position >= detectedIndexStart && position <= detectedIndexEnd) {
                        textView.setBackgroundResource(R.drawable.shape_radius_5_solid_maincolor);
                        textView.setTextColor(context.getResources().getColor(R.color.white));
                    } else {
                        textView.setBackgroundResource(R.drawable.shape_radius_5_solid_maincolor);
                        textView.setTextColor(context.getResources().getColor(R.color.white));
                    }
                    break;

                // Every other action, including move, up and cancel, restores the range colours;
                // only up fires the callback.
                default:
                    // 恢复设置的音阶高亮
                    if (position >= detectedIndexStart && position <= detectedIndexEnd) {
                        textView.setBackgroundResource(R.drawable.shape_radius_5_solid_subcolor);
                        textView.setTextColor(context.getResources().getColor(R.color.white));
                    } else {
                        textView.setBackgroundResource(R.drawable.shape_radius_5_solid_tab);
                        textView.setTextColor(context.getResources().getColor(R.color.black_normal));
                    }

                    // The callback receives this row's note name string, not its pitch or
                    // position. It is skipped when no callback is set.
                    if (event.getAction() == MotionEvent.ACTION_UP && iGamutDetectionPianoClick != null) {
                        // 回调
                        iGamutDetectionPianoClick.onPianoClick(pianoList.get(position));
                    }
                    break;
            }
            // Returning true consumes every touch event, so the view's own click handling never
            // runs and this listener is the only tap path.
            return true;
        }
    }

    /** 点击回调 */
    public interface IGamutDetectionPianoClick {
        /**
         * Receives the note name shown on the touched row.
         */
        void onPianoClick(String noteName);
    }

    private IGamutDetectionPianoClick iGamutDetectionPianoClick;
    public void setGamutDetectionPianoClick(IGamutDetectionPianoClick iGamutDetectionPianoClick) {
        this.iGamutDetectionPianoClick = iGamutDetectionPianoClick;
    }
}
