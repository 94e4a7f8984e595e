/*
 * Feeds a calendar-style list of plan days and picks one of two row layouts for each item by
 * comparing the item's date with the current time. Both getItemViewType and getView rely on
 * isBefore. A day whose date plus 86400 seconds is earlier than now is drawn by BeforeViewHolder,
 * which shows finished or not finished, plus a finished count unless the plan is a group plan. Any
 * other day is drawn by AfterViewHolder. Both holders share the selected position, which adds a
 * highlighted border to the matching row. setData replaces the items without redrawing, while
 * setSelectedPosition triggers the redraw.
 */
package com.wu.main.controller.adapters.plan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.info.plan.PlanDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *
 * @ 练习计划列表
 *
 */
public class PlanCalenderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Index of the highlighted row, compared against the bound position in both view holders. It
     * starts at 0, so the first row is highlighted until another position is set.
     */
    private int selectedPosition;
    /**
     * When true, finished past days show a fixed label instead of the per-day finished count.
     */
    private boolean isGroupPlan;

    private List<PlanDetail.DetailsBean> details;

    public PlanCalenderAdapter(Context context) {
        this.context = context;
    }

    public void setGroupPlan(boolean groupPlan) {
        isGroupPlan = groupPlan;
    }

    /**
     * Copies the given items into a list the adapter owns, reusing the same list object after the
     * first call. A null or empty argument leaves the list empty. Nothing is notified here, so
     * rows change only on the next setSelectedPosition or another data-changed call.
     */
    public void setData(List<PlanDetail.DetailsBean> details) {
        if (this.details == null) {
            this.details = new ArrayList<>();
        } else {
            this.details.clear();
        }
        if (!CollectionUtils.isEmpty(details)) {
            this.details.addAll(details);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports zero rows until setData has run once.
        return details == null ? 0 : details.size();
    }

    @Override
    public PlanDetail.DetailsBean getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row gets id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 selects the past-day layout and type 1 the current-or-later layout.
        // getViewTypeCount returns 2 to match these values, so a recycled view is only handed back
        // for the same layout.
        return isBefore(position) ? 0 : 1;
    }


    private boolean isBefore(int position) {
        // Dates are in seconds, so the millisecond clock is divided by 1000. A day counts as past
        // only once its date plus 86400 is strictly below now. With date 1000 and now 87401, 87400
        // < 87401 gives true; at now 87400 it gives false.
        return (details.get(position).getDate() + 86400L) < TimeUtils.getCurrentTimeMilli() / 1000;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BeforeViewHolder beforeViewHolder = null;
        AfterViewHolder afterViewHolder = null;
        // A recycled convertView comes back only for the same view type, which keeps the tag cast
        // matching the holder class.
        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_plan_detail_calender_before, parent, false);
                    beforeViewHolder = new BeforeViewHolder(convertView);
                    convertView.setTag(beforeViewHolder);
                } else {
                    beforeViewHolder = (BeforeViewHolder) convertView.getTag();
                }
                break;
            case 1:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_plan_detail_calender_after, parent, false);
                    afterViewHolder = new AfterViewHolder(convertView);
                    convertView.setTag(afterViewHolder);
                } else {
                    afterViewHolder = (AfterViewHolder) convertView.getTag();
                }
                break;
        }
        PlanDetail.DetailsBean detailsBean = details.get(position);
        // Past rows need only a selected flag, while later rows need the position itself so they
        // can look at the previous row.
        if (isBefore(position)) {
            beforeViewHolder.setData(detailsBean, position == selectedPosition);
        } else {
            afterViewHolder.setData(detailsBean, position);
        }
        return convertView;
    }

    /**
     * Holds the two alternate sub-layouts of a current-or-later row; setData shows one and hides
     * the other.
     */
    private class AfterViewHolder {
        private View mVToday;
        private View mVTodayAfter;
        private View mVUnComplete;
        private View mVComplete;
        private BaseTextView mBtvTodayCount;
        private BaseTextView mBtvCalender;
        private BaseTextView mBtvDayCount;

        AfterViewHolder(View convertView) {
            mVToday = convertView.findViewById(R.id.rl_today);
            mVTodayAfter = convertView.findViewById(R.id.rl_today_after);
            mBtvTodayCount = (BaseTextView) convertView.findViewById(R.id.btv_today_count);
            mVUnComplete = convertView.findViewById(R.id.ll_today_un_complete);
            mVComplete = convertView.findViewById(R.id.iv_today_face_complete);
            mBtvCalender = (BaseTextView) convertView.findViewById(R.id.btv_calender);
            mBtvDayCount = (BaseTextView) convertView.findViewById(R.id.btv_day_count);
        }


        void setData(PlanDetail.DetailsBean detailsBean, int position) {
            // The first non-past row in list order takes the today layout. With rows [past, past,
            // current, future], position 2 shows its index and completion state, and position 3
            // shows its date and index.
            if (position == 0 || isBefore(position - 1)) {//第一项或上一项是已过去的日期
                mVToday.setBackgroundResource(position == selectedPosition ? R.drawable.shape_radius_5_solid_white_stroke_maincolor : 0);
                mVToday.setVisibility(View.VISIBLE);
                mVTodayAfter.setVisibility(View.GONE);
                // The day-count format string receives the item's index as its only argument.
                mBtvTodayCount.setText(String.format(Locale.getDefault(), context.getString(R.string.practise_plan_day_count), detailsBean.getIndex()));
                if (detailsBean.isFinished()) {//今天是否完成
                    mVUnComplete.setVisibility(View.GONE);
                    mVComplete.setVisibility(View.VISIBLE);
                } else {
                    mVUnComplete.setVisibility(View.VISIBLE);
                    mVComplete.setVisibility(View.GONE);
                }
            } else {
                mVTodayAfter.setBackgroundResource(position == selectedPosition ? R.drawable.shape_radius_5_solid_white_stroke_maincolor : 0);
                mVToday.setVisibility(View.GONE);
                mVTodayAfter.setVisibility(View.VISIBLE);
                // The date in seconds is formatted with the TimeUtils slashes_MM_dd type.
                mBtvCalender.setText(TimeUtils.getTime(detailsBean.getDate(), TimeUtils.TIMETYPE.slashes_MM_dd));
                mBtvDayCount.setText(String.format(Locale.getDefault(), context.getString(R.string.practise_plan_day_count), detailsBean.getIndex()));
            }
        }
    }

    /**
     * Holds the finished and not-finished alternates of a past row, plus the text shown in the
     * finished one.
     */
    private class BeforeViewHolder {
        private View mVFinish;
        private View mVFinishNot;
        private BaseTextView mBtvFinishCount;

        BeforeViewHolder(View convertView) {
            mVFinish = convertView.findViewById(R.id.rl_finished);
            mVFinishNot = convertView.findViewById(R.id.rl_finished_not);
            mBtvFinishCount = (BaseTextView) convertView.findViewById(R.id.btv_finish_count);
        }

        /**
         * Only the layout that matches the finished state is shown, and the highlight border goes
         * on that same layout. The hidden layout's background is left as it was.
         */
        void setData(PlanDetail.DetailsBean detailsBean, boolean isSelection) {
            if (detailsBean.isFinished()) {
                mVFinish.setBackgroundResource(isSelection ? R.drawable.shape_radius_5_solid_white_stroke_maincolor : 0);
                mVFinish.setVisibility(View.VISIBLE);
                mVFinishNot.setVisibility(View.GONE);

                if (isGroupPlan) {//如果是团体计划，只显示已完成，不显示完成数
                    mBtvFinishCount.setText("已完成");
                } else {
                    mBtvFinishCount.setText(String.format(Locale.getDefault(), context.getString(R.string.practise_plan_finish), detailsBean.getFinishedCount()));
                }
            } else {
                mVFinishNot.setBackgroundResource(isSelection ? R.drawable.shape_radius_5_solid_white_stroke_maincolor : 0);
                mVFinish.setVisibility(View.GONE);
                mVFinishNot.setVisibility(View.VISIBLE);
            }
        }
    }


}
