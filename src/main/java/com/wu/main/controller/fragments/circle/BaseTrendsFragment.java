package com.wu.main.controller.fragments.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseFragment;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.circle.MessageListActivity;
import com.wu.main.controller.activities.setting.FeedbackActivity;
import com.wu.main.controller.adapters.circle.CircleMainAdapter;
import com.wu.main.model.data.RemindData;
import com.wu.main.model.data.circle.CircleData;
import com.wu.main.model.info.circle.FeedInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.thirdparty.qq_sina_wechat.qq.QqUtils;

import java.util.ArrayList;

/**
 * 基类趋势
 *
 */

public class BaseTrendsFragment extends BaseFragment implements EventObserver{
    private View contentView;
    private PullToRefreshListView listView;
    private CircleMainAdapter mAdapter;
    private CircleData mData;
    private BaseTextView mMessageFlagBtn;
    private LinearLayout topLayout;
    private LinearLayout mEmptyLayout;
    private BaseTextView mEmptyTv;//空列表提示

    protected int mTrendsType = 0;//动态类型：0 广场，1 关注
    private boolean netWorkDataLoadSucceed = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are dropped; MATCH_PARENT
        // params are set below in their place.
        contentView = inflater.inflate(R.layout.fragment_circle_trends_layout, null, false);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        //添加事件监听：消息更新、新发布、点赞、评论、删除评论
        EventProxy.addEventListener(this, IEventConstant.EVENT_CIRCLE_MESSAGE_COUNT_REFRESH, IEventConstant.EVENT_POST_TREND_SUCCESS,
                IEventConstant.EVENT_PRAISE_SUCCESS, IEventConstant.EVENT_COMMENT_SUCCESS, IEventConstant.EVENT_COMMENT_DELETE_SUCCESS);
        return contentView;
    }

    @Override
    protected void initView(){
        super.initView();
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_circle_layout_header,null,false);
        topLayout = (LinearLayout) header.findViewById(R.id.top_layout);
        //初始化头部图片布局高度
        topLayout.getLayoutParams().height = (int) (DeviceConfig.displayWidthPixels()/3.6f);
        //监听
        ClickListener clickListener = new ClickListener();
        header.findViewById(R.id.feedback_layout).setOnClickListener(clickListener);
        header.findViewById(R.id.official_herd_layout).setOnClickListener(clickListener);
        //创建消息按钮
        mMessageFlagBtn = (BaseTextView) header.findViewById(R.id.message_flag_btn);
        mMessageFlagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MessageListActivity.class));
            }
        });

        //默认空列表提示
        mEmptyLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_circle_trends_empty_layout, null);
        mEmptyTv = (BaseTextView) mEmptyLayout.findViewById(R.id.empty_intro_tv);
        // Height fills the rest of the screen. For example, on a 1920 px
        // screen at density 3 with a 72 px status bar: 1920 − 429 (143 dp) − 300 − 72 = 1119 px.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DeviceConfig.displayHeightPixels()
                - DipPxConversion.dip2px(getActivity(), 143) - 300 - DeviceConfig.statusBarHeight());
        mEmptyLayout.setLayoutParams(layoutParams);
        mEmptyLayout.setGravity(Gravity.CENTER);
        //数据
        listView = (PullToRefreshListView) contentView.findViewById(R.id.list_view);
        listView.setMode(PullToRefreshBase.Mode.BOTH);//设置双向
        ListView baseListView = listView.getRefreshableView();
        // The header is added before setAdapter below, since older Android versions throw if a
        // header is added after the adapter.
        baseListView.addHeaderView(header);
        baseListView.setDivider(getResources().getDrawable(android.R.color.transparent));
        baseListView.setDividerHeight(0);
        // Pauses image loading while scrolling and flinging to keep the list smooth.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<BaseListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<BaseListView> refreshView) {
                //下拉刷新
                loadData(0,false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<BaseListView> refreshView) {
                //上拉加载
                loadData(mAdapter.getCount() == 0 ? 0 : mAdapter.getItem(mAdapter.getCount()-1).getFeed().getCreateTime() ,false);
            }
        });
        mAdapter = new CircleMainAdapter(getActivity());
        listView.setAdapter(mAdapter);
        //添加事件监听
        EventProxy.addEventListener(mAdapter, IEventConstant.EVENT_CIRCLE_DELETE_TRENDS);
    }

    @Override
    protected void initData() {
        super.initData();
        // 数据相关
        mData = new CircleData(getActivity());
        loadData(0, true);
        //更新消息个数
        initMessageCount();
    }

    /**
     * 空列表数据提示
     *
     * @param stringId 提示文字资源id
     */
    protected void setEmptyTv(@StringRes int stringId){
        mEmptyTv.setText(stringId);
    }

    /**
     * 加载动态数据
     * @param offsetTime 分页起始时间，0 表示刷新
     * @param showProgress 是否显示等待框
     */
    protected void loadData(long offsetTime, boolean showProgress){
        mData.loadCircleData(offsetTime, mTrendsType, showProgress, new CircleData.ILoadCircleListener() {
            @Override
            public void onSuccess(ArrayList<FeedInfo> feedInfo) {
                // onHiddenChanged reads this to retry when the fragment is shown again.
                netWorkDataLoadSucceed = true;
                //数据加载成功
                if(listView.isRefreshing()){
                    listView.onRefreshComplete();
                }
                // 0 replaces the list; any other time appends a page.
                if(offsetTime == 0){
                    //刷新使用
                    mAdapter.setData(feedInfo);
                }else{
                    //加载更多使用
                    mAdapter.addData(feedInfo);
                }
                int trendsCount = mAdapter.getCount();
                // The empty hint is a list footer, so the header stays visible above it.
                if (trendsCount > 0) {
                    //有数据，不需要显示空列表提示
                    listView.getRefreshableView().removeFooterView(mEmptyLayout);
                } else {
                    //没有数据，显示空列表提示
                    // removed first: a view in two footer slots shows in neither
                    listView.getRefreshableView().removeFooterView(mEmptyLayout);
                    listView.getRefreshableView().addFooterView(mEmptyLayout);
                }
            }

            @Override
            public void onFailed(String errMsg) {
                //数据加载失败
                netWorkDataLoadSucceed = false;
                if(listView.isRefreshing()){
                    listView.onRefreshComplete();
                }
            }
        });

    }

    /**
     * 初始化消息个数
     */
    private void initMessageCount(){
        int count = HelperUtils.getHelperUserInstance().getIValue(RemindData.COMMENTS, 0);
        // Counts above 999 use the "more" format string; both formats receive the count.
        if(count > 0 ){
            mMessageFlagBtn.setVisibility(View.VISIBLE);
            mMessageFlagBtn.setText(String.format(getString(count > 999 ?
                                    R.string.circle_message_count_more_flag : R.string.circle_message_count_flag),count));
        }else{
            mMessageFlagBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //移除事件
        if(mAdapter != null) {
            EventProxy.removeEventListener(mAdapter);
        }
        EventProxy.removeEventListener(this);
    }

    @Override
    public void onNotify(Object object, int eventID, Object... params) {
        switch (eventID){
            case IEventConstant.EVENT_CIRCLE_MESSAGE_COUNT_REFRESH:
                //更新消息
                initMessageCount();
                break;
            case IEventConstant.EVENT_POST_TREND_SUCCESS:
                //有新添加数据
                loadData(0,false);
                break;
            case IEventConstant.EVENT_PRAISE_SUCCESS:
                //点赞成功
                mAdapter.praise(params[0].toString());
                break;
            case IEventConstant.EVENT_COMMENT_SUCCESS:
                //评论发送成功
                mAdapter.comment(params[0].toString());
                break;
            case IEventConstant.EVENT_COMMENT_DELETE_SUCCESS:
                //评论删除成功
                mAdapter.deleteComment(params[0].toString());
                break;
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads with the progress dialog when the fragment is shown and the last load failed or
        // none has finished yet.
        if(!hidden && !netWorkDataLoadSucceed){
            loadData(0, true);
        }
    }

    class ClickListener extends OnBaseClickListener {

        @Override
        public void onBaseClick(View v) {
            switch (v.getId()){
                case R.id.feedback_layout:
                    //意见反馈
                    startActivity(new Intent(getActivity(), FeedbackActivity.class));
                    break;
                case R.id.official_herd_layout:
                    //官方团
                    QqUtils qqUtils = new QqUtils(getActivity());
                    qqUtils.joinQQGroup(getActivity());
                    qqUtils.release();
                    break;
            }
        }
    }
}
