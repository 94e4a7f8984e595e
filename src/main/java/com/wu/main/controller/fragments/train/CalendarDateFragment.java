/*
 * Shows one day of a training timetable. A header gives the month, day, weekday and year, and
 * contentRl holds an hour grid in which each hour is 40dp tall, with one view per course placed by
 * its start and end time. Only when the shown day is today, a current-time line is added and moved
 * each minute by a CountDownTimer. The calendar field holds the shown day and is changed by the
 * buttons, setData and setTodayCourseData. refreshDate redraws the header and time line, and
 * requestDayCourseData fetches the day's courses, whose callback redraws them through
 * refreshCourse.
 */
package com.wu.main.controller.fragments.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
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
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.train.BuildCourseActivity;
import com.wu.main.controller.activities.train.LookCourseActivity;
import com.wu.main.controller.adapters.train.CalendarDateAdapter;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.train.TrainClassCalendarInfo;
import com.wu.main.tools.haochang.log.Logger;
import com.dravoza.haochang.widget.textview.NumberTextView;

import java.util.Calendar;
import java.util.List;

/**
 * 日历－天
 */

public class CalendarDateFragment extends BaseFragment {
    /**
     * Used by CalendarFragment as this fragment's tag when it adds or finds it in its child
     * FragmentManager.
     */
    public static final String TAG = CalendarDateFragment.class.getName();
    private View view;
    private NestedScrollView scrollView;
    private BaseTextView dateTv,yearTv;
    private RelativeLayout contentRl;
    private RecyclerView recyclerView;
    private CalendarDateAdapter adapter;

    /**
     * The shown day, shared by every drawing and request step. Several steps overwrite its time of
     * day (00:00:00 or the day's last second), so code that needs midnight sets it first.
     */
    private Calendar calendar;

    private TrainData data;

    /**
     * Courses returned for the shown day, or passed in by setTodayCourseData; refreshCourse draws
     * only the entries whose start falls on calendar's date.
     */
    private List<TrainClassCalendarInfo> list;

    /**
     * 20480 and 20481 (1024 * 20 and one more) separate the look and build results in
     * onActivityResult.
     */
    public final int REQUEST_CODE_LOOK = 1024 * 20;

    public final int REQUEST_CODE_BUILD = 1024 * 20 + 1;

    /**
     * Set only when the hosting activity implements the interface; the day button forwards to it.
     */
    private CalendarMonthFragment.IOnSelectDateListener listener;

    /**
     * Weekday names indexed by Calendar.DAY_OF_WEEK - 1, so SUNDAY (1) maps to index 0 and
     * SATURDAY (7) to index 6.
     */
    private int[] weeks;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field because initView looks up all child views through it.
        view = inflater.inflate(R.layout.fragment_calendar_data_layout, container, false);
        return view;
    }

    @Override
    protected void initView() {
        super.initView();
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        view.findViewById(R.id.preBtn).setOnClickListener(this);
        view.findViewById(R.id.nextBtn).setOnClickListener(this);
        view.findViewById(R.id.dayBtn).setOnClickListener(this);
        dateTv = (BaseTextView) view.findViewById(R.id.dateTv);
        yearTv = (BaseTextView) view.findViewById(R.id.yearTv);
        contentRl = (RelativeLayout) view.findViewById(R.id.contentRl);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        super.initData();
        Activity context = getActivity();
        // The listener stays null if the activity does not implement the interface, and the day
        // button then does nothing.
        if (context instanceof CalendarMonthFragment.IOnSelectDateListener) {
            listener = (CalendarMonthFragment.IOnSelectDateListener) context;
        }
        weeks = new int[]{R.string.sunday,
                R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday,
                R.string.saturday
        };
        // Keeps a day handed in by setData before the fragment was added; only a missing day falls
        // back to now.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        adapter = new CalendarDateAdapter(getActivity());
        // The adapter reports an hour row tap. The new course starts on the shown day at that hour
        // with minutes and seconds 0, e.g. tapping hour 14 on the 3rd gives the 3rd 14:00:00.
        adapter.setListener(new IOnClassHourClickListener() {
            @Override
            public void onClick(int hour) {
                if (calendar != null) {
                    Calendar hourCalendar = Calendar.getInstance();
                    hourCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                            hour, 0, 0);
                    startActivityForResult(new Intent(getActivity(), BuildCourseActivity.class).putExtra("calendar", hourCalendar),
                            REQUEST_CODE_BUILD);
                }

            }
        });
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list sits inside the NestedScrollView, so the outer view does all scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        refreshDate();
    }

    /**
     * Redraws the header, clears the course views and rebuilds the time line; courses are added
     * later by refreshCourse.
     */
    private void refreshDate() {
        if (calendar != null) {
            // Calendar.MONTH is zero-based, hence + 1 for display.
            dateTv.setText(getString(R.string.calendar_date_title, calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH), getString(weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1])));
            yearTv.setText(getString(R.string.which_year, calendar.get(Calendar.YEAR)));
            removeView();
            addCurrentTimeLine();
        }
    }

    /**
     * Counts down to index 1, so the first child of contentRl is never removed; only course views
     * and the time line added later are cleared.
     */
    private void removeView() {
        for (int i = contentRl.getChildCount() - 1; i > 0; i--) {
            contentRl.removeView(contentRl.getChildAt(i));
        }
    }

    /**
     * The minute timer for the time line; it is cancelled before any new one is made so that only
     * one moves the line.
     */
    CountDownTimer cdTimer;

    private void addCurrentTimeLine() {
        if (cdTimer != null) {
            cdTimer.cancel();
            cdTimer = null;
        }
        final LayoutInflater layoutInflate = LayoutInflater.from(getActivity());
        // The check uses calendar's current time of day, which is still within the same date
        // whatever earlier steps set it to.
        if (DateUtils.isToday(calendar.getTimeInMillis())) {
            // Midnight of the shown day is the base for the offset in hours below.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            final View currentView = layoutInflate.inflate(R.layout.item_calendar_current_time, null, false);
            final NumberTextView timeTv = (NumberTextView) currentView.findViewById(R.id.timeTv);
            timeTv.setText(TimeUtils.getTime(TimeUtils.getCurrentTimeMilli(), TimeUtils.TIMETYPE.HH_mm));
            contentRl.addView(currentView);
            contentRl.bringChildToFront(currentView);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) currentView.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            // The offset is (hours since midnight + 0.5) rows of 40dp, less 10dp. For example,
            // 14:30 gives (14.5 + 0.5) * 40dp - 10dp = 590dp.
            lp.topMargin = (int) (((TimeUtils.getCurrentTimeMilli() - calendar.getTimeInMillis()) / 1000f / 60 / 60 + .5f)
                                  * DipPxConversion.dip2px(getActivity(), 40) - DipPxConversion.dip2px(getActivity(), 10));

            // Moves calendar to the day's last second so the timer runs from now until the end of
            // today; this leaves calendar at 23:59:59.
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
            long millisUntilFinished = calendar.getTimeInMillis() - TimeUtils.getCurrentTimeMilli();
            // Ticks once a minute. millisUntilFinished counts down to the day's end, so 24 hours
            // minus it gives the time elapsed since midnight.
            cdTimer = new CountDownTimer(millisUntilFinished, 60 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (currentView != null) {
                        if (timeTv != null) {
                            timeTv.setText(TimeUtils.getTime(TimeUtils.getCurrentTimeMilli(), TimeUtils.TIMETYPE.HH_mm));
                        }
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) currentView.getLayoutParams();
                        // Same row formula as the first placement, but centred by half the view's
                        // measured height instead of a fixed 10dp; e.g. 3 hours left gives 21 +
                        // 0.5 = 21.5 rows.
                        lp.topMargin = (int) (((24 * 60 * 60 * 1000f - millisUntilFinished) / 1000f / 60 / 60 + .5f)
                                              * DipPxConversion.dip2px(BaseApplication.appContext, 40) - currentView
                                              .getHeight() / 2);
                    }
                }

                @Override
                public void onFinish() {

                }
            }.start();
        }
    }

    /**
     * Smallest top margin among the drawn courses, used as the scroll target after drawing; -1
     * when no course is drawn.
     */
    private int firstItemMarginTop = 0;

    /**
     * Adds one view per course on the shown day on top of the grid. Callers run removeView and
     * addCurrentTimeLine first so old course views are cleared.
     */
    private void refreshCourse() {
        if (calendar != null) {
            final LayoutInflater layoutInflate = LayoutInflater.from(getActivity());
            // Resets calendar to midnight, which the margin formula below uses as its zero.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            firstItemMarginTop = -1;
            if (!CollectionUtils.isEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    final TrainClassCalendarInfo info = list.get(i);
                    if (info != null) {
                        Calendar startCalendar = Calendar.getInstance();
                        // Class times are in epoch seconds, hence * 1000 for Calendar.
                        startCalendar.setTimeInMillis(info.getClassStartTime() * 1000);
                        // Only year, month and day are compared, so a course is shown on the day
                        // it starts even if it ends after midnight.
                        boolean isTheDay = calendar.get(Calendar.YEAR) == startCalendar.get(Calendar.YEAR) &&
                                           calendar.get(Calendar.MONTH) == startCalendar.get(Calendar.MONTH)
                                           && calendar.get(Calendar.DAY_OF_MONTH) == startCalendar.get(Calendar.DAY_OF_MONTH);
                        if (isTheDay) {
                            final View courseView = layoutInflate.inflate(R.layout.item_calendar_date_course, null, false);
                            courseView.setOnClickListener(new OnBaseClickListener() {
                                @Override
                                public void onBaseClick(View v) {
                                    startActivityForResult(new Intent(getActivity(), LookCourseActivity.class).putExtra
                                            ("info", info), REQUEST_CODE_LOOK);
                                }
                            });
                            // Length in hours, e.g. a 5400-second class gives 1.5.
                            float hour = (info.getClassEndTime() - info.getClassStartTime()) / 60f / 60f;
                            // Height is the length at 40dp per hour with a floor of 20dp: 1.5
                            // hours gives 60dp, and 15 minutes (10dp) is raised to 20dp.
                            int height = (int) ((DipPxConversion.dip2px(getActivity(), 40) * hour > DipPxConversion
                                    .dip2px
                                            (getActivity(), 20)) ? (DipPxConversion.dip2px(getActivity(), 40) * hour) :
                                    DipPxConversion.dip2px(getActivity(), 20));
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                                    (RelativeLayout.LayoutParams
                                             .MATCH_PARENT, height);
                            // Centres the view on the class midpoint, shifted down half a row. For
                            // example, 9:00–10:00 has midpoint 9.5h, so (0.5 + 9.5) * 40dp - 40dp
                            // / 2 = 380dp.
                            int topMargin = (int) ((.5 + ((info.getClassEndTime() + info.getClassStartTime()) * .5f -
                                                    calendar.getTimeInMillis() / 1000) / 60f / 60f) * DipPxConversion
                                    .dip2px(getActivity(), 40) - height / 2);

                            // Index 0 seeds the minimum; later drawn courses replace it when they
                            // sit higher.
                            if (i == 0) {
                                firstItemMarginTop = topMargin;
                            } else {
                                if (topMargin < firstItemMarginTop) {
                                    firstItemMarginTop = topMargin;
                                }
                            }
                            layoutParams.topMargin = topMargin;
                            courseView.setLayoutParams(layoutParams);
                            contentRl.addView(courseView);
                            ImageView doneIv = (ImageView) courseView.findViewById(R.id.doneIv);
                            // Status 0 hides the mark, 1 shows it unchecked and 2 checked; other
                            // values leave the icon as the layout inflates it.
                            switch (info.getStatus()) {
                                case 0:
                                    doneIv.setVisibility(View.GONE);
                                    break;
                                case 1:
                                    doneIv.setVisibility(View.VISIBLE);
                                    doneIv.setImageResource(R.mipmap.schedule_unchecked);
                                    break;
                                case 2:
                                    doneIv.setVisibility(View.VISIBLE);
                                    doneIv.setImageResource(R.mipmap.schedule_checked);
                                    break;
                            }
                            BaseTextView classNameTv = (BaseTextView) courseView.findViewById(R.id.classNameTv),
                                    nicknameTv = (BaseTextView) courseView.findViewById(R.id.nicknameTv),
                                    progressTv = (BaseTextView) courseView.findViewById(R.id.progressTv);
                            View lengthView = courseView.findViewById(R.id.lengthView);
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lengthView.getLayoutParams();
                            // Unlike the view height, this bar uses the unclamped length, so a
                            // short class gets a bar shorter than its 20dp view.
                            lp.height = (int) (DipPxConversion.dip2px(getActivity(), 40) * hour);
                            lengthView.setLayoutParams(lp);
                            classNameTv.setText(info.getWorkshopName());
                            nicknameTv.setText(BaseUserInfo.getUserInfo().getAnnotationName(info.getUserId(), info
                                    .getNickname()));
                            progressTv.setText(getActivity().getString(R.string.course_practise_step_index, info
                                    .getFinishedCnt(), info.getClassCount()));
                        }
                    }
                }
            }
            // Scrolls so the earliest drawn course is at the top of the visible area.
            scrollView.smoothScrollTo(0, firstItemMarginTop);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.preBtn:
                if (calendar != null) {
                    // The previous day is shown. refreshDate may have just started a timer, so it
                    // is cancelled here, and the fetch callback rebuilds the time line if that day
                    // is today.
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    refreshDate();
                    if (cdTimer != null) {
                        cdTimer.cancel();
                        cdTimer = null;
                    }
                    requestDayCourseData();
                }
                break;
            // Hands the choice of day, week or month view to the hosting activity.
            case R.id.dayBtn:
                if (listener != null) {
                    listener.onDateTypeSelected();
                }
                break;
            case R.id.nextBtn:
                if (calendar != null) {
                    // The next day is shown; the same steps run as for the previous day, with the
                    // timer cancelled after the fetch is started.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    refreshDate();
                    requestDayCourseData();
                    if (cdTimer != null) {
                        cdTimer.cancel();
                        cdTimer = null;
                    }
                }
                break;
        }
    }

    /**
     * 请求某天的课程数据
     */
    private void requestDayCourseData() {
        // Falls back to now when called before a day was set, e.g. from onHiddenChanged.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // The day's first second in epoch seconds; the end below is its last second, e.g. 00:00:00
        // to 23:59:59, so the request covers exactly one date.
        long startTime = calendar.getTimeInMillis() / 1000;
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        // After this line calendar stays at 23:59:59 until another step resets it.
        long endTime = calendar.getTimeInMillis() / 1000;
        if (data == null) {
            data = new TrainData();
        }
        data.getWorkshopCalendar(getActivity(), startTime, endTime, new TrainData
                .IOnWorkshopCalendarListener() {
            @Override
            public void onSuccess(List<TrainClassCalendarInfo> list) {
                // Redraws only when a day is still set, replacing the list with the response
                // before redrawing the time line and courses.
                if (calendar != null) {
                    CalendarDateFragment.this.list = list;
                    removeView();
                    addCurrentTimeLine();
                    refreshCourse();
                }
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {

            }
        });
    }

    /**
     * Null days are ignored. Before the fragment is added the day is only stored, and initData
     * draws it; once added, the day is redrawn and its courses fetched.
     */
    public void setData(Calendar calendar) {
        if (calendar != null) {
            this.calendar = calendar;
            if (isAdded()) {
                refreshDate();
                requestDayCourseData();
            }
        }
    }

    /**
     * Draws today from courses the caller already has, without a request; refreshDate clears old
     * views before refreshCourse adds the new ones.
     */
    public void setTodayCourseData(List<TrainClassCalendarInfo> list) {
        this.list = list;
        calendar = Calendar.getInstance();
        refreshDate();
        refreshCourse();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("Fucker","CalendarDateFragment onDestroy");
        // Stops the minute ticks so they no longer touch the destroyed views.
        if (cdTimer != null) {
            cdTimer.cancel();
            cdTimer = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOOK:
                    if (data != null) {
                        int optionType = data.getIntExtra("optionType", 0);
                        TrainClassCalendarInfo info = data.getParcelableExtra("info");
                        // A class start time of 0 in the returned info means it was deleted; any
                        // other value means it was saved.
                        new WarningDialog.Builder(getActivity()).setContent(info.getClassStartTime() == 0 ? R
                                .string.deleted : R.string.save_success).isDismissOnKeyBack(true).isDismissOnTouchOutside(true).build().show();
                        if (!CollectionUtils.isEmpty(list) && info != null) {
                            for (int i = list.size() - 1; i >= 0; --i) {
                                TrainClassCalendarInfo item = list.get(i);
                                // Boxed ids are compared by intValue so equal numbers match even
                                // when they are different objects. A course is identified by
                                // workshop, ordinal and user together.
                                if (item != null && item.getWorkshopId().intValue() == info.getWorkshopId()
                                        .intValue() && item.getOrdinal() == info.getOrdinal() && item.getUserId()
                                        .intValue() == info.getUserId().intValue()) {
                                    // The old entry is always removed. With optionType 1 the
                                    // edited entry goes back at the same index; otherwise, e.g.
                                    // after a delete, it stays gone.
                                    list.remove(i);
                                    // optionType 1: the course was saved, so the edited item replaces the old one
                                    if (optionType == 1) {
                                        list.add(i, info);
                                    }
                                    removeView();
                                    addCurrentTimeLine();
                                    refreshCourse();
                                    // Only the match nearest the end of the list is handled.
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case REQUEST_CODE_BUILD:
                    // A new course may belong to this day, so the day is fetched again instead of
                    // being edited locally.
                    new WarningDialog.Builder(getActivity()).setContent(R.string.save_success).isDismissOnKeyBack(true).isDismissOnTouchOutside(true).build().show();
                    removeView();
                    addCurrentTimeLine();
                    requestDayCourseData();
                    break;
            }
        }
    }

    /**
     * Called by CalendarDateAdapter with the tapped hour of the day.
     */
    public interface IOnClassHourClickListener {
        void onClick(int hour);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("Fucker","test onResume");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again, e.g. when CalendarFragment shows this tab, fetches the shown
        // day's courses again.
        if (!hidden) {
            Logger.d("Fucker","test hidden");
            requestDayCourseData();
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        Logger.d("Fucker","test onAttach");
    }
}
