/*
 * Shows one month as a Monday-first grid of day cells in a RecyclerView. Cells before and after
 * the month hold the neighbouring months' days in a lighter colour. setCalendar fixes the shown
 * month and works out the days in it, the number of leading cells and the row count, and
 * getItemCount derives from that row count. setData supplies classes whose start times (in
 * seconds) put a small bar in the matching day cell. Tapping any cell hands the listener a
 * Calendar set to that cell's date.
 */
package com.wu.main.controller.adapters.train;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.R;
import com.wu.main.model.info.train.TrainClassCalendarInfo;
import com.dravoza.haochang.widget.textview.NumberTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarMonthAdapter extends RecyclerView.Adapter<CalendarMonthAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Host view whose current height is split evenly among the rows, so every cell gets
     * view.getHeight() / row pixels.
     */
    private View view;
    private IOnCalendarMonthItemClickListener listener;
    /**
     * Number of week rows; it is 5 until setCalendar recomputes it, and the item count is always
     * row * 7.
     */
    private int row = 5;
    private Calendar calendar;
    private Calendar todayCalendar;
    private Calendar lastMonthCalendar;
    /**
     * Count of leading cells taken by the previous month; it is 0 when the month starts on Monday
     * and 6 when it starts on Sunday.
     */
    private int lastMonthLeft;
    private int actualMaximumDay;

    private final List<TrainClassCalendarInfo> dataSource = new ArrayList<>();

    public CalendarMonthAdapter(Context context, View view) {
        this.context = context;
        this.view = view;
        calendar = Calendar.getInstance();
        todayCalendar = Calendar.getInstance();
        layoutInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(IOnCalendarMonthItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CalendarMonthAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CalendarMonthAdapter.ViewHolder(layoutInflater.inflate(R.layout.item_calendar_month_course, parent, false));
    }

    @Override
    public void onBindViewHolder(CalendarMonthAdapter.ViewHolder holder, int position) {
        // Row height follows the host's height at bind time, so a host that is not yet laid out
        // gives 0-height cells.
        holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, view.getHeight() / row));

        // 移除上次绑定时添加的课程标记，只保留日期
        for (int i = ((ViewGroup) holder.itemView).getChildCount() - 1; i > 0; i--) {
            ((ViewGroup) holder.itemView).removeViewAt(i);
        }

        // Each cell works on a clone, and this.calendar sits on day 1 after setCalendar. Adding or
        // subtracting a month therefore never overflows (such as the 31st minus one month) before
        // the day is set.
        Calendar item = (Calendar) calendar.clone();
        holder.dayTv.setBackgroundResource(0);
        if (position < lastMonthLeft) {
            // Counts back from the previous month's last day; with 2 leading cells and a 30-day
            // previous month, position 0 shows 29 and position 1 shows 30.
            holder.dayTv.setText(String.valueOf(position + 1 + lastMonthCalendar.getActualMaximum(Calendar.DATE) - lastMonthLeft));
            holder.dayTv.setTextColor(context.getResources().getColor(R.color.black_small));

            item.add(Calendar.MONTH, -1);
            item.set(Calendar.DATE, position + 1 + lastMonthCalendar.getActualMaximum(Calendar.DATE) - lastMonthLeft);
        } else if (position < actualMaximumDay + lastMonthLeft) {
            holder.dayTv.setText(String.valueOf(position + 1 - lastMonthLeft));
            holder.dayTv.setTextColor(context.getResources().getColor(R.color.black));

            int day = todayCalendar.get(Calendar.DAY_OF_MONTH);
            int month = todayCalendar.get(Calendar.MONTH);
            // Today is highlighted only when the shown year and month equal the current ones and
            // this cell's day equals today's day of month.
            if (calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == month && day == position + 1 - lastMonthLeft) {
                holder.dayTv.setBackgroundResource(R.drawable.shape_round_maincolor);
                holder.dayTv.setTextColor(context.getResources().getColor(R.color.white));
            }

            item.set(Calendar.DATE, position + 1 - lastMonthLeft);

            if (!CollectionUtils.isEmpty(dataSource)) {
                int tempDay;
                for (TrainClassCalendarInfo info : dataSource) {
                    if (info == null) {
                        continue;
                    }

                    Calendar tempCalendar = Calendar.getInstance();

                    // Start times are in seconds, so they are scaled to milliseconds.
                    tempCalendar.setTimeInMillis(info.getClassStartTime() * 1000L);

                    tempDay = tempCalendar.get(Calendar.DAY_OF_MONTH);
                    // Only the day of month is compared, not the month or year, so the list passed
                    // to setData decides which classes appear. Each match adds another bar, so two
                    // classes on one day give two 8dp bars with 1dp gaps.
                    if (position + 1 - lastMonthLeft == tempDay) {
                        View courseView = new View(context);
                        courseView.setBackgroundResource(R.color.subcolor_small);
                        ((ViewGroup) holder.itemView).addView(courseView);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipPxConversion.dip2px(context, 8));
                        layoutParams.bottomMargin = DipPxConversion.dip2px(context, 1);
                        courseView.setLayoutParams(layoutParams);
                    }
                }
            }
        } else {
            // Trailing cells count up from 1; in a 31-day month with 2 leading cells, position 33
            // shows 1.
            holder.dayTv.setText(String.valueOf(position + 1 - actualMaximumDay - lastMonthLeft));
            holder.dayTv.setTextColor(context.getResources().getColor(R.color.black_small));

            item.add(Calendar.MONTH, 1);
            item.set(Calendar.DATE, position + 1 - actualMaximumDay - lastMonthLeft);
        }

        holder.itemView.setOnClickListener(new ClickListener(item));

    }

    @Override
    public int getItemCount() {
        return row * 7;
    }

    public void removeData() {
        dataSource.clear();
        notifyDataSetChanged();
    }

    /**
     * The passed Calendar is kept and moved to its first day. DAY_OF_WEEK is then shifted so
     * Monday is 2 and Sunday is 8, which makes day - 2 the number of leading cells.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        actualMaximumDay = calendar.getActualMaximum(Calendar.DATE);
        calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        day = day == Calendar.SUNDAY ? day + 7 : day;
        lastMonthLeft = day - 2;
        // 9 - day is how many of the month's days fill the first row. The rest fill whole rows
        // plus one partial row. Example: a 31-day month starting Wednesday (day 4) has 5 days in
        // the first row and 26 left, giving 26/7 = 3, plus 1, plus 1 for the remainder, so 5 rows.
        // A 28-day month starting Monday gives exactly 4 rows.
        row = (actualMaximumDay - (9 - day)) / 7 + 1 + (((actualMaximumDay - (9 - day)) % 7) > 0 ? 1 : 0);
        lastMonthCalendar = (Calendar) calendar.clone();
        lastMonthCalendar.add(Calendar.MONTH, -1);
        notifyDataSetChanged();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not shown; a null or empty list clears the markers.
     */
    public void setData(List<TrainClassCalendarInfo> list) {
        dataSource.clear();
        if (!CollectionUtils.isEmpty(list)) {
            dataSource.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Carries the date that its cell was bound with, so a click reports the date even for the
     * neighbouring months' cells.
     */
    class ClickListener extends OnBaseClickListener {

        Calendar calendar;

        public ClickListener(Calendar calendar) {
            this.calendar = calendar;
        }

        @Override
        public void onBaseClick(View view) {
            if (listener != null) {
                listener.onItemClick(calendar);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private NumberTextView dayTv;	// 日

        public ViewHolder(View itemView) {
            super(itemView);
            dayTv = (NumberTextView) itemView.findViewById(R.id.dayTv);
        }
    }

    public interface IOnCalendarMonthItemClickListener {
        void onItemClick(Calendar calendar);
    }
}
