/*
 * Shows one month of training classes as a seven-column grid, with month and year labels above it.
 * The shared calendar field drives everything: the previous and next buttons shift it by one
 * month, and setData can replace it. refreshDate relabels the header, clears the adapter and then
 * calls requestMonthCourseData. That call fetches the month's classes through TrainData, bounded
 * in seconds, and passes the result to CalendarMonthAdapter. Tapping a day opens a list dialog,
 * and the chosen view type is forwarded with that day to the host activity through
 * IOnSelectDateListener.
 */
package com.wu.main.controller.fragments.train;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.adapters.train.CalendarMonthAdapter;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.train.TrainClassCalendarInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarMonthFragment extends BaseFragment {

    public static final String TAG = CalendarMonthFragment.class.getName();

    /**
     * Stores a non-null calendar; a null argument is ignored. The grid is redrawn only once the
     * fragment is attached, since refreshDate needs the views and adapter. Otherwise the value is
     * kept, and initData then uses it instead of the current time.
     */
    public void setData(Calendar calendar) {
        if (calendar != null) {
            this.calendar = calendar;
            if(isAdded()) {
                refreshDate();
            }
        }
    }

    /**
     * Draws a one-pixel box around each attached child except the one at child index 0. Index 0 is
     * the first view currently attached, not adapter position 0. The boxes are drawn in onDraw, so
     * they sit beneath the items.
     */
    public class MyItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            Paint paint = new Paint();
            paint.setColor(parent.getContext().getResources().getColor(R.color.black_min));
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                // Each box is drawn from the child's getX/getY and size, so the outline follows
                // any translation applied to the child.
                if(i!=0) {
                    View childView = parent.getChildAt(i);
                    float left = childView.getX();
                    float top = childView.getY();
                    int width = childView.getWidth();
                    int height = childView.getHeight();
                    c.drawLine(left, top, left + width, top, paint);
                    c.drawLine(left, top, left, top + height, paint);
                    c.drawLine(left + width, top, left + width, top + height, paint);
                    c.drawLine(left, top + height, left + width, top + height, paint);
                }
            }

            super.onDraw(c, parent, state);
        }
    }

    private View view;
    /**
     * Indexed so that Sunday is 0 and Saturday is 6, which is Calendar.DAY_OF_WEEK minus one.
     */
    private BaseTextView[] weekViews;
    private BaseTextView dateTv, yearTv;
    private RecyclerView recyclerView;
    private Calendar calendar;
    private CalendarMonthAdapter adapter;
    private List<TrainClassCalendarInfo> list;
    private TrainData data;
    private IOnSelectDateListener listener;
    private List<String> dialogList = new ArrayList<>();

    public interface IOnSelectDateListener {
        void onDateTypeSelected();
        void onDateChanged(int type, Calendar calendar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calendar_month_layout, container, false);
        return view;
    }

    @Override
    protected void initView() {
        super.initView();
        view.findViewById(R.id.preBtn).setOnClickListener(this);
        view.findViewById(R.id.nextBtn).setOnClickListener(this);
        view.findViewById(R.id.monthBtn).setOnClickListener(this);
        dateTv = (BaseTextView) view.findViewById(R.id.dateTv);
        yearTv = (BaseTextView) view.findViewById(R.id.yearTv);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The array must hold all seven entries, because refreshDate loops over every slot and
        // calls methods on each one.
        weekViews = new BaseTextView[7];
        weekViews[1] = (BaseTextView) view.findViewById(R.id.mondayTv);
        weekViews[2] = (BaseTextView) view.findViewById(R.id.tuesdayTv);
        weekViews[3] = (BaseTextView) view.findViewById(R.id.wednesdayTv);
        weekViews[4] = (BaseTextView) view.findViewById(R.id.thursdayTv);
        weekViews[5] = (BaseTextView) view.findViewById(R.id.fridayTv);
        weekViews[6] = (BaseTextView) view.findViewById(R.id.saturdayTv);
        weekViews[0] = (BaseTextView) view.findViewById(R.id.sundayTv);
    }

    @Override
    protected void initData() {
        super.initData();

        Context context = getActivity();
        // The listener is taken from the activity here as well as in onAttach; a host that does
        // not implement the interface leaves it null.
        if(context instanceof IOnSelectDateListener) {
            listener = (IOnSelectDateListener) context;
        }
        // The order of these entries fixes the dialog positions that onSelectItem maps to types,
        // so reordering them changes what the host receives.
        dialogList.add(getActivity().getString(R.string.look_date));
        dialogList.add(getActivity().getString(R.string.look_week));
        dialogList.add(getActivity().getString(R.string.cancel));
        if(calendar==null) {
            calendar = Calendar.getInstance();
        }

        adapter = new CalendarMonthAdapter(getActivity(), recyclerView);
        adapter.setOnItemClickListener(new CalendarMonthAdapter.IOnCalendarMonthItemClickListener() {
            @Override
            public void onItemClick(final Calendar calendar) {
                new JiaoChangDialog.Builder(getActivity())
                        .dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                        .dialogList(dialogList)
                        .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
                            @Override
                            public void onSelectItem(int position) {
                                // position 2 is the cancel entry
                                if (listener != null && position != 2) {
                                    // Position 0 (look_date) becomes type 1 and position 1
                                    // (look_week) becomes type 2; the tapped day's calendar is
                                    // passed along unchanged.
                                    listener.onDateChanged(position + 1, calendar);
                                }
                            }
                        }).build().show();
            }
        });
        // Seven columns, one per weekday, so each row of the adapter's items forms a week.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 7, GridLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        // A fixed size lets the grid skip relayout of the RecyclerView itself when its item set
        // changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new MyItemDecoration());
        recyclerView.setAdapter(adapter);
        refreshDate();
    }

    private CountDownTimer cdTimer;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.preBtn: {
                if (calendar != null) {
                    // Calendar.add rolls the year over, so January goes back to December of the
                    // previous year. A day past the new month's end is clamped, so a 31st becomes
                    // the last day of a shorter month.
                    calendar.add(Calendar.MONTH, -1);
                    refreshDate();
                    // Any countdown timer set on the fragment is cancelled and cleared whenever
                    // the month changes.
                    if(cdTimer!=null) {
                        cdTimer.cancel();
                        cdTimer = null;
                    }
                }
            }
            break;
            case R.id.nextBtn: {
                if (calendar != null) {
                    calendar.add(Calendar.MONTH, 1);
                    refreshDate();
                    if(cdTimer!=null) {
                        cdTimer.cancel();
                        cdTimer = null;
                    }
                }
            }
            break;
            case R.id.monthBtn: {
                // The month button only notifies the host; switching the calendar view is left to
                // the activity.
                if(listener!=null) {
                    listener.onDateTypeSelected();
                }
            }
            break;
        }
    }

    private void refreshDate() {
        if (calendar != null) {
            // Calendar.MONTH is zero-based, so January (0) is shown as 1.
            dateTv.setText(getActivity().getString(R.string.which_month, calendar.get(Calendar.MONTH) + 1));
            yearTv.setText(getActivity().getString(R.string.which_year, calendar.get(Calendar.YEAR)));
            // Every weekday header is reset to black text on a transparent background.
            for (int i = 0; i < weekViews.length; i++) {
                weekViews[i].setTextColor(getActivity().getResources().getColor(R.color.black));
                weekViews[i].setBackgroundResource(android.R.color.transparent);
            }
            Calendar cur = Calendar.getInstance();
            cur.setTimeInMillis(TimeUtils.getCurrentTimeMilli());
            adapter.setCalendar(calendar);
            // Old cells are cleared before the request, so the grid stays empty until the new
            // month's data arrives.
            adapter.removeData();
            requestMonthCourseData();
        }
    }

    private void requestMonthCourseData() {
        if (calendar != null) {
            // compute the start and end of the shown month in seconds, then restore the calendar
            Calendar savedCalendar = (Calendar) calendar.clone();
            // The calendar is moved to the month's bounds only to read them; savedCalendar holds its
            // prior state.
            calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));
            // The six-field set does not touch MILLISECOND, and dividing by 1000 drops those
            // leftover milliseconds. For example, in March this gives the 1st at 00:00:00.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
            final long startTime = calendar.getTimeInMillis()/1000L;
            calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
            // getActualMaximum yields 23, 59 and 59 here, so for March endTime is the 31st at
            // 23:59:59 and the range covers the whole month.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                    calendar.getActualMaximum(Calendar.HOUR_OF_DAY),
                    calendar.getActualMaximum(Calendar.MINUTE),
                    calendar.getActualMaximum(Calendar.SECOND));
            final long endTime = calendar.getTimeInMillis()/1000L;
            // The field is replaced with a copy of its state before the bounds were read, so the
            // user's shown day is kept for later navigation.
            calendar = (Calendar) savedCalendar.clone();
            if (data == null) {
                data = new TrainData();
            }
            // One TrainData instance is created lazily and reused for every month request.
            data.getWorkshopCalendar(getActivity(), startTime, endTime, new TrainData.IOnWorkshopCalendarListener() {
                @Override
                public void onSuccess(List<TrainClassCalendarInfo> data) {
                    // The callback parameter shadows the TrainData field; list keeps the most
                    // recent month's result alongside the adapter.
                    list = data;
                    adapter.setData(data);
                }

                @Override
                public void onError(int errno, String errMsg, boolean isHandledInFramework) {

                }
            });
        }
    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // This Activity overload is the one called by the framework on older platforms; the same
        // cast-and-assign is repeated in initData.
        if(context instanceof IOnSelectDateListener) {
            listener = (IOnSelectDateListener) context;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Data is fetched again each time the fragment is shown, so a month viewed earlier is
        // refreshed from the server rather than kept from the last load.
        if(!hidden) {
            requestMonthCourseData();
        }
    }
}
