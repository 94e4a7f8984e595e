/*
 * Shows the user's blacklist as a pull-to-refresh list that pages by time, and removes entries one
 * at a time by long press or all at once from the title bar's right button. loadData either
 * replaces or appends adapter data depending on its offset. Every successful load or delete calls
 * hasData to switch between the list and the empty view and to set or clear the title's right
 * icon. Both removal paths go through showDeleteDialog, which asks for confirmation before delete
 * calls the server.
 */
package com.wu.main.controller.activities.setting;

import android.view.View;
import android.widget.AdapterView;

import com.dravoza.haochang.widget.listview.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.adapters.setting.BlackListAdapter;
import com.wu.main.model.data.user.UserData;
import com.wu.main.model.info.setting.BlackListInfo;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;

public class BlackListActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {
    private TitleView titleView;
    private PullToRefreshListView mListView;
    private BlackListAdapter mAdapter;
    private BaseTextView emptyView;

    private UserData mUserData;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.black_layout);
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(R.string.setting_black_title);
        // Opens the remove-all menu.
        titleView.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                deleteAll();
            }
        });
        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        // BOTH enables pull down to reload from the start and pull up to fetch the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<BaseListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<BaseListView> refreshView) {
                loadData(0, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<BaseListView> refreshView) {
                // Pages by time: the adapter's last item time is sent as the offset, and the
                // results are appended.
                loadData(mAdapter.getLastItemTime(), false);
            }
        });
        BaseListView listView = mListView.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setSelector(android.R.color.transparent);
        mAdapter = new BlackListAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemLongClickListener(this);

        emptyView = (BaseTextView) findViewById(R.id.empty_view);
    }

    @Override
    protected void initData() {
        super.initData();
        mUserData = new UserData(this);
        // The first load asks for the loading indicator; loads started by a pull do not.
        loadData(0, true);
    }

    private void loadData(long offsetTime, boolean showLoading) {
        mUserData.blackList(offsetTime, showLoading, new UserData.IBlackListListener() {
            @Override
            public void onSuccess(ArrayList<BlackListInfo> infoList) {
                // The refresh spinner is stopped only if a pull started this load, so the initial
                // load leaves it alone.
                if (mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }
                // An offset of 0 is a fresh first page and replaces the adapter contents; any
                // other offset appends.
                if (offsetTime == 0) {
                    mAdapter.setData(infoList);
                } else {
                    mAdapter.addData(infoList);
                }
                hasData();
            }

            @Override
            public void onFailed() {
                // On failure the adapter data and the empty-view state stay as they were.
                if (mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the pull-to-refresh header
        if (position != 0) {
            // Shifts past the header, so a long press at list position 3 targets adapter item 2.
            // Returning true consumes the long press.
            showDeleteDialog(position - 1);
        }
        return true;
    }

    // a negative position removes every user from the list
    private void delete(int position) {
        // The adapter changes only after the server reports success, so a failed delete leaves the
        // list as it was. For remove-all the request passes 0 as the user id.
        mUserData.deleteBlackList(new UserData.IDeleteBlackListener() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    if (position < 0) {
                        mAdapter.deleteAll();
                    } else {
                        mAdapter.delete(Integer.valueOf(mAdapter.getItem(position).getUser().getUserId()));
                    }
                    hasData();
                }
            }
        }, position < 0 ? 0 : mAdapter.getItem(position).getUser().getUserIntId());
    }

    private void deleteAll() {
        final ArrayList<String> item = new ArrayList<>();
        item.add("全部移除");
        item.add("取消");
        new JiaoChangDialog.Builder(this).dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                .dialogList(item).onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
            @Override
            public void onSelectItem(int position) {
                // Choices are matched by their text, so the cancel entry falls to the else branch.
                String itemString = item.get(position);
                if ("全部移除".equals(itemString)) {
                    showDeleteDialog(-1);
                } else {
                    JiaoChangDialog.dialogIsShowing();
                }
            }
        }).build()
                .show();
    }

    /**
     * Confirmation shared by single and remove-all deletes; every button dismisses the dialog, and
     * only the positive one then calls delete with the given index.
     */
    private void showDeleteDialog(final int index) {
        new WarningDialog.Builder(BlackListActivity.this)
                .setContent("是否将用户从黑名单中删除")
                .setIconEnum(WarningDialog.warningIconEnum.warning)
                .setPositiveText(R.string.yes)
                .setButtonEnum(WarningDialog.warningButtonEnum.both)
                .setNegativeText(R.string.no)
                .setListener(new WarningDialog.IOnWarningDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        WarningDialog.dismiss();
                        delete(index);
                    }

                    @Override
                    public void onNegativeClick() {
                        WarningDialog.dismiss();
                    }

                    @Override
                    public void onOnlyCancelClick() {
                        WarningDialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * With items, the right icon is set, right type 1 is set and the list is shown; with none, the
     * icon is cleared with 0, type 0 is set and the empty view replaces the list.
     */
    private void hasData() {
        boolean hasData = mAdapter.getCount() > 0;
        titleView.setRightIcon(hasData ? R.mipmap.public_more_white : 0);
        titleView.setRightType(hasData ? 1 : 0);
        mListView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }
}
