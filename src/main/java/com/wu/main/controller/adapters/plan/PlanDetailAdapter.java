/*
 * Binds the courses and practices joined on one plan day into a RecyclerView. Items whose type is
 * the course constant get a course layout, and every other type gets a practice layout. From the
 * day's start in seconds and the current clock, setData records whether the day is today or
 * already past. isShowPractiseVailable uses those flags to draw each action button in the main
 * color or in gray. refreshPractiseComplete writes a new score into the matching item and redraws,
 * which moves a practice row to its done state with stars; row taps go by position to an optional
 * listener.
 */
package com.wu.main.controller.adapters.plan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.info.plan.PlanDetail;
import com.wu.main.widget.listview.CourseStarView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @ 计划列表里的课程 & 练习的适配器
 *
 */
public class PlanDetailAdapter extends RecyclerView.Adapter {
    private List<PlanDetail.DetailsBean.JoinedBean> list;
    private DisplayImageOptions options;
    private Context context;
    /**
     * Both flags are set only by setData and read while binding. They stay false before the first
     * setData call and for a day that has not started yet.
     */
    private boolean isToday, isYesterday;
    /**
     * Read by the view holder constructors, so it must be set before rows are first created.
     * Holders that already exist keep the visibility they were given.
     */
    private boolean showStatus = true;

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }


    public PlanDetailAdapter(Context context) {
        this.context = context;
        // Image options shared by every practice row, which draw each image through a circle
        // displayer.
        options = LoadImageUtils.getBuilder()
                .displayer(new CircleBitmapDisplayer()).build();
    }

    public void setData(List<PlanDetail.DetailsBean.JoinedBean> list, long dayStart) {
        // The day start is in seconds. isToday covers [dayStart, dayStart + 86400), and isYesterday
        // starts after dayStart + 86400. At exactly dayStart + 86400, and for future days, both flags
        // are false.
        long currentTime = TimeUtils.getCurrentTimeMilli() / 1000;
        // With dayStart 1000 and now 50000, isToday is true and isYesterday is false. With now
        // 90000, 1000 + 86400 = 87400 < 90000, so isYesterday is true.
        isToday = currentTime >= dayStart && currentTime < dayStart + 86400L;
        isYesterday = dayStart + 86400L < currentTime;
        // The same list object is kept after the first call and refilled. Null or empty input
        // leaves it empty, and the notify below redraws all rows.
        if (this.list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list.clear();
        }
        if (!CollectionUtils.isEmpty(list)) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 刷新完成的练习
     *
     * @param instanceId 练习记录
     */
    public int refreshPractiseComplete(String instanceId, int score) {
        // Scans in list order, updates only the first item whose instance id equals instanceId,
        // and redraws. When nothing matches it returns 0, the same value as a match at position 0.
        int position = 0;
        int returnValue = 0;
        for (PlanDetail.DetailsBean.JoinedBean joinedBean : list) {
            if (instanceId.equals(joinedBean.getInstanceId())) {
                joinedBean.setScore(score);
                returnValue = position;
                notifyDataSetChanged();
                break;
            }
            position++;
        }
        return returnValue;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType comes from getItemViewType, which gives 0 for courses and 1 for every other
        // type. Any other value would leave holder null.
        switch (viewType) {
            case 0:
                holder = new ViewHolderCourse(LayoutInflater.from(context).inflate(R.layout.item_plan_detail_course, parent, false));
                break;
            case 1:
                holder = new ViewHolderPractise(LayoutInflater.from(context).inflate(R.layout.item_plan_detail_practise, parent, false));
                break;
        }
        return holder;
    }


    /**
     * 是否显示练习可用
     */
    private boolean isShowPractiseVailable(PlanDetail.DetailsBean.JoinedBean joinedBean) {
        // On a past day, an unstarted practice or an unfinished course is available. Today, every
        // item is available. Any other day, including a future one or before setData has run,
        // leaves the item unavailable. For example, a past day's practice that already has a score
        // returns false, while the same practice today returns true.
        boolean available = false;
        if (isYesterday) {
            if (joinedBean.getType() != PlanDetail.DetailsBean.JoinedBean.constant_type_course) {//练习
                if (joinedBean.getScore() == PlanDetail.DetailsBean.JoinedBean.constant_train_not_practise) {//练习未开始
                    available = true;
                } else {
                    available = false;
                }

            } else {//课程
                if (joinedBean.getScore() == 1) {//课程完成
                    available = false;
                } else {
                    available = true;
                }
            }
        } else if (isToday) {
            available = true;
        }
        return available;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PlanDetail.DetailsBean.JoinedBean joinedBean = list.get(position);

        // The listener captures the position given at bind time and reports that value when the
        // row is tapped.
        holder.itemView.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });

        if (joinedBean.getType() != PlanDetail.DetailsBean.JoinedBean.constant_type_course) {//练习
            ViewHolderPractise holderPractise = (ViewHolderPractise) holder;
            StringBuilder level = new StringBuilder();
            // The level word is followed by the practice suffix. A level matching none of the
            // three constants leaves only the suffix.
            switch (joinedBean.getLevel()) {
                case PlanDetail.DetailsBean.JoinedBean.constant_level_start:
                    level.append(context.getString(R.string.courses_filter_difficult_start));
                    break;
                case PlanDetail.DetailsBean.JoinedBean.constant_level_upgrade:
                    level.append(context.getString(R.string.courses_filter_difficult_low));
                    break;
                case PlanDetail.DetailsBean.JoinedBean.constant_level_high:
                    level.append(context.getString(R.string.courses_filter_difficult_high));
                    break;
            }
            level.append(context.getString(R.string.practise_plan_practise));
            holderPractise.mBtvLevel.setText(level);
            // Any score other than the not-practised constant counts as done. It shows the tick,
            // switches the button text to the again string, and passes that score to the star view
            // as the star count.
            if (joinedBean.getScore() != PlanDetail.DetailsBean.JoinedBean.constant_train_not_practise) {//已完成
                holderPractise.mIvComplete.setVisibility(View.VISIBLE);
            } else {
                holderPractise.mIvComplete.setVisibility(View.GONE);
            }
            if (isShowPractiseVailable(joinedBean)) {
                holderPractise.mBtvPractise.setTextColor(context.getResources().getColor(R.color.maincolor));
                holderPractise.mBtvPractise.setBackgroundResource(R.drawable.shape_half_circle_solid_white_stroke_maincolor);
            } else {
                holderPractise.mBtvPractise.setTextColor(context.getResources().getColor(R.color.spacegray));
                holderPractise.mBtvPractise.setBackgroundResource(R.drawable.shape_half_circle_solid_white_stroke_spacegray);
            }
            holderPractise.mBtvPractise.setText(joinedBean.getScore() == PlanDetail.DetailsBean.JoinedBean.constant_train_not_practise ? R.string.practise_plan_practise : R.string.practise_plan_practise_again);
            if (joinedBean.getScore() == PlanDetail.DetailsBean.JoinedBean.constant_train_not_practise) {
                // INVISIBLE rather than GONE keeps the star view's space in the row.
                holderPractise.mCsvStart.setVisibility(View.INVISIBLE);
            } else {
                holderPractise.mCsvStart.setVisibility(View.VISIBLE);
                holderPractise.mCsvStart.setStar(joinedBean.getScore());
            }
            holderPractise.mBtvName.setText(joinedBean.getName());

            int drawable = 0;
            if (joinedBean.getType() == PlanDetail.DetailsBean.JoinedBean.constant_type_breath) {//音准
                switch (joinedBean.getLevel()) {
                    case PlanDetail.DetailsBean.JoinedBean.constant_level_start:
                        drawable = R.mipmap.course_sound_easy;
                        break;
                    case PlanDetail.DetailsBean.JoinedBean.constant_level_upgrade:
                        drawable = R.mipmap.course_sound_normal;
                        break;
                    case PlanDetail.DetailsBean.JoinedBean.constant_level_high:
                        drawable = R.mipmap.course_sound_hard;
                        break;
                }
            } else {//语调
                switch (joinedBean.getLevel()) {
                    case PlanDetail.DetailsBean.JoinedBean.constant_level_start:
                        drawable = R.mipmap.course_intonation_easy;
                        break;
                    case PlanDetail.DetailsBean.JoinedBean.constant_level_upgrade:
                        drawable = R.mipmap.course_intonation_normal;
                        break;
                    case PlanDetail.DetailsBean.JoinedBean.constant_level_high:
                        drawable = R.mipmap.course_intonation_hard;
                        break;
                }
            }
            ImageLoader.getInstance().displayImage("drawable://" + drawable, holderPractise.mIvHead, options);
        } else {//课程
            ViewHolderCourse holderCourse = (ViewHolderCourse) holder;
            holderCourse.mBtvName.setText(joinedBean.getName());
            // A course counts as finished only when its score is 1, whereas a practice is compared
            // against the not-practised constant.
            if (joinedBean.getScore() == 1) {//课程已完成
                holderCourse.mIvComplete.setVisibility(View.VISIBLE);
            } else {
                holderCourse.mIvComplete.setVisibility(View.GONE);
            }
            if (isShowPractiseVailable(joinedBean)) {
                holderCourse.mBtvWatch.setTextColor(context.getResources().getColor(R.color.maincolor));
                holderCourse.mBtvWatch.setBackgroundResource(R.drawable.shape_half_circle_solid_white_stroke_maincolor);
            } else {
                holderCourse.mBtvWatch.setTextColor(context.getResources().getColor(R.color.spacegray));
                holderCourse.mBtvWatch.setBackgroundResource(R.drawable.shape_half_circle_solid_white_stroke_spacegray);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until setData has run.
        return list == null ? 0 : list.size();
    }

    public PlanDetail.DetailsBean.JoinedBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder and with the holder casts in onBindViewHolder, which
        // all rely on 0 meaning course.
        return list.get(position).getType() == PlanDetail.DetailsBean.JoinedBean.constant_type_course ? 0 : 1;
    }

    private class ViewHolderCourse extends RecyclerView.ViewHolder {
        BaseTextView mBtvName;
        View mIvComplete;
        BaseTextView mBtvWatch;

        private ViewHolderCourse(View view) {
            super(view);
            mBtvName = (BaseTextView) view.findViewById(R.id.btv_course_name);
            mIvComplete = view.findViewById(R.id.iv_course_complete);
            mBtvWatch = (BaseTextView) view.findViewById(R.id.btv_course);
            // INVISIBLE keeps the button's space, so rows line up whether or not the status is
            // shown.
            if (showStatus) {
                mBtvWatch.setVisibility(View.VISIBLE);
            } else {
                mBtvWatch.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class ViewHolderPractise extends RecyclerView.ViewHolder {
        BaseTextView mBtvLevel;
        View mIvComplete;
        BaseTextView mBtvPractise;
        CourseStarView mCsvStart;
        BaseTextView mBtvName;
        ImageView mIvHead;

        private ViewHolderPractise(View view) {
            super(view);
            if (null == view) {
                return;
            }
            mBtvLevel = (BaseTextView) view.findViewById(R.id.btv_practise_level);
            mIvComplete = view.findViewById(R.id.iv_complete);
            mBtvPractise = (BaseTextView) view.findViewById(R.id.btv_practise);
            mCsvStart = (CourseStarView) view.findViewById(R.id.csv_star);
            mBtvName = (BaseTextView) view.findViewById(R.id.btv_practise_name);
            mIvHead = (ImageView) view.findViewById(R.id.iv_practise_head);
            // As with the course holder, showStatus is read once here, so later changes reach only
            // holders created afterwards.
            if (showStatus) {
                mBtvPractise.setVisibility(View.VISIBLE);
            } else {
                mBtvPractise.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Optional; while it is null, row taps do nothing.
     */
    private IPlanDetail1AdapterClick itemClickListener = null;

    public void setItemClickListener(IPlanDetail1AdapterClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface IPlanDetail1AdapterClick {
        void onItemClick(int position);
    }
}
