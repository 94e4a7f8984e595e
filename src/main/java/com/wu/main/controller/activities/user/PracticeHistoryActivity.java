/*
 * Shows a user's practice history as a paged list of training logs under a header of totals: time,
 * completed count, days and daily mean. initData sends the first request with an offset of 0. Each
 * pull-up from the list end sends another request using the last item's time, and isLoading keeps
 * requests to one at a time. The success callback builds the stats header the first time items
 * arrive and appends each page. When a later page is empty it stops paging; when the first page is
 * empty it shows a blank hint with a separate stats block. Tapping a row opens the result screen
 * for that test.
 */
package com.wu.main.controller.activities.user;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.controller.activities.course.practise.PracticeResultActivity;
import com.wu.main.controller.adapters.user.PracticeHistoryAdapter;
import com.wu.main.model.data.user.PracticeData;
import com.wu.main.model.info.user.history.TrainLogInfo;
import com.wu.main.tools.haochang.log.Logger;

import java.util.List;

public class PracticeHistoryActivity extends BaseActivity {
    private TextView total_time_tv;
    private TextView complete_count_tv;
    private TextView day_mean_tv;
    private PullToRefreshListView prlView;
    private BaseListView listView;
    /**
     * Stays 0 when the launching intent has no "userId" extra; receiveParam overwrites it
     * otherwise.
     */
    private Integer userId = 0;
    private PracticeHistoryAdapter adapter;
    /**
     * Created in initData, so requestData can only run after initData.
     */
    private PracticeData data;
    private TextView total_day_tv;
    /**
     * This view and includeView are shown only when the very first response has no items;
     * includeView then holds the stats widgets.
     */
    private View blankHintView;
    private View includeView;
    /**
     * True from each requestData call until its success or error callback runs; the pull-up
     * handler reads it.
     */
    private boolean isLoading;

    @Override
    protected String buildTalkingDataName() {
        return "page_history_list";
    }

    /**
     * <p>
     * PracticeHistoryActivity.class 跳转
     *
     * @param context
     * @param userId
     */
    public static void open(Context context, int userId) {
        // The "userId" extra is read back by receiveParam.
        context.startActivity(new Intent(context, PracticeHistoryActivity.class)
                .putExtra("userId", userId));
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("userId")) {
            userId = intent.getIntExtra("userId", 0);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.practice_history_layout);
        includeView = findViewById(R.id.includeView);
        // Stays hidden unless the first page comes back empty.
        includeView.setVisibility(View.GONE);
        blankHintView = findViewById(R.id.blankHintView);
        prlView = (PullToRefreshListView) findViewById(R.id.prlView);
        // Only pulling from the list end triggers loading, since the pull-down handler is empty.
        prlView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        prlView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<BaseListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<BaseListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<BaseListView> refreshView) {
                // The next page is requested relative to the time of the last loaded item, so
                // pages chain without a page counter.
                // While a request is pending, no other is sent; the indicator ends when it returns.
                if (!isLoading) {
                    requestData(adapter.getLastItemTime());
                }
            }
        });
        listView = prlView.getRefreshableView();
        listView.setDivider(null);
        listView.setDividerHeight(0);
        adapter = new PracticeHistoryAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnBaseItemClickListener() {
            @Override
            public void onBaseItemClick(AdapterView<?> parent, View view, int position,
                                        final long id) {
                Logger.d("i=" + position + ",l=" + id);
                // Header rows report an id of -1, so this skips the stats header and lets id index
                // the adapter directly.
                if (id >= 0) {
                    startActivity(new Intent(PracticeHistoryActivity.this, PracticeResultActivity.class)
                            .putExtra("testId", adapter.getItem((int) id).getTestId())
                            .putExtra("trainName", adapter.getItem((int) id).getName()));
                }

            }
        });
    }

    @Override
    protected void initData() {
        data = new PracticeData();
        // An offset of 0 asks for the newest page.
        requestData(0);
        Logger.d("init" + Thread.currentThread().getName());
    }

    private void requestData(long offsetTime) {
        // Set before the call, so a pull-up made while this request runs sends no second request.
        isLoading = true;
        data.getTrainLog(this, userId, offsetTime, new PracticeData.IOnTrainLogListener() {
            @Override
            public void onSuccess(int studyDays, int studyNums, int studyTimes, List<TrainLogInfo> trainLogInfoList) {
                Logger.d("onSuccess" + Thread.currentThread().getName());
                isLoading = false;
                prlView.onRefreshComplete();
                if (!CollectionUtils.isEmpty(trainLogInfoList)) {
                    blankHintView.setVisibility(View.GONE);
                    prlView.setVisibility(View.VISIBLE);
                    includeView.setVisibility(View.GONE);
                    // The header is inflated only while the adapter is empty, that is, on the
                    // first page that has items. The four stats fields then point at the header's
                    // widgets, and later pages reuse them.
                    if (adapter.getCount() == 0) {
                        View header = LayoutInflater.from(PracticeHistoryActivity.this).inflate(R.layout.practice_header_layout, listView, false);
                        listView.addHeaderView(header);
                        header.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
                        total_time_tv = (TextView) header.findViewById(R.id.time_tv);
                        complete_count_tv = (TextView) header.findViewById(R.id.complete_count_tv);
                        total_day_tv = (TextView) header.findViewById(R.id.day_tv);
                        day_mean_tv = (TextView) header.findViewById(R.id.day_mean_tv);
                    }
                    adapter.addData(trainLogInfoList);
                } else {
                    if (adapter.getCount() != 0) {
                        // Items are already shown and this page is empty, so pulling is turned off
                        // and no more pages are requested.
                        prlView.setMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        // The first page is empty, so the list is hidden and the stats fields are
                        // bound to the include block in the activity layout instead of a header.
                        blankHintView.setVisibility(View.VISIBLE);
                        prlView.setVisibility(View.GONE);
                        includeView.setVisibility(View.VISIBLE);
                        findViewById(R.id.iv_arrow).setVisibility(View.GONE);
                        total_time_tv = (TextView) findViewById(R.id.time_tv);
                        complete_count_tv = (TextView) findViewById(R.id.complete_count_tv);
                        total_day_tv = (TextView) findViewById(R.id.day_tv);
                        day_mean_tv = (TextView) findViewById(R.id.day_mean_tv);
                    }
                }
                // Totals are rewritten on every response. studyTimes is divided by 60 and floored:
                // 3725 gives 62.08, shown as 62.
                total_time_tv.setText(DigitalUtils.commonShorthand((int) Math.floor(studyTimes / 60f)));
                complete_count_tv.setText(DigitalUtils.commonShorthand(studyNums));
                total_day_tv.setText(DigitalUtils.commonShorthand(studyDays));
                // The mean per day floors studyTimes / 60 / studyDays: 3725 over 5 days gives
                // 12.41, shown as 12.
                day_mean_tv.setText(DigitalUtils.commonShorthand((int) Math.floor(studyTimes / 60f / studyDays)));
            }

            // Errors only end the indicator, and no further page is requested.
            @Override
            public void onError(int errno, String errmsg) {
                isLoading = false;
                prlView.onRefreshComplete();
            }
        });
    }
}
