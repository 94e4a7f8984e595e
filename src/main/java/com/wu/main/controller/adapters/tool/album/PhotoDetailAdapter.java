/*
 * Shows every picture of a list of TrendInfo items as the pages of a ViewPager, with all items'
 * picture lists joined into one flat sequence of URLs. A page position is an index into that flat
 * list, and getItem and getItemPosition map a position back to its owning item, and to its place
 * within that item, by adding up picture-list sizes in order. Each page inflates a zoomable
 * PhotoView, loads its URL through ImageLoader and reports the start and end of loading to an
 * optional load listener. Zoom and tap events go to the description animation listener; when there
 * is none, a tap finishes the activity. The flat list is filled once in the constructor, while
 * getItem and getItemPosition walk dataSource again on each call.
 */
package com.wu.main.controller.adapters.tool.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.R;
import com.wu.main.controller.activities.circle.photo.PhotoDetailsWithTextActivity;
import com.wu.main.model.info.circle.TrendInfo;
import com.wu.main.widget.tools.photoview.PhotoView;
import com.wu.main.widget.tools.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class PhotoDetailAdapter extends PagerAdapter
{
    private LayoutInflater layoutInflater;

    private List<TrendInfo> dataSource;

    /**
     * Picture URLs of all items in dataSource order; null items and empty picture lists add
     * nothing. getCount and the pages are driven by this list.
     */
    private List<String> list;

    private Activity context;

    /**
     * May be null; a tap then closes the activity, and zoom changes notify no one.
     */
    private PhotoDetailsWithTextActivity.IDescriptionAnimationListener listener;

    /**
     * Read when each loading callback fires, so it need not be set before pages are created.
     */
    private IPhotoDetailLoadListener loadListener;

    public PhotoDetailAdapter(List<TrendInfo> dataSource, Activity context,
            PhotoDetailsWithTextActivity.IDescriptionAnimationListener iDescriptionAnimationListener)
    {
        super();
        this.dataSource = dataSource;
        this.context = context;
        this.listener = iDescriptionAnimationListener;
        layoutInflater = LayoutInflater.from(context);
        list = new ArrayList<>();
        // Flattens the items into list, e.g. items with 2 and 3 pictures give 5 pages, numbered
        // 0-1 for the first item and 2-4 for the second.
        if (!CollectionUtils.isEmpty(dataSource))
        {
            for (TrendInfo info : dataSource)
            {
                if (info != null)
                {
                    ArrayList<String> pictureListWithEx = info.getPictureListWithEx();
                    if (!CollectionUtils.isEmpty(pictureListWithEx))
                    {
                        list.addAll(pictureListWithEx);
                    }
                }
            }
        }
    }

    /**
     * Adds up picture counts until the running total passes position. For example, with sizes 2
     * and 3 and position 3, the total is 2 (not >= 4) and then 5 (>= 4), so the second item is
     * returned. A position past the last picture returns null.
     */
    public TrendInfo getItem(int position)
    {
        TrendInfo value = null;
        if (!CollectionUtils.isEmpty(dataSource))
        {
            int index = 0;
            for (TrendInfo info : dataSource)
            {
                if (info != null)
                {
                    ArrayList<String> pictureListWithEx = info.getPictureListWithEx();
                    if (!CollectionUtils.isEmpty(pictureListWithEx))
                    {
                        index += pictureListWithEx.size();
                    }

                    if (index >= position + 1)
                    {
                        value = info;
                        break;
                    }
                }
            }
        }
        return value;
    }

    /**
     * param position 图片序号，即当前数据序列中第几张图片
     * 
     * return 图片地址路径
     * */
    public String getItemPicturePath(int position)
    {
        // Returns null when position is at or past getCount().
        return position < getCount() ? list.get(position) : null;
    }

    /**
     * Returns {picture count of the owning item, zero-based index inside that item}, or {0, 0}
     * when no item matches. With sizes 2 and 3 and position 3, the total reaches 5 at the second
     * item, so itemPosition = 3 - (5 - 3) = 1 and the result is {3, 1}.
     */
    public int[] getItemPosition(int position)
    {
        int[] value = new int[2];
        TrendInfo trendInfo = null;
        int itemPosition = 0;
        if (!CollectionUtils.isEmpty(dataSource))
        {
            int index = 0;
            for (TrendInfo info : dataSource)
            {
                if (info != null)
                {
                    ArrayList<String> pictureListWithEx = info.getPictureListWithEx();
                    if (!CollectionUtils.isEmpty(pictureListWithEx))
                    {
                        index += pictureListWithEx.size();
                    }

                    if (index >= position + 1)
                    {
                        trendInfo = info;
                        itemPosition = position - (index - pictureListWithEx.size());
                        break;
                    }
                }
            }
        }
        if (trendInfo != null && !CollectionUtils.isEmpty(trendInfo.getPictureListWithEx()))
        {
            value[0] = trendInfo.getPictureListWithEx().size();
            value[1] = itemPosition;
        }
        return value;
    }

    @Override
    public int getCount()
    {
        return CollectionUtils.isEmpty(list) ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup viewPager, int position)
    {
        String pictureUrl = null;
        // Not attached here; the view is added to the pager by hand at the end of this method.
        final View root = layoutInflater.inflate(R.layout._tool_photo_detail_item, viewPager, false);
        if (!CollectionUtils.isEmpty(list) && position < list.size())
        {
            pictureUrl = list.get(position);
        }

        final PhotoView pv = (PhotoView) root.findViewById(R.id.pv);
        final ImageView defaultImage = (ImageView) root.findViewById(R.id.default_image);
        // The placeholder stays visible until a load finishes with a bitmap.
        defaultImage.setVisibility(View.VISIBLE);

        pv.setTag(position);
        // Zoom is limited to 1x-3x, which is why the scale listener below treats 1.0 as the
        // resting scale.
        pv.setMaximumScale(3.0f);
        pv.setMinimumScale(1.0f);
        pv.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener()
        {
            private float lastScale = 1.0f;

            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY)
            {
                // Zooming above 1.1 calls startAnimation(false). Shrinking while at or below 1.1
                // calls startAnimation(true). lastScale starts at 1.0, the minimum scale, and is
                // kept separately for each page.
                float scale = pv.getScale();
                if (scale > 1.1f)
                {
                    if (listener != null)
                    {
                        listener.startAnimation(false);
                    }
                }
                else if (lastScale > scale)
                {
                    if (listener != null)
                    {
                        listener.startAnimation(true);
                    }
                }
                lastScale = scale;
            }
        });

        pv.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener()
        {
            @Override
            public void onViewTap(View view, float x, float y)
            {
                // With no animation listener, a tap on the photo closes the whole activity.
                if (listener == null)
                {
                    context.finish();
                }
                else
                {
                    listener.onViewTap();
                }
            }
        });

        // With no URL the page shows only the placeholder and the load listener gets no calls.
        if (pictureUrl != null)
        {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(pictureUrl, pv, new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                    if (loadListener != null)
                    {
                        loadListener.onStartLoad();
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    defaultImage.setVisibility(View.VISIBLE);
                    if (loadListener != null)
                    {
                        loadListener.onLoadComplete(false);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
                {
                    // A completed load with a null bitmap still counts as success for the
                    // listener, but it keeps the placeholder visible.
                    defaultImage.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
                    if (loadListener != null)
                    {
                        loadListener.onLoadComplete(true);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {
                    // Cancelled loads are reported the same way as failures.
                    if (loadListener != null)
                    {
                        loadListener.onLoadComplete(false);
                    }
                }
            });
        }
        // The root view is both added to the pager and returned as the page key, which is what the
        // identity check in isViewFromObject expects.
        viewPager.addView(root);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup viewPager, int position, Object object)
    {
        viewPager.removeView((View) object);
    }

    public void setLoadListener(IPhotoDetailLoadListener loadListener)
    {
        this.loadListener = loadListener;
    }

    /**
     * onStartLoad is called when a page's load begins. onLoadComplete gets true on completion and
     * false on failure or cancellation.
     */
    public interface IPhotoDetailLoadListener
    {
        void onLoadComplete(boolean success);

        void onStartLoad();
    }
}
