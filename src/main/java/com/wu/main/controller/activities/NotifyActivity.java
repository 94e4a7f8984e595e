/*
 * Shows the notification list. The server copy is fetched and merged into a local NotifyDao table,
 * and the list is always rebuilt from that table. Pull-down, the first load and each finished
 * request end in onFinish, which requeries the database and switches between the list and an empty
 * prompt. Read marks and deletions are written to the dao, to NotifyData and to the adapter
 * together so all three stay in step. Deletion can start from a long-press dialog or from the
 * result returned by NotifyDetailActivity.
 */
package com.wu.main.controller.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.NotifyAdapter;
import com.wu.main.entity.NotifyInfo;
import com.wu.main.model.data.NotifyData;
import com.wu.main.model.database.curriculum.NotifyDao;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;
import java.util.List;

public class NotifyActivity extends BaseActivity {

    /**
     * Request code used to open NotifyDetailActivity; onActivityResult only acts on results
     * carrying this code.
     */
    private final int REQUEST_CODE = 200;

    private View tv_prompt;
    private TitleView title_view;

    private PullToRefreshListView ptrList;
    private BaseListView list_view;

    private NotifyData data;
    private NotifyAdapter adapter;
    /**
     * Last rows read from the database, never null after queryDatabase; handed to the adapter as
     * its data.
     */
    private List<NotifyInfo> databaseList;
    private NotifyDao dao;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.notify_layout);

        tv_prompt = findViewById(R.id.tv_prompt);
        title_view = (TitleView) findViewById(R.id.title_view);
        title_view.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                // Clear-all marks every stored row read, records 0 with NotifyData.putNotify, and
                // updates the adapter without refetching.
                dao.updateAllRead();
                NotifyData.putNotify(NotifyActivity.this, 0);
                adapter.markAllRead();
            }
        });
        ptrList = (PullToRefreshListView) findViewById(R.id.ptrList);
        ptrList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ptrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<BaseListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<BaseListView> refreshView) {
                // Pull-down refetches without the loading indicator, unlike the first load in
                // initData.
                request(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<BaseListView> refreshView) {
                // 没有分页，所以留空
            }
        });

        list_view = ptrList.getRefreshableView();
        //取消分割线
        list_view.setDividerHeight(0);
        list_view.setDivider(null);
        list_view.setOnItemClickListener(new OnBaseItemClickListener() {
            @Override
            public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                //标记已查看
                adapter.markRead((int) id);
                NotifyInfo info = adapter.getItem((int) id);
                if (info != null) {
                    dao.updateReadStatus(info);
                    // Records this item's createTime with NotifyData.putNotify, the same call
                    // clear-all makes with 0.
                    NotifyData.putNotify(NotifyActivity.this, info.getCreateTime());
                    startActivityForResult(new Intent(NotifyActivity.this, NotifyDetailActivity.class)
                            .putExtra("message", info.getMessage())
                            .putExtra("createTime", info.getCreateTime())
                            .putExtra("id", info.getId()), REQUEST_CODE);
                }
            }
        });
        list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, final long id) {
                new WarningDialog.Builder(NotifyActivity.this).setIconEnum(WarningDialog.warningIconEnum.warning)
                        .setContent(R.string.delete_notify_title)
                        .setButtonEnum(WarningDialog.warningButtonEnum.both)
                        .setListener(new WarningDialog.IOnWarningDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                // Looks the item up again by id when the user confirms, so it
                                // reads the adapter as it stands at that moment.
                                Long notifyId = adapter.getItem((int) id).getId();
                                long createTime = adapter.getItem((int) id).getCreateTime();
                                delete(notifyId, createTime);
                            }

                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onOnlyCancelClick() {

                            }
                        }).build().show();
                // Returning true consumes the long press so a normal item click does not also
                // fire.
                return true;
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        data = new NotifyData();
        adapter = new NotifyAdapter(this);
        list_view.setAdapter(adapter);
        dao = new NotifyDao();
        //查询数据
        request(true);
    }

    private void queryDatabase() {
        databaseList = dao.queryAll();
        // An empty or null query result is replaced with a new list so the adapter and the empty
        // check never see null.
        if (CollectionUtils.isEmpty(databaseList)) {
            databaseList = new ArrayList<>();
        }
    }


    private void request(boolean isShowLoading) {
        NotifyData.requestNotify(this, isShowLoading, new NotifyData.IOnRequestNotifyListener() {
            @Override
            public void onSuccess(List<NotifyInfo> data) {
                // Only non-empty server results are inserted. A failed or empty fetch still
                // reaches onFinish, which shows whatever the database already holds.
                if (!CollectionUtils.isEmpty(data)) {
                    dao.insert(data);
                }
            }

            @Override
            public void onFinish() {
                // The database, not the server response, is the source shown, so locally deleted
                // or read-marked rows keep their state after a refresh.
                queryDatabase();
                adapter.setData(databaseList);
                //没有数据则显示提示
                if (CollectionUtils.isEmpty(databaseList)) {
                    title_view.setRightText("");
                    tv_prompt.setVisibility(View.VISIBLE);
                    ptrList.setVisibility(View.GONE);
                } else {
                    title_view.setRightText(R.string.clear_remind);
                    tv_prompt.setVisibility(View.GONE);
                    ptrList.setVisibility(View.VISIBLE);
                }
                // Ends the pull-to-refresh spinner in both the empty and non-empty cases.
                ptrList.onRefreshComplete();
            }

        });
    }

    //删除消息
    private void delete(Long id, long createTime) {
        dao.delete(id);
        // Removal runs against the dao, NotifyData and the adapter in turn. Afterwards the title
        // button is hidden or shown depending on whether the adapter still holds data.
        NotifyData.deleteNotify(this, createTime);
        adapter.deleteData(id);
        if (CollectionUtils.isEmpty(adapter.getData())) {
            title_view.setRightText("");
        } else {
            title_view.setRightText(R.string.clear_remind);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data from the detail page triggers deletion; a missing id extra
        // falls back to 0.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            //删除数据
            Long id = data.getLongExtra("id", 0l);
            long createTime = data.getLongExtra("createTime", 0);
            delete(id, createTime);
        }
    }
}
