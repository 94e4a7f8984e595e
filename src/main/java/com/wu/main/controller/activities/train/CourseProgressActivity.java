/*
 * Shows one student's course progress and lets the user schedule or change each class. The class
 * list and a TrainClassCalendarInfo come from the intent. Tapping a row copies that class's data
 * into the shared calendarInfo, keeps the row in info, and opens LookCourseActivity for a result.
 * The returned times are written back into that same row. finish then always hands the list and
 * the adapter's schedule count back to the caller.
 */
package com.wu.main.controller.activities.train;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.adapters.train.CourseArrangementAdapter;
import com.wu.main.model.info.train.StudentClassInfo;
import com.wu.main.model.info.train.TrainClassCalendarInfo;
import com.wu.main.widget.image.HeaderImageView;

import java.util.ArrayList;

/**
 * 课程进度
 */

public class CourseProgressActivity extends BaseActivity{
	/**
	 * Matched in onActivityResult so that only results from LookCourseActivity update the list.
	 */
	private final int REQUEST_CODE = 0x5006;
	
	private ArrayList<StudentClassInfo> list;
	
	private HeaderImageView avatarIv;
	private BaseTextView nicknameTv;
	private RecyclerView recyclerView;
	
	private CourseArrangementAdapter adapter;
	
	/**
	 * The row most recently tapped. onActivityResult writes the new times into this object, so it
	 * must be set before LookCourseActivity is launched.
	 */
	private StudentClassInfo info;
	private TrainClassCalendarInfo calendarInfo;

	@Override
	protected void receiveParam() {
		super.receiveParam();
		list = getIntent().getParcelableArrayListExtra("list");
		calendarInfo = (TrainClassCalendarInfo)getIntent().getParcelableExtra("info");
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.layout_course_progress);
		
		avatarIv = (HeaderImageView)findViewById(R.id.avatarIv);
		nicknameTv = (BaseTextView)findViewById(R.id.nicknameTv);
		
		// Without calendar info the header stays blank, and row taps are ignored as well.
		if(calendarInfo != null){
			avatarIv.setImage(AppConfig.getImageUrl(calendarInfo.getAvatarId()));
			nicknameTv.setText(BaseUserInfo.getUserInfo().getAnnotationName(calendarInfo.getUserId(), calendarInfo.getNickname()));
		}
		
		recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setHasFixedSize(true);
		
		adapter = new CourseArrangementAdapter(this, list, true);
		adapter.setOnAddCalendarListener(new CourseArrangementAdapter.IOnAddCalendarListener() {
			
			@Override
			public void onAddCalendarClick(StudentClassInfo info) {
				if(calendarInfo == null){
					return;
				}
				CourseProgressActivity.this.info = info;
				calendarInfo.setClassName(info.getName());
				// A start of 0 means the class is not yet scheduled. A slot is then proposed from
				// now, in seconds, lasting classHourTime minutes. For example, with classHourTime
				// 45 the end is start + 2700.
				if(info.getClassStartTime() == 0){
					calendarInfo.setClassStartTime(TimeUtils.getCurrentTimeMilli() / 1000);
					calendarInfo.setClassEndTime(calendarInfo.getClassStartTime() + calendarInfo.getClassHourTime() * 60);
				}else{
					calendarInfo.setClassStartTime(info.getClassStartTime());
					calendarInfo.setClassEndTime(info.getClassEndTime());
				}
				calendarInfo.setOrdinal(info.getOrdinal());
				calendarInfo.setType(info.getStatus());
				// isArranged is true only when the row already had a start time.
				// LookCourseActivity shows its delete button only in that case.
				startActivityForResult(new Intent(CourseProgressActivity.this, LookCourseActivity.class)
						.putExtra("info", calendarInfo)
						.putExtra("isArranged", info.getClassStartTime() != 0), REQUEST_CODE);
			}
		});
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A start time of 0 in the returned info means the slot was deleted, because the delete
		// action zeroes both times before posting.
		if(requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null){
			TrainClassCalendarInfo info = (TrainClassCalendarInfo)data.getParcelableExtra("info");
			new WarningDialog.Builder(this).setContent(info.getClassStartTime() == 0?
					R.string.deleted:
					R.string.save_success).build().show();

			// Updating the tapped row in place also changes the list that finish returns to the
			// caller.
			this.info.setClassStartTime(info.getClassStartTime());
			this.info.setClassEndTime(info.getClassEndTime());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		// Every exit, including the back button, returns RESULT_OK with the current list. adapter
		// is always set here because initViews creates it.
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("list", list);
		intent.putExtra("scheduleCount", adapter.getScheduleCount());
		setResult(RESULT_OK, intent);
		super.finish();
	}
}
