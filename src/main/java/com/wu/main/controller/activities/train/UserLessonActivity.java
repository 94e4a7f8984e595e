/*
 * Shows the user's own lessons in a grid that loads more when pulled up from the bottom. TrainData
 * reports each page to onResult, which either replaces or appends rows. lessonListNum counts
 * loaded rows and is sent as the offset of the next request. An empty first page swaps the grid
 * for an empty view. Tapping a lesson opens its detail screen by lesson id.
 */
package com.wu.main.controller.activities.train;

import android.view.View;
import android.widget.AdapterView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.activities.lesson.LessonDetailActivity;
import com.wu.main.controller.adapters.train.TrainLessonListAdapter;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.train.TrainMallInfo;

import java.util.List;

/**
 * 我的课程
 */
public class UserLessonActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, TrainData.TrainDataListener {

    private TrainData data;
    private PullToRefreshGridView mPrgvGrid;
    private TrainLessonListAdapter adapter;
    /**
     * Number of lessons loaded so far, used as the offset for the next page.
     */
    private int lessonListNum = 0;
    private View mVEmpty;
    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_user_lesson);
        mPrgvGrid = (PullToRefreshGridView) findViewById(R.id.prgv_grid_user);
        // Only pulling from the bottom is enabled, so refreshing always loads the next page.
        mPrgvGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPrgvGrid.setOnRefreshListener(this);
        mPrgvGrid.setOnItemClickListener(itemClickListener);
        mPrgvGrid.getRefreshableView().setVerticalScrollBarEnabled(false);
        mPrgvGrid.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Image loading pauses while the grid is scrolled or flung.
        mPrgvGrid.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mVEmpty = findViewById(R.id.btv_empty);
    }

    @Override
    protected void initData() {
        super.initData();
        data = new TrainData();
        data.setTrainListListener(this);
        // The first request starts at offset 0, and its result arrives through onResult.
        data.getTrainUserLesson(this, 0);
    }

    private OnBaseItemClickListener itemClickListener = new OnBaseItemClickListener<TrainMallInfo>() {
        @Override
        public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
            TrainMallInfo trainMallInfo = (TrainMallInfo) parent.getItemAtPosition(position);
            // The item comes from the grid's own adapter.
            LessonDetailActivity.open(UserLessonActivity.this, trainMallInfo.getLessonId(), "", 0);
        }
    };

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Asks for the page that starts after the rows already loaded.
        data.getTrainUserLesson(this, lessonListNum);
    }

    @Override
    public void onResult(boolean isSuccess, List<TrainMallInfo> list, boolean isAdd) {
        if (isSuccess) {
            setAdapter(list, isAdd);
        }
        // The pull indicator is ended even when loading fails.
        mPrgvGrid.onRefreshComplete();
    }

    @SuppressWarnings("unchecked")
    private void setAdapter(List<TrainMallInfo> list, boolean isAdd){
        // The adapter is created and attached once, on the first result.
        if(adapter == null){
            adapter = new TrainLessonListAdapter(this);
            adapter.setMyLesson(true);
            mPrgvGrid.setAdapter(adapter);
        }
        int size;
        size = CollectionUtils.isEmpty(list) ? 0 : list.size();
        // Appending adds this page's size to the offset and leaves the empty view alone. For
        // example, pages of 20 and 20 give an offset of 40.
        if(isAdd){
            lessonListNum += size;
            adapter.addData(list);
            return;
        }
        // A replacing result resets the offset to its own size.
        lessonListNum = size;
        adapter.setData(list);
        // With no lessons, the empty view replaces the grid; otherwise the grid is shown.
        if(size <= 0){
            mVEmpty.setVisibility(View.VISIBLE);
            mPrgvGrid.setVisibility(View.GONE);
        }else{
            mVEmpty.setVisibility(View.GONE);
            mPrgvGrid.setVisibility(View.VISIBLE);
        }
    }
}
