/*
 * Shows one user's photos in a three-column grid that pages by pulling up from the end. initData
 * creates CircleData and loads the first page with offset 0, which replaces the adapter's data.
 * Each pull-up passes the last item's createTime, and that page is appended. Tapping a cell opens
 * the photo detail screen with the adapter's whole list and the tapped position.
 */
package com.wu.main.controller.activities.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.activities.circle.photo.PhotoDetailsWithTextActivity;
import com.wu.main.controller.adapters.user.PhotoGridAdapter;
import com.wu.main.model.data.circle.CircleData;
import com.wu.main.model.info.circle.TrendInfo;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;

/**
 * Function: 相册列表
 */
public class PhotoGridActivity extends BaseActivity {
  private PullToRefreshGridView mGridView;
  private PhotoGridAdapter mAdapter;

  private String mUserId;  // 用户Id
  private CircleData mCircleData; // 圈子接口


  public static final void open(Context context, String userId) {
    Intent intent = new Intent(context, PhotoGridActivity.class);
    intent.putExtra("userId", userId);
    context.startActivity(intent);
  }

  @Override
  protected void receiveParam() {
    super.receiveParam();
    mUserId = getIntent().getStringExtra("userId");
  }

  @Override
  protected void initViews() {
    super.initViews();
    setContentView(R.layout.photo_grid_layout);
    ((TitleView) findViewById(R.id.title_view)).setTitle("照片");
    mGridView = (PullToRefreshGridView) findViewById(R.id.grid_view);
    // Only pulling from the end is enabled; the pull-down handler below does nothing.
    mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    GridView gridView = mGridView.getRefreshableView();

    mAdapter = new PhotoGridAdapter(this);
    gridView.setNumColumns(3);
    // A transparent selector removes the pressed highlight on cells.
    gridView.setSelector(getResources().getDrawable(android.R.color.transparent));

    // The same padding dimension sets both the row gap and the column gap.
    int spacing = getResources().getDimensionPixelOffset(R.dimen.padding_normal);
    gridView.setHorizontalSpacing(spacing);
    gridView.setVerticalSpacing(spacing);
    gridView.setAdapter(mAdapter);

    mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // With an empty grid the offset is 0, so a pull-up reloads the first page and replaces the
        // data. Otherwise, for example, the 30th of 30 items supplies the cursor.
        long offsetTime = mAdapter.getCount() == 0 ? 0 : mAdapter.getItem(mAdapter.getCount() - 1).getCreateTime();
        loadUserPhotoList(offsetTime);
      }
    });

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid has no header, so position indexes straight into the adapter's list and the
        // detail screen starts at the tapped photo.
        PhotoDetailsWithTextActivity.open(PhotoGridActivity.this, mAdapter.getData(), position);
      }
    });
  }

  @Override
  protected void initData() {
    super.initData();
    mCircleData = new CircleData(this);
    loadUserPhotoList(0);
  }

  /**
   * 获取照片列表
   *
   * @param offsetTime
   */
  private void loadUserPhotoList(final long offsetTime) {
    mCircleData.userPhotoList(offsetTime, mUserId, new CircleData.IPhotoListListener() {
      @Override
      public void onSuccess(ArrayList<TrendInfo> trendInfoList) {
        // The spinner is stopped on success and on failure alike.
        mGridView.onRefreshComplete();

        // Offset 0 means a first page, so it replaces; any other offset appends.
        if (offsetTime == 0) {
          mAdapter.setData(trendInfoList);
        } else {
          mAdapter.addData(trendInfoList);
        }
      }

      @Override
      public void onFailed(String erMsg) {
        // A failed page leaves the current photos in place.
        mGridView.onRefreshComplete();
      }
    });
  }
}
