/*
 * Feeds a student's course entries into a list view, one row per entry with a numbered name and a
 * status label. Callers replace the whole list through setData, which copies the entries and
 * triggers a redraw. getView then inflates or recycles a row, caches its two text views in a
 * ViewHolder stored as the view tag, and maps each entry's status code to text and colors.
 */
package com.wu.main.controller.adapters.train;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.model.info.train.StudentClassInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择课程 adapter
 */

public class SelectCourseAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The adapter keeps its own copy; setData clears and refills it, so later changes to the
     * caller's list do not reach the rows.
     */
    private final List<StudentClassInfo> dataSource = new ArrayList<>();

    public SelectCourseAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<StudentClassInfo> dataSource) {
        this.dataSource.clear();
        // A null or empty argument leaves the list empty, so the view shows no rows after the
        // refresh.
        if (!CollectionUtils.isEmpty(dataSource)) {
            this.dataSource.addAll(dataSource);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public StudentClassInfo getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means there is no recycled row; the new holder is stored as the tag so the
        // else branch can reuse its looked-up views.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_select_course_class, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        StudentClassInfo courseInfo = getItem(position);
        if (courseInfo != null) {
            // The format string receives the ordinal first and the name second.
            viewHolder.nameTv.setText(context.getString(R.string.ordinal_course_name2, courseInfo.getOrdinal(), courseInfo.getName()));
            // Status 0 is not yet taken, 1 is unfinished and 2 is completed; any other code sets
            // nothing, so a recycled row keeps the text and colors it showed before.
            switch (courseInfo.getStatus()) {
                case 0:
                    // A start time of 0 marks a class without a schedule: status 0 with start 0
                    // shows the not-scheduled label, while any other start shows not started.
                    if (courseInfo.getClassStartTime() == 0) {
                        viewHolder.statusTv.setText(R.string.not_schedule);
                    } else {
                        viewHolder.statusTv.setText(R.string.not_start);
                    }
                    viewHolder.nameTv.setTextColor(context.getResources().getColor(R.color.black_huge));
                    viewHolder.statusTv.setTextColor(context.getResources().getColor(R.color.maincolor_huge));
                    break;
                case 1:
                    viewHolder.nameTv.setTextColor(context.getResources().getColor(R.color.black_small));
                    viewHolder.statusTv.setText(R.string.unfinished);
                    viewHolder.statusTv.setTextColor(context.getResources().getColor(R.color.alert_small));
                    break;
                case 2:
                    viewHolder.nameTv.setTextColor(context.getResources().getColor(R.color.black_small));
                    viewHolder.statusTv.setText(R.string.completed);
                    viewHolder.statusTv.setTextColor(context.getResources().getColor(R.color.black_small));
                    break;
            }
        }
        return view;
    }

    /**
     * Holds the row's views so findViewById runs once per inflated row rather than on every bind.
     */
    class ViewHolder {

        private BaseTextView nameTv;
        private BaseTextView statusTv;

        public ViewHolder(View view) {
            nameTv = (BaseTextView) view.findViewById(R.id.nameTv);
            statusTv = (BaseTextView) view.findViewById(R.id.statusTv);
        }
    }
}
