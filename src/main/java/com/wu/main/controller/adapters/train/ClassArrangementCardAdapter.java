/*
 * Draws a month card for a ListView with one row per week and Sunday-first columns; each day shows
 * its date and a marker for its classes. The constructor copies the class list and calls init.
 * init records the month length and today's date from the given Calendar, moves that Calendar to
 * day 1, and folds every class in the month into one status per day. getView then reuses the same
 * Calendar, moving it day by day to find which dates fall in the requested week row.
 */
package com.wu.main.controller.adapters.train;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.model.info.train.StudentClassInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClassArrangementCardAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater layoutInflater;
    private Calendar calendar;
    private int dates;
    private int firstWeek;
    private int today;
    /**
     * One entry per day of the month, indexed by day - 1, and filled only by init.
     */
    private int[] dayStatus;	// -1 无课, 0 未开始, 1 未完成, 2 已完课

    private final List<StudentClassInfo> list = new ArrayList<>();

    /**
     * The passed Calendar is kept and changed in place: init sets it to day 1, and getView later
     * moves it to other days.
     */
    public ClassArrangementCardAdapter(Context context, Calendar calendar, List<StudentClassInfo> list) {
            this.context = context;
        layoutInflater = LayoutInflater.from(context);
            this.calendar = calendar;
        if (list != null) {
            this.list.addAll(list);
        }

        init();
    }

    private void init() {
        dates = calendar.getActualMaximum(Calendar.DATE);
        // Today is taken from the Calendar's date at construction, so the highlighted day is
        // whatever date it held when passed in.
        today = calendar.get(Calendar.DATE);
        calendar.set(Calendar.DATE, 1);
        firstWeek = calendar.get(Calendar.DAY_OF_WEEK);
        dayStatus = new int[dates];
        for (int i = 0; i < dates; i++) {
            dayStatus[i] = -1;
        }

        if (!CollectionUtils.isEmpty(list)) {
            int day;
            for (int i = 0; i < list.size(); i++) {
                StudentClassInfo courseInfo = list.get(i);
                if (courseInfo == null) {
                    continue;
                }

                Calendar calendar = Calendar.getInstance();
                // Classes are placed by their end time, given in seconds; classes from other
                // months are skipped.
                calendar.setTimeInMillis(courseInfo.getClassEndTime() * 1000L);
                calendar.get(Calendar.MONTH);
                if (isSameMonth(this.calendar, calendar)) {
                    day = calendar.get(Calendar.DATE);
                    int status = courseInfo.getStatus();
                    // Rank when several classes share a day: 1 beats everything, 0 replaces -1 or
                    // 2 but not 1, and 2 only fills an empty day. So one completed class and one
                    // unstarted class on the same day show as 0, and other status values change
                    // nothing.
                    switch (status) {
                        case 0:
                            switch (dayStatus[day - 1]) {
                                case -1:
                                case 2:
                                    dayStatus[day - 1] = 0;
                                    break;
                            }
                            break;
                        case 1:
                            dayStatus[day - 1] = 1;
                            break;
                        case 2:
                            if (dayStatus[day - 1] == -1) {
                                dayStatus[day - 1] = 2;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Compares year and month only; it returns false if either Calendar is null.
     */
    private boolean isSameMonth(Calendar one, Calendar two) {
            boolean value = false;
        if (one != null && two != null) {
            return one.get(Calendar.YEAR) == two.get(Calendar.YEAR) && one.get(Calendar.MONTH) == two.get(Calendar.MONTH);
        }
        return value;
    }

        @Override
        public int getCount() {
        // The row count is the month's highest WEEK_OF_MONTH, which depends on the Calendar's
        // first-day-of-week setting.
        return calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_class_arrangement_card, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows may have hidden columns from an earlier week, so all seven are made
        // visible again before filling.
        for (int k = 0; k < 7; k++) {
            viewHolder.views[k].setVisibility(View.VISIBLE);
        }

        for (int i = 1; i <= dates; i++) {
            calendar.set(Calendar.DATE, i);
            int week = calendar.get(Calendar.WEEK_OF_MONTH);
            // Days are scanned in order, so the first day of a later week ends the loop.
            if (week - 1 > position) {
                break;
            }
            if (week - 1 >= position) {
                if (week - 1 == position) {
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 picks
                    // the column, matching the holder's Sunday-to-Saturday arrays.
                    BaseTextView dateView = viewHolder.dateViews[dayOfWeek - 1];
                    ImageView iconView = viewHolder.iconViews[dayOfWeek - 1];
                    View ringView = viewHolder.ringViews[dayOfWeek - 1];
                    dateView.setTextColor(context.getResources().getColor(i == today ? R.color.black_huge : R.color.black_small));
                    dateView.setText(String.valueOf(i));
                    // In the first week, columns before day 1 are hidden; a month starting on
                    // Wednesday (DAY_OF_WEEK 4) hides columns 0 to 2.
                    if (i == 1) {
                        for (int k = 0; k < 7; k++) {
                            if (k < dayOfWeek - 1) {
                                viewHolder.views[k].setVisibility(View.INVISIBLE);
                            } else {
                                viewHolder.dateViews[k].setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // In the last week, columns after the month's last day are hidden.
                    if (i == dates) {
                        for (int k = dayOfWeek; k < 7; k++) {
                            viewHolder.views[k].setVisibility(View.INVISIBLE);
                        }
                    }

                    // -1 shows nothing, 0 shows a ring, 1 shows the unchecked icon and 2 shows the
                    // checked icon.
                    switch (dayStatus[i - 1]) {
                        case -1:
                            iconView.setVisibility(View.GONE);
                            ringView.setVisibility(View.GONE);
                            break;
                        case 0:
                            iconView.setVisibility(View.GONE);
                            ringView.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            iconView.setVisibility(View.VISIBLE);
                            iconView.setImageResource(R.mipmap.schedule_unchecked);
                            ringView.setVisibility(View.GONE);
                            break;
                        case 2:
                            iconView.setVisibility(View.VISIBLE);
                            iconView.setImageResource(R.mipmap.schedule_checked);
                            ringView.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        }

        return convertView;
        }

    /**
     * Array index k matches DAY_OF_WEEK - 1, so index 0 is Sunday's cell and index 6 is Saturday's
     * cell.
     */
    class ViewHolder {
        private View[] views = new View[7];
        private BaseTextView[] dateViews = new BaseTextView[7];
        private ImageView[] iconViews = new ImageView[7];
        private View[] ringViews = new View[7];

        public ViewHolder(View view) {
            for (int i = 0; i < 7; i++) {
                switch (i) {
                    case 0:
                        views[i] = view.findViewById(R.id.sundayLayout);
                        break;
                    case 1:
                        views[i] = view.findViewById(R.id.mondayLayout);
                        break;
                    case 2:
                        views[i] = view.findViewById(R.id.tuesdayLayout);
                        break;
                    case 3:
                        views[i] = view.findViewById(R.id.wednesdayLayout);
                        break;
                    case 4:
                        views[i] = view.findViewById(R.id.thursdayLayout);
                        break;
                    case 5:
                        views[i] = view.findViewById(R.id.fridayLayout);
                        break;
                    case 6:
                        views[i] = view.findViewById(R.id.saturdayLayout);
                        break;
                }
                dateViews[i] = (BaseTextView) views[i].findViewById(R.id.dateTv);
                iconViews[i] = (ImageView) views[i].findViewById(R.id.iconIv);
                ringViews[i] = views[i].findViewById(R.id.ringView);
            }
        }
    }
}
