/*
 * Lists courses that can be recommended. setData replaces an internally owned list and refreshes
 * the view, and each row shows the course picture loaded through AppConfig.getImageUrl plus the
 * course name.
 */
package com.wu.main.controller.adapters.ask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.entity.course.CourseInfo;
import com.wu.main.widget.image.JiaoChangImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Courses a teacher can recommend: cover and name of each.
 */
public class RecommendCourseAdapter extends BaseAdapter {

    /**
     * Owned by the adapter and never null, so getCount needs no null check; only setData changes
     * it.
     */
    private final List<CourseInfo> data = new ArrayList<>();
    private Context mContext;

    public RecommendCourseAdapter(Context context) {
        mContext = context;
    }

    /**
     * The rows are copied, so the caller may keep changing its own list.
     */
    public void setData(List<CourseInfo> list) {
        data.clear();
        // A null list simply empties the adapter.
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CourseInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, and both cover and name are bound again every time, so no
        // content from a previous row remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recommend_course_item, parent, false);
        }
        CourseInfo info = data.get(position);
        ((JiaoChangImageView) convertView.findViewById(R.id.course_cover_iv)).setImage(AppConfig.getImageUrl(info.getPicture()));
        ((BaseTextView) convertView.findViewById(R.id.course_name_tv)).setText(info.getName());
        return convertView;
    }
}
