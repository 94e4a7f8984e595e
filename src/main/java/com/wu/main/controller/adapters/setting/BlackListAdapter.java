/*
 * Shows a list of blocked users: each row displays the user's circular avatar, nickname with
 * identity and city, and a tap on the avatar opens that user's profile. Callers fill the list with
 * setData, append to it with addData, remove one user with delete or clear it with deleteAll. Each
 * of these changes refreshes the list view. getLastItemTime gives callers the create time of the
 * last loaded entry.
 */
package com.wu.main.controller.adapters.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.model.info.setting.BlackListInfo;
import com.wu.main.widget.textview.NicknameTextView;

import java.util.ArrayList;

public class BlackListAdapter extends BaseAdapter {

    /**
     * Backing rows for the list; it is private and changes only through setData, addData, delete
     * and deleteAll, so every change is followed by notifyDataSetChanged.
     */
    private ArrayList<BlackListInfo> mData = new ArrayList<BlackListInfo>();
    private Context mContext;
    private DisplayImageOptions mAvatarOptions;

    public BlackListAdapter(Context context) {
        mContext = context;
        // One options object, built from the default head image with a circle displayer, is
        // created here and reused for every row's avatar.
        mAvatarOptions = LoadImageUtils.getBuilder(R.mipmap.public_default_head).displayer(new CircleBitmapDisplayer()).build();
    }

    /**
     * Clearing before addData means an empty input leaves the list empty, and the view is still
     * refreshed.
     */
    public void setData(final ArrayList<BlackListInfo> data) {
        mData.clear();
        addData(data);
    }

    public void addData(ArrayList<BlackListInfo> data) {
        if (!CollectionUtils.isEmpty(data)) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry whose user's int id matches; if none matches the list is
     * unchanged but still refreshed.
     */
    public void delete(int userid) {
        for (BlackListInfo info : mData) {
            if (info.getUser().getUserIntId() == userid) {
                // Removing inside the for-each is followed at once by break, so the iterator is
                // never advanced after the list changed.
                mData.remove(info);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return mData.size();
    }

    public BlackListInfo getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled row views keep their ViewHolder in the tag, so findViewById runs only when a row is
     * first inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.black_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bindData(position);
        return convertView;
    }

    public void deleteAll() {
        mData.clear();
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView image;
        NicknameTextView nickName;
        BaseTextView district;
        View bottomLine;
        View bottomLineLong;
        View topLine;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.header_iv);
            nickName = (NicknameTextView) view.findViewById(R.id.nick_name_tv);
            district = (BaseTextView) view.findViewById(R.id.intro_tv);
            bottomLine = view.findViewById(R.id.bottom_line);
            bottomLineLong = view.findViewById(R.id.bottom_line_long);
            topLine = view.findViewById(R.id.top_line);
        }

        public void bindData(int position) {
            final BlackListInfo blackListInfo = BlackListAdapter.this.getItem(position);
            ImageLoader.getInstance().displayImage(blackListInfo.getUser().getAvatarUrl(), image, mAvatarOptions);
            // A new listener is set on every bind so a recycled row opens the profile of the user
            // it now shows, not the one it showed before.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileActivity.open(mContext, blackListInfo.getUser().getUserId());
                }
            });
            nickName.setText(blackListInfo.getUser().getNickname());
            nickName.setIdentity(blackListInfo.getUser().getIdentity());
            // The concatenation turns the value into a String, so the text overload of setText is
            // used.
            district.setText(blackListInfo.getUser().getCity() + "");
            // Only the first row draws the top divider.
            if (position == 0) {
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.GONE);
            }

            // Every row but the last gets the short bottom divider and the last gets the long one;
            // with 3 rows, positions 0 and 1 show short and 2 shows long.
            if (position < getCount() - 1) {
                bottomLine.setVisibility(View.VISIBLE);
                bottomLineLong.setVisibility(View.GONE);
            } else {
                bottomLine.setVisibility(View.GONE);
                bottomLineLong.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Returns 0 for an empty list; otherwise it returns the create time of the entry at the end of
     * mData.
     */
    public long getLastItemTime() {
        return getCount() == 0 ? 0 : getItem(getCount() - 1).getCreateTime();
    }
}
