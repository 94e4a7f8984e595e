/*
 * Shows lessons in a list where a tap leaves only the tapped lesson selected. Callers load rows
 * with setData or addData into a list the adapter owns. getView inflates or reuses a row, and its
 * ViewHolder binds the image, name, level labels and the selection state of the row's button.
 * Tapping that button marks the tapped lesson selected, clears the flag on every other lesson,
 * redraws, and then reports the lesson to the registered IOnLessonSelectedListener.
 */
package com.wu.main.controller.adapters.lesson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.entity.course.TrainType;
import com.wu.main.model.info.lesson.LessonInfo;
import com.wu.main.widget.image.JiaoChangImageView;
import com.wu.main.widget.listview.CourseLabelView;

import java.util.ArrayList;
import java.util.List;

public class LessonEditAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned copy of the rows; final and never null, so setData and addData change its contents
     * rather than replacing it.
     */
    private final List<LessonInfo> list = new ArrayList<>();
    private IOnLessonSelectedListener listener;

    public LessonEditAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedListener(IOnLessonSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all rows; a null argument leaves the list empty and still triggers a redraw.
     */
    public void setData(List<LessonInfo> lessonListData) {
        list.clear();
        if (lessonListData != null) {
            list.addAll(lessonListData);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the current rows; a null argument changes nothing and skips the redraw.
     */
    public void addData(List<LessonInfo> lessonListData) {
        if (lessonListData != null) {
            list.addAll(lessonListData);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public LessonInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row gets a new ViewHolder stored as its tag; a reused row takes the holder it
        // already carries.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lesson_edit_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bindData(list.get(position));
        return convertView;
    }

    /**
     * Inner, non-static class, so the click handler can reach the adapter's list, listener and
     * notifyDataSetChanged.
     */
    private class ViewHolder {
        JiaoChangImageView imageView;
        BaseTextView lessonNameTv;
        CourseLabelView labelView;
        View button_layout;

        public ViewHolder(View view) {
            imageView = (JiaoChangImageView) view.findViewById(R.id.image_iv);
            lessonNameTv = (BaseTextView) view.findViewById(R.id.lesson_name_tv);
            labelView = (CourseLabelView) view.findViewById(R.id.label_view);
            button_layout = view.findViewById(R.id.button_layout);
        }

        public void bindData(LessonInfo detailInfo) {
            imageView.setImage(AppConfig.getImageUrl(detailInfo.getPicture()));
            lessonNameTv.setText(detailInfo.getName());
            labelView.setLabels(TrainType.NONE, detailInfo.getLevel(), new ArrayList<>());

            button_layout.setSelected(detailInfo.isSelected());
            // The tag is reset on every bind, so when the view is recycled for another position
            // the shared handler reads the lesson now shown.
            button_layout.setTag(detailInfo);
            button_layout.setOnClickListener(clickListener);
        }

        private OnBaseClickListener clickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (v.getId() == R.id.button_layout) {
                    LessonInfo info = (LessonInfo) v.getTag();
                    if (!CollectionUtils.isEmpty(list)) {
                        for (int i = 0; i < list.size(); i++) {
                            LessonInfo lessonInfo = list.get(i);
                            if (lessonInfo != null) {
                                // Compared by reference, not equals, so only the very object
                                // stored in the tag is selected; with three lessons and the middle
                                // one tapped, the flags become false, true, false.
                                if (lessonInfo == info) {
                                    lessonInfo.setSelected(true);
                                } else {
                                    lessonInfo.setSelected(false);
                                }
                            }
                        }
                    }
                    // Redraws first so the new selection is visible, then notifies the listener if
                    // one is set.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSelected(info);
                    }
                }
            }
        };
    }

    public interface IOnLessonSelectedListener {
        void onSelected(LessonInfo info);
    }
}
