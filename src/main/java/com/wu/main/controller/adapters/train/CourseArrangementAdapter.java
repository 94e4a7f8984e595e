/*
 * Lists a course's classes in a RecyclerView, showing each one's status label, colour and dot, its
 * start time, its numbered name and its introduction. The constructor copies the given list. For
 * teachers, rows with status 0 show an add-to-calendar button that passes that class to the
 * listener set through setOnAddCalendarListener. getScheduleCount reports how many classes already
 * have a start time.
 */
package com.wu.main.controller.adapters.train;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.info.train.StudentClassInfo;

import java.util.ArrayList;
import java.util.List;

public class CourseArrangementAdapter extends RecyclerView.Adapter<CourseArrangementAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private boolean isTeacher = false;
    private IOnAddCalendarListener listener;

    private final List<StudentClassInfo> list = new ArrayList<>();

    public CourseArrangementAdapter(Context context, List<StudentClassInfo> list, boolean isTeacher) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.isTeacher = isTeacher;
        if (list != null) {
            this.list.addAll(list);
        }
    }

    /**
     * Counts non-null classes whose start time is above 0; a start time of 0 marks a class that
     * has not been scheduled.
     */
    public int getScheduleCount() {
        int value = 0;
        if (!CollectionUtils.isEmpty(list)) {
            for (StudentClassInfo studentClassInfo : list) {
                if (studentClassInfo != null && studentClassInfo.getClassStartTime() > 0) {
                    value++;
                }
            }
        }
        return value;
    }

    @Override
    public CourseArrangementAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_class_arrangement, parent, false));
    }

    @Override
    public void onBindViewHolder(CourseArrangementAdapter.ViewHolder holder, int position) {
        final StudentClassInfo info = list.get(position);
        // A null entry is skipped without binding, so a recycled holder keeps what it showed
        // before.
        if (info == null || holder == null) {
            return;
        }

        // The time is made visible again first, because a recycled holder may have had it hidden
        // by the unscheduled case below.
        holder.timeTv.setVisibility(View.VISIBLE);
        switch (info.getStatus()) {
            // 未完课（安排未开始的也是未完课）
            case 0:
                // 未完课的时间为空时，才会显示未排课
                if (info.getClassStartTime() == 0) {
                    holder.statusTv.setText(R.string.not_schedule);
                    holder.timeTv.setVisibility(View.GONE);
                } else {
                    holder.statusTv.setText(R.string.not_start);
                }
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.maincolor_huge));
                holder.dotView.setBackgroundResource(R.drawable.shape_round_maincolor);
                break;
            case 1:
                holder.statusTv.setText(R.string.unfinished);
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.alert_huge));
                holder.dotView.setBackgroundResource(R.drawable.shape_round_alert);
                break;
            case 2:
                holder.statusTv.setText(R.string.completed);
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.black_normal));
                holder.dotView.setBackgroundResource(R.drawable.shape_round_lightgray);
                break;
        }

        // The time text is set even when it is hidden, so an unscheduled class formats a start
        // time of 0.
        holder.timeTv.setText(TimeUtils.getTime(info.getClassStartTime(), TimeUtils.TIMETYPE.d_yyyy_MM_dd_HH_mm));
        holder.courseNameTv.setText(context.getString(R.string.ordinal_course_name, info.getOrdinal(), info.getName()));
        holder.courseIntroTv.setText(info.getIntroduction());

        // The divider line is hidden only on the last row.
        holder.lineView.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        // The button appears only for teachers and only for status 0, which includes unscheduled
        // classes. The listener is read when the button is clicked, so setting it after binding
        // still works.
        if (!isTeacher) {
            holder.addCalendarSb.setVisibility(View.GONE);
        } else if (info.getStatus() != 0) {
            holder.addCalendarSb.setVisibility(View.GONE);
        } else {
            holder.addCalendarSb.setVisibility(View.VISIBLE);
            holder.addCalendarSb.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    if (listener != null) {
                        listener.onAddCalendarClick(info);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private BaseTextView statusTv;
        private BaseTextView timeTv;
        private BaseTextView courseNameTv;
        private BaseTextView courseIntroTv;
        private View dotView;
        private View lineView;
        private ShapeButton addCalendarSb;

        public ViewHolder(View itemView) {
            super(itemView);
            statusTv = (BaseTextView) itemView.findViewById(R.id.statusTv);
            timeTv = (BaseTextView) itemView.findViewById(R.id.timeTv);
            courseNameTv = (BaseTextView) itemView.findViewById(R.id.courseNameTv);
            courseIntroTv = (BaseTextView) itemView.findViewById(R.id.courseIntroTv);

            dotView = itemView.findViewById(R.id.dotView);
            lineView = itemView.findViewById(R.id.lineView);
            addCalendarSb = (ShapeButton) itemView.findViewById(R.id.addCalendarSb);
        }
    }

    public void setOnAddCalendarListener(IOnAddCalendarListener listener) {
        this.listener = listener;
    }

    public interface IOnAddCalendarListener {
        void onAddCalendarClick(StudentClassInfo info);
    }
}
