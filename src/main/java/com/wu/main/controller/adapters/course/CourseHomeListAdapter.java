/*
 * Shows courses as cards, each with a cover image, a name, a progress or enrolment line, and an
 * optional joined flag. setData replaces the adapter's own copy of the list and refreshes it. The
 * constructor computes the cover size and the rounded-corner image options once, and every row
 * shares them. ViewHolder applies the size and background when a row is first inflated, and
 * bindData fills in the content.
 */
package com.wu.main.controller.adapters.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dravoza.haochang.tools.image.core.display.CustomRoundedBitmapDisplayer;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.entity.course.CourseInfo;
import com.wu.main.widget.image.JiaoChangImageView;

import java.util.ArrayList;

/**
 * 课程列表适配器
 */
public class CourseHomeListAdapter extends BaseAdapter {

    private ArrayList<CourseInfo> data = new ArrayList<>();
    private Context mContext;
    private int imageWidth, imageHeight;
    private DisplayImageOptions displayImageOptions;
    private boolean mShowJoinFlag = true; // 是否显示课程的课程标识
    private boolean isMyCourse;

    public CourseHomeListAdapter(Context context, boolean isMyCourse) {
        mContext = context;
        this.isMyCourse = isMyCourse;
        // The cover is the screen width minus small padding on both sides, and its height keeps a
        // 2.61194:1 ratio. A 1080 px screen with 16 px padding gives 1048 × 401 px after
        // truncation.
        imageWidth = (int) (DeviceConfig.displayWidthPixels() - context.getResources().getDimension(R.dimen.padding_small) * 2);
        imageHeight = (int) (imageWidth / 2.61194f);
        displayImageOptions = LoadImageUtils.getBuilder().displayer(new CustomRoundedBitmapDisplayer(DipPxConversion.dip2px(context, 5.0f))).build();
    }

    /**
     * A null argument is ignored and the current rows stay on screen; otherwise the items are
     * copied into the adapter's own list.
     */
    public void setData(ArrayList<CourseInfo> data) {
        if (data != null) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CourseInfo getItem(int position) {
        // Positions past the end return null instead of throwing.
        return position >= data.size() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_list_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bindData(data.get(position));
        return convertView;
    }

    /**
     * This triggers no refresh, so the new value applies only to rows bound after the next
     * notifyDataSetChanged or scroll.
     */
    public void showJoinFlag(boolean showJoinFlag) {
        mShowJoinFlag = showJoinFlag;
    }

    class ViewHolder {
        JiaoChangImageView course_cover_iv;
        BaseTextView join_flag_tv;
        BaseTextView course_name_tv;
        BaseTextView course_intro_tv;
        BaseTextView bottom_tv;

        public ViewHolder(View conView) {
            // The background is chosen once for each inflated row from isMyCourse, which does not
            // change after construction.
            conView.setBackgroundColor(mContext.getResources().getColor(isMyCourse ? R.color.white : android.R.color.transparent));
            course_cover_iv = (JiaoChangImageView) conView.findViewById(R.id.course_cover_iv);
            course_cover_iv.setRadius(5);
            join_flag_tv = (BaseTextView) conView.findViewById(R.id.join_flag_tv);
            course_name_tv = (BaseTextView) conView.findViewById(R.id.course_name_tv);
            course_intro_tv = (BaseTextView) conView.findViewById(R.id.course_intro_tv);
            bottom_tv = (BaseTextView) conView.findViewById(R.id.bottom_tv);
            course_cover_iv.setBackground(R.drawable.course_cover_bg);
            course_cover_iv.setDisplayImageOptions(displayImageOptions);
            course_cover_iv.getLayoutParams().width = imageWidth;
            course_cover_iv.getLayoutParams().height = imageHeight;
        }

        public void bindData(CourseInfo data) {
            course_name_tv.setText(data.getName());
            course_intro_tv.setVisibility(View.GONE);
            // Joined courses show the pass count from their progress, and other courses show the
            // study count; each number is formatted into its string resource.
            bottom_tv.setText(data.isJoin() ? String.format(mContext.getResources().getString(R.string.string_pass_count), data.getProgress().getPassCount()) : String.format(mContext.getResources().getString(R.string.string_study_count), data.getCount()));
            // The joined flag needs both the adapter-wide switch and the course's own joined
            // state.
            join_flag_tv.setVisibility(mShowJoinFlag && data.isJoin() ? View.VISIBLE : View.GONE);
            course_cover_iv.setImage(AppConfig.getImageUrl(data.getPicture()));
        }
    }
}
