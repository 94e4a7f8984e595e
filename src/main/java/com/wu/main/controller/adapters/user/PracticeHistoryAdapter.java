/*
 * Shows a practice history list, each row with a lesson name, an optional star rating, and the
 * creation time formatted with slashes as year, month, day, hour and minute. Rows only ever grow,
 * through addData. getLastItemTime reports the creation time of the last row, or 0 when there is
 * none.
 */
package com.wu.main.controller.adapters.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.info.user.history.TrainLogInfo;
import com.wu.main.widget.listview.CourseStarView;

import java.util.ArrayList;
import java.util.List;

public class PracticeHistoryAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater layoutInflater;

    private final List<TrainLogInfo> dataSource = new ArrayList<TrainLogInfo>();

    public PracticeHistoryAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }


    /**
     * A null or empty page is ignored without a redraw. Rows are appended and never replaced.
     */
    public void addData(List<TrainLogInfo> data) {
        if (!CollectionUtils.isEmpty(data)) {
            dataSource.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public TrainLogInfo getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated, and reused rows get them
        // back from the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.practice_history_item, parent, false);
            holder = new ViewHolder();
            holder.course_name_tv = (TextView) convertView.findViewById(R.id.course_name_tv);
            holder.ratingView = (CourseStarView) convertView.findViewById(R.id.ratingView);
            holder.course_time_tv = (TextView) convertView.findViewById(R.id.course_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TrainLogInfo item = getItem(position);
        // A null entry sets nothing, so a recycled row keeps its previous content.
        if (item != null) {
            //练课名称
            holder.course_name_tv.setText(item.getName());
            //星,评分
            int star = item.getStar();
            // A negative star value hides the rating view. Zero and above are shown, so 0 displays
            // as a visible zero-star rating.
            if (star < 0) {
                holder.ratingView.setVisibility(View.GONE);
            }else {
                holder.ratingView.setVisibility(View.VISIBLE);
                holder.ratingView.setStar(star);
            }
            //练课日期
            holder.course_time_tv.setText(TimeUtils.getTime(item.getCreateTime(),
                    TimeUtils.TIMETYPE.slashes_yyyy_MM_dd_HH_mm));
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView course_name_tv;

        private CourseStarView ratingView;

        private TextView course_time_tv;
    }

    /**
     * 获取列表中最后一个项目的创建时间(时间戳)
     */
    public long getLastItemTime() {
        // Stays 0 when the list is empty or the last entry is null. With rows appended having
        // create times 100 then 200, the result is 200.
        long createTime = 0;
        if (!CollectionUtils.isEmpty(dataSource)) {
            TrainLogInfo trainLogInfo = dataSource.get(dataSource.size() - 1);
            if (null != trainLogInfo) {
                createTime = trainLogInfo.getCreateTime();
            }
        }
        return createTime;
    }
}
