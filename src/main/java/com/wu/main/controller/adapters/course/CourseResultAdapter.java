/*
 * Binds breath-practice results to list rows, one row per result, and shows a group header
 * wherever a row's step type differs from the row before it. getView reuses rows through a
 * ViewHolder kept in the view's tag and passes updateView the previous item's step type, or -1 for
 * the first row. Type-0 rows show time, stability and power, and each value is checked against the
 * threshold given to the constructor to pick a pass or fail icon and a text color. Type-1 rows
 * hide the detail block and show only the name. The list must already be ordered by step type,
 * since each change of type shows a new header.
 */
package com.wu.main.controller.adapters.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravoza.haochang.tools.image.core.display.CustomRoundedBitmapDisplayer;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.R;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.entity.course.CourseBreathPractiseResult;

import java.util.List;
import java.util.Locale;

public class CourseResultAdapter extends BaseAdapter{

    private Context context;
    private List<CourseBreathPractiseResult> list;
    private DisplayImageOptions options;

    /**
     * Pass thresholds for type-0 rows. A value at or above its threshold gets the pass icon and
     * normal text color; a lower value gets the fail icon and alert color.
     */
    private int testTime;
    private int testStability;
    private int testPower;

    public CourseResultAdapter(Context ctx, List<CourseBreathPractiseResult> lists,int testTime, int stability, int power) {
        context = ctx;
        // The caller's list is kept by reference, not copied, and getCount and getItem read it
        // directly.
        list = lists;
        // Thumbnails use the large default drawable as placeholder and have corners rounded at
        // 5dp, converted to pixels for this context.
        options = LoadImageUtils.getBuilder(R.drawable.public_default_large)
                .displayer(new CustomRoundedBitmapDisplayer(DipPxConversion.dipToPx(ctx,5)))
                .build();

        this.testTime = testTime;
        testStability = stability;
        testPower = power;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CourseBreathPractiseResult getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view is inflated only when there is none to recycle. A recycled view brings its holder
        // back from the tag, with its old visibility and texts still set.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_course_result, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // -1 differs from both handled types, so a first row of type 0 or 1 always shows its
        // header.
        if (position == 0) {
            viewHolder.updateView(getItem(position), -1);
        } else {
            // For example, with step types 0, 0, 1 the headers show on rows 0 and 2 and are hidden
            // on row 1.
            viewHolder.updateView(getItem(position),getItem(position-1).getStepType());
        }
        return view;
    }

    private class ViewHolder {
        private ImageView mIvImg;
        private ImageView mIvTime;
        private ImageView mIvStability;
        private ImageView mIvPower;
        private BaseTextView mBtvName;
        private BaseTextView mBtvTime;
        private BaseTextView mBtvStability;
        private BaseTextView mBtvPower;
        private ListTitleView mSubTitleView;
        private View mLlDetail;

        public ViewHolder(View view) {
            if (view != null) {
                mIvImg = (ImageView) view.findViewById(R.id.iv_img);
                mIvTime = (ImageView) view.findViewById(R.id.iv_time);
                mIvStability = (ImageView) view.findViewById(R.id.iv_stability);
                mIvPower = (ImageView) view.findViewById(R.id.iv_power);
                mBtvName = (BaseTextView) view.findViewById(R.id.btv_name);
                mBtvTime = (BaseTextView) view.findViewById(R.id.btv_time);
                mBtvStability = (BaseTextView) view.findViewById(R.id.btv_stability);
                mBtvPower = (BaseTextView) view.findViewById(R.id.btv_power);
                mLlDetail = view.findViewById(R.id.ll_detail);
                mSubTitleView = (ListTitleView) view.findViewById(R.id.item_title);
            }
        }

        /**
         * previousStepType is the previous row's step type. A type other than 0 or 1 sets the
         * header visibility but keeps the title, name and details of the recycled view.
         */
        void updateView(CourseBreathPractiseResult item,int previousStepType) {
            if (item != null) {

                ImageLoader.getInstance().displayImage("file://" + item.getThumbnailPath(), mIvImg, options);

                // 与上一项类型相同时不显示分组标题
                if (previousStepType == item.getStepType()) {
                    mSubTitleView.setVisibility(View.GONE);
                } else {
                    mSubTitleView.setVisibility(View.VISIBLE);
                }

                switch (item.getStepType()) {
                    case 0:
                        // The title text is written only when the header is visible. A hidden
                        // header keeps whatever text the recycled view had, which is harmless
                        // while it stays hidden.
                        if (mSubTitleView.getVisibility() == View.VISIBLE) {
                            mSubTitleView.setTitleText("发声练习");
                        }
                        mLlDetail.setVisibility(View.VISIBLE);
                        mBtvName.setText(item.getStepName());
                        // The time is cast to int for the format string, so any fraction is
                        // dropped (4.8 shows as 4). The pass test below compares the uncast value,
                        // so 4.8 against a threshold of 5 still fails.
                        mBtvTime.setText(String.format(Locale.getDefault(),context.getString(R.string.course_breath_result_item_time),(int)item.getTime()));
                        mBtvStability.setText(String.format(Locale.getDefault(),context.getString(R.string.course_breath_result_item_stability),item.getStability()));
                        mBtvPower.setText(String.format(Locale.getDefault(),context.getString(R.string.course_breath_result_item_power),item.getPower()));
                        // The three metrics are judged on their own. For example, stability 70
                        // with testStability 70 passes while power 40 with testPower 50 fails, and
                        // each icon and color is set every time so a recycled row never keeps
                        // stale state.
                        mIvTime.setImageResource(item.getTime() >= testTime ? R.mipmap.course_pass : R.mipmap.course_fail);
                        mBtvTime.setTextColor(context.getResources().getColor(item.getTime() >= testTime ? R.color.black_normal : R.color.alert));
                        mIvStability.setImageResource(item.getStability() >= testStability ? R.mipmap.course_pass : R.mipmap.course_fail);
                        mBtvStability.setTextColor(context.getResources().getColor(item.getStability() >= testStability ? R.color.black_normal: R.color.alert));
                        mIvPower.setImageResource(item.getPower() >= testPower ? R.mipmap.course_pass : R.mipmap.course_fail);
                        mBtvPower.setTextColor(context.getResources().getColor(item.getPower() >= testPower? R.color.black_normal : R.color.alert));
                        break;
                    case 1:
                        if (mSubTitleView.getVisibility() == View.VISIBLE) {
                            mSubTitleView.setTitleText("应用练习");
                        }
                        // The detail block must be hidden here because a recycled type-0 row would
                        // otherwise still show its time, stability and power.
                        mLlDetail.setVisibility(View.GONE);
                        mBtvName.setText(item.getStepName());
                        break;
                }
            }
        }
    }
}
