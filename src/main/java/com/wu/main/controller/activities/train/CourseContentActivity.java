/*
 * Lists the course contents that the caller passes in. receiveParam reads a parcelable list under
 * "classList", and initViews hands that list to CourseContentAdapter on a BaseListView.
 */
package com.wu.main.controller.activities.train;

import com.dravoza.haochang.widget.listview.BaseListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.train.CourseContentAdapter;
import com.wu.main.model.info.train.TrainClassIntroductionInfo;

import java.util.ArrayList;

/**
 * 课程内容列表
 */

public class CourseContentActivity extends BaseActivity{
	
	private BaseListView listView;
	
	private CourseContentAdapter adapter;
	
	private ArrayList<TrainClassIntroductionInfo> classList;

	@Override
	protected void receiveParam() {
		super.receiveParam();
		classList = getIntent().getParcelableArrayListExtra("classList");
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.layout_course_content);
		
		listView = (BaseListView)findViewById(R.id.listView);
		// The adapter relies on classList having been read in receiveParam first. If the extra is
		// missing, the list is passed in as null.
		adapter = new CourseContentAdapter(this, classList);
		listView.setAdapter(adapter);
	}
}
