/*
 * Shows a form for scheduling one class session of a workshop for a student, and posts the chosen
 * start and end time to the server. receiveParam reads the values from the launching intent's
 * extras and initViews binds the views; initData then fills those views, so it relies on both
 * having run first. Two Calendar fields hold the session's start and end. The date picker changes
 * only their day and keeps each one's hour and minute, while the hour picker changes only hours
 * and minutes and keeps the day. Saving sends both times in seconds, and on success it broadcasts
 * a refresh event and returns RESULT_OK.
 */
package com.wu.main.controller.activities.train;

import android.os.Bundle;
import android.view.View;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.widget.TimePicker.HourPickerView;

import java.util.Calendar;
import java.util.Date;

/**
 * The activity itself is the click listener for the save, cancel, date and time views, so every
 * tap on them goes through onClick.
 */
public class NewCourseActivity extends BaseActivity {

    private BaseTextView classNameTv;
    private BaseTextView studentNameTv;
    private BaseTextView progressTv;
    private BaseTextView classHourTv;
    private BaseTextView dateTv;
    private BaseTextView timeTv;

    /**
     * These boxed fields are filled from Bundle.getInt, which returns 0 for a missing key, so they
     * hold a number rather than null after receiveParam.
     */
    private Integer workshopId;
    private String  workshopName;
    private Integer userId;
    private String  nickname;
    private String  name;
    private int     finishedCnt;
    private int     totalCnt;
    private int     ordinal;
    /**
     * Both calendars come from the extras and are then changed in place by the two pickers. They
     * are the only place the shown and posted times are kept.
     */
    private Calendar currentStartCalendar;
    private Calendar currentEndCalendar;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // No extra is checked before it is read. A missing int becomes 0, and a missing string or
        // calendar becomes null.
        final Bundle bundle = getIntent().getExtras();

        workshopId = bundle.getInt("workshopId");
        workshopName = bundle.getString("workshopName");
        userId = bundle.getInt("userId");
        nickname = bundle.getString("nickname");
        name = bundle.getString("name");
        finishedCnt = bundle.getInt("finishedCnt");
        totalCnt = bundle.getInt("totalCnt");
        ordinal = bundle.getInt("ordinal");
        currentStartCalendar = (Calendar) bundle.getSerializable("currentStartCalendar");
        currentEndCalendar = (Calendar) bundle.getSerializable("currentEndCalendar");
    }

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.layout_new_course_dialog);

        // Only these two views and the date and time texts register a click listener; the other
        // text views are for display only.
        findViewById(R.id.saveView).setOnClickListener(this);
        findViewById(R.id.cancelView).setOnClickListener(this);

        classNameTv = (BaseTextView) findViewById(R.id.classNameTv);
        studentNameTv = (BaseTextView) findViewById(R.id.studentNameTv);
        progressTv = (BaseTextView) findViewById(R.id.progressTv);
        classHourTv = (BaseTextView) findViewById(R.id.classHourTv);
        dateTv = (BaseTextView) findViewById(R.id.dateTv);
        dateTv.setOnClickListener(this);
        timeTv = (BaseTextView) findViewById(R.id.timeTv);
        timeTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();

        classNameTv.setText(workshopName);
        studentNameTv.setText(nickname);
        // The progress format receives finishedCnt and totalCnt in that order, so values of 3 and
        // 10 are passed as 3 and 10.
        progressTv.setText(getString(R.string.course_practise_step_index, finishedCnt, totalCnt));
        classHourTv.setText(getString(R.string.class_intro_format, ordinal, name));
        // The date row shows only the start calendar's day. The time row shows the start and end
        // in HH_mm, joined by the date_scope format.
        dateTv.setText(TimeUtils.getTime(currentStartCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.yyyy_MM_dd));
        timeTv.setText(getString(R.string.date_scope,
                TimeUtils.getTime(currentStartCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.HH_mm),
                TimeUtils.getTime(currentEndCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.HH_mm)));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dateTv: {
                // The boolean array enables only the first three of the six wheels, year, month
                // and day, so this picker cannot change the time of day.
                final TimePickerView dateTime = new TimePickerView.Builder(NewCourseActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        //选中事件回调
                        int startHour = currentStartCalendar.get(Calendar.HOUR_OF_DAY);
                        int startMinute = currentStartCalendar.get(Calendar.MINUTE);
                        // setTime replaces the whole timestamp with the picked date, so the hour
                        // and minute read just before are written back afterwards. For example, a
                        // start of 14:30 on the 3rd, picked as the 5th, becomes 14:30 on the 5th.
                        currentStartCalendar.setTime(date);
                        currentStartCalendar.set(Calendar.HOUR_OF_DAY, startHour);
                        currentStartCalendar.set(Calendar.MINUTE, startMinute);

                        int endHour = currentEndCalendar.get(Calendar.HOUR_OF_DAY);
                        int endMinute = currentEndCalendar.get(Calendar.MINUTE);
                        // The end calendar goes through the same steps and keeps its own hour and
                        // minute, so the length of the session stays the same when the day
                        // changes.
                        currentEndCalendar.setTime(date);
                        currentEndCalendar.set(Calendar.HOUR_OF_DAY, endHour);
                        currentEndCalendar.set(Calendar.MINUTE, endMinute);

                        // Both texts are rebuilt from the calendars, not from the picked Date, so
                        // they show the day merged with the kept times.
                        dateTv.setText(TimeUtils.getTime(currentStartCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.yyyy_MM_dd));
                        timeTv.setText(getString(R.string.date_scope,
                                TimeUtils.getTime(currentStartCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.HH_mm),
                                TimeUtils.getTime(currentEndCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.HH_mm)));
                    }
                }).setLayoutRes(R.layout.layout_date_picker_dialog, new CustomListener() {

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
                // The wheels start on the start calendar's current day, before the dialog is
                // shown.
                dateTime.setDate(currentStartCalendar);
                dateTime.show();
                // Every dismissal asks the picker to return its current selection. That includes a
                // tap outside the dialog, which setOutSideCancelable(true) allows.
                dateTime.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(Object o) {
                        dateTime.returnData();
                    }
                });
                break;
            }
            case R.id.timeTv: {
                // The hour picker starts from both calendars. Its callback copies only hours and
                // minutes into each one, so the day chosen earlier is kept.
                new HourPickerView.Build(NewCourseActivity.this,
                        new HourPickerView.IOnHourPickerListener() {
                            @Override
                            public void onTimeSelect(Date startTime, Date endTime) {
                                // The start and end get their hour and minute from separate Dates,
                                // so each calendar is set on its own.
                                currentStartCalendar.set(Calendar.HOUR_OF_DAY, startTime.getHours());
                                currentStartCalendar.set(Calendar.MINUTE, startTime.getMinutes());

                                currentEndCalendar.set(Calendar.HOUR_OF_DAY, endTime.getHours());
                                currentEndCalendar.set(Calendar.MINUTE, endTime.getMinutes());

                                // The date text is rewritten too, although only the hours and
                                // minutes changed, so both rows always come from the same calendar
                                // state.
                                dateTv.setText(TimeUtils.getTime(currentStartCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.yyyy_MM_dd));
                                timeTv.setText(getString(R.string.date_scope,
                                        TimeUtils.getTime(currentStartCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.HH_mm),
                                        TimeUtils.getTime(currentEndCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.HH_mm)));
                            }
                        }
                ).setDate(currentStartCalendar, currentEndCalendar).build().show();
                break;
            }
            case R.id.cancelView: {
                finish();
                break;
            }
            case R.id.saveView: {
                // Saving sends the values as they are; onClick makes no check on them before the
                // request.
                postWorkshopInfo();
                break;
            }
        }
    }

    /**
     * Sends the workshop, the session ordinal, the student and the start and end in whole seconds.
     * Dividing the milliseconds by 1000 drops the remainder, so 90500 ms becomes 90.
     */
    private void postWorkshopInfo() {
        new TrainData().postWorkshopInfo(this, workshopId, ordinal, userId,
                currentStartCalendar.getTimeInMillis() / 1000, currentEndCalendar.getTimeInMillis() / 1000,
                new TrainData.IOnWorkshopInfoListener() {
                    @Override
                    public void onSuccess() {
                        // The group-talk refresh event is sent before setResult and finish, so
                        // event listeners hear of the new session whether or not the caller reads
                        // the result.
                        EventProxy.notifyEvent(IEventConstant.EVENT_IM_GROUP_TALK_REFRESH);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        // On an error the server's message appears in a one-button warning and the
                        // form stays open, so the user can change the times and save again.
                        new WarningDialog.Builder(NewCourseActivity.this)
                                .setContent(errMsg)
                                .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                .build()
                                .show();
                    }
                });
    }
}
