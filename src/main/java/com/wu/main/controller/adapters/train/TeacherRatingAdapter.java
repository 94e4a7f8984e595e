/*
 * Shows teacher ratings in a list view, each row with avatar, nickname, date, rating text, star
 * count and workshop name. Pages are appended with addData, and lastItemTime reads the rating time
 * of the last held entry, or 0 when there is none. getView recycles rows through a ViewHolder
 * stored in the view tag.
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
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.info.train.TeacherRatingInfo;
import com.wu.main.widget.button.RatingView;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;
import com.dravoza.haochang.widget.textview.NumberTextView;

import java.util.ArrayList;
import java.util.List;

public class TeacherRatingAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The list only grows by appending; nothing in this class removes entries.
     */
    private final List<TeacherRatingInfo> dataSource = new ArrayList<>();

    public TeacherRatingAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void addData(List<TeacherRatingInfo> dataSource) {
        // An empty or null page is ignored and no refresh happens.
        if (!CollectionUtils.isEmpty(dataSource)) {
            this.dataSource.addAll(dataSource);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public TeacherRatingInfo getItem(int position) {
        // Positions past the end give null rather than throwing; a negative position still reaches
        // the list and throws.
        return position < dataSource.size() ? dataSource.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_teacher_rating, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        TeacherRatingInfo item = getItem(position);
        // A null item leaves the recycled row showing its previous content.
        if (item != null) {
            holder.header_iv.setImage(AppConfig.getImageUrl(item.getAvatarId()));
            holder.nick_name_tv.setText(item.getNickname());
            // The rating time is formatted as year-month-day.
            holder.time_tv.setText(TimeUtils.getTime(item.getRatingTime(), TimeUtils.TIMETYPE.yyyy_MM_dd));
            holder.rating_tv.setText(item.getContent());
            // The star count is passed straight to the rating widget.
            holder.ratingBar.setCheckedStarsNum(item.getStar());
            holder.workshopNameTv.setText(item.getWorkshopName());
        }
        return view;
    }

    class ViewHolder {

        HeaderImageView header_iv;
        NicknameTextView nick_name_tv;
        NumberTextView time_tv;
        RatingView ratingBar;
        BaseTextView rating_tv;
        BaseTextView workshopNameTv;

        public ViewHolder(View view) {
            // With a null view every field stays null.
            if (view != null) {
                header_iv = (HeaderImageView) view.findViewById(R.id.header_iv);
                nick_name_tv = (NicknameTextView) view.findViewById(R.id.nick_name_tv);
                time_tv = (NumberTextView) view.findViewById(R.id.time_tv);
                ratingBar = (RatingView) view.findViewById(R.id.ratingBar);
                rating_tv = (BaseTextView) view.findViewById(R.id.rating_tv);
                workshopNameTv = (BaseTextView) view.findViewById(R.id.workshopNameTv);
            }
        }
    }

    /*
    * 获取最后一条数据的时间
    * */
    public int lastItemTime() {
        // Stays 0 when the list is empty or the last entry is null.
        int item_time = 0;
        if (!CollectionUtils.isEmpty(dataSource)) {
            TeacherRatingInfo teacherRatingInfo = dataSource.get(dataSource.size() - 1);
            if (teacherRatingInfo != null) {
                // The long rating time is narrowed to int.
                item_time = (int) teacherRatingInfo.getRatingTime();
            }
        }
        return item_time;
    }
}
