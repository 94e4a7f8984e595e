/*
 * Shows a RecyclerView of the students in a class and forwards row taps to an optional item-click
 * listener. Each row shows an avatar, a display name, and finished and scheduled lesson counts out
 * of a total. The constructor copies the given list once. Binding derives each student's total
 * from the size of that entry's lesson list, counting a null list as zero. The click handler reads
 * the listener field only when tapped, so setOnItemListener may be called before or after rows are
 * bound.
 */
package com.wu.main.controller.adapters.train;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.application.base.OnBaseItemClickListener;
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
 * 上课学生列表适配器
 *
 */
public class TrainClassStudentAdapter extends RecyclerView.Adapter<TrainClassStudentAdapter.ViewHolder> {
    private Context context;

    private LayoutInflater layoutInflater;

    private final List<TrainClassStudentCourseInfo> dataSource = new ArrayList<TrainClassStudentCourseInfo>();

    /**
     * Set through setOnItemListener. While it is null, taps on rows do nothing.
     */
    private OnBaseItemClickListener itemClickListener;

    public TrainClassStudentAdapter(Context context, List<TrainClassStudentCourseInfo> dataList) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);

        if (!CollectionUtils.isEmpty(dataList)) {
            dataSource.addAll(dataList);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_train_class_student, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (holder == null || position >= getItemCount()) {
            return;
        }

        // A null entry skips all text and colour setting, but the click listener below is still
        // attached.
        TrainClassStudentCourseInfo courseInfo = dataSource.get(position);
        if (courseInfo != null) {
            // 头像
            holder.avatarIv.setImage(AppConfig.getImageUrl(courseInfo.getAvatarId()));

            // 昵称
            holder.nicknameTv.setText(BaseUserInfo.getUserInfo().getAnnotationName(courseInfo.getUserId(), courseInfo.getNickname()));

            // 完成上课数
            holder.classFinishedTv.setText(context.getString(R.string.class_finished_format, courseInfo.getFinishedCnt(),
                    courseInfo.getList() == null ? 0 : courseInfo.getList().size()));

            // 安排上课数
            holder.classArrangedTv.setText(context.getString(R.string.class_arranged_format, courseInfo.getScheduledCnt(),
                    courseInfo.getList() == null ? 0 : courseInfo.getList().size()));
            // Uses the alert colour when fewer lessons are scheduled than the total. For example,
            // 3 scheduled of 5 is alert, while 5 of 5 is black. With a null lesson list the total
            // is 0, so any scheduled count of zero or more shows black.
            holder.classArrangedTv.setTextColor(context.getResources().getColor(courseInfo.getScheduledCnt() < (
                    courseInfo.getList() == null ? 0 : courseInfo.getList().size()) ? R.color.alert : R.color.black_normal));
        }


        // A new listener is attached on every bind and captures the position of this bind.
        holder.itemView.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (null != itemClickListener) {
                    // The parent argument is passed as null. getItemId is not overridden here, so
                    // RecyclerView's default id is reported.
                    itemClickListener.onBaseItemClick(null, holder.itemView, position,
                            getItemId(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public void setOnItemListener(OnBaseItemClickListener listener) {
        itemClickListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        protected HeaderImageView avatarIv;

        protected BaseTextView nicknameTv;

        protected BaseTextView classFinishedTv;

        protected BaseTextView classArrangedTv;

        public ViewHolder(View view) {
            super(view);
            avatarIv = (HeaderImageView) view.findViewById(R.id.avatarIv);
            nicknameTv = (BaseTextView) view.findViewById(R.id.nicknameTv);
            classFinishedTv = (BaseTextView) view.findViewById(R.id.classFinishedTv);
            classArrangedTv = (BaseTextView) view.findViewById(R.id.classArrangedTv);
        }

    }
}
