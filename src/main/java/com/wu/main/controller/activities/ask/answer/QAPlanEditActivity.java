/*
 * Lets the user pick a training plan from a fetched list, with the plan passed in the
 * "question_intro" extra shown as already selected. receiveParam reads the extras, and initData
 * then sets a default result, builds the adapter and starts the plan-list request. The adapter's
 * selection callback decides the outcome. With a groupId, the pick is posted to the workshop
 * endpoint and the screen closes only after that post succeeds. Without one, the pick goes back to
 * the caller as "label_intro" and "result_name" with "complete" true.
 */
package com.wu.main.controller.activities.ask.answer;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.ask.answer.PlanListAdapter;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.plan.PlanInfo;

import java.util.List;

public class QAPlanEditActivity extends BaseActivity{
    private BaseListView listView;
    private PlanListAdapter adapter;
    /**
     * Parsed from "question_intro" and handed unchanged to the adapter as the selected id; it
     * stays null when the extra is absent or empty.
     */
    private Integer planId;
    /**
     * When non-empty, a selection is posted to the workshop instead of being returned as a result.
     */
    private String groupId;//跟进的工作组

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_qa_plan_edit);
        findViewById(R.id.left_icon_layout).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                finish();
            }
        });
        listView=(BaseListView)findViewById(R.id.listView);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        if(intent.hasExtra("question_intro")){
            String question_intro = intent.getStringExtra("question_intro");
            if(!TextUtils.isEmpty(question_intro))
            {
                // Integer.valueOf needs a plain decimal string: "12" gives 12, while a non-numeric
                // value throws NumberFormatException.
                planId=Integer.valueOf(question_intro);
            }
        }
        groupId=intent.getStringExtra("groupId");
    }

    @Override
    protected void initData() {
        super.initData();
        // Sets a default result up front, so leaving through the left icon or back still reports
        // RESULT_OK with "complete" false. The direct-selection branch overrides it.
        setResult(RESULT_OK,new Intent().putExtra("complete", false));
        adapter=new PlanListAdapter(this);
        adapter.setSelectedId(planId);
        adapter.setOnSelectedListener(new PlanListAdapter.IOnPlanListSelectedListener() {
            @Override
            public void onSelected(PlanInfo planInfo) {
                // A null selection is ignored and the screen stays open.
                if(planInfo!=null){
                    if(!TextUtils.isEmpty(groupId)){//跟进，需额外调用接口
                        // This branch sets no result of its own, so after a successful post the
                        // caller still receives the default "complete" false from initData.
                        new TrainData().postWorkshopSend(QAPlanEditActivity.this, groupId, 2, planInfo.getPlanId(), new TrainData.IOnPostWorkshopSendListener() {
                            @Override
                            public void onSuccess() {
                                finish();
                            }

                            @Override
                            public void onError(int errno, String errMsg, boolean isHandledInFramework) {

                            }
                        });
                    }else//问答选择训练
                    {
                        setResult(RESULT_OK,new Intent().putExtra("complete",true)
                                .putExtra("label_intro",String.valueOf(planInfo.getPlanId()))
                                .putExtra("result_name",planInfo.getName()));
                        finish();
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        // The adapter is attached before any data arrives and fills only when the request
        // succeeds. A failed request leaves the list empty.
        new CourseData(this).getPlanList(new CourseData.OnIPlanListListener() {
            @Override
            public void onSuccess(List<PlanInfo> planInfos) {
                adapter.setData(planInfos);
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {

            }
        });
    }
}
