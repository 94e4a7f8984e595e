/*
 * Backs an adapter view with a BaseAdapter that lists a user's trends as a timeline grouped by
 * calendar date. Each row shows the trend's pictures in a grid with a count badge, its message cut
 * to two lines, and a day and month label shown only on the first row of each date. Tapping the
 * grid opens photo details for that trend alone, and tapping the row opens the trend details by
 * feed id. Rows are recycled through a ViewHolder kept in the view's tag. Grouping compares each
 * row's date with the previous item's, so list order decides where labels appear.
 */
package com.wu.main.controller.adapters.user.user_profile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.controller.activities.circle.TrendsDetailActivity;
import com.wu.main.controller.activities.circle.photo.PhotoDetailsWithTextActivity;
import com.wu.main.model.info.circle.TrendInfo;
import com.wu.main.widget.gridview.UserTrendsGridView;
import com.dravoza.haochang.widget.textview.NumberTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserTrendsAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount works before setData. After setData it is the caller's own list,
     * not a copy.
     */
    private ArrayList<TrendInfo> mTrendInfoList = new ArrayList<>();
    private Context              mContext;

    public UserTrendsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list by reference, so later addData calls also append into the caller's
     * list.
     */
    public void setData(@NonNull ArrayList<TrendInfo> feedData) {
        mTrendInfoList = feedData;
        notifyDataSetChanged();
    }

    public void addData(@NonNull ArrayList<TrendInfo> feedData) {
        mTrendInfoList.addAll(feedData);
        notifyDataSetChanged();
    }

    /**
     * Marks the first trend with a matching feed id as praised and adds one to its count, in
     * place. An empty list or no match changes nothing.
     */
    public void praise(String feedId) {
        for (TrendInfo trendInfo : mTrendInfoList) {
            if (trendInfo.getFeedId().equals(feedId)) {
                trendInfo.setPraise(trendInfo.getPraise() + 1);
                trendInfo.setIsPraised(1);
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return mTrendInfoList.size();
    }

    @Override
    public TrendInfo getItem(int position) {
        return mTrendInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when setData replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Inflates a row only when no recycled view is offered; otherwise it reuses the holder
        // stored in the tag. Because rows are reused, bind sets each view's visibility on every
        // call.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.user_trends_item_layout, viewGroup, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bind(position, getItem(position));
        return convertView;
    }

    class ViewHolder {
        View                   itemView;
        BaseTextView           month_tv;
        NumberTextView         day_time_tv;
        LinearLayout           time_layout;
        UserTrendsGridView        photo_grid;
        BaseTextView           photo_count_flag_tv;
        BaseTextView           trends_message_tv;
        //今天日期
        int[]                  today;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            month_tv = (BaseTextView) itemView.findViewById(R.id.month_tv);
            day_time_tv = (NumberTextView) itemView.findViewById(R.id.day_time_tv);
            time_layout = (LinearLayout) itemView.findViewById(R.id.time_layout);
            photo_grid = (UserTrendsGridView) itemView.findViewById(R.id.photo_grid);
            trends_message_tv = (BaseTextView) itemView.findViewById(R.id.trends_message_tv);
            photo_count_flag_tv = (BaseTextView) itemView.findViewById(R.id.photo_count_flag_tv);
            // Today's date as {day, month}, taken once when the holder is built. The millisecond
            // time is multiplied by 1000 to match the units getTime expects.
            today = getTime(System.currentTimeMillis() * 1000);
        }

        /**
         * The position is needed to compare this item's date with the previous item's and to
         * detect the last row.
         */
        void bind(int position, TrendInfo item) {
            if (CollectionUtils.isEmpty(item.getPictureList())) {
                photo_grid.setVisibility(View.GONE);
                photo_count_flag_tv.setVisibility(View.GONE);
            } else {
                photo_grid.setVisibility(View.VISIBLE);
                photo_grid.setPhotoList(item.getPictureList());

                // The count text is filled for every picture list but shown only when there is
                // more than one picture.
                photo_count_flag_tv.setText(String.format(mContext.getString(R.string.user_profile_photo_count), item.getPictureList().size()));
                photo_count_flag_tv.setVisibility(item.getPictureList().size() > 1 ? View.VISIBLE : View.GONE);
                photo_grid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A one-element list with index 0, so the details screen shows only this
                        // trend's pictures.
                        ArrayList<TrendInfo> list = new ArrayList<>();
                        list.add(item);
                        PhotoDetailsWithTextActivity.open(mContext, list, 0);
                    }
                });
            }

            String message = item.getMessage();
            // TextUtils.isEmpty treats null and "" alike, so both hide the message view.
            trends_message_tv.setVisibility(!TextUtils.isEmpty(message) ? View.VISIBLE : View.GONE);
            trends_message_tv.setText(message);
            trends_message_tv.setMaxLines(2);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //跳转到动态详情
                    TrendsDetailActivity.open(mContext, item.getFeedId());
                }
            });


            int[] time = getTime(item.getCreateTime());
            // Position 0 always shows the date label. On a later row with the same date as the
            // previous item, the label is made INVISIBLE rather than GONE, so it still takes up
            // its space. The top padding also shrinks to margin_tiny. Otherwise the top padding is
            // margin_small and the label is bound. Bottom padding is margin_tiny on the last row
            // and 0 elsewhere.
            if (position != 0) {
                int[] lastTime = getTime(getItem(position - 1).getCreateTime());
                // Only day and month are compared, so dates exactly a year apart fall into one
                // group.
                if (time[0] == lastTime[0] && time[1] == lastTime[1]) {
                    itemView.setPadding(itemView.getPaddingLeft(), mContext.getResources().getDimensionPixelOffset(R.dimen.margin_tiny),
                            itemView.getPaddingRight(), position == getCount() - 1 ? mContext.getResources().getDimensionPixelOffset(R.dimen.margin_tiny) : 0);
                    time_layout.setVisibility(View.INVISIBLE);
                } else {
                    itemView.setPadding(itemView.getPaddingLeft(), mContext.getResources().getDimensionPixelOffset(R.dimen.margin_small),
                            itemView.getPaddingRight(), position == getCount() - 1 ? mContext.getResources().getDimensionPixelOffset(R.dimen.margin_tiny) : 0);
                    time_layout.setVisibility(View.VISIBLE);
                    bindTime(time);
                }
            } else {
                time_layout.setVisibility(View.VISIBLE);
                bindTime(time);
            }
        }

        private void bindTime(int[] time) {
            // A date whose day and month match today shows the literal for today and hides the
            // month. Otherwise it shows the day number and the month, for example {5, 3} gives 5
            // and 3月.
            if (today[0] == time[0] && today[1] == time[1]) {
                day_time_tv.setVisibility(View.VISIBLE);
                day_time_tv.setText("今天");
                month_tv.setVisibility(View.GONE);
            } else {
                day_time_tv.setVisibility(View.VISIBLE);
                month_tv.setVisibility(View.VISIBLE);
                day_time_tv.setText(String.valueOf(time[0]));
                month_tv.setText(time[1] + "月");
                month_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.font_small));
            }

        }

        /**
         * Takes a timestamp in thousandths of a millisecond; dividing by 1000 gives the
         * milliseconds Date expects. It returns {day, month} in the default time zone. For
         * example, 5 March formats as "05" and "03", which are parsed to {5, 3}.
         */
        public int[] getTime(long time) {
            //格式化时间
            SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
            String day = dayFormat.format(new Date(time / 1000));
            String month = monthFormat.format(new Date(time / 1000));
            return new int[]{Integer.valueOf(day), Integer.valueOf(month)};
        }

    }
}
