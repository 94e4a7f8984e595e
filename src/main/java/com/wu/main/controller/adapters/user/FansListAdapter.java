/*
 * Builds the rows of a follower list in a ListView. Each row has an avatar that opens that user's
 * profile, a nickname with an identity marker, a follow button, and a line about the user's latest
 * feed. setData clears the list and delegates to addData, so both paths end in one redraw. Each
 * holder finds its views once. bindData then fills them by position and picks divider lines by
 * whether the row is first or last.
 */
package com.wu.main.controller.adapters.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.model.info.user.FollowInfo;
import com.wu.main.widget.button.FollowButton;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;

import java.util.ArrayList;

public class FansListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Owned by the adapter. Incoming lists have their elements copied in and are never kept
     * themselves.
     */
    private ArrayList<FollowInfo> mList = new ArrayList<>();

    public FansListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * addData notifies even for a null or empty list, so passing one here empties the visible
     * list.
     */
    public void setData(ArrayList<FollowInfo> list) {
        mList.clear();
        addData(list);
    }

    public void addData(ArrayList<FollowInfo> list) {
        if (!CollectionUtils.isEmpty(list)) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public FollowInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fans_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding goes by position and reads the entry back through getItem.
        viewHolder.bindData(position);
        return convertView;
    }

    class ViewHolder {
        HeaderImageView headerIv;

        FollowButton followButton;

        NicknameTextView nickName;

        BaseTextView intro;

        View bottomLine;
        View bottomLineShort;
        View topLine;

        ViewHolder(View convertView) {
            headerIv = (HeaderImageView) convertView.findViewById(R.id.header_iv);
            followButton = (FollowButton) convertView.findViewById(R.id.follow_btn);
            nickName = (NicknameTextView) convertView.findViewById(R.id.nick_name_tv);
            intro = (BaseTextView) convertView.findViewById(R.id.intro_tv);
            bottomLine = convertView.findViewById(R.id.bottom_line);
            bottomLineShort = convertView.findViewById(R.id.bottom_line_short);
            topLine = convertView.findViewById(R.id.top_line);
        }

        public void bindData(int position) {
            // Every field set below comes from the item's user, so each entry needs a non-null
            // user.
            final FollowInfo item = getItem(position);

            headerIv.setImage(item.getUser().getAvatarUrl());
            // The listener captures the item from this bind, so a recycled row opens the profile
            // of the user it currently shows.
            headerIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileActivity.open(mContext, item.getUser().getUserId());
                }
            });
            nickName.setIdentity(item.getUser().getIdentity());
            nickName.setText(item.getUser().getNickname());
            followButton.setUserInfo(item.getUser());

            // The last row gets the full-width bottom line and the others get the short one. A
            // lone row therefore shows both the top line and the full bottom line.
            if (position == getCount() - 1) {
                bottomLine.setVisibility(View.VISIBLE);
                bottomLineShort.setVisibility(View.GONE);
            } else {
                bottomLine.setVisibility(View.GONE);
                bottomLineShort.setVisibility(View.VISIBLE);
            }

            if (position == 0) {
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.GONE);
            }

            // A time of 0 means the user has no feed and shows a fixed message. Any other value is
            // formatted and inserted into the update message.
            long time = item.getLastFeedTime();
            if (time == 0) {
                intro.setText(R.string.circle_no_feed);
            } else {
                intro.setText(String.format(mContext.getString(R.string.circle_update_feed), TimeUtils.getCommonFormatTime(mContext, time)));
            }
        }
    }
}
