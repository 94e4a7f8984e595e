/*
 * Shows a paged list of ratings for one teacher and loads more when the user pulls up past the end
 * of the list. Each request uses the adapter's current item count as its offset, and each response
 * is added to the adapter, so the pages build up in order. initData creates the adapter and the
 * data object before the first request, and later requests are started from the pull listener.
 */
package com.wu.main.controller.activities.train;

import android.content.Intent;

import com.dravoza.haochang.widget.listview.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.train.TeacherRatingAdapter;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.train.TeacherRatingInfo;

import java.util.List;

public class TeacherRatingActivity extends BaseActivity {

    private PullToRefreshListView ptrList;
    private BaseListView          listView;

    private TeacherRatingAdapter adapter;
    private TrainData            data;
    /**
     * This stays null when the intent has no teacherId extra, and it is passed to the request as
     * it is.
     */
    private Integer              teacherId;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra("teacherId")) {
            teacherId = intent.getIntExtra("teacherId", 0);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_teacher_rating);

        ptrList = (PullToRefreshListView) findViewById(R.id.ptrList);
        // With PULL_FROM_END, only a pull past the last row starts onRefresh, which then loads the
        // next page instead of reloading the list.
        ptrList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        listView = ptrList.getRefreshableView();

        ptrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<BaseListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<BaseListView> refreshView) {
                requestData();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new TeacherRatingAdapter(this);
        listView.setAdapter(adapter);

        data = new TrainData();

        requestData();
    }

    private void requestData() {
        // The offset is the number of rows already shown. The first call passes 0; after a first
        // page of 10 rows, the next pull passes 10. Both the success and the error path end the
        // refresh, so the pull indicator stops.
        data.putWorkshopRemark(this, teacherId, adapter.getCount(), new TrainData.IOnTeacherRatingListener() {
            @Override
            public void onSuccess(List<TeacherRatingInfo> list) {
                adapter.addData(list);
                ptrList.onRefreshComplete();
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                ptrList.onRefreshComplete();
            }
        });
    }
}
