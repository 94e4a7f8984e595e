/*
 * Backs a list of circle feeds: setData replaces and addData appends FeedInfo entries, and each
 * row is a TrendsViewHolder view that binds one entry. praise, comment and deleteComment find a
 * feed by id, change its counters in place and refresh the list. As an EventObserver, it drops a
 * feed when a delete event arrives carrying that feed's id.
 */
package com.wu.main.controller.adapters.circle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.model.info.circle.FeedInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.IEventConstant;

import java.util.ArrayList;

public class CircleMainAdapter extends BaseAdapter implements EventObserver {

    private Context mContext;
    private ArrayList<FeedInfo> mData;

    public CircleMainAdapter(Context context) {
        mData = new ArrayList<>();
        mContext = context;
    }

    /**
     * Replaces the whole list; the entries are added to the adapter's own list, so later changes
     * to the caller's list object are not seen here.
     */
    public void setData(ArrayList<FeedInfo> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetInvalidated();
    }

    public void addData(ArrayList<FeedInfo> data) {
        if (!CollectionUtils.isEmpty(data)) {
            mData.addAll(data);
            notifyDataSetInvalidated();
        }
    }

    /**
     * Marks the first feed with a matching id as praised and adds one to its praise count, e.g. a
     * count of 4 becomes 5. The list is refreshed even when no feed matches.
     */
    public void praise(String feedId) {
        for (FeedInfo feedInfo : mData) {
            if (feedInfo.getFeed().getFeedId().equals(feedId)) {
                feedInfo.getFeed().setIsPraised(1);
                feedInfo.getFeed().setPraise(feedInfo.getFeed().getPraise() + 1);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void comment(String feedId) {
        for (FeedInfo feedInfo : mData) {
            if (feedInfo.getFeed().getFeedId().equals(feedId)) {
                feedInfo.getFeed().setComment(feedInfo.getFeed().getComment() + 1);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Lowers the comment count of the first matching feed by one, the reverse of comment().
     */
    public void deleteComment(String feedId) {
        for (FeedInfo feedInfo : mData) {
            if (feedInfo.getFeed().getFeedId().equals(feedId)) {
                feedInfo.getFeed().setComment(feedInfo.getFeed().getComment() - 1);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public FeedInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrendsViewHolder viewHolder = null;
        // The row view is itself the holder, so a recycled row is reused by casting it back rather
        // than by reading a tag.
        if (convertView == null) {
            viewHolder = new TrendsViewHolder(mContext);
            convertView = viewHolder;
        } else {
            viewHolder = (TrendsViewHolder) convertView;
        }

        viewHolder.bindData(getItem(position));

        return convertView;
    }

    @Override
    public void onNotify(Object watched, int type, Object... args) {
        switch (type) {
            case IEventConstant.EVENT_CIRCLE_DELETE_TRENDS:
                // Remove the feed whose id arrives as the first argument
                for (FeedInfo feedInfo : mData) {
                    // The argument is turned into a string before comparing, so a numeric id also
                    // matches. The loop breaks right after removing, before the iterator moves on.
                    if (feedInfo.getFeed().getFeedId().equals(String.valueOf(args[0]))) {
                        mData.remove(feedInfo);
                        break;
                    }
                }
                break;
        }
        // Runs for every event type, not only for deletes.
        notifyDataSetChanged();
    }
}
