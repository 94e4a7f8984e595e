/*
 * Shows skill-practice results as rows grouped by step type: type-1 results come first, then all
 * others. A header shows wherever a row's type differs from the previous row. setData splits the
 * input into the two groups, keeping the input order within each, and joins them into the
 * adapter's own list. getView passes bindData the previous item's type, or -1 for the first row,
 * and bindData sets the name, the local thumbnail and the header.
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
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.R;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.entity.course.CourseSkillPractiseResult;

import java.util.ArrayList;

public class SkillPractiseResultAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Owned by the adapter. Its contents are replaced only by setData and are handed out by
     * getData.
     */
    private ArrayList<CourseSkillPractiseResult> mData = new ArrayList<>();
    private DisplayImageOptions options;

    public SkillPractiseResultAdapter(Context context) {
        this.mContext = context;
        // Thumbnails use the large default drawable as placeholder, with corners rounded at 10dp
        // converted to pixels.
        this.options = LoadImageUtils.getBuilder(R.drawable.public_default_large)
                .displayer(new CustomRoundedBitmapDisplayer(DipPxConversion.dipToPx(context, 10)))
                .build();
    }

    /**
     * Does not call notifyDataSetChanged. A null or empty input leaves the current rows unchanged,
     * since the clear happens only inside the non-empty branch. For example, input types 0, 1, 0,
     * 1 are stored as 1, 1, 0, 0.
     */
    public void setData(ArrayList<CourseSkillPractiseResult> data) {
        if (!CollectionUtils.isEmpty(data)) {
            // Collects the type-1 results. Any other step type goes to normalList.
            ArrayList<CourseSkillPractiseResult> alertList = new ArrayList<>();
            ArrayList<CourseSkillPractiseResult> normalList = new ArrayList<>();

            // 应用练习排在发声练习前面
            for (CourseSkillPractiseResult result : data) {
                if (result.getStepType() == 1) {
                    alertList.add(result);
                } else {
                    normalList.add(result);
                }
            }

            mData.clear();
            // Appending normalList after alertList keeps each group's input order. The joined list
            // then replaces the old contents.
            alertList.addAll(normalList);
            mData.addAll(alertList);
        }
    }

    /**
     * Returns the adapter's own list by reference, so changes made through it change what the
     * adapter shows.
     */
    public ArrayList<CourseSkillPractiseResult> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CourseSkillPractiseResult getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The row is inflated without a parent, so no parent layout params are applied to the
            // new row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.skill_practise_result_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CourseSkillPractiseResult result = getItem(position);

        // -1 differs from types 0 and 1, so the first row of either type shows its header.
        if (position == 0) {
            viewHolder.bindData(result,-1);
        } else {
            viewHolder.bindData(result,getItem(position - 1).getStepType());
        }

        return convertView;
    }

    class ViewHolder {
        private BaseTextView mPractiseName;
        private ListTitleView mSubTitleView;
        private ImageView imageView;

        ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.iv_img);
            mPractiseName = (BaseTextView) view.findViewById(R.id.practise_name_tv);
            mSubTitleView = (ListTitleView) view.findViewById(R.id.item_title);
        }

        /**
         * data must be non-null. previousStepType is the previous row's step type.
         */
        public void bindData(CourseSkillPractiseResult data, int previousStepType) {
            mPractiseName.setText(data.getStepName());
            ImageLoader.getInstance().displayImage("file://" + data.getThumbnailPath(), imageView,options);

            // 与上一项类型相同时不显示分组标题
            if (previousStepType == data.getStepType()) {
                mSubTitleView.setVisibility(View.GONE);
            } else {
                mSubTitleView.setVisibility(View.VISIBLE);
            }

            // Title text is set only when the header is visible. A step type other than 0 or 1
            // sets no text, so a visible header keeps the recycled view's title.
            switch (data.getStepType()) {
                case 0:
                    if (mSubTitleView.getVisibility() == View.VISIBLE){
                        mSubTitleView.setTitleText("发声练习");
                    }
                    break;
                case 1:
                    if (mSubTitleView.getVisibility() == View.VISIBLE){
                        mSubTitleView.setTitleText("应用练习");
                    }
                    break;
            }
        }
    }
}
