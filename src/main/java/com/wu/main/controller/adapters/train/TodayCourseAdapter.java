/*
 * Lists today's classes in a RecyclerView, each row with start time, icon, class and teacher name,
 * and a status label. setData filters the incoming classes, keeping every class that has not ended
 * but only one that has, then sorts them by the entries' own ordering and refreshes.
 * onBindViewHolder compares the current time with each class's start and end times to pick one of
 * four states. Those states drive the colors, the icon and whether the status label shows.
 */
package com.wu.main.controller.adapters.train;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.info.train.TrainClassCalendarInfo;
import com.dravoza.haochang.widget.textview.NumberTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 今日课程列表
 */

public class TodayCourseAdapter extends RecyclerView.Adapter<TodayCourseAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private final List<TrainClassCalendarInfo> dataSource = new ArrayList<>();

    public TodayCourseAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_today_course, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Guards against binds for positions beyond the current list.
        if (holder == null || position >= getItemCount()) {
            return;
        }
        TrainClassCalendarInfo model = dataSource.get(position);
        if (model == null) {
            return;
        }
        int currentState;
        // Class times are multiplied by 1000 before comparing, so they are held in seconds while
        // the clock value is in milliseconds.
        long currentTimeMilli = TimeUtils.getCurrentTimeMilli();
        // The state is 0 once the end has passed, 1 between start and end, 2 when the start is
        // under two hours away, and 3 otherwise.
        if (currentTimeMilli > (model.getClassEndTime() * 1000L)) {
            currentState = 0;// 课程已结束
        } else {
            if (currentTimeMilli > (model.getClassStartTime() * 1000L)) {
                currentState = 1;// 课程正在开课
            } else {
                // 距开课不足两小时
                if ((model.getClassStartTime() * 1000L - currentTimeMilli) < 7200000L) {
                    currentState = 2;// 课程即将开课
                } else {
                    currentState = 3;// 尚未开课
                }
            }
        }
        holder.timeTv.setText(TimeUtils.getTime(model.getClassStartTime(), TimeUtils.TIMETYPE.HH_mm));
        holder.timeTv.setTextColor(context.getResources().getColor(currentState == 1 ? R.color.black_huge : R.color.black_normal));
        // Ended classes get the unchecked video icon, running ones the checked audio icon, and
        // upcoming ones the checked video icon.
        holder.iconIv.setImageResource((currentState == 0) ? R.mipmap.class_video_unchecked : (currentState == 1 ? R.mipmap.class_audio_checked : R.mipmap.class_video_checked));
        holder.trainClassTv.setText(context.getString(R.string.today_course_format, model.getClassName(), BaseUserInfo.getUserInfo().getAnnotationName(model.getUserId(), model.getNickname())));
        holder.trainClassTv.setTextColor(context.getResources().getColor(currentState == 0 ? R.color.black_small : R.color.black));
        // The divider is hidden only under the last row.
        holder.lineView.setVisibility(position == (getItemCount() - 1) ? View.INVISIBLE : View.VISIBLE);
        // Ended and later classes hide the label; running and soon-starting ones show it with
        // their own text and color.
        if (currentState == 0 || currentState == 3) {
            holder.statusTv.setVisibility(View.GONE);
        } else {
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText(currentState == 2 ? context.getString(R.string.is_about_to_start) : context.getString(R.string.school_beginning));
            holder.statusTv.setTextColor(context.getResources().getColor(currentState == 2 ? R.color.g2 : R.color.alert));
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public void setData(List<TrainClassCalendarInfo> data) {
        dataSource.clear();
        if (!CollectionUtils.isEmpty(data)) {
            boolean isHas = false; // 是否已添加结束的课程
            // The walk runs from the end, so of the ended classes only the one nearest the end of
            // the input is kept: ended A, ended B, upcoming C keeps B and C.
            for (int i = data.size() - 1; i >= 0; i--) {
                TrainClassCalendarInfo trainClassCalendarInfo = data.get(i);
                if (trainClassCalendarInfo != null) {
                    // The clock is read again for each entry, so this cut can differ slightly from
                    // the state computed later at bind time.
                    if (TimeUtils.getCurrentTimeMilli() > (trainClassCalendarInfo.getClassEndTime() * 1000L)) {
                        if (!isHas) {
                            isHas = true;
                            dataSource.add(trainClassCalendarInfo);
                        }
                    } else {
                        dataSource.add(trainClassCalendarInfo);
                    }
                }
            }
            // The final order comes from the entries' compareTo, not from the reverse walk.
            Collections.sort(dataSource);
        }
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private NumberTextView timeTv;
        private ImageView iconIv;
        private BaseTextView trainClassTv;
        private BaseTextView statusTv;
        private View lineView;

        public ViewHolder(View itemView) {
            super(itemView);
            timeTv = (NumberTextView) itemView.findViewById(R.id.timeTv);
            iconIv = (ImageView) itemView.findViewById(R.id.iconIv);
            trainClassTv = (BaseTextView) itemView.findViewById(R.id.trainClassTv);
            statusTv = (BaseTextView) itemView.findViewById(R.id.statusTv);
            lineView = itemView.findViewById(R.id.lineView);
        }
    }
}
