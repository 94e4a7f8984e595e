/*
 * Switches between day, week and month timetable fragments inside one container, showing the
 * chosen one and hiding the last one shown. Each child is created once, found again by its TAG and
 * reused. The first view type and optional start time are read from setType and setStartTime when
 * the view is created, so those setters must be called before that. Course lists from the base
 * manager are passed on only while the day view is current.
 */
package com.wu.main.controller.fragments.train;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wu.main.R;
import com.wu.main.model.info.train.TrainClassCalendarInfo;

import java.util.Calendar;
import java.util.List;

/**
 * 课表控制页面
 */

public class CalendarFragment extends BaseTrainManagerFragment {
    public static final String TAG = CalendarFragment.class.getName();
    private View view;
    private View dateTypeLayout;
    /**
     * Tab ids; setType and onTabSelected take one of these values.
     */
    private final int DATE = 1, WEEK = 2, MONTH = 3;
    private int currentIndex = DATE;
    /**
     * Tag of the child shown last, hidden when another is shown.
     */
    private String mLastFragmentFlag;
    /**
     * Tag of the child now shown; empty until the first showFragment, which lets the first
     * selection through.
     */
    private String currentFragmentTag;

    /**
     * Epoch seconds; 0 means no start day was given and the child uses its own default.
     */
    private long startTime = 0;
    private int type = DATE;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calendar_layout, container, false);
        // The first tab comes from setType, and startTime * 1000 converts seconds to milliseconds
        // for Calendar.
        currentIndex = type;
        if (startTime == 0) {
            onTabSelected(currentIndex);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime * 1000);
            onTabSelected(currentIndex, calendar);
        }
        return view;
    }

    @Override
    protected void initView() {
        super.initView();
        dateTypeLayout = view.findViewById(R.id.dateTypeLayout);
        view.findViewById(R.id.dateTv).setOnClickListener(this);
        view.findViewById(R.id.weekTv).setOnClickListener(this);
        // Picking a tab also hides the type chooser layout.
        view.findViewById(R.id.monthTv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dateTv:
                setDateTypeLayoutVisible(View.GONE);
                onTabSelected(DATE);
                break;
            case R.id.weekTv:
                setDateTypeLayoutVisible(View.GONE);
                onTabSelected(WEEK);
                break;
            case R.id.monthTv:
                setDateTypeLayoutVisible(View.GONE);
                onTabSelected(MONTH);
                break;
        }
    }

    /**
     *  选择时间
     */
    public void onTabSelected(int index, Calendar calendar) {
        // Ignored when this index is already shown, so a calendar passed for the current tab is
        // dropped, e.g. onTabSelected(DATE, cal) while in day view changes nothing.
        if (currentIndex != index || TextUtils.isEmpty(currentFragmentTag)) {
            currentIndex = index;
            showFragment(index, calendar);
        }
    }

    private void onTabSelected(int index) {
        onTabSelected(index, null);
    }

    private void showFragment(int index, Calendar calendar) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        boolean isAdded = true;
        switch (index) {
            case DATE:
                // setData is called before the fragment is added, so a new CalendarDateFragment
                // stores the day and draws it in initData.
                fragment = fragmentManager.findFragmentByTag(CalendarDateFragment.TAG);
                if (fragment == null) {
                    fragment = new CalendarDateFragment();
                    isAdded = false;
                }
                currentFragmentTag = CalendarDateFragment.TAG;
                if (calendar != null) {
                    ((CalendarDateFragment) fragment).setData(calendar);
                }
                break;
            case WEEK:
                fragment = fragmentManager.findFragmentByTag(CalendarWeekFragment.TAG);
                if (fragment == null) {
                    fragment = new CalendarWeekFragment();
                    isAdded = false;
                }
                currentFragmentTag = CalendarWeekFragment.TAG;
                if (calendar != null) {
                    ((CalendarWeekFragment) fragment).setData(calendar);
                }
                break;
            case MONTH:
                fragment = fragmentManager.findFragmentByTag(CalendarMonthFragment.TAG);
                if (fragment == null) {
                    fragment = new CalendarMonthFragment();
                    isAdded = false;
                }
                currentFragmentTag = CalendarMonthFragment.TAG;
                if (calendar != null) {
                    ((CalendarMonthFragment) fragment).setData(calendar);
                }
                break;
        }
        if (isAdded) {
            fragmentTransaction.show(fragment);
        } else {
            // New children are added with their TAG so the next selection finds them instead of
            // creating another.
            fragmentTransaction.add(R.id.calendarFragment, fragment, currentFragmentTag);
        }

        // The previous child is hidden, not removed, so its state stays for when it is shown
        // again.
        if (!TextUtils.isEmpty(mLastFragmentFlag)) {
            Fragment hideFragment = fragmentManager.findFragmentByTag(mLastFragmentFlag);
            if (hideFragment != null) {
                fragmentTransaction.hide(hideFragment);
            }
        }
        if (!currentFragmentTag.equals(mLastFragmentFlag)) {
            mLastFragmentFlag = currentFragmentTag;
        }
        fragmentTransaction.commit();
    }

    /***
     *  跟新数据
     */
    @Override
    public void setTodayCourseData(List<TrainClassCalendarInfo> list) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Only the current child is checked; if it is not the day view, the list is dropped.
        Fragment fragment = fragmentManager.findFragmentByTag(currentFragmentTag);
        if (fragment != null && fragment instanceof CalendarDateFragment) {
            ((CalendarDateFragment) fragment).setTodayCourseData(list);
        }
    }

    /**
     *  时间戳
     */
    public void setStartTime(long startTime) {
        // Read only in onCreateView, so a later call has no effect until the view is made again.
        this.startTime = startTime;
    }


    /**
     * 时间类型
     */
    public void setType(int type) {
        // Read only in onCreateView, like the start time.
        this.type = type;
    }

    /**
     *  设置日期类型布局的可见性
     */
    public void setDateTypeLayoutVisible(int visibility) {
        // Does nothing before initView has found the layout.
        if (dateTypeLayout != null) {
            dateTypeLayout.setVisibility(visibility);
        }
    }
}
