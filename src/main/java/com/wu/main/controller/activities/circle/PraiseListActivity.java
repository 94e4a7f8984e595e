/*
 * Shows the praises on one feed item as a list that grows page by page. receiveParam reads the
 * feed id from the intent, and initData requests the first page with offsetTime 0. The
 * PraiseListData callbacks append each successful page to the adapter and move offsetTime to the
 * last item's createTime. Pulling up at the list end sends the next request with that offset.
 */
package com.wu.main.controller.activities.circle;

import android.content.Context;
import android.content.Intent;

import com.dravoza.haochang.utils.CollectionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.circle.PraiseListAdapter;
import com.wu.main.model.data.circle.PraiseListData;
import com.wu.main.model.info.circle.PraiseListInfo;
import com.wu.main.widget.title.TitleView;

import java.util.List;

/**
 * 赞列表页面
 */
public class PraiseListActivity extends BaseActivity implements TitleView.IOnLeftBtnClickListener, PraiseListData.IPraiseList, PullToRefreshBase.OnRefreshListener {

    private PullToRefreshListView mRlvList;
    private PraiseListAdapter adapter;

    private String feedId;
    private PraiseListData data;
    /**
     * Paging cursor: 0 for the first request, then the createTime of the last item received,
     * passed to each later request.
     */
    private long offsetTime = 0;

    /**
     * 跳转到赞列表页面
     *
     * @param context
     * @param feedId  动态ID
     */
    static void open(Context context, String feedId) {
        Intent intent = new Intent(context, PraiseListActivity.class);
        intent.putExtra("feedId", feedId);
        context.startActivity(intent);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // The extra is read as-is, so feedId is null if the caller omitted it, and that value is
        // sent with every request.
        this.feedId = getIntent().getStringExtra("feedId");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_circle_praise_list);
        ((TitleView) findViewById(R.id.tv_title)).setTitle(R.string.title_circle_praise_list).setLeftClickListener(this);
        this.mRlvList = (PullToRefreshListView) findViewById(R.id.prlv_list);
        // Only pulling up from the end triggers onRefresh, so the gesture loads further pages
        // instead of reloading the top.
        this.mRlvList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        this.mRlvList.setOnRefreshListener(this);
        this.mRlvList.getRefreshableView().setSelector(getResources().getDrawable(android.R.color.transparent));
    }

    @Override
    public void onLeftBtnClick() {
        this.finish();
    }

    @Override
    protected void initData() {
        super.initData();
        this.data = new PraiseListData(this).setPraiseList(this);
        this.data.getPraiseList(this.feedId, this.offsetTime);
    }

    @Override
    public void onPraiseList(boolean isSuccess, List<PraiseListInfo> list) {
        if (isSuccess) {
            this.refreshAdapter(list);

            // An empty page leaves offsetTime unchanged, so the next pull repeats the same
            // request.
            if (!CollectionUtils.isEmpty(list)) {
                // If the last of three items has createTime 1500, the next pull passes 1500.
                this.offsetTime = list.get(list.size() - 1).getCreateTime();
            }
        }
    }

    @Override
    public void onMorePraiseList(boolean isSuccess, List<PraiseListInfo> list) {
        if (isSuccess) {
            this.refreshAdapter(list);

            if (!CollectionUtils.isEmpty(list)) {
                this.offsetTime = list.get(list.size() - 1).getCreateTime();
            }
        }

        // Runs whether or not the request succeeded, so the loading indicator stops on failure
        // too.
        this.mRlvList.onRefreshComplete();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        this.data.getPraiseList(this.feedId, this.offsetTime);
    }

    /**
     * The first successful page creates and attaches the adapter; later pages go through addList,
     * so items accumulate.
     */
    private void refreshAdapter(List<PraiseListInfo> list) {
        if (this.adapter == null) {
            this.adapter = new PraiseListAdapter(this, list);
            this.mRlvList.setAdapter(this.adapter);
        } else {
            this.adapter.addList(list);
        }
    }
}
