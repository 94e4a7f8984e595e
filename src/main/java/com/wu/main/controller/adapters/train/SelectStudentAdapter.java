/*
 * Shows the students of a training class in a list view, one row per student with avatar, display
 * name and course progress. setData replaces the adapter's own copy of the entries and refreshes.
 * getView recycles rows through a ViewHolder kept in the view tag and fills it from each entry.
 */
package com.wu.main.controller.adapters.train;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.AppConfig;
import com.wu.main.model.info.train.TrainClassStudentCourseInfo;
import com.wu.main.widget.image.HeaderImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学生 adapter
 */

public class SelectStudentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private final List<TrainClassStudentCourseInfo> dataSource = new ArrayList<>();

    public SelectStudentAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setData(List<TrainClassStudentCourseInfo> dataSource) {
        this.dataSource.clear();
        // Null or empty input leaves the list empty.
        if (!CollectionUtils.isEmpty(dataSource)) {
            this.dataSource.addAll(dataSource);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public TrainClassStudentCourseInfo getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only when no recycled view is offered; otherwise the
        // holder stored as its tag is reused.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_select_student_class, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        TrainClassStudentCourseInfo class_student = getItem(position);
        if (class_student != null) {
            viewHolder.avatarIv.setImage(AppConfig.getImageUrl(class_student.getAvatarId()));
            // The shown name comes from the logged-in user's info, given the student's user id and
            // nickname, instead of the nickname alone.
            viewHolder.nameTv.setText(BaseUserInfo.getUserInfo().getAnnotationName(class_student.getUserId(), class_student.getNickname()));
            // Progress is the finished count over the size of the entry's course list: 3 finished
            // of 8 listed gives the format arguments 3 and 8. getList must not return null here.
            viewHolder.progressTv.setText(context.getString(R.string.class_progress_state, class_student.getFinishedCnt(), class_student.getList().size()));
        }
        return view;
    }

    class ViewHolder {

        private HeaderImageView avatarIv;
        private BaseTextView nameTv;
        private BaseTextView progressTv;

        public ViewHolder(View view) {
            avatarIv = (HeaderImageView) view.findViewById(R.id.avatarIv);
            nameTv = (BaseTextView) view.findViewById(R.id.nameTv);
            progressTv = (BaseTextView) view.findViewById(R.id.progressTv);
        }
    }
}
