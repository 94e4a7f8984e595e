/*
 * Shows one workshop's class schedule. The workshop id comes from the launching intent, and
 * initData asks TrainData for that workshop's schedule. On success the result is kept in info, and
 * refreshView fills the header texts, the arrangement card and a vertical list. refreshView uses
 * views bound in initViews, so those views must be found before the schedule arrives. If the
 * request fails, the screen is left unchanged.
 */
package com.wu.main.controller.activities.train;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.adapters.train.CourseArrangementAdapter;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.train.TrainClassScheduleInfo;
import com.wu.main.widget.card.ClassArrangementCard;

/**
 * 课程表
 */

public class CourseArrangementActivity extends BaseActivity{
	
	private View container;
	private ImageView posterView;
	private BaseTextView classNameTv;
	private BaseTextView classTeacherTv;
	private BaseTextView classTypeTv;
	private BaseTextView classArrangementTv;
	private BaseTextView classStartTimeTv;
	private ClassArrangementCard classArrangementCard;
	private RecyclerView recyclerView;
	
	private CourseArrangementAdapter adapter;
	
	private TrainClassScheduleInfo info;
	
	/**
	 * Holds 0 when the intent carries no "workshopId" extra, because that is the default passed to
	 * getIntExtra.
	 */
	private Integer workshopId;

	@Override
	protected void receiveParam() {
		super.receiveParam();
		workshopId = getIntent().getIntExtra("workshopId", 0);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.layout_course_arrangement);
		
		container = findViewById(R.id.container);
		posterView = (ImageView)findViewById(R.id.posterView);
		classNameTv = (BaseTextView)findViewById(R.id.classNameTv);
		classTeacherTv = (BaseTextView)findViewById(R.id.classTeacherTv);
		classTypeTv = (BaseTextView)findViewById(R.id.classTypeTv);
		classArrangementTv = (BaseTextView)findViewById(R.id.classArrangementTv);
		classStartTimeTv = (BaseTextView)findViewById(R.id.classStartTimeTv);
		classArrangementCard = (ClassArrangementCard)findViewById(R.id.classArrangementCard);
		recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
	}

	@Override
	protected void initData() {
		super.initData();
		
		// The error callback is empty, so a failed request leaves the container and every view
		// exactly as initViews left them.
		new TrainData().getWorkshopSchedule(this, workshopId, new TrainData.IWorkshopScheduleListener() {
			@Override
			public void onSuccess(TrainClassScheduleInfo info) {
				CourseArrangementActivity.this.info = info;
				refreshView();
			}

			@Override
			public void onError(int errno, String errMsg, boolean isHandledInFramework) {

			}
		});
	}
	
	private void refreshView(){
		// A null result leaves the views untouched, so the container is only made visible once
		// real data is present.
		if(info != null){
			container.setVisibility(View.VISIBLE);
			
			ImageLoader.getInstance().displayImage(AppConfig.getImageUrl(info.getPoster()), posterView,LoadImageUtils.getBuilder().build());
			classNameTv.setText(info.getWorkshopName());
			classTeacherTv.setText(getString(R.string.train_class_teacher_nickname, info.getNickname()));
			// Only type 1 maps to a named label; any other type value fills the format with an
			// empty string.
			classTypeTv.setText(getString(R.string.train_class_type, info.getType() == 1?getString(R.string.train_class_type_1):""));
			classArrangementTv.setText(getString(R.string.train_class_arrangement, info.getClassHourEveryweek(), info.getClassHourTime()));
			classStartTimeTv.setText(getString(R.string.train_class_start_date, TimeUtils.getTime(info.getStartDate(), TimeUtils.TIMETYPE.pyyyy_MM_dd)));
			
			// The same student class list feeds both the arrangement card and the adapter below,
			// so the two always show the same classes.
			classArrangementCard.setData(info.getStudentClassList());
			
			// The layout manager and adapter are rebuilt on each refresh. Nested scrolling is
			// turned off so the list scrolls with its parent layout. Fixed size tells RecyclerView
			// that adapter changes do not resize it.
			recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
			recyclerView.setNestedScrollingEnabled(false);
			recyclerView.setHasFixedSize(true);
			
			// The third argument is false here, while the progress screen passes true and also
			// attaches an add-calendar listener.
			adapter = new CourseArrangementAdapter(this, info.getStudentClassList(), false);
			recyclerView.setAdapter(adapter);
		}
	}
}
