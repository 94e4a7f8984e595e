/*
 * A dialog-style screen to view, reschedule or clear one student's class slot. It receives a
 * TrainClassCalendarInfo plus an isArranged flag, shows the fields, and keeps two Calendars that
 * mirror the start and end times. The date picker changes only the day and keeps each time of day;
 * the hour picker changes only the times and keeps the day. Each picker writes the result back
 * into info in seconds. Save posts the current times, and delete zeroes them first. On success the
 * screen returns info with an optionType and fires a refresh event; on failure info's times are
 * restored from the Calendars.
 */
package com.wu.main.controller.activities.train;

import android.content.Intent;
import android.view.View;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.train.TrainClassCalendarInfo;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.widget.TimePicker.HourPickerView;

import java.util.Calendar;
import java.util.Date;

public class LookCourseActivity extends BaseActivity {
	/**
	 * Class times in info are in seconds, while the Calendars below work in milliseconds.
	 */
	private TrainClassCalendarInfo info;

	private BaseTextView classNameTv;
	private BaseTextView studentNameTv;
	private BaseTextView progressTv;
	private BaseTextView classHourTv;
	private BaseTextView dateTv;
	private BaseTextView timeTv;

	private View deleteView;
	private View saveView;

	/**
	 * These stay in step with info's times after every picker change. On a failed post they are
	 * the source used to restore info.
	 */
	private Calendar currentStartCalendar;
	private Calendar currentEndCalendar;

	/**
	 * The field starts false, but receiveParam uses true as the default when the intent has no
	 * "isArranged" extra.
	 */
	private boolean isArranged = false;

	@Override
	protected void receiveParam() {
		super.receiveParam();
		info = (TrainClassCalendarInfo) getIntent().getParcelableExtra("info");
		isArranged = getIntent().getBooleanExtra("isArranged", true);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.layout_look_course_dialog);

		deleteView = findViewById(R.id.deleteView);
		saveView = findViewById(R.id.saveView);

		deleteView.setOnClickListener(this);
		saveView.setOnClickListener(this);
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
		if (info != null) {
			// Only status 0 shows the action buttons, and delete only appears when the slot was
			// already arranged. Any other status hides both buttons.
			if (info.getStatus() == 0) {
				deleteView.setVisibility(isArranged ? View.VISIBLE : View.GONE);
				saveView.setVisibility(View.VISIBLE);
			} else {
				deleteView.setVisibility(View.GONE);
				saveView.setVisibility(View.GONE);
			}

			classNameTv.setText(info.getWorkshopName());
			studentNameTv
					.setText(BaseUserInfo.getUserInfo().getAnnotationName(
							info.getUserId(), info.getNickname()));
			progressTv.setText(getString(R.string.course_practise_step_index,
					info.getFinishedCnt(), info.getClassCount()));
			classHourTv.setText(getString(R.string.class_intro_format,
					info.getOrdinal(), info.getClassName()));
			dateTv.setText(TimeUtils.getTime(info.getClassStartTime(),
					TimeUtils.TIMETYPE.yyyy_MM_dd));
			timeTv.setText(getString(
					R.string.date_scope,
					TimeUtils.getTime(info.getClassStartTime(),
							TimeUtils.TIMETYPE.HH_mm),
					TimeUtils.getTime(info.getClassEndTime(),
							TimeUtils.TIMETYPE.HH_mm)));

			// Seconds are turned into milliseconds, so a start of 3600 becomes 3,600,000.
			currentStartCalendar = Calendar.getInstance();
			currentEndCalendar = Calendar.getInstance();
			currentStartCalendar.setTimeInMillis(info.getClassStartTime() * 1000);
			currentEndCalendar.setTimeInMillis(info.getClassEndTime() * 1000);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.dateTv:
			if (info != null) {
				final TimePickerView dateTime = new TimePickerView.Builder(this,new TimePickerView.OnTimeSelectListener() {
									@Override
									public void onTimeSelect(Date date, View v) {
										// The picked date supplies the day, and the old hour and
										// minute are put back. A 19:30–20:15 slot therefore keeps
										// those times on the new day.
										int hour = currentStartCalendar.get(Calendar.HOUR_OF_DAY);
										int minute = currentStartCalendar.get(Calendar.MINUTE);
										currentStartCalendar.setTime(date);
										currentStartCalendar.set(Calendar.HOUR_OF_DAY, hour);
										currentStartCalendar.set(Calendar.MINUTE, minute);
										
										int endHour = currentEndCalendar.get(Calendar.HOUR_OF_DAY);
										int endMinute = currentEndCalendar.get(Calendar.MINUTE);
										currentEndCalendar.setTime(date);
										currentEndCalendar.set(Calendar.HOUR_OF_DAY, endHour);
										currentEndCalendar.set(Calendar.MINUTE, endMinute);
										
										// Converted back to seconds so that info keeps its unit.
										info.setClassStartTime(currentStartCalendar.getTimeInMillis() / 1000);
										info.setClassEndTime(currentEndCalendar.getTimeInMillis() / 1000);
										dateTv.setText(TimeUtils.getTime(currentStartCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.yyyy_MM_dd));
										timeTv.setText(getString(R.string.date_scope, 
												TimeUtils.getTime(currentStartCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.HH_mm),
												TimeUtils.getTime(currentEndCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.HH_mm)));
									}
								})
				.setLayoutRes(R.layout.layout_date_picker_dialog, new CustomListener() {
					@Override
					public void customLayout(View v) {
					}
				}).setType(new boolean[] { true, true, true, false, false, false })
					.setContentSize(18).setOutSideCancelable(true).isCyclic(true)
					.setBgColor(getResources().getColor(R.color.white))
					.setLabel("年", "月", "日", "时", "分", "秒")
					.isCenterLabel(false).isDialog(true)
					.setTextXOffset(20, 20, 20, 0, 0, 0).build();
				// The picker opens on the slot's current day.
				dateTime.setDate(currentStartCalendar);
				dateTime.show();
				// 关闭时提交所选日期
				dateTime.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(Object o) {
						dateTime.returnData();
					}
				});
			}
			break;
		case R.id.timeTv:
			if (info != null) {
				new HourPickerView.Build(this,new HourPickerView.IOnHourPickerListener() {
									@Override
									public void onTimeSelect(Date startTime,Date endTime) {
										// Only the hour and minute are replaced, so the day chosen
										// earlier stays in both Calendars.
										currentStartCalendar.set(Calendar.HOUR_OF_DAY,startTime.getHours());
										currentStartCalendar.set(Calendar.MINUTE,startTime.getMinutes());
										
										currentEndCalendar.set(Calendar.HOUR_OF_DAY, endTime.getHours());
										currentEndCalendar.set(Calendar.MINUTE, endTime.getMinutes());
										
										info.setClassStartTime(currentStartCalendar.getTimeInMillis() / 1000);
										info.setClassEndTime(currentEndCalendar.getTimeInMillis() / 1000);
										dateTv.setText(TimeUtils.getTime(currentStartCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.yyyy_MM_dd));
										timeTv.setText(getString(R.string.date_scope, 
												TimeUtils.getTime(currentStartCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.HH_mm),
												TimeUtils.getTime(currentEndCalendar.getTimeInMillis(), TimeUtils.TIMETYPE.HH_mm)));
									}
								})
						.setDate(currentStartCalendar, currentEndCalendar).build().show();
			}
			break;
		case R.id.cancelView:
			finish();
			break;
		case R.id.deleteView:
			if (info != null) {
				// A deletion is expressed as both times being 0. The caller reads a start of 0 as
				// "deleted".
				info.setClassStartTime(0);
				info.setClassEndTime(0);
				postWorkshopInfo();
			}
			break;
		case R.id.saveView:
			if (info != null) {
				postWorkshopInfo();
			}
			break;
		}
	}

	/**
	 * 提交课程表
	 */
	private void postWorkshopInfo() {
		// Sends the slot's workshop, ordinal and user along with the current start and end
		// seconds, which are 0 for a delete.
		if (info != null) {
			new TrainData().postWorkshopInfo(this, info.getWorkshopId(),
					info.getOrdinal(), info.getUserId(),
					info.getClassStartTime(), info.getClassEndTime(),
					new TrainData.IOnWorkshopInfoListener() {
						@Override
						public void onSuccess() {
							Intent intent = new Intent();
							intent.putExtra("info", info);
							// optionType is 0 when both times are zero (a delete) and 1 otherwise
							// (a save).
							if (info.getClassStartTime() == 0
									&& info.getClassEndTime() == 0) {
								intent.putExtra("optionType", 0);
							} else {
								intent.putExtra("optionType", 1);
							}
							// The event is sent before finish so that listeners refresh while the
							// result is being returned.
							EventProxy
									.notifyEvent(IEventConstant.EVENT_IM_GROUP_TALK_REFRESH);
							setResult(RESULT_OK, intent);
							finish();
						}

						@Override
						public void onError(int errno, String errMsg,
								boolean isHandledInFramework) {
							new WarningDialog.Builder(
									LookCourseActivity.this)
									.setContent(errMsg)
									.setButtonEnum(WarningDialog.warningButtonEnum.single)
									.build().show();
							// 恢复为提交前的时间
							info.setClassStartTime(currentStartCalendar
									.getTimeInMillis() / 1000);
							info.setClassEndTime(currentEndCalendar
									.getTimeInMillis() / 1000);
						}
					});
		}
	}

}
