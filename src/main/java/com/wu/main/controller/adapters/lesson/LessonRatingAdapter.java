/*
 * Shows lesson ratings (avatar, nickname, date, text and star count) in a list that only grows.
 * addList appends a batch of ratings, addMyRatingInfo puts one rating at the top, and
 * getLastRatingTime reads the time of the bottom entry. getView recycles rows through a tagged
 * ViewHolder and fills each one from the rating at that position.
 */
package com.wu.main.controller.adapters.lesson;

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
import com.wu.main.model.info.lesson.LessonRatingInfo;
import com.wu.main.widget.button.RatingView;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;
import com.dravoza.haochang.widget.textview.NumberTextView;

import java.util.ArrayList;
import java.util.List;

public class LessonRatingAdapter extends BaseAdapter{
    /**
     * Owned, final and never null; this class adds entries but never removes them.
     */
    private final List<LessonRatingInfo> dataSource = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    public LessonRatingAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * A null or empty batch is ignored without a redraw; any other batch is appended to the end in
     * its given order.
     */
    public void addList(List<LessonRatingInfo> list) {
        if(!CollectionUtils.isEmpty(list)) {
            dataSource.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts at index 0 so this rating shows first, shifting every existing entry down by one.
     */
    public void addMyRatingInfo(LessonRatingInfo info) {
        if (info != null) {
            dataSource.add(0, info);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the rating time of the last entry, or 0 when the list is empty or that entry is
     * null. After addList with ratings at times 300 and 200 it returns 200; a rating added by
     * addMyRatingInfo changes the result only when the list was empty before.
     */
    public long getLastRatingTime() {
        long value = 0;
        if (!CollectionUtils.isEmpty(dataSource)) {
            LessonRatingInfo info = dataSource.get(dataSource.size() - 1);
            if (info != null) {
                value = info.getRatingTime();
            }
        }
        return value;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public LessonRatingInfo getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_lesson_rating , parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LessonRatingInfo info = getItem(position);
        if (info != null) {
            // The avatar id is resolved to an image address through AppConfig.getImageUrl.
            viewHolder.header_iv.setImage(AppConfig.getImageUrl(info.getAvatarId()));
            viewHolder.nick_name_tv.setText(info.getNickname());
            // TimeUtils formats the rating time in the date layout named by the enum value.
            viewHolder.time_tv.setText(TimeUtils.getTime(info.getRatingTime(), TimeUtils.TIMETYPE.pyyyy_MM_dd));
            viewHolder.rating_tv.setText(info.getContent());
            viewHolder.ratingBar.setCheckedStarsNum(info.getStar());
        }
        return convertView;
    }

    class ViewHolder {
        HeaderImageView header_iv;
        NicknameTextView nick_name_tv;
        NumberTextView time_tv;
        RatingView ratingBar;
        BaseTextView rating_tv;

        public ViewHolder(View convertView) {
            if(convertView == null) {
                return;
            }
            header_iv = (HeaderImageView) convertView.findViewById(R.id.header_iv);
            nick_name_tv = (NicknameTextView) convertView.findViewById(R.id.nick_name_tv);
            time_tv = (NumberTextView) convertView.findViewById(R.id.time_tv);
            ratingBar = (RatingView) convertView.findViewById(R.id.ratingBar);
            rating_tv = (BaseTextView) convertView.findViewById(R.id.rating_tv);
        }
    }
}
