/*
 * Lists either the followers or the followed users of one user, chosen by the isFans extra, and
 * pages through them with pull gestures. initViews builds the list with a header row that shows
 * the count and a sort toggle, then initData loads the first page. loadData is the only fetch
 * path: an offsetTime of 0 replaces the adapter's data, any other value appends, and the
 * createTime of the last row is the cursor for the next page. The sort order and user id go with
 * every request. The search button appears only when the listed user is the signed-in one.
 */
package com.wu.main.controller.activities.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dravoza.haochang.widget.listview.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.controller.adapters.user.FansListAdapter;
import com.wu.main.model.data.user.UserData;
import com.wu.main.model.info.user.FollowInfo;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;

/**
 * Function:粉丝列表
 */

public class FansListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<BaseListView> {

  private UserData mUserData;
  /**
   * true lists followers and false lists followed users. It picks the empty text and the count
   * string, and is passed on to the search screen.
   */
  private boolean mIsFans;
  /**
   * Kept as a string, but initViews parses it with Integer.valueOf, so it must hold a number.
   */
  private String mUserId;
  private String titleStr;

  private PullToRefreshListView mListView;
  private FansListAdapter mAdapter;
  private ListTitleView mSubTitleLayout;
  private BaseTextView mEmptyView;
  private View contentLayout;
  /**
   * Either 0 or 1, sent as a string. The header icon shows descending for 0 and ascending for 1.
   */
  private int mOrderType = 0;
  private View btv_search;

  public static void open(Context context, String title, String userId, boolean isFans) {
    Intent intent = new Intent(context, FansListActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("userId", userId);
    intent.putExtra("isFans", isFans);
    context.startActivity(intent);
  }

  @Override
  protected void receiveParam() {
    super.receiveParam();
    titleStr = getIntent().getStringExtra("title");
    mUserId = getIntent().getStringExtra("userId");
    mIsFans = getIntent().getBooleanExtra("isFans", false);
  }

  @Override
  protected void initViews() {
    super.initViews();
    setContentView(R.layout.fans_list_layout);

    TitleView titleView = (TitleView) findViewById(R.id.title_view);
    titleView.setTitle(titleStr);
    contentLayout = findViewById(R.id.content_layout);
    // Stays hidden until a load returns at least one row.
    contentLayout.setVisibility(View.GONE);

    btv_search = findViewById(R.id.btv_search);
    btv_search.setVisibility(Integer.valueOf(mUserId).intValue() == BaseUserInfo.getUserId() ? View.VISIBLE : View.GONE);
    btv_search.setOnClickListener(this);

    mSubTitleLayout = new ListTitleView(this);
    mSubTitleLayout.setRightDrawableVisibility(View.VISIBLE);
    mSubTitleLayout.setRightDrawable(getResources().getDrawable(R.mipmap.public_dscending));
    mSubTitleLayout.setOnListTitleClickListener(new ListTitleView.IOnListTitleClickListener() {
      @Override
      public void onItemClick(ListTitleView titleView) {
      }

      @Override
      public void onRightClick(ListTitleView titleView) {
        // Changing order reloads from offset 0 with the loading indicator, replacing the list
        // instead of appending to it.
        mOrderType = mOrderType == 0 ? 1 : 0;
        mSubTitleLayout.setRightDrawable(mOrderType == 0 ? R.mipmap.public_dscending : R.mipmap.public_ascending);
        loadData(0, true);
      }
    });

    mListView = (PullToRefreshListView) findViewById(R.id.list_view);
    mListView.setOnRefreshListener(this);
    mListView.setMode(PullToRefreshBase.Mode.BOTH);
    mEmptyView = (BaseTextView) findViewById(R.id.empty_view);
    mEmptyView.setVisibility(View.GONE);
    if (mIsFans) {
      // The empty text differs between the signed-in user's own list and someone else's; the ids
      // are compared as strings.
      mEmptyView.setText(mUserId.equals("" + BaseUserInfo.getUserId()) ? R.string.user_profile_no_fans : R.string.user_profile_no_fans2);
    } else {
      mEmptyView.setText(mUserId.equals("" + BaseUserInfo.getUserId()) ? R.string.user_profile_no_follow : R.string.user_profile_no_follow2);
    }
    BaseListView contentView = mListView.getRefreshableView();
    contentView.setDividerHeight(0);
    // The count header is added as a list header, so it scrolls with the rows.
    contentView.addHeaderView(mSubTitleLayout);
    mAdapter = new FansListAdapter(this);
    contentView.setAdapter(mAdapter);
  }

  @Override
  protected void initData() {
    super.initData();
    mUserData = new UserData(this);
    loadData(0, true);
  }

  private void loadData(long offsetTime, boolean showLoading) {
    mUserData.followList(mIsFans, offsetTime, mUserId, "" + mOrderType, showLoading, new UserData.IFollowListListener() {

      @Override
      public void onSuccess(int count, ArrayList<FollowInfo> fansList) {
        mListView.onRefreshComplete();

        // For example, a pull-down or order change passes 0 and replaces the rows, while a pull-up
        // passes the last row's createTime and appends the next page.
        if (offsetTime == 0) {
          mAdapter.setData(fansList);
        } else {
          mAdapter.addData(fansList);
        }
        contentLayout.setVisibility(mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        // count comes from the response rather than the adapter size and fills the placeholder of
        // the chosen string.
        mSubTitleLayout.setTitleText(String.format(getString(mIsFans ? R.string.user_profile_fans_count : R.string.user_profile_follow_count), count));
      }

      @Override
      public void onFailed(String errMsg) {
        // On failure only the spinner stops; the current rows and visibility stay as they were.
        mListView.onRefreshComplete();
      }
    });
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.btv_search:
        Intent intent = new Intent(FansListActivity.this, UserSeekActivity.class);
        intent.putExtra("isFans", mIsFans);
        startActivity(intent);
        break;
    }
  }

  @Override
  public void onPullDownToRefresh(PullToRefreshBase<BaseListView> refreshView) {
    // Pull-down reloads from offset 0 without the loading dialog.
    loadData(0, false);
  }

  @Override
  public void onPullUpToRefresh(PullToRefreshBase<BaseListView> refreshView) {
    int nLastPos = mAdapter.getCount() - 1;
    if (nLastPos >= 0) {
      // The last row's createTime is the cursor; for example, with 20 rows, row 19's createTime is
      // sent.
      loadData(mAdapter.getItem(mAdapter.getCount() - 1).getCreateTime(), false);
    } else {
      // With no items there is no cursor, so the spinner is just stopped.
      mListView.onRefreshComplete();
    }
  }
}
