/*
 * Lists the result of each step in an intonation practice and groups consecutive steps of the same
 * step type under one subtitle. getView passes each item, together with the previous item's step
 * type, to ViewHolder.updateView. updateView shows the subtitle and top line only where the type
 * changes. Type 1 steps show a thumbnail loaded from a local file. Other steps show a score,
 * colored against the standard given at construction, plus counts for five grade levels.
 */
package com.wu.main.controller.adapters.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravoza.haochang.tools.image.core.display.CustomRoundedBitmapDisplayer;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.R;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.entity.course.CourseIntonationPractiseResult;

import java.util.ArrayList;
import java.util.List;

public class CourseIntonationResultAdapter extends BaseAdapter {

    /**
     * Stays empty when the constructor gets null or an empty list, so getCount returns 0.
     */
    private List<CourseIntonationPractiseResult> intonationResultList = new ArrayList<>();
    private Context context;
    /**
     * This is the score threshold used to pick the score text color in updateView.
     */
    private int mStandard;

    private DisplayImageOptions options;

    public CourseIntonationResultAdapter(Context context, List<CourseIntonationPractiseResult> intonationResultList, int standard) {
        this.context = context;
        if (!CollectionUtils.isEmpty(intonationResultList)) {
            // The caller's list itself is kept here, not a copy.
            this.intonationResultList = intonationResultList;
        }
        this.mStandard = standard;
        // These image options are shared by all rows: public_default_large is the placeholder, and
        // corners are rounded by 5 dp.
        options = LoadImageUtils.getBuilder(R.drawable.public_default_large).displayer(new CustomRoundedBitmapDisplayer(DipPxConversion.dipToPx(context, 5))).build();
    }


    @Override
    public int getCount() {
        return intonationResultList.size();
    }

    @Override
    public CourseIntonationPractiseResult getItem(int position) {
        // This uses List.get directly, so an out-of-range position throws.
        return intonationResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_intonation_result, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Position 0 passes -1, so the first row shows its subtitle unless its own step type is
        // -1. With step types 0, 0, 1, subtitles appear on rows 0 and 2 only.
        viewHolder.updateView(getItem(position), position == 0 ? -1 : getItem(position - 1).getStepType());
        return convertView;
    }

    private class ViewHolder {

        BaseTextView grade_tv;
        BaseTextView btv_name;
        ListTitleView mSubTitle;
        View topLine;
        LinearLayout gradeLayout;
        RelativeLayout ll_detail;
        ImageView image;
        BaseTextView perfect_grade_count_tv;
        BaseTextView good_grade_count_tv;
        BaseTextView normal_grade_count_tv;
        BaseTextView bad_grade_count_tv;
        BaseTextView miss_grade_count_tv;


        public ViewHolder(View convertView) {
            if (convertView != null) {
                grade_tv = (BaseTextView) convertView.findViewById(R.id.grade_tv);
                btv_name = (BaseTextView) convertView.findViewById(R.id.btv_name);
                mSubTitle = (ListTitleView) convertView.findViewById(R.id.sub_title_view);
                topLine = convertView.findViewById(R.id.top_line);
                gradeLayout = (LinearLayout) convertView.findViewById(R.id.grade_layout2);
                ll_detail = (RelativeLayout) convertView.findViewById(R.id.ll_detail);
                image = (ImageView) convertView.findViewById(R.id.image_view);

                perfect_grade_count_tv = (BaseTextView) convertView.findViewById(R.id.perfect_grade_count_tv);
                good_grade_count_tv = (BaseTextView) convertView.findViewById(R.id.good_grade_count_tv);
                normal_grade_count_tv = (BaseTextView) convertView.findViewById(R.id.normal_grade_count_tv);
                bad_grade_count_tv = (BaseTextView) convertView.findViewById(R.id.bad_grade_count_tv);
                miss_grade_count_tv = (BaseTextView) convertView.findViewById(R.id.miss_grade_count_tv);
            }
        }

        /**
         * previousStepType is the previous row's step type, or -1 for the first row. A null item
         * leaves the recycled row's old content in place.
         */
        void updateView(CourseIntonationPractiseResult item, int previousStepType) {
            if (item != null) {
                mSubTitle.setVisibility(item.getStepType() == previousStepType ? View.GONE : View.VISIBLE);
                topLine.setVisibility(item.getStepType() == previousStepType ? View.GONE : View.VISIBLE);
                btv_name.setText(item.getStepName());
                // Each branch sets the image, grade and detail visibilities itself, so a recycled
                // row from the other mode is fully reset.
                if (item.getStepType() == 1) {
                    mSubTitle.setTitleText("应用练习");
                    image.setVisibility(View.VISIBLE);
                    gradeLayout.setVisibility(View.GONE);
                    ll_detail.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage("file://" + item.getThumbnailPath(), image, options);
                } else {
                    mSubTitle.setTitleText("练习结果");
                    image.setVisibility(View.GONE);
                    gradeLayout.setVisibility(View.VISIBLE);
                    ll_detail.setVisibility(View.VISIBLE);
                    grade_tv.setText(DigitalUtils.scoreFormat(item.getScore()));
                    // Scores below mStandard use color r2 and all others use subcolor1; with a
                    // standard of 60, a score of 59 shows r2 and 60 shows subcolor1.
                    grade_tv.setTextColor(context.getResources().getColor(item.getScore() < mStandard ? R.color.r2 : R.color.subcolor1));

                    perfect_grade_count_tv.setText(String.valueOf(item.getPerfect()));
                    good_grade_count_tv.setText(String.valueOf(item.getGood()));
                    normal_grade_count_tv.setText(String.valueOf(item.getNormal()));
                    bad_grade_count_tv.setText(String.valueOf(item.getBad()));
                    miss_grade_count_tv.setText(String.valueOf(item.getMiss()));
                }
            }
        }

    }

}
