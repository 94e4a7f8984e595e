/*
 * Shows a list of course steps handed over by open, which packs the step list, a step index and a
 * course id into the intent. receiveParam reads them back under the same keys, and initViews
 * passes the list and index to the adapter.
 */
package com.wu.main.controller.activities.course.practise;

import android.content.Context;
import android.content.Intent;

import com.dravoza.haochang.widget.listview.BaseListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.course.CourseStepsAdapter;
import com.wu.main.model.info.course.StepModel;

import java.util.ArrayList;

/**
 * 子模块列表详情
 *
 */
public class CourseStepsActivity extends BaseActivity {

    private ArrayList<StepModel> list;
    private int position;
    private int courseId;

    @Override
    protected void receiveParam() {
        super.receiveParam();

        Intent intent = getIntent();
        // These keys must match those written in open; a missing position or trainId extra falls
        // back to 0.
        list = intent.getParcelableArrayListExtra("data");
        position = intent.getIntExtra("position", 0);
        courseId = intent.getIntExtra("trainId", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.course_steps_layout);

        BaseListView listView = (BaseListView) findViewById(R.id.listView);
        CourseStepsAdapter adapter = new CourseStepsAdapter(this);
        adapter.setData(list);
        adapter.setStepIndex(position);
        listView.setAdapter(adapter);
    }

    /**
     * Callers supply the step list, the index given to the adapter's setStepIndex, and the course
     * id used in the page name.
     */
    public static void open(Context context, ArrayList<StepModel> stepList, int position, int courseId) {
        Intent intent = new Intent(context, CourseStepsActivity.class);
        intent.putParcelableArrayListExtra("data", stepList);
        intent.putExtra("position", position);
        intent.putExtra("trainId", courseId);
        context.startActivity(intent);
    }

    @Override
    protected String buildTalkingDataName(){
        // With courseId 12 this yields "page_course12_step"; a missing id gives
        // "page_course0_step".
        return "page_course" + courseId + "_step";
    }
}
