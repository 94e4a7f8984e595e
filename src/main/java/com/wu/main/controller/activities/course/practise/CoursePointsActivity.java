/*
 * Shows a course's key-point videos as a list and plays the one tapped. open puts the list and
 * course id in the intent under "data" and "courseId", receiveParam reads them back, and initViews
 * hands the list to the adapter. A tap opens the video player with the point's text and a path
 * built from the course resource directory plus the point's video name.
 */
package com.wu.main.controller.activities.course.practise;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.controller.activities.course.VideoPlayActivity;
import com.wu.main.controller.adapters.course.CourseSkillMainPointsAdapter;
import com.wu.main.model.info.course.PointVideoModel;

import java.util.ArrayList;

public class CoursePointsActivity extends BaseActivity {
    private ArrayList<PointVideoModel> list;
    private int courseId;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        list = getIntent().getParcelableArrayListExtra("data");
        // A missing id defaults to 0, and that 0 then also appears in the video path and the page
        // name.
        courseId = getIntent().getIntExtra("courseId", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.course_skill_main_points_layout);
        BaseListView listView = (BaseListView) findViewById(R.id.listView);
        CourseSkillMainPointsAdapter adapter = new CourseSkillMainPointsAdapter(this);
        adapter.setData(list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnBaseItemClickListener() {
            @Override
            public void onBaseItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItemAtPosition reads through the adapter, so the item matches the tapped row;
                // rows with no item are ignored.
                PointVideoModel info = (PointVideoModel) adapterView.getItemAtPosition(position);
                if (info != null) {
                    VideoPlayActivity.open(CoursePointsActivity.this, false, info.getText(),SDCardConfig.RESOURCE_COURSE_PATH(courseId) + info.getVideo());
                }
            }
        });
    }

    public static void open(Context context, ArrayList<PointVideoModel> list, int courseId) {
        context.startActivity(new Intent(context, CoursePointsActivity.class)
                .putParcelableArrayListExtra("data", list).putExtra("courseId", courseId));
    }

    @Override
    protected String buildTalkingDataName() {
        // For course id 7 this yields "page_course7_point".
        return "page_course" + courseId + "_point";
    }
}
