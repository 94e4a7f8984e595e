/*
 * Shows a grid of lessons. Pulling down reloads from offset 0, and pulling up asks TrainData for
 * the next page, starting at the count already loaded. TrainData answers through onResult, where
 * isAdd decides between appending and replacing. A tapped item's position is kept so that the
 * result from LessonDetailActivity can update that item's buy status. An EventProxy subscription,
 * added in onCreateView and removed in onDestroy, refreshes item status when a lesson request
 * completes.
 */
package com.wu.main.controller.fragments.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.wu.main.R;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.controller.activities.lesson.LessonDetailActivity;
import com.wu.main.controller.adapters.train.TrainLessonListAdapter;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.train.TrainMallInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;

import java.util.List;

public class TrainMallFragment extends BaseFragment implements TrainData.TrainDataListener, PullToRefreshBase.OnRefreshListener2, EventObserver {
    public static final String TAG = TrainMallFragment.class.getName();
    private PullToRefreshGridView mBgvMall;//购买课程列表
    private TrainLessonListAdapter adapter;
    /**
     * Used as the offset for the next page. For example, a first load of 10 sets it to 10, so a
     * pull-up asks from offset 10, and 8 more appended make it 18.
     */
    private int mallListNum = 0;//购买课程列表的现有课程数量
    private View view;
    private TrainData data;
    private View mVEmpty;
    /**
     * Position of the last tapped item; onActivityResult uses it to pick the item whose buy status
     * is refreshed.
     */
    private int clickPosition = -1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        System.out.println("TrainMallFragment.onCreateView");
        // Registered this early so that completion events are received as soon as the view is
        // created; removed in onDestroy.
        EventProxy.addEventListener(this, IEventConstant.EVENT_LESSON_REQUEST_COMPLETE);
        view = inflater.inflate(R.layout.fragment_mall_layout, container, false);
        return view;
    }

    @Override
    protected void initView() {
        super.initView();
        mBgvMall = (PullToRefreshGridView) view.findViewById(R.id.gv_mall);
        // BOTH turns on pull-down to reload and pull-up to load the next page.
        mBgvMall.setMode(PullToRefreshBase.Mode.BOTH);
        mBgvMall.setOnRefreshListener(this);
        mBgvMall.setOnItemClickListener(itemClickListener);
        mBgvMall.getRefreshableView().setVerticalScrollBarEnabled(false);
        mBgvMall.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Image loading pauses during scroll and fling, and resumes when the grid settles.
        mBgvMall.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mVEmpty = view.findViewById(R.id.btv_empty);
    }

    @Override
    protected void initData() {
        super.initData();
        data = new TrainData();
        data.setTrainListListener(this);
        data.getTrainMall(getActivity(), 0);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected String buildTalkingDataName() {
        return "page_lesson_main";
    }

    private void setAdapter(List<TrainMallInfo> mallList, boolean isAdd) {
        // The adapter is created lazily on the first result and reused after that.
        if (adapter == null) {
            adapter = new TrainLessonListAdapter(getActivity());
            mBgvMall.setAdapter(adapter);
        }
        // A null or empty list counts as zero items.
        int num = CollectionUtils.isEmpty(mallList) ? 0 : mallList.size();
        if (isAdd) {
            mallListNum += num;
            adapter.addData(mallList);
        } else {
            mallListNum = num;
            adapter.setData(mallList);
            // The empty view is switched only on a full replace, so an empty appended page leaves
            // the grid visible.
            if (num <= 0) {
                mVEmpty.setVisibility(View.VISIBLE);
                mBgvMall.setVisibility(View.GONE);
            } else {
                mVEmpty.setVisibility(View.GONE);
                mBgvMall.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        data.getTrainMall(getActivity(), 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        data.getTrainMall(getActivity(), mallListNum);
    }

    @Override
    public void onResult(boolean succ, List<TrainMallInfo> mallList, boolean isAdd) {
        if (succ) {
            setAdapter(mallList, isAdd);
        }
        // Refresh completes even when the request fails, which ends the pull animation.
        mBgvMall.onRefreshComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String lessonSet = data.getStringExtra("lessonSet");
                // Rewrites the clicked item's buy status from the lessonSet JSON array that
                // LessonDetailActivity returns.
                adapter.freshBuyStatus(clickPosition, JsonUtils.getJSONArray(lessonSet));
            }
        }
    }

    private OnBaseItemClickListener itemClickListener = new OnBaseItemClickListener() {
        @Override
        public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
            clickPosition = position;
            TrainMallInfo mallInfo = (TrainMallInfo) parent.getItemAtPosition(position);
            // The flag passed on is true when the user identity is 2 or the lesson status is not
            // 0; 100 is the request code that comes back to onActivityResult.
            LessonDetailActivity.open(TrainMallFragment.this, mallInfo.getLessonId(), BaseUserInfo.getUserInfo().getIdentity() == 2 || mallInfo.getLessonStatus() != 0,
                    100);
        }
    };

    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        if (eventId == IEventConstant.EVENT_LESSON_REQUEST_COMPLETE && adapter != null) {
            // Expects args[0] to be an Integer and args[1] a Long; other types would throw a
            // ClassCastException here.
            adapter.refreshStatus((Integer) args[0], (Long) args[1]);
        }
    }

    @Override
    public void onDestroy() {
        EventProxy.removeEventListener(this);
        super.onDestroy();
    }

}
