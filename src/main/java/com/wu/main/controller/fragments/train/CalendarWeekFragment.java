/*
 * Shows one Monday-to-Sunday week of training classes as blocks on an hourly grid, with a marker
 * for the current time that moves once a minute. The date held in calendar picks the week:
 * refreshDate works out the Monday 00:00:00 and Sunday 23:59:59 bounds, sets the date and year
 * labels, and fetches that range through TrainData. The success callback clears the overlay views,
 * redraws the time line and lays out one block per class. Tapping an empty hour cell opens
 * BuildCourseActivity and tapping a block opens LookCourseActivity; their results either patch the
 * cached list or fetch the week again. The layout uses 40dp per hour, a 52dp left column and seven
 * equal day columns.
 */
package com.wu.main.controller.fragments.train;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.train.BuildCourseActivity;
import com.wu.main.controller.activities.train.LookCourseActivity;
import com.wu.main.controller.adapters.train.CalendarWeekAdapter;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.train.TrainClassCalendarInfo;
import com.wu.main.tools.haochang.log.Logger;
import com.dravoza.haochang.widget.textview.NumberTextView;

import java.util.Calendar;
import java.util.List;

public class CalendarWeekFragment extends BaseFragment {

    public static final String TAG = CalendarWeekFragment.class.getName();

    private View view;
    private BaseTextView dateTv;//日期
    private BaseTextView yearTv;//年份
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday sits at 0 and Saturday at 6, even
     * though the screen shows Monday first.
     */
    private BaseTextView[] weekViews;//按星期顺序
    /**
     * Child 0 is kept across refreshes, while the time line and course blocks are added after it
     * and removed by removeView.
     */
    private RelativeLayout contentRl;//滚动条内部容器
    private RecyclerView recyclerView;
    private CalendarWeekAdapter adapter;
    /**
     * Last course list returned by the server for the shown week, which onActivityResult edits in
     * place.
     */
    private List<TrainClassCalendarInfo> list;

    private TrainData data;
    /**
     * Any day inside the shown week; refreshDate moves it to Monday and Sunday while computing,
     * then puts it back.
     */
    private Calendar calendar;
    private CalendarMonthFragment.IOnSelectDateListener listener;
    private NestedScrollView scrollView;
    /**
     * Start of the shown week at 00:00:00; hour-cell clicks count days forward from here.
     */
    private Calendar mondayCalendar;
    /**
     * End of the shown week at 23:59:59, so a class starting late on Sunday still falls inside the
     * range.
     */
    private Calendar sundayCalendar;

    /**
     * Counts down to the end of today with one-minute ticks and moves the time line on each tick.
     */
    private CountDownTimer cdTimer;

    /**
     * index is the day offset from Monday and hour is the hour of day, as used when building the
     * new class's start time.
     */
    public static interface IOnClassHourClickListener {
        public void onClick(int index, int hour);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calendar_week_layout, container, false);
        return view;
    }

    @Override
    protected void initView() {
        super.initView();
        view.findViewById(R.id.preBtn).setOnClickListener(this);
        view.findViewById(R.id.nextBtn).setOnClickListener(this);
        view.findViewById(R.id.weekBtn).setOnClickListener(this);
        dateTv = (BaseTextView) view.findViewById(R.id.dateTv);
        yearTv = (BaseTextView) view.findViewById(R.id.yearTv);
        contentRl = (RelativeLayout) view.findViewById(R.id.contentRl);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        weekViews = new BaseTextView[7];
        weekViews[1] = (BaseTextView) view.findViewById(R.id.mondayTv);
        weekViews[2] = (BaseTextView) view.findViewById(R.id.tuesdayTv);
        weekViews[3] = (BaseTextView) view.findViewById(R.id.wednesdayTv);
        weekViews[4] = (BaseTextView) view.findViewById(R.id.thursdayTv);
        weekViews[5] = (BaseTextView) view.findViewById(R.id.fridayTv);
        weekViews[6] = (BaseTextView) view.findViewById(R.id.saturdayTv);
        weekViews[0] = (BaseTextView) view.findViewById(R.id.sundayTv);

        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
    }

    @Override
    protected void initData() {
        super.initData();
        Context context = getActivity();
        // The listener is set only when the hosting activity implements the interface; otherwise
        // the week button does nothing.
        if (context instanceof CalendarMonthFragment.IOnSelectDateListener) {
            listener = ((CalendarMonthFragment.IOnSelectDateListener) context);
        }
        // A date passed earlier through setData is kept; only a missing one falls back to today.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        refreshDate();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off so the outer NestedScrollView scrolls the grid and the
        // course overlay together.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new CalendarWeekAdapter(getActivity());
        adapter.setListener(new IOnClassHourClickListener() {
            @Override
            public void onClick(int index, int hour) {
                //点击时间格创建课程
                Calendar hourCalendar = (Calendar) mondayCalendar.clone();
                hourCalendar.add(Calendar.DATE, index);
                hourCalendar.set(Calendar.HOUR_OF_DAY, hour);
                hourCalendar.set(Calendar.MINUTE, 0);
                hourCalendar.set(Calendar.SECOND, 0);
                // Calendar is Serializable, so it can travel as the "calendar" extra; the result
                // comes back with REQUEST_CODE_BUILD.
                startActivityForResult(new Intent(getActivity(), BuildCourseActivity.class).putExtra("calendar", hourCalendar), REQUEST_CODE_BUILD);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.preBtn:
                if (calendar != null) {
                    // Moves one week back; refreshDate then recomputes the bounds and fetches the
                    // new week.
                    calendar.add(Calendar.WEEK_OF_YEAR, -1);
                    refreshDate();
                    if (cdTimer != null) {
                        cdTimer.cancel();
                        cdTimer = null;
                    }
                }
                break;

            case R.id.nextBtn:
                if (calendar != null) {
                    calendar.add(Calendar.WEEK_OF_YEAR, 1);
                    refreshDate();
                    if (cdTimer != null) {
                        cdTimer.cancel();
                        cdTimer = null;
                    }
                }
                break;

            case R.id.weekBtn:
                if (listener != null) {
                    // Asks the host to switch to another calendar view type.
                    listener.onDateTypeSelected();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Works out the Monday and Sunday of the week that holds calendar, then updates the labels,
     * the bounds, the weekday highlights and the data. Weeks run Monday to Sunday, so a Sunday
     * belongs to the week that began six days earlier.
     */
    private void refreshDate() {
        if (calendar != null) {
            // calendar is changed by the set and add calls below, so this copy is what restores
            // the chosen date afterwards.
            Calendar tempCalendar = (Calendar) calendar.clone();
            long mondayMills;
            int mondayYear;
            long sundayMills;
            int sundayYear;
            // On a Sunday the date itself is the week's end, and the Monday is found by stepping
            // back one week first.
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                sundayMills = calendar.getTimeInMillis();
                sundayYear = calendar.get(Calendar.YEAR);
                calendar.add(Calendar.WEEK_OF_YEAR, -1);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                mondayMills = calendar.getTimeInMillis();
                mondayYear = calendar.get(Calendar.YEAR);
            } else {
                // Example: for a Wednesday this gives the Monday two days earlier; adding a week
                // and setting Sunday then gives the Sunday four days later.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                mondayMills = calendar.getTimeInMillis();
                mondayYear = calendar.get(Calendar.YEAR);
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                sundayMills = calendar.getTimeInMillis();
                sundayYear = calendar.get(Calendar.YEAR);
            }
            dateTv.setText(getString(R.string.date_scope, TimeUtils.getTime(mondayMills, TimeUtils.TIMETYPE.tMM_dd),
                    TimeUtils.getTime(sundayMills, TimeUtils.TIMETYPE.tMM_dd)));
            // A week crossing New Year, for example Monday Dec 30 to Sunday Jan 5, gets both years
            // through year_scope.
            if (mondayYear == sundayYear) {
                yearTv.setText(String.valueOf(mondayYear));
            } else {
                yearTv.setText(getString(R.string.year_scope, mondayYear, sundayYear));
            }

            // Built fresh from the millis so the bounds share no object with calendar, which is
            // changed again below.
            mondayCalendar = Calendar.getInstance();
            mondayCalendar.setTimeInMillis(mondayMills);
            mondayCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mondayCalendar.set(Calendar.MINUTE, 0);
            mondayCalendar.set(Calendar.SECOND, 0);

            sundayCalendar = Calendar.getInstance();
            sundayCalendar.setTimeInMillis(sundayMills);
            sundayCalendar.set(Calendar.HOUR_OF_DAY, sundayCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
            sundayCalendar.set(Calendar.MINUTE, sundayCalendar.getActualMaximum(Calendar.MINUTE));
            sundayCalendar.set(Calendar.SECOND, sundayCalendar.getActualMaximum(Calendar.SECOND));

            // Clears the highlight on all seven weekday labels; addCurrentTimeLine then highlights
            // today's label only if today lies in the shown week.
            for (int i = 0; i < weekViews.length; i++) {
                weekViews[i].setTextColor(getActivity().getResources().getColor(R.color.black));
                weekViews[i].setBackgroundResource(android.R.color.transparent);
            }

            removeView();
            // The fetch is asynchronous and its callback clears and redraws the overlays again
            // when data arrives.
            requestWeekCourseData();
            // Puts back the date that was selected before the Monday/Sunday arithmetic.
            calendar = (Calendar) tempCalendar.clone();
            addCurrentTimeLine();
        }
    }

    /**
     * Draws the current-time marker and starts its minute timer, but only when now lies between
     * mondayCalendar and sundayCalendar. Any earlier timer is cancelled first, so one timer at
     * most is active.
     */
    private void addCurrentTimeLine() {
        //添加当前时间线
        if (cdTimer != null) {
            cdTimer.cancel();
            cdTimer = null;
        }
        final Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(TimeUtils.getCurrentTimeMilli());
        LayoutInflater layoutInflate = LayoutInflater.from(getActivity());
        if (currentCalendar.after(mondayCalendar) && currentCalendar.before(sundayCalendar)) {
            // Matches the weekViews layout: Sunday (1) maps to 0, Monday (2) to 1, Saturday (7) to
            // 6.
            int index = (currentCalendar.get(Calendar.DAY_OF_WEEK) - 1) % 7;
            weekViews[index].setTextColor(getActivity().getResources().getColor(R.color.white));
            weekViews[index].setBackgroundResource(R.drawable.shape_round_maincolor);

            Calendar calendar = (Calendar) currentCalendar.clone();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            final View currentView = layoutInflate.inflate(R.layout.item_calendar_current_time, null, false);
            final NumberTextView timeTv = (NumberTextView) currentView.findViewById(R.id.timeTv);
            timeTv.setText(TimeUtils.getTime(TimeUtils.getCurrentTimeMilli(), TimeUtils.TIMETYPE.HH_mm));
            contentRl.addView(currentView);
            // Keeps the marker drawn above course blocks that overlap it.
            contentRl.bringChildToFront(currentView);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) currentView.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            // Hour h of the day sits at (h + 0.5) × 40dp, matching the course blocks. Example: at
            // 14:30 this is 15.0 × 40dp = 600dp, less 10dp to centre the marker on the time.
            lp.topMargin = (int) (((TimeUtils.getCurrentTimeMilli() - calendar.getTimeInMillis()) / 1000.0f / 60.0f / 60.0f + 0.5f) * DipPxConversion.dip2px(getActivity(), 40) - DipPxConversion.dip2px(getActivity(), 10));

            // Moves the copy to 23:59:59 today, so the countdown below runs until the end of the
            // current day.
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
            long millisUntilFinished = calendar.getTimeInMillis() - TimeUtils.getCurrentTimeMilli();
            // The interval works out to 60,000 ms, one tick a minute.
            cdTimer = new CountDownTimer(millisUntilFinished, (24 * 60 * 60 * 1000) / 24 / 60) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (currentView != null) {
                        if (timeTv != null) {
                            timeTv.setText(TimeUtils.getTime(TimeUtils.getCurrentTimeMilli(), TimeUtils.TIMETYPE.HH_mm));
                        }
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) currentView.getLayoutParams();
                        // Since the countdown ends at the end of today, a full day minus the time
                        // left gives the time since midnight, which uses the same (h + 0.5) × 40dp
                        // rule. Here half the marker's measured height replaces the fixed 10dp.
                        lp.topMargin = (int) (((24 * 60 * 60 * 1000f - millisUntilFinished) / 1000.0f / 60.0f / 60.0f + 0.5f) * DipPxConversion.dip2px(BaseApplication.appContext, 40) - currentView.getHeight() / 2);
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            cdTimer.start();
        }
    }

    /**
     * Walks backwards so removing a child does not shift the ones still to visit, and stops before
     * index 0 so the base child stays.
     */
    private void removeView() {
        for (int i = contentRl.getChildCount() - 1; i > 0; i--) {
            contentRl.removeView(contentRl.getChildAt(i));
        }
    }

    private void requestWeekCourseData() {
        if (mondayCalendar != null && sundayCalendar != null) {
            // The server range is in seconds: Monday 00:00:00 to Sunday 23:59:59 of the shown
            // week.
            long startTime = mondayCalendar.getTimeInMillis() / 1000;
            long endTime = sundayCalendar.getTimeInMillis() / 1000;

            if (data == null) {
                data = new TrainData();
            }
            data.getWorkshopCalendar(getActivity(), startTime, endTime, new TrainData.IOnWorkshopCalendarListener() {
                @Override
                public void onSuccess(List<TrainClassCalendarInfo> list) {
                    // Order matters: old overlays are cleared before the time line and the new
                    // blocks are added, otherwise blocks from the last fetch would remain.
                    CalendarWeekFragment.this.list = list;
                    removeView();
                    addCurrentTimeLine();
                    refreshCourse();
                }

                @Override
                public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                }
            });
        }
    }

    /**
     * Request codes that onActivityResult uses to tell a viewed class from a newly built one.
     */
    public final int REQUEST_CODE_LOOK = 0x5000;
    public final int REQUEST_CODE_BUILD = 0x5001;

    /**
     * Places one block per listed class whose start time lies within the shown week, start and end
     * both included, then scrolls to the highest block. Class times are in seconds since the
     * epoch.
     */
    private void refreshCourse() {
        if (mondayCalendar != null && sundayCalendar != null) {
            LayoutInflater layoutInflate = LayoutInflater.from(getActivity());
            firstItemMarginTop = -1;
            if (!CollectionUtils.isEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    final TrainClassCalendarInfo info = list.get(i);
                    if (info != null) {
                        Calendar currentCalendar = Calendar.getInstance();
                        currentCalendar.setTimeInMillis(info.getClassStartTime() * 1000L);
                        if (!currentCalendar.before(mondayCalendar) && !currentCalendar.after(sundayCalendar)) {
                            final View courseView = layoutInflate.inflate(R.layout.item_calendar_week_course, null, false);
                            courseView.setOnClickListener(new OnBaseClickListener() {
                                @Override
                                public void onBaseClick(View v) {
                                    startActivityForResult(new Intent(getActivity(), LookCourseActivity.class).putExtra("info", info), REQUEST_CODE_LOOK);
                                }
                            });
                            contentRl.addView(courseView);

                            // Each day column takes an equal share of the screen width left after
                            // the 52dp hour column.
                            int width = (DeviceConfig.displayWidthPixels() - DipPxConversion.dip2px(getActivity(), 52)) / 7;
                            float hour = (info.getClassEndTime() - info.getClassStartTime()) / 60.0f / 60.0f;
                            // Height is 40dp per hour of the class, with 20dp as the floor.
                            // Example: a 15-minute class would be 10dp and becomes 20dp.
                            int height = (int) (DipPxConversion.dip2px(getActivity(), 40) * hour > DipPxConversion.dip2px(getActivity(), 20) ? DipPxConversion.dip2px(getActivity(), 40) * hour : DipPxConversion.dip2px(getActivity(), 20));
                            Calendar dayCalendar = Calendar.getInstance();
                            dayCalendar.setTimeInMillis(info.getClassStartTime() * 1000L);
                            dayCalendar.set(Calendar.HOUR_OF_DAY, 0);
                            dayCalendar.set(Calendar.MINUTE, 0);
                            dayCalendar.set(Calendar.SECOND, 0);
                            // Centres the block on the class's midpoint. Example: 9:00 to 10:30
                            // has midpoint 9.75h, giving (9.75 + 0.5) × 40dp = 410dp; with a
                            // height of 60dp the top is 380dp, which is 9:00 under the (h + 0.5)
                            // rule.
                            int topMargin = (int) ((((info.getClassEndTime() + info.getClassStartTime()) * 0.5f - dayCalendar.getTimeInMillis() / 1000) / 60.0f / 60.0f + 0.5) * DipPxConversion.dip2px(getActivity(), 40) - height / 2);
                            int dayOfWeek = dayCalendar.get(Calendar.DAY_OF_WEEK);
                            if (dayOfWeek == Calendar.SUNDAY) {
                                // Treating Sunday as 8 makes (dayOfWeek - 2) run from 0 for Monday
                                // to 6 for Sunday, the column order on screen.
                                dayOfWeek = 8;
                            }
                            int leftMargin = DipPxConversion.dip2px(getActivity(), 52) + (dayOfWeek - 2) * (DeviceConfig.displayWidthPixels() - DipPxConversion.dip2px(getActivity(), 52)) / 7;
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                            layoutParams.topMargin = topMargin;
                            layoutParams.leftMargin = leftMargin;
                            courseView.setLayoutParams(layoutParams);

                            // Tracks the smallest top margin so the scroll below brings the
                            // earliest class of the week into view.
                            if (i == 0) {
                                firstItemMarginTop = topMargin;
                            } else {
                                if (topMargin < firstItemMarginTop) {
                                    firstItemMarginTop = topMargin;
                                }
                            }

                            BaseTextView classNameTv = (BaseTextView) courseView.findViewById(R.id.classNameTv);
                            classNameTv.setText(info.getClassName());
                            ImageView scheduleIv = (ImageView) courseView.findViewById(R.id.scheduleIv);
                            //状态 0不显示图标，1未选中，2已选中
                            switch (info.getStatus()) {
                                case 0:
                                    scheduleIv.setVisibility(View.GONE);
                                    break;

                                case 1:
                                    scheduleIv.setVisibility(View.VISIBLE);
                                    scheduleIv.setImageResource(R.mipmap.schedule_unchecked);
                                    break;

                                case 2:
                                    scheduleIv.setVisibility(View.VISIBLE);
                                    scheduleIv.setImageResource(R.mipmap.schedule_checked);
                                    break;
                            }

                            View lengthView = courseView.findViewById(R.id.lengthView);
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lengthView.getLayoutParams();
                            // The inner bar shows the class's real length without the 20dp floor,
                            // so a short class shows a bar smaller than its block.
                            lp.height = (int) (DipPxConversion.dip2px(getActivity(), 40) * hour);
                            lengthView.setLayoutParams(lp);

                        }
                    }
                }
            }
            // firstItemMarginTop starts at -1 and stays there when no block is placed.
            scrollView.smoothScrollTo(0, firstItemMarginTop);
        }
    }

    private int firstItemMarginTop = 0;

    /**
     * Replaces the shown date. Before the fragment is added, the redraw waits for initData, which
     * keeps this non-null calendar instead of using today.
     */
    public void setData(Calendar calendar) {
        if (calendar != null) {
            this.calendar = calendar;
            if (isAdded()) {
                refreshDate();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the week is fetched anew so changes made
        // elsewhere appear.
        if (!hidden) {//当前为显示状态
            requestWeekCourseData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("Fucker", "CalendarDateFragment onDestroy");
        // Stops minute ticks from touching the time-line views after the fragment is destroyed.
        if (cdTimer != null) {
            cdTimer.cancel();
            cdTimer = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //查看课程后返回：optionType为1时替换为返回的课程，否则移除
                case REQUEST_CODE_LOOK:
                    if (data != null) {
                        // A start time of 0 on the returned class is treated as a deletion in the
                        // message shown below.
                        TrainClassCalendarInfo info = data.getParcelableExtra("info");
                        int optionType = data.getIntExtra("optionType", 0);
                        new WarningDialog.Builder(getActivity()).setContent(info.getClassStartTime() == 0 ? R.string.deleted : R.string.save_success).isDismissOnKeyBack(true).isDismissOnTouchOutside(true).build().show();
                        if (!CollectionUtils.isEmpty(list) && info != null) {
                            // A class is matched on workshop id, ordinal and user id together, and
                            // only the first match from the end is changed. With optionType 1 the
                            // returned class goes back at the same index, so list order is kept.
                            for (int i = list.size() - 1; i >= 0; i--) {
                                TrainClassCalendarInfo item = list.get(i);
                                if (item != null && item.getWorkshopId().intValue() == info.getWorkshopId().intValue() && item.getOrdinal() == info.getOrdinal() && item.getUserId().intValue() == info.getUserId().intValue()) {
                                    list.remove(i);
                                    if (optionType == 1) {
                                        list.add(i, info);
                                    }
                                    // Rebuilds the grid from the local list without a new request.
                                    removeView();
                                    addCurrentTimeLine();
                                    refreshCourse();
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case REQUEST_CODE_BUILD:
                    // A new class is not in the local list, so the week is fetched again; its
                    // callback then redraws the blocks.
                    new WarningDialog.Builder(getActivity()).setContent(R.string.save_success).isDismissOnKeyBack(true).isDismissOnTouchOutside(true).build().show();
                    removeView();
                    addCurrentTimeLine();
                    requestWeekCourseData();
                    break;
            }
        }
    }
}
