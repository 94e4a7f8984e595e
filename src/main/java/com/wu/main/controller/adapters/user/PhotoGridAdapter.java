/*
 * Feeds a grid with one square image cell per picture across a list of trends. Each added trend
 * goes into mData and is also expanded into one PhotoWallInfo per picture URL in mImageData. The
 * count, getItem and getView all index the expanded list. A trend with three pictures therefore
 * fills three cells, and getItem returns that same trend for each of them.
 */
package com.wu.main.controller.adapters.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.model.info.circle.TrendInfo;
import com.wu.main.model.info.user.PhotoWallInfo;
import com.wu.main.widget.image.JiaoChangImageView;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {

    private ArrayList<TrendInfo> mData = new ArrayList<>();

    private ArrayList<PhotoWallInfo> mImageData = new ArrayList<>();

    private Context mContext;

    /**
     * Cell side in pixels: the screen width minus four padding_normal gaps, divided among three
     * columns. For a 1080 px screen and 16 px padding, (1080 - 64) / 3 gives 338 after truncation.
     */
    private int imageSize;

    public PhotoGridAdapter(Context context) {
        this.mContext = context;
        imageSize = (int) ((DeviceConfig.displayWidthPixels()
                - context.getResources().getDimension(R.dimen.padding_normal) * 4) / 3);
    }

    /**
     * Clears both lists and redraws before adding, so a null or empty list leaves the grid empty
     * yet refreshed.
     */
    public void setData(ArrayList<TrendInfo> list) {
        mData.clear();
        mImageData.clear();
        notifyDataSetChanged();
        addData(list);
    }

    /**
     * Returns the adapter's own list, so changes made by the caller affect mData directly.
     */
    public ArrayList<TrendInfo> getData() {
        return mData;
    }

    public void addData(ArrayList<TrendInfo> list) {
        if (!CollectionUtils.isEmpty(list)) {
            mData.addAll(list);
            trendInfo2PhotoInfo(list);
            notifyDataSetChanged();
        }
    }

    private void trendInfo2PhotoInfo(ArrayList<TrendInfo> list) {
        for (TrendInfo info : list) {
            // A trend with no pictures is still kept in mData but adds no cell.
            if (!CollectionUtils.isEmpty(info.getPictureList())) {
                for (String url : info.getPictureList()) {
                    mImageData.add(new PhotoWallInfo(AppConfig.getImageUrl(url), info));
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mImageData.size();
    }

    @Override
    public TrendInfo getItem(int position) {
        return mImageData.get(position).getTrendInfo();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Cells are built in code at the fixed square size, with no layout inflation.
            convertView = buildImage();
        }
        ((JiaoChangImageView) convertView).setImage(mImageData.get(position).getImageUrl());
        return convertView;
    }

    private JiaoChangImageView buildImage() {
        JiaoChangImageView iv = new JiaoChangImageView(mContext);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(imageSize, imageSize);
        iv.setLayoutParams(params);
        return iv;
    }
}
