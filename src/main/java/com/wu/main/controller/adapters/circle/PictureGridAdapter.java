/*
 * Shows a post's pictures in a grid. The caller supplies image keys and a cell size in pixels.
 * Each cell's image view is set to that width and height before its image is loaded through
 * AppConfig.getImageUrl.
 */
package com.wu.main.controller.adapters.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.widget.image.JiaoChangImageView;

import java.util.List;

/**
 * The pictures of one feed as square cells of the given size.
 */
public class PictureGridAdapter extends BaseAdapter {

    private Context context;
    private List<String> pictureList;
    private int pictureSize;

    /**
     * The list is kept by reference and may be null, which yields an empty grid; pictureSize
     * applies to every cell.
     */
    public PictureGridAdapter(Context context, List<String> pictureList, int pictureSize) {
        this.context = context;
        this.pictureList = pictureList;
        this.pictureSize = pictureSize;
    }

    @Override
    public int getCount() {
        return pictureList == null ? 0 : pictureList.size();
    }

    @Override
    public String getItem(int position) {
        return pictureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.picture_gride_item_layout, parent, false);
        }
        JiaoChangImageView imageView = (JiaoChangImageView) convertView.findViewById(R.id.picture_iv);
        // Width and height both come from pictureSize, so every cell is square, on recycled views
        // as well as new ones.
        imageView.getLayoutParams().width = pictureSize;
        imageView.getLayoutParams().height = pictureSize;
        imageView.setImage(AppConfig.getImageUrl(getItem(position)));
        return convertView;
    }
}
