/*
 * Lists lessons by picture and name from a list the caller supplies. setData stores the reference
 * and redraws, and getView recycles rows through a tagged ViewHolder that fills each one.
 */
package com.wu.main.controller.adapters.lesson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.model.info.lesson.LessonSimpleInfo;
import com.wu.main.widget.image.JiaoChangImageView;
import com.wu.main.widget.listview.CourseLabelView;

import java.util.List;

public class LessonListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list, held by reference; it may be null, in which case the adapter shows no
     * rows.
     */
    private List<LessonSimpleInfo> lessonListData;

    public LessonListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the adapter itself so the call can be chained.
     */
    public LessonListAdapter setData(List<LessonSimpleInfo> lessonListData) {
        this.lessonListData = lessonListData;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getCount() {
        return lessonListData != null ? lessonListData.size() : 0;
    }

    @Override
    public LessonSimpleInfo getItem(int position) {
        return lessonListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lesson_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Positions come from getCount, so this lookup runs only when the list is non-null.
        viewHolder.bindData(lessonListData.get(position));
        return convertView;
    }

    private class ViewHolder {
        JiaoChangImageView imageView;
        BaseTextView lessonNameTv;
        CourseLabelView labelView;
        ImageView collectIv;

        public ViewHolder(View view) {
            imageView = (JiaoChangImageView) view.findViewById(R.id.image_iv);
            lessonNameTv = (BaseTextView) view.findViewById(R.id.lesson_name_tv);
            collectIv = (ImageView) view.findViewById(R.id.collect_flag);
            labelView = (CourseLabelView) view.findViewById(R.id.label_view);
        }

        public void bindData(LessonSimpleInfo detailInfo) {
            // The stored picture value is turned into a loadable address by AppConfig.getImageUrl
            // before the image view loads it.
            imageView.setImage(AppConfig.getImageUrl(detailInfo.getPicture()));
            lessonNameTv.setText(detailInfo.getName());
            // The collect flag is hidden on every row, whatever the lesson.
            collectIv.setVisibility(View.GONE);
        }
    }
}
