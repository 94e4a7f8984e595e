package com.wu.main.controller.adapters.tool.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.R;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.haochang.photo.PhotoUpImageItem;
import com.wu.main.widget.tools.photoview.PhotoView;
import com.wu.main.widget.tools.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoOriginalAdapter extends PagerAdapter
{
    /**
     * Holds the same item objects as the list passed in, so setSelected changes the caller's items
     * too.
     */
    private final List<PhotoUpImageItem> datasource = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private DisplayImageOptions options;
    private PhotoViewAttacher.OnPhotoTapListener mOnPhotoTapListener;

    public PhotoOriginalAdapter(List<PhotoUpImageItem> list, Activity context)
    {
        datasource.clear();
        if (list != null)
        {
            datasource.addAll(list);
        }
        layoutInflater = LayoutInflater.from(context);
        options = LoadImageUtils.getBuilder().build();
    }

    @Override
    public int getCount()
    {
        return CollectionUtils.isEmpty(datasource) ? 0 : datasource.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    /**
     * Range-checked lookup. Out-of-range positions give null, so getPhotoInfo returns null,
     * setSelected does nothing and isSelected returns false.
     */
    private PhotoUpImageItem getItem(int position)
    {
        PhotoUpImageItem item = null;
        if (position >= 0 && position < datasource.size())
        {
            item = datasource.get(position);
        }
        return item;
    }

    public PhotoInfo getPhotoInfo(int position)
    {
        PhotoInfo info = null;
        PhotoUpImageItem item = getItem(position);
        if (item != null)
        {
            info = item.getPhotoInfo();
        }
        return info;
    }

    /**
     * Only the item's flag changes; no page is redrawn.
     */
    public void setSelected(int position, boolean isSelected)
    {
        PhotoUpImageItem item = getItem(position);
        if (item != null)
        {
            item.setSelected(isSelected);
        }
    }

    public boolean isSelected(int position)
    {
        boolean isSelected = false;
        PhotoUpImageItem item = getItem(position);
        if (item != null)
        {
            isSelected = item.isSelected();
        }
        return isSelected;
    }

    @Override
    public Object instantiateItem(ViewGroup viewPager, int position)
    {

        PhotoUpImageItem info = null;
        final View root = layoutInflater.inflate(R.layout._tool_photo_detail_item, viewPager, false);
        if (!CollectionUtils.isEmpty(datasource) && position < datasource.size())
        {
            info = datasource.get(position);
        }

        final PhotoView pv = (PhotoView) root.findViewById(R.id.pv);
        // Unlike the detail adapter, the placeholder is not forced visible here; its visibility
        // changes only in the local-file callbacks below.
        final ImageView defaultImage = (ImageView) root.findViewById(R.id.default_image);

        pv.setTag(position);
        pv.setMaximumScale(3.0f);
        pv.setMinimumScale(1.0f);
        // Pages created before setOnPhotoTapListener is called keep no tap listener.
        if (mOnPhotoTapListener != null)
        {
            pv.setOnPhotoTapListener(mOnPhotoTapListener);
        }

        // Items with no PhotoInfo get an empty page with nothing loaded.
        if (info != null && info.getPhotoInfo() != null)
        {
            PhotoInfo photoInfo = info.getPhotoInfo();
            String photoPath = photoInfo.getPhotoPath();
            if (!TextUtils.isEmpty(photoPath))
            {
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (photoPath.startsWith("http://") || photoPath.startsWith("https://"))
                {
                    imageLoader.displayImage(photoPath, pv, options);
                }
                else
                {
                    // Uri.fromFile percent-encodes the path, and Uri.decode turns the escapes back
                    // before the string is handed to the loader.
                    Uri uri = Uri.fromFile(new File(photoPath));
                    imageLoader.displayImage(Uri.decode(uri.toString()), pv, options, new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String imageUri, View view)
                        {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                        {
                            defaultImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
                        {
                            // The placeholder is hidden only when a bitmap actually arrived.
                            defaultImage.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view)
                        {

                        }
                    });
                }
            }
            else
            {
                ImageLoader.getInstance().displayImage("", pv, options);
            }
        }
        viewPager.addView(root);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup viewPager, int position, Object object)
    {
        viewPager.removeView((View) object);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener)
    {
        mOnPhotoTapListener = listener;
    }
}
