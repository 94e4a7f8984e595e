/*
 * Flattens the pictures of a list of trends into at most nine photo entries and binds each one to
 * an image item in a RecyclerView. setList is the entry point: it rebuilds the photo entries and
 * keeps the trend list, which praise changes in place and which a tap hands to the photo details
 * screen. Item view types exist only to choose margins. The first item gets a right margin only,
 * middle items get both, and the last gets a left margin only, applied once when the holder is
 * created.
 */
package com.wu.main.controller.adapters.user.user_profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.controller.activities.circle.photo.PhotoDetailsWithTextActivity;
import com.wu.main.model.info.circle.TrendInfo;
import com.wu.main.model.info.user.PhotoWallInfo;
import com.wu.main.widget.image.JiaoChangImageView;

import java.util.ArrayList;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoViewHolder> {
    /**
     * The trend list last passed to setList, held by reference. It is null until then, which is
     * why praise checks it with CollectionUtils.isEmpty before looping.
     */
    private ArrayList<TrendInfo>     mData;
    /**
     * One entry per displayed photo, pairing its full URL with the trend it came from. This list,
     * not mData, drives the item count and positions.
     */
    private ArrayList<PhotoWallInfo> mImageData = new ArrayList<>();
    /**
     * Item width in pixels from the img_huge dimension. The margin below comes from padding_normal
     * and is applied on one or both sides depending on the view type.
     */
    private int ImageSize;
    private int margin;
    private Context mContext;

    public PhotoListAdapter(Context context) {
        mContext = context;
        ImageSize = context.getResources().getDimensionPixelSize(R.dimen.img_huge);
        margin = context.getResources().getDimensionPixelSize(R.dimen.padding_normal);
    }

    /**
     * 数据更改
     */
    public void setList(ArrayList<TrendInfo> list) {
        // Cleared first because trendInfo2PhotoInfo only appends; without this, each call would
        // add to the previous photos.
        mImageData.clear();
        trendInfo2PhotoInfo(list);
        notifyDataSetChanged();
    }

    /**
     * Adds one to the praise count of the first trend with the given feed id and marks it praised,
     * changing the shared TrendInfo in place. No match, or no list yet, changes nothing.
     */
    public void praise(String feedId) {
        if (CollectionUtils.isEmpty(mData))
            return;
        for (TrendInfo trendInfo : mData) {
            if (trendInfo.getFeedId().equals(feedId)) {
                trendInfo.setPraise(trendInfo.getPraise() + 1);
                trendInfo.setIsPraised(1);
                return;
            }
        }
    }

    /**
     * Walks the trends in order and each URL in a trend's picture list, skipping trends with empty
     * picture lists. count starts at 1 and is checked before each add, so the tenth URL returns.
     * With three trends of four pictures each, all four from the first two and one from the third
     * are added. mData still holds the full list even when photos are cut off.
     */
    private void trendInfo2PhotoInfo(ArrayList<TrendInfo> data) {
        mData = data;
        int count = 1;
        for (TrendInfo trendInfo : data) {
            if (CollectionUtils.isEmpty(trendInfo.getPictureList()))
                continue;
            for (String imageUrl : trendInfo.getPictureList()) {
                // 最多显示 9 张图片
                if (count > 9)
                    return;
                mImageData.add(new PhotoWallInfo(AppConfig.getImageUrl(imageUrl), trendInfo));
                count++;
            }
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the XML layout params are dropped and PhotoViewHolder sets
        // its own. The view type is passed on so the margins can be fixed at creation.
        return new PhotoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_photo_list_item, null, false), viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // 第一项和最后一项的边距不同
        int currentType = 0;
        // With four items, positions 0, 1, 2, 3 give types 0, 1, 1, 2. A single item gets type 0,
        // because the last-item check only runs for positions above 0.
        if (position > 0)
            currentType = position == getItemCount() - 1 ? 2 : 1;
        return currentType;
    }

    @Override
    public int getItemCount() {
        return mImageData.size();
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        holder.imageView.setImage(mImageData.get(position).getImageUrl());
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole trend list and the tapped photo's position in the photo list.
                PhotoDetailsWithTextActivity.open(mContext, mData, position);
            }
        });
    }

    /**
     * Margins depend only on the view type and are set once here. RecyclerView reuses a holder
     * only for an item of the same type, so a recycled holder keeps the right margins.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {
        JiaoChangImageView imageView;

        PhotoViewHolder(View itemView, int itemViewType) {
            super(itemView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ImageSize, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            switch (itemViewType) {
                case 0:
                    layoutParams.setMargins(0, 0, margin, 0);
                    break;
                case 1:
                    layoutParams.setMargins(margin, 0, margin, 0);
                    break;
                case 2:
                    layoutParams.setMargins(margin, 0, 0, 0);
                    break;

            }
            itemView.setLayoutParams(layoutParams);
            imageView = (JiaoChangImageView) itemView.findViewById(R.id.photo_iv);
        }

    }
}
