/*
 * Shows a teacher's training classes in a pull-to-refresh scroll view, with a block of today's
 * courses filled through setTodayCourseData and a paged list of all classes loaded by refreshData.
 * A header row with a status filter and a sort toggle exists twice, once inline and once as a
 * pinned copy. The scroll listener shows the pinned copy once the inline header's top has scrolled
 * away. Both copies send clicks to onClick, which keeps their labels and icons in step. The fields
 * status and order hold the current filter and sort and go with every page request; changing
 * either clears the list and reloads from offset 0.
 */
package com.wu.main.controller.fragments.train;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshScrollView;
import com.dravoza.haochang.widget.scrollView.BaseScrollView;
import com.dravoza.haochang.widget.scrollView.IScrollViewScrollListener;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.controller.activities.train.TrainClassDetailTeacherActivity;
import com.wu.main.controller.adapters.train.AllTrainClassAdapter;
import com.wu.main.controller.adapters.train.TodayCourseAdapter;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.train.TeacherTrainClassInfo;
import com.wu.main.model.info.train.TrainClassCalendarInfo;

import java.util.List;

public class MyTrainClassFragment extends BaseTrainManagerFragment {

    public static final String TAG = MyTrainClassFragment.class.getName();

    private View view;
    private View noTodayCourseLayout, hasTodayCourseLayout, allTrainClassLayout;
    private RecyclerView todayCourseRecyclerView, allTrainClassRecyclerView;
    private TodayCourseAdapter todayCourseAdapter;
    private AllTrainClassAdapter allTrainClassAdapter;
    private TrainData data;
    private PullToRefreshScrollView ptrScrollView;
    private View headerLayout, danglingHeaderView;
    /**
     * Sort flag sent as the order argument of every page request; toggled between 0 and 1 by
     * sortLayout, where 0 shows the descending icon and 1 the ascending one.
     */
    private int order = 0;
    /**
     * Current filter: -1 for all, or 0, 1 or 2 as set from the popup item tags; status + 1 indexes
     * statusTextIds, so -1..2 maps to 0..3.
     */
    private int status = -1;
    /**
     * Header labels indexed by status + 1, filled in initData.
     */
    private int[] statusTextIds = new int[4];
    /**
     * Holds the filter popup only while it is open; onDismiss sets it back to null.
     */
    PopupWindow popupWindow;
    BaseTextView allTv, notStartTv, haveInHandTv, finishedTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept so initView can look up its children.
        return view = inflater.inflate(R.layout.fragment_my_train_class_layout, container, false);
    }

    @Override
    protected void initView() {
        super.initView();
        ptrScrollView = (PullToRefreshScrollView) view.findViewById(R.id.ptrScrollView);
        // Only pulling up at the bottom triggers a refresh, and that refresh loads the next page
        // rather than reloading.
        ptrScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<BaseScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<BaseScrollView> refreshView) {
                // false keeps the loaded items, so the request offset is the current item count
                // and the new page is appended.
                refreshData(false);
            }
        });
        noTodayCourseLayout = view.findViewById(R.id.noTodayCourseLayout);
        hasTodayCourseLayout = view.findViewById(R.id.hasTodayCourseLayout);
        todayCourseRecyclerView = (RecyclerView) view.findViewById(R.id.todayCourseRecyclerView);
        allTrainClassRecyclerView = (RecyclerView) view.findViewById(R.id.allTrainClassRecyclerView);
        //头部
        headerLayout = view.findViewById(R.id.headerLayout);
        // Both header copies hold views with the same ids, so onClick handles either copy through
        // one switch.
        headerLayout.findViewById(R.id.allLayout).setOnClickListener(this);
        headerLayout.findViewById(R.id.sortLayout).setOnClickListener(this);
        //监听滑动
        BaseScrollView baseScrollView = ptrScrollView.getRefreshableView();
        baseScrollView.setScrollListener(new IScrollViewScrollListener() {
            @Override
            public void onScrollListener(int l, int t, int oldl, int oldt) {
                // getLocalVisibleRect fills rect with the header's visible part in its own
                // coordinates; rect.top stays 0 while the header's top edge is on screen and grows
                // once it scrolls above the view, e.g. 40px scrolled off gives 40 and the pinned
                // copy is shown.
                Rect rect = new Rect();
                headerLayout.getLocalVisibleRect(rect);
                // danglingHeaderView is assigned a few lines below; this callback only runs on a
                // scroll, after initView has returned.
                danglingHeaderView.setVisibility(rect.top == 0 ? View.GONE : View.VISIBLE);
            }
        });
        //悬停头部
        danglingHeaderView = view.findViewById(R.id.danglingHeaderView);
        danglingHeaderView.findViewById(R.id.allLayout).setOnClickListener(this);
        danglingHeaderView.findViewById(R.id.sortLayout).setOnClickListener(this);
        //今日课程
        todayCourseRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Both lists have nested scrolling turned off and are vertical LinearLayoutManagers inside
        // the outer scroll view.
        todayCourseRecyclerView.setNestedScrollingEnabled(false);
        todayCourseRecyclerView.setHasFixedSize(true);
        // This adapter is attached to its list in setTodayCourseData, and only when there is data.
        todayCourseAdapter = new TodayCourseAdapter(getActivity());
        //全部培训班级
        allTrainClassLayout = view.findViewById(R.id.allTrainClassLayout);
        allTrainClassRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        allTrainClassRecyclerView.setNestedScrollingEnabled(false);
        allTrainClassRecyclerView.setHasFixedSize(true);
        // This adapter is attached in refreshData's success callback.
        allTrainClassAdapter = new AllTrainClassAdapter(getActivity());
        // Adds a padding_huge gap above every item except the first.
        allTrainClassRecyclerView.addItemDecoration(new SpaceItemDecoration((int) getActivity().getResources().getDimension(R.dimen.padding_huge)));
        allTrainClassAdapter.setOnItemClickListener(new OnBaseItemClickListener() {
            @Override
            public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TrainClassDetailTeacherActivity.class);
                // The tapped class's workshop id is passed to the detail screen under the key
                // "workshopId".
                intent.putExtra("workshopId", allTrainClassAdapter.getData(position).getWorkshopId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Order matters: index 0 is the label for status -1, and indexes 1 to 3 are for statuses 0
        // to 2.
        statusTextIds[0] = R.string.all;
        statusTextIds[1] = R.string.not_start;
        statusTextIds[2] = R.string.have_in_hand;
        statusTextIds[3] = R.string.finished;
        data = new TrainData();
        // The first load: true clears the adapter and, with no items, the request starts at offset
        // 0.
        refreshData(true);
    }

    @Override
    public void setTodayCourseData(List<TrainClassCalendarInfo> list) {
        // An empty list shows the no-course placeholder and hides the list block.
        if (CollectionUtils.isEmpty(list)) {
            noTodayCourseLayout.setVisibility(View.VISIBLE);
            hasTodayCourseLayout.setVisibility(View.GONE);
        } else {
            hasTodayCourseLayout.setVisibility(View.VISIBLE);
            noTodayCourseLayout.setVisibility(View.GONE);
            todayCourseRecyclerView.setAdapter(todayCourseAdapter);
            todayCourseAdapter.setData(list);
            // The height is read in the next layout pass, once the new data has been laid out.
            todayCourseRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The listener removes itself on its first call, so the height check runs once for
            // each data set even though every call adds a new listener.
            v.removeOnLayoutChangeListener(this);
            int height = bottom - top;
            // Caps the list at 35% of the display height; e.g. on a 2000px display the cap is
            // 700px, so a measured height of 900px is cut to 700px and the list scrolls inside
            // itself.
            if (height > DeviceConfig.displayHeightPixels() * 0.35) {
                ViewGroup.LayoutParams lp = todayCourseRecyclerView.getLayoutParams();
                lp.height = (int) (DeviceConfig.displayHeightPixels() * 0.35);
                todayCourseRecyclerView.setLayoutParams(lp);
                // With the height capped, the list asks its parent not to intercept touches from
                // down through move and releases the parent on up, so drags scroll the list
                // instead of the outer scroll view.
                todayCourseRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        //允许嵌套滑动，且有滑动事件时，RecyclerView拦截掉滑动事件
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        // Returning false lets the RecyclerView still handle the event itself.
                        return false;
                    }
                });
            }
            }
            });
        }
    }

    private void refreshData(boolean isStatusChanged) {
        // true means the filter or sort changed: clearing first makes the offset 0, so the new
        // results replace the old ones; the null check gives offset 0 before the adapter exists.
        if (isStatusChanged && null != allTrainClassAdapter) {
            allTrainClassAdapter.clearData();
        }
        // The offset is the number of items already loaded; e.g. with 20 classes shown, the next
        // request starts at 20.
        data.getWorkshopList(getActivity(), null == allTrainClassAdapter ? 0 : allTrainClassAdapter.getItemCount(),
                status, order, new TrainData.IWorkshopListListener() {
                    @Override
                    public void onSuccess(List<TeacherTrainClassInfo> list) {
                        // The all-classes block stays hidden until the first successful load.
                        if (View.VISIBLE != allTrainClassLayout.getVisibility()) {
                            allTrainClassLayout.setVisibility(View.VISIBLE);
                        }
                        // Ends the refresh indicator; the error path does the same, so a failed
                        // pull never leaves it spinning.
                        ptrScrollView.onRefreshComplete();
                        // The adapter is set again on each success, and the page is then appended
                        // to what is already loaded.
                        allTrainClassRecyclerView.setAdapter(allTrainClassAdapter);
                        allTrainClassAdapter.addData(list);
                    }

                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        // On failure the loaded items are kept and only the indicator stops.
                        ptrScrollView.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.allLayout:
                // The popup hangs from whichever header copy is visible, and that copy's arrow
                // switches to the open state.
                ImageView statusIv = null;
                if (View.VISIBLE == danglingHeaderView.getVisibility()) {
                    statusIv = (ImageView) danglingHeaderView.findViewById(R.id.statusIv);
                } else {
                    statusIv = (ImageView) headerLayout.findViewById(R.id.statusIv);
                }
                statusIv.setImageResource(R.mipmap.circle_dynamic_close);
                View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.my_train_class_popupwindow_layout, null);
                // 75dp wide, converted to pixels, with a height that wraps its content.
                popupWindow = new PopupWindow(contentView, DipPxConversion.dip2px(getActivity(), 75), ViewGroup.LayoutParams.WRAP_CONTENT);
                // The popup does not take focus and accepts outside touches.
                popupWindow.setFocusable(false);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clearing the field on dismiss keeps it non-null only while a popup is on
                        // screen.
                        popupWindow = null;
                    }
                });
                //全部
                allTv = (BaseTextView) contentView.findViewById(R.id.allTv);
                // Each item's tag is the status it selects; the item matching the current status
                // is drawn white and the others white_normal.
                allTv.setTag(-1);
                allTv.setTextColor(getActivity().getResources().getColor(status == (int) allTv.getTag() ? R.color.white : R.color.white_normal));
                allTv.setOnClickListener(this);
                //未开课
                notStartTv = (BaseTextView) contentView.findViewById(R.id.notStartTv);
                notStartTv.setTag(0);
                notStartTv.setTextColor(getActivity().getResources().getColor(status == (int) notStartTv.getTag() ? R.color.white : R.color.white_normal));
                notStartTv.setOnClickListener(this);
                //进行中
                haveInHandTv = (BaseTextView) contentView.findViewById(R.id.haveInHandTv);
                haveInHandTv.setTag(1);
                haveInHandTv.setTextColor(getActivity().getResources().getColor(status == (int) haveInHandTv.getTag() ? R.color.white : R.color.white_normal));
                haveInHandTv.setOnClickListener(this);
                //已结束
                finishedTv = (BaseTextView) contentView.findViewById(R.id.finishedTv);
                finishedTv.setTag(2);
                finishedTv.setTextColor(getActivity().getResources().getColor(status == (int) finishedTv.getTag() ? R.color.white : R.color.white_normal));
                finishedTv.setOnClickListener(this);
                // Shown below the visible copy's allLayout, shifted 10dp to the left and down by
                // padding_small.
                popupWindow.showAsDropDown(View.VISIBLE == danglingHeaderView.getVisibility() ?
                                danglingHeaderView.findViewById(R.id.allLayout) : headerLayout.findViewById(R.id.allLayout),
                        -DipPxConversion.dip2px(getActivity(), 10),
                        (int) getActivity().getResources().getDimension(R.dimen.padding_small));
                break;
            case R.id.allTv://全部
                // Tag -1 becomes the status; statusTextIds[-1 + 1] is the "all" label, and both
                // header copies get the same text and the closed arrow.
                status = (int) v.getTag();
                ((BaseTextView) headerLayout.findViewById(R.id.statusTv)).setText(statusTextIds[status + 1]);
                ((BaseTextView) danglingHeaderView.findViewById(R.id.statusTv)).setText(statusTextIds[status + 1]);
                ((ImageView) headerLayout.findViewById(R.id.statusIv)).setImageResource(R.mipmap.circle_dynamic_open);
                ((ImageView) danglingHeaderView.findViewById(R.id.statusIv)).setImageResource(R.mipmap.circle_dynamic_open);
                // Items clicked here live only in the open popup, so popupWindow is set;
                // dismissing it runs onDismiss, which clears the field.
                popupWindow.dismiss();
                // Reloads from offset 0 with the new status.
                refreshData(true);
                break;
            case R.id.notStartTv://未开课
                // Same steps with tag 0, which selects statusTextIds[1].
                status = (int) v.getTag();
                ((BaseTextView) headerLayout.findViewById(R.id.statusTv)).setText(statusTextIds[status + 1]);
                ((BaseTextView) danglingHeaderView.findViewById(R.id.statusTv)).setText(statusTextIds[status + 1]);
                ((ImageView) headerLayout.findViewById(R.id.statusIv)).setImageResource(R.mipmap.circle_dynamic_open);
                ((ImageView) danglingHeaderView.findViewById(R.id.statusIv)).setImageResource(R.mipmap.circle_dynamic_open);
                popupWindow.dismiss();
                refreshData(true);
                break;
            case R.id.haveInHandTv://进行中
                // Same steps with tag 1, which selects statusTextIds[2].
                status = (int) v.getTag();
                ((BaseTextView) headerLayout.findViewById(R.id.statusTv)).setText(statusTextIds[status + 1]);
                ((BaseTextView) danglingHeaderView.findViewById(R.id.statusTv)).setText(statusTextIds[status + 1]);
                ((ImageView) headerLayout.findViewById(R.id.statusIv)).setImageResource(R.mipmap.circle_dynamic_open);
                ((ImageView) danglingHeaderView.findViewById(R.id.statusIv)).setImageResource(R.mipmap.circle_dynamic_open);
                popupWindow.dismiss();
                refreshData(true);
                break;
            case R.id.finishedTv://已结束
                // Same steps with tag 2, which selects statusTextIds[3], the last entry.
                status = (int) v.getTag();
                ((BaseTextView) headerLayout.findViewById(R.id.statusTv)).setText(statusTextIds[status + 1]);
                ((BaseTextView) danglingHeaderView.findViewById(R.id.statusTv)).setText(statusTextIds[status + 1]);
                ((ImageView) headerLayout.findViewById(R.id.statusIv)).setImageResource(R.mipmap.circle_dynamic_open);
                ((ImageView) danglingHeaderView.findViewById(R.id.statusIv)).setImageResource(R.mipmap.circle_dynamic_open);
                popupWindow.dismiss();
                refreshData(true);
                break;
            case R.id.sortLayout:
                // Flips 0 to 1 and 1 to 0; both copies' sort icons are updated to match.
                order = 0 == order ? 1 : 0;
                ((ImageView) headerLayout.findViewById(R.id.sortIv)).setImageResource(0 == order ? R.mipmap.public_dscending : R.mipmap.public_ascending);
                ((ImageView) danglingHeaderView.findViewById(R.id.sortIv)).setImageResource(0 == order ? R.mipmap.public_dscending : R.mipmap.public_ascending);
                // Reloads from offset 0 in the new order.
                refreshData(true);
                break;
        }
    }

    /**
     * Puts a fixed gap between list items without a gap before the first one.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Position 0 gets no top offset, so three items get two gaps.
            if (parent.getChildAdapterPosition(view) != 0)
                outRect.top = space;
        }
    }
}
