/*
 * Shows a card with a month heading and a non-scrolling list of a student's classes. setData
 * stores the list and rebuilds the view. The month is the current one unless every class is
 * finished; then it is the month of the latest class end. That same Calendar goes to a new adapter
 * together with the list.
 */
package com.wu.main.widget.card;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.listview.NoScrollListView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.controller.adapters.train.ClassArrangementCardAdapter;
import com.wu.main.model.info.train.StudentClassInfo;

import java.util.Calendar;
import java.util.List;

public class ClassArrangementCard extends FrameLayout {

    private NoScrollListView listView;
    private BaseTextView monthTv;
    private ClassArrangementCardAdapter adapter;
    private List<StudentClassInfo> list;

    public ClassArrangementCard(@NonNull Context context) {
        this(context, null);
    }

    public ClassArrangementCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassArrangementCard(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the card layout into this view and keeps the month label and list, which setData
     * later writes to.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_class_arrangement, this, true);
        monthTv = (BaseTextView) findViewById(R.id.monthTv);
        listView = (NoScrollListView) findViewById(R.id.listView);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
    }

    public void setData(List<StudentClassInfo> list) {
        this.list = list;
        refreshView();
    }

    private void refreshView() {
        boolean finished = true;
        long time = 0L;
        // A null or empty list counts as unfinished, so the current month is shown.
        if (CollectionUtils.isEmpty(list)) {
            finished = false;
        } else {
            for (int i = 0, len = list.size(); i < len; i++) {
                StudentClassInfo info = list.get(i);
                if (info != null) {
                    // Any status other than 2 makes the list unfinished; null entries are skipped
                    // by both checks.
                    if (info.getStatus() != 2) {
                        finished = false;
                    }
                    if (info.getClassEndTime() > time) {
                        time = info.getClassEndTime();
                    }
                }
            }
        }
        Calendar calendar = Calendar.getInstance();
        if(finished) {
            // End times are in seconds, so 1700000000 becomes 1700000000000 ms.
            calendar.setTimeInMillis(time * 1000);
        }
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, hence the + 1 for display.
        monthTv.setText(getContext().getString(R.string.which_month, month + 1));

        // A new adapter is built on every setData, so the list follows the latest data and month.
        adapter = new ClassArrangementCardAdapter(getContext(), calendar, list);
        listView.setAdapter(adapter);
    }
}
