/*
 * Lets the user pick practice items from a paged course list and hands the picks back as an event.
 * Pages load from offset 0 and then from the adapter's current count when the user pulls from the
 * bottom. selectedList is the single source of the selection: row taps toggle it by trainId, the
 * search screen returns a full replacement for it, and compare() redraws every loaded item's flag
 * from it. The complete button stays enabled only while the list is non-empty. Pressing it sends
 * EVENT_ADD_PRACTICE with the list and closes the screen.
 */
package com.wu.main.controller.activities.talk.group.teacher;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dravoza.haochang.utils.CollectionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.talk.group.AddPracticeAdapter;
import com.wu.main.entity.course.TrainInfo;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Title:AddPracticeActivity
 * </p>
 * <p/>
 * Description:添加练歌房作界面
 * </p>
 */

public class AddPracticeActivity extends BaseActivity implements PullToRefreshBase.OnPullEventListener,
        AdapterView.OnItemClickListener {

    /**
     * Identifies the search screen's reply in onActivityResult.
     */
    private final int REQUEST_CODE = 8193;
    private View mVSearch;
    private PullToRefreshListView mBlvListView;
    private AddPracticeAdapter adapter;
    private View emptyViewText;
    /**
     * Passed to the search screen as the "data" extra, replaced by its reply, and sent with
     * EVENT_ADD_PRACTICE.
     */
    public final ArrayList<TrainInfo> selectedList = new ArrayList<>();
    private ShapeButton complete_btn;
    private BaseTextView selected_num_tv;
    private CourseData data;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_add_practice);

        mVSearch = findViewById(R.id.v_search);
        mVSearch.setOnClickListener(this);

        mBlvListView = (PullToRefreshListView) findViewById(R.id.prlv_list);
        // Pull only from the bottom, which onPullEvent turns into loading the next page.
        mBlvListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mBlvListView.setOnPullEventListener(this);
        mBlvListView.setOnItemClickListener(this);
        adapter = new AddPracticeAdapter(this);
        mBlvListView.setAdapter(adapter);
        emptyViewText = findViewById(R.id.empty_view);

        selected_num_tv = (BaseTextView) findViewById(R.id.selected_num_tv);
        selected_num_tv.setText(getString(R.string.add_practice_count, 0));

        complete_btn = (ShapeButton) findViewById(R.id.complete_btn);
        // Disabled until refreshSelectedLayout sees at least one pick.
        complete_btn.setEnabled(false);
        complete_btn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        data = new CourseData(this);
        // The first page starts at offset 0. onSuccess treats start 0 specially for the empty
        // view.
        data.getCourseList(0, false, listener);
    }

    private CourseData.IPractiseList listener = new CourseData.IPractiseList() {

        // Each page is appended and not swapped in. compare then runs over every loaded item so
        // new rows show picks made earlier, including picks made on the search screen.
        @Override
        public void onSuccess(int start, List<TrainInfo> datas) {
            mBlvListView.onRefreshComplete();
            adapter.addData(datas);
            // 比对初始状态
            compare(adapter.getData());
            adapter.notifyDataSetChanged();
            // Only an empty first page shows the empty view. A later empty page, such as start 20
            // with no rows, keeps the list visible.
            if (start == 0 && CollectionUtils.isEmpty(datas)) {
                emptyViewText.setVisibility(View.VISIBLE);
                mBlvListView.setVisibility(View.GONE);
            } else {
                emptyViewText.setVisibility(View.GONE);
                mBlvListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError() {
            // Only stops the refresh indicator. Rows already loaded and the selection stay as they
            // were.
            mBlvListView.onRefreshComplete();
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.v_search: {
                // Hands over the current picks so the search screen can mark them and edit the
                // same set.
                startActivityForResult(new Intent(this, AddPracticeSearchActivity.class)
                        .putParcelableArrayListExtra("data", selectedList), REQUEST_CODE);
                break;
            }
            case R.id.complete_btn: {
                EventProxy.notifyEvent(IEventConstant.EVENT_ADD_PRACTICE, selectedList);
                finish();
                break;
            }
        }
    }

    @Override
    public void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // Fires once per pull, when the user drags far enough to release. The adapter's row count
        // serves as the next offset, so 20 loaded rows request from 20.
        if (state == PullToRefreshBase.State.RELEASE_TO_REFRESH) {
            data.getCourseList(adapter.getCount(), true, listener);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, cast to int, is used as the adapter index.
        TrainInfo trainInfo = adapter.getItem((int) id);
        if (trainInfo != null) {
            // 查看是否已记录
            boolean isContains = false;
            // Entries are matched by trainId, not by reference, because items returned from the
            // search screen are separate objects with the same ids.
            if (!CollectionUtils.isEmpty(selectedList)) {
                for (TrainInfo item : selectedList) {
                    if (item != null && item.getTrainId() == trainInfo.getTrainId()) {
                        isContains = true;
                        break;
                    }
                }
            }
            // A second tap on a picked item unpicks it. Every entry with that trainId is removed.
            if (isContains) {
                trainInfo.setSelected(false);
                for (int i = 0; i < selectedList.size(); i++) {
                    TrainInfo item = selectedList.get(i);
                    if (item != null && item.getTrainId() == trainInfo.getTrainId()) {
                        selectedList.remove(item);
                    }
                }
            } else {
                trainInfo.setSelected(true);
                selectedList.add(trainInfo);
            }
            adapter.notifyDataSetChanged();
            refreshSelectedLayout();
        }
    }

    /**
     * Keeps the button state and the "n selected" counter in step with selectedList. Every change
     * to the list must be followed by a call here.
     */
    private void refreshSelectedLayout() {
        if (CollectionUtils.isEmpty(selectedList)) {
            complete_btn.setEnabled(false);
        } else {
            complete_btn.setEnabled(true);
        }
        selected_num_tv.setText(getString(R.string.add_practice_count, selectedList.size()));
    }

    /**
     * Resets each item's flag, then sets it only when its trainId is in selectedList. This also
     * clears items unpicked on the search screen. Nothing changes when data is empty.
     */
    private void compare(List<TrainInfo> data) {
        if (!CollectionUtils.isEmpty(data)) {
            // 比对
            for (TrainInfo item : data) {
                if (item != null) {
                    item.setSelected(false);
                    for (TrainInfo inner : selectedList) {
                        if (inner != null && inner.getTrainId() == item.getTrainId()) {
                            item.setSelected(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen always replies with RESULT_OK and its list from finish, including when
        // it is closed with back.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            ArrayList<TrainInfo> list = data.getParcelableArrayListExtra("data");

            // The returned list replaces the selection entirely, so picks removed on the search
            // screen are dropped here too.
            selectedList.clear();
            selectedList.addAll(list);
            refreshSelectedLayout();
            compare(adapter.getData());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        // Empties the shared selection as the screen closes.
        selectedList.clear();
        super.finish();
    }
}
