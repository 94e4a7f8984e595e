/*
 * Lists past scale-detection records. Each row shows the record's creation time, the note range
 * from low to high and the number of notes spanned, with a share button. The adapter holds the
 * caller's list reference as is, so changes to that list show after notifyDataSetChanged. getCount
 * treats a null or empty list as no rows. Tapping share builds a gamut share payload from the
 * row's record and hands it to ShareUtils.
 */
package com.wu.main.controller.adapters.detection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.welrelia.main.TSPitchInfo;
import com.wu.main.R;
import com.wu.main.app.utils.ShareUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.info.detection.Gamut.GamutRecordInfo;
import com.wu.main.model.info.share.ResultShareInfo;
import com.wu.main.model.info.share.ShareType;
import com.wu.main.model.info.share.detection.GamutCheckResultShareInfo;
import com.dravoza.haochang.widget.textview.NumberTextView;

import java.util.List;

/**
 * 每条检测记录
 */

public class GamutRecordAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<GamutRecordInfo> list;
    private Context context;

    public GamutRecordAdapter(Context context, List<GamutRecordInfo> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(list) ? 0 : list.size();
    }

    @Override
    public GamutRecordInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gamut_record, parent, false);
            vh = new ViewHolder();

            vh.time_tv = (NumberTextView) convertView.findViewById(R.id.time_tv);
            vh.key_range_tv = (NumberTextView) convertView.findViewById(R.id.key_range_tv);
            vh.key_num_tv = (BaseTextView) convertView.findViewById(R.id.key_num_tv);
            vh.share_iv = convertView.findViewById(R.id.share_iv);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // For a null record, nothing is set, so the row keeps the texts and share listener of
        // whatever a recycled view last showed.
        GamutRecordInfo info = getItem(position);
        if (info != null) {
            vh.time_tv.setText(TimeUtils.getTime(info.getCreateTime(), TimeUtils.TIMETYPE.slashes_MM_dd_HH_mm));
            // && binds tighter than ||, so a record counts as empty when both pitches are 0 or
            // when high is below low. An empty record shows a dash and a count of 0.
            if (info.getHigh() == 0 && info.getLow() == 0 || info.getHigh() < info.getLow()) {
                vh.key_range_tv.setText("——");
                vh.key_num_tv.setText(context.getString(R.string.detection_gamut_num, 0));
            } else {
                vh.key_range_tv.setText(context.getString(R.string.detection_gamut_range, TSPitchInfo.key4Note(info.getLow()), TSPitchInfo.key4Note(info.getHigh())));
                // The count includes both ends, so low 40 and high 52 give 13 notes.
                vh.key_num_tv.setText(context.getString(R.string.detection_gamut_num, info.getHigh() - info.getLow() + 1));
            }

            // A new listener on each bind ties the share button to the record the recycled row now
            // shows.
            vh.share_iv.setOnClickListener(new SongClick(info));
        }
        return convertView;
    }

    class ViewHolder {
        NumberTextView time_tv;
        NumberTextView key_range_tv;
        BaseTextView key_num_tv;
        View share_iv;
    }

    /**
     * 没有跳转，分享音阶结果
     */
    class SongClick extends OnBaseClickListener {
        GamutRecordInfo info;

        public SongClick(GamutRecordInfo info) {
            this.info = info;
        }

        @Override
        public void onBaseClick(View v) {
            /** 生成分享所需的信息 */
            GamutCheckResultShareInfo detectionShareInfo = new GamutCheckResultShareInfo(info.getCheckLogId(), false, context.getString(R.string.detection_gamut_range, TSPitchInfo.key4Note(info.getLow()), TSPitchInfo.key4Note(info.getHigh())), false, info.getScoreScale(), info.getHigh(), info.getLow());
            // The payload carries the record's check log id, the same range text the row formats,
            // its score scale and its raw high and low pitches, tagged with ShareType.Gamut.
            ResultShareInfo shareInfo = new ResultShareInfo(detectionShareInfo, ShareType.Gamut);
            ShareUtils.getInstance(context).shareInfo(shareInfo);
        }
    }

}
