/*
 * Shows a dialog-style screen for choosing a date and a start–end time for a new course. The slot
 * starts at the "calendar" extra and lasts one hour. The date picker changes the day and keeps
 * each time of day; the hour picker changes the times and keeps the day. The add button passes
 * both calendars to AddCourseActivity. A RESULT_OK from it is passed back to this activity's
 * caller, and this activity then finishes.
 */
package com.wu.main.controller.activities.train;

import android.content.Intent;
import android.view.View;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.widget.TimePicker.HourPickerView;

import java.util.Calendar;
import java.util.Date;

/**
 * Description: Class 建课Activity
 */
public class BuildCourseActivity extends BaseActivity {
    private BaseTextView timeTv, dateTv;


    /**
     * calendar is the incoming start time. currentStartCalendar and currentEndCalendar are
     * separate copies that the pickers edit, and they are what gets sent on.
     */
    private Calendar calendar, currentStartCalendar, currentEndCalendar;
    /**
     * Request code matched in onActivityResult for the AddCourseActivity result.
     */
    public final int REQUEST_CODE = 0x5002;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        calendar = (Calendar) getIntent().getSerializableExtra("calendar");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_build_course_dialog);
        findViewById(R.id.addCourseBtn).setOnClickListener(this);
        findViewById(R.id.cancelView).setOnClickListener(this);


        dateTv = ((BaseTextView) findViewById(R.id.dateTv));
        timeTv = ((BaseTextView) findViewById(R.id.timeTv));
        dateTv.setOnClickListener(this);
        timeTv.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        super.initData();
        if (calendar != null) {
            dateTv.setText(TimeUtils.getTime(calendar.getTimeInMillis(), TimeUtils.TIMETYPE.yyyy_MM_dd));
            // The end time shown is start plus 1000*60*60 ms, one hour; 14:00 is shown as 14:00 to
            // 15:00.
            timeTv.setText(getString(R.string.date_scope,
                    TimeUtils.getTime(calendar.getTimeInMillis(), TimeUtils.TIMETYPE.HH_mm),
                    TimeUtils.getTime(calendar.getTimeInMillis() + 1000 * 60 * 60, TimeUtils.TIMETYPE.HH_mm)));
        }

        // The start is copied before calendar is moved forward one hour, then the end is copied.
        // With a 14:00 input, start is 14:00, end is 15:00, and calendar itself is left at 15:00.
        currentStartCalendar = (Calendar) calendar.clone();
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        currentEndCalendar = (Calendar) calendar.clone();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dateTv:
                final TimePickerView dateTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // setTime replaces every field, time of day included. So each calendar's
                        // hour and minute are read first and written back after taking the picked
                        // day. Seconds and milliseconds come from the picked Date.
                        int startHour = currentStartCalendar.get(Calendar.HOUR_OF_DAY);
                        int startMinute = currentStartCalendar.get(Calendar.MINUTE);
                        currentStartCalendar.setTime(date);
                        currentStartCalendar.set(Calendar.HOUR_OF_DAY, startHour);
                        currentStartCalendar.set(Calendar.MINUTE, startMinute);

                        int endHour = currentEndCalendar.get(Calendar.HOUR_OF_DAY);
                        int endMinute = currentEndCalendar.get(Calendar.MINUTE);
                        currentEndCalendar.setTime(date);
                        currentEndCalendar.set(Calendar.HOUR_OF_DAY, endHour);
                        currentEndCalendar.set(Calendar.MINUTE, endMinute);

                        dateTv.setText(TimeUtils.getTime(currentStartCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.yyyy_MM_dd));
                        timeTv.setText(getString(R.string.date_scope, TimeUtils.getTime(currentStartCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.HH_mm)
                                , TimeUtils.getTime(currentEndCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.HH_mm)));
                    }
                })
                        .setLayoutRes(R.layout.layout_date_picker_dialog, new CustomListener() {

                            @Override
                            public void customLayout(View v) {
                            }
                        })
                        .setType(new boolean[]{true, true, true, false, false, false})
                        .setContentSize(18)
                        .setOutSideCancelable(true)
                        .isCyclic(true)
                        .setBgColor(getResources().getColor(R.color.white))
                        .setLabel("年", "月", "日", "时", "分", "秒")
                        .isCenterLabel(false)
                        .isDialog(true)
                        .setTextXOffset(20, 20, 20, 0, 0, 0)
                        .build();
                // The picker opens on the current start date, not the original calendar.
                dateTime.setDate(currentStartCalendar);
                dateTime.show();

                // The dialog can be cancelled by tapping outside. Calling returnData on dismiss
                // still passes the wheel value to the select listener, so the date is applied
                // however the dialog closes.
                dateTime.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(Object o) {
                        dateTime.returnData();
                    }
                });
                break;
            case R.id.timeTv:
                new HourPickerView.Build(this, new HourPickerView.IOnHourPickerListener() {
                    @Override
                    public void onTimeSelect(java.util.Date startTime, Date endTime) {
                        // Only hour and minute are copied from the picked Dates. Each calendar
                        // keeps its day, so a date chosen earlier is preserved.
                        currentStartCalendar.set(Calendar.HOUR_OF_DAY, startTime.getHours());
                        currentStartCalendar.set(Calendar.MINUTE, startTime.getMinutes());
                        currentEndCalendar.set(Calendar.HOUR_OF_DAY, endTime.getHours());
                        currentEndCalendar.set(Calendar.MINUTE, endTime.getMinutes());
                        dateTv.setText(TimeUtils.getTime(currentStartCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.yyyy_MM_dd));
                        timeTv.setText(getString(R.string.date_scope, TimeUtils.getTime(currentStartCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.HH_mm)
                                , TimeUtils.getTime(currentEndCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.HH_mm)));


                    }
                }).setDate(currentStartCalendar, currentEndCalendar).build().show();
                break;
            case R.id.cancelView:
                finish();
                break;
            case R.id.addCourseBtn:
                // Both calendars are passed as Serializable extras. AddCourseActivity forwards
                // them to NewCourseActivity.
                startActivityForResult(new Intent(this, AddCourseActivity.class)
                                .putExtra("currentStartCalendar", currentStartCalendar)
                                .putExtra("currentEndCalendar", currentEndCalendar)
                        , REQUEST_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result chains back: NewCourseActivity finishing with RESULT_OK closes
        // AddCourseActivity and then this activity, each passing RESULT_OK upward.
        if (REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
