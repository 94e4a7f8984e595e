/*
 * Shows at most three breath test records, each row displaying its creation time, a stamp image, a
 * letter grade and three measured values. The stamp is picked from the row position, not from the
 * record. A detection button appears only when the record has both a sound file and a data file.
 * Tapping it opens a waveform playback screen using download URLs built from those two files.
 */
package com.wu.main.controller.adapters.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.course.back_listen.PlayOscillogramActivity;
import com.wu.main.model.info.user.TestRecordBreathInfo;

import java.util.List;

public class TestRecordAdapter extends BaseAdapter {

    private List<TestRecordBreathInfo> list;
    private Context context;
    private LayoutInflater layoutInflater;


    public TestRecordAdapter(Context context, List<TestRecordBreathInfo> list) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // Caps the count at three: 5 records give 3, 2 give 2, and null or empty gives 0. getItem
        // indexes the list directly and relies on this cap staying within bounds.
        return CollectionUtils.isEmpty(list) ? 0 : list.size() <= 3 ? list.size() : 3;
    }

    @Override
    public TestRecordBreathInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.test_record_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            viewHolder.stamp_iv = (ImageView) convertView.findViewById(R.id.stamp_iv);
            viewHolder.score_tv = (TextView) convertView.findViewById(R.id.score_tv);
            viewHolder.duration_time_tv = (TextView) convertView.findViewById(R.id.duration_time_tv);
            viewHolder.stability_tv = (TextView) convertView.findViewById(R.id.stability_tv);
            viewHolder.power_tv = (TextView) convertView.findViewById(R.id.power_tv);
            viewHolder.detection_btn = (ShapeButton) convertView.findViewById(R.id.detection_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TestRecordBreathInfo info = getItem(position);
        if (info != null) {
            viewHolder.time_tv.setText(TimeUtils.getTime(info.getCreateTime(), TimeUtils.TIMETYPE.slashes_yyyy_MM_dd_HH_mm));
            // Positions 0, 1 and 2 get the mipmap resources me_test_best, me_test_last and
            // me_test_first respectively. The count cap keeps every other position from occurring.
            switch (position) {
                case 0:
                    viewHolder.stamp_iv.setImageResource(R.mipmap.me_test_best);
                    break;
                case 1:
                    viewHolder.stamp_iv.setImageResource(R.mipmap.me_test_last);
                    break;
                case 2:
                    viewHolder.stamp_iv.setImageResource(R.mipmap.me_test_first);
                    break;
            }
            // Scores 1 to 5 map to D, C, B, A and S. Any other value leaves the text as it was.
            switch (info.getScore()) {
                case 1:
                    viewHolder.score_tv.setText("D");
                    break;
                case 2:
                    viewHolder.score_tv.setText("C");
                    break;
                case 3:
                    viewHolder.score_tv.setText("B");
                    break;
                case 4:
                    viewHolder.score_tv.setText("A");
                    break;
                case 5:
                    viewHolder.score_tv.setText("S");
                    break;
            }
            viewHolder.duration_time_tv.setText(String.valueOf(info.getMyTime()));
            viewHolder.stability_tv.setText(String.valueOf(info.getMyStability()));
            viewHolder.power_tv.setText(String.valueOf(info.getMyPower()));
            // The button is hidden when either file name is empty. The listener is rebound on each
            // bind so a recycled row points at its current record.
            if (TextUtils.isEmpty(info.getSound()) || TextUtils.isEmpty(info.getDataFile())) {
                viewHolder.detection_btn.setVisibility(View.GONE);
            } else {
                viewHolder.detection_btn.setVisibility(View.VISIBLE);
                viewHolder.detection_btn.setOnClickListener(new ClickListener(info));
            }
        }
        return convertView;
    }


    private class ClickListener extends OnBaseClickListener {

        private TestRecordBreathInfo info;

        public ClickListener(TestRecordBreathInfo info) {
            this.info = info;
        }

        @Override
        public void onBaseClick(View view) {
            if (info != null) {
                // Both file names are turned into download URLs through AppConfig before the
                // playback screen opens.
                PlayOscillogramActivity.open(context, context.getResources().getString(R.string.title_breath_detection_result_preview), AppConfig.getDownloadUrl(info.getSound()), AppConfig.getDownloadUrl(info.getDataFile()), 0.0F, "page_testnote_breach_relisten");
            }
        }
    }


    private class ViewHolder {
        private TextView time_tv;
        private ImageView stamp_iv;
        private TextView score_tv;
        private TextView duration_time_tv;
        private TextView stability_tv;
        private TextView power_tv;
        private ShapeButton detection_btn;
    }
}
