/*
 * Holds the photos chosen for a new feed as a grid of up to nine cells, with an extra "add" entry
 * at the end while fewer than nine photos are present. setData must run first because it installs
 * that entry. The addData overloads insert photos before the add entry and drop it once nine are
 * reached, and removeData restores it. All taps go through one shared listener that reads the
 * position and item from view tags. A photo tap opens PhotoOriginalActivity with the current
 * photos, while add and delete taps are reported to IPhotoOperationListener.
 */
package com.wu.main.controller.adapters.circle;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.controller.activities.album.PhotoOriginalActivity;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.haochang.photo.PhotoPickManager;
import com.wu.main.tools.haochang.photo.PhotoUpImageItem;
import com.wu.main.widget.tools.photoview.SquareImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateFeedAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private List<PhotoInfo> mDataSource;
    private BaseActivity mContext;
    /**
     * Local compressed files are shown without disc caching; the online options below cache remote
     * thumbnails on disc.
     */
    private DisplayImageOptions mOptions;
    private DisplayImageOptions mOptionsOnLine;
    /**
     * Records whether the last entry is the add cell; removeData uses it to put the cell back
     * after a full grid loses a photo.
     */
    private boolean hasAddPhotoButton = true;

    public CreateFeedAdapter(BaseActivity context) {
        mContext = context;
        mDataSource = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(mContext);
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_small).cacheOnDisc(false).build();
        mOptionsOnLine = LoadImageUtils.getBuilder(R.drawable.public_default_small).cacheOnDisc(true).build();
    }

    /**
     * Appends the add entry, a PhotoInfo of type addPhoto with no image, and records that it is
     * present.
     */
    private void addPhotoButton() {
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setPhotoType(PhotoInfo.PhotoType.addPhoto);
        mDataSource.add(photoInfo);
        hasAddPhotoButton = true;
    }

    public void addData(PhotoInfo info) {
        // Nothing is added until setData has put in at least one entry. Below nine entries the
        // photo goes just before the last entry, the add cell, so three photos plus the cell
        // become four plus the cell. At nine entries the last one is removed and the photo
        // appended, giving nine photos and no cell.
        if (info != null && mDataSource.size() > 0) {
            if (mDataSource.size() < 9) {
                mDataSource.add(mDataSource.size() - 1, info);
            } else {
                mDataSource.remove(mDataSource.size() - 1);
                mDataSource.add(info);
                hasAddPhotoButton = false;
            }
        }
        notifyDataSetChanged();
    }

    public void addData(List<PhotoInfo> addList) {
        // The list goes in before the last entry and the result is then cut to nine. E.g. four
        // photos plus the cell plus six new ones make eleven entries; the first nine, all photos,
        // are kept, and the last new photo and the cell are dropped.
        if (!CollectionUtils.isEmpty(addList) && mDataSource.size() <= 9) {

            mDataSource.addAll(mDataSource.size() - 1, addList);
            if (mDataSource.size() > 9) {
                mDataSource = mDataSource.subList(0, 9);
                hasAddPhotoButton = false;
            }
            notifyDataSetChanged();
        }
    }

    public void removeData(int index) {
        // Out-of-range indices are ignored. If the add cell was missing, it is appended again, so
        // removing a photo from a full grid brings the cell back.
        if (mDataSource.size() > index) {
            mDataSource.remove(index);
            if (!hasAddPhotoButton) {
                addPhotoButton();
            }
            notifyDataSetChanged();
        }
    }

    private IPhotoOperationListener photoOperationListener;

    public void setPhotoOperationListener(IPhotoOperationListener listener) {
        this.photoOperationListener = listener;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public PhotoInfo getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_post_trend, parent, false);
            holder.iv_image = (SquareImageView) convertView.findViewById(R.id.iv_image);
            holder.iv_image_add = (SquareImageView) convertView.findViewById(R.id.iv_image_add);
            holder.iv_delete = convertView.findViewById(R.id.iv_delete);
            holder.rootView = convertView.findViewById(R.id.rootView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhotoInfo item = mDataSource.get(position);
        // Photo cells show the image and the delete badge; the add cell shows only the plus image.
        switch (item.getPhotoType()) {
            case common:
                holder.iv_image.setVisibility(View.VISIBLE);
                holder.iv_image_add.setVisibility(View.GONE);
                holder.iv_delete.setVisibility(View.VISIBLE);
                String photoPath = item.getCompressPhotoPath();
                // A compressed local file is used first. Otherwise only an http or https thumbnail
                // is loaded, and any other thumbnail value leaves the image view as it was.
                if (TextUtils.isEmpty(photoPath)) {
                    String thumb = item.getThumb();
                    if (!TextUtils.isEmpty(thumb) && (thumb.startsWith("http://") || thumb.startsWith("https://"))) {
                        ImageLoader.getInstance().displayImage(thumb, holder.iv_image, mOptionsOnLine);
                    }
                } else {// 显示本地压缩过的图片
                    ImageLoader.getInstance().displayImage(Uri.fromFile(new File(photoPath)).toString(), holder.iv_image, mOptions);
                }
                break;
            case addPhoto:
                // 加号
                holder.iv_delete.setVisibility(View.GONE);
                holder.iv_image_add.setVisibility(View.VISIBLE);
                holder.iv_image.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Position and item are stored on both clickable views so that the shared listener can
        // tell which cell was tapped. They are set on every bind because views are recycled.
        holder.rootView.setTag(R.id.tag_0, position);
        holder.rootView.setTag(R.id.tag_1, item);
        holder.rootView.setOnClickListener(clickListener);
        holder.iv_delete.setTag(R.id.tag_0, position);
        holder.iv_delete.setTag(R.id.tag_1, item);
        holder.iv_delete.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * Returns a new list holding only photo entries, without the add cell, so the caller can
     * change it without affecting the adapter. Walking backwards keeps the remaining indices valid
     * while removing.
     */
    public ArrayList<PhotoInfo> getData() {
        ArrayList<PhotoInfo> temp = new ArrayList<>(mDataSource);
        if (temp.size() > 0) {
            for (int i = temp.size() - 1; i >= 0; i--) {
                PhotoInfo photoInfo = temp.get(i);
                if (photoInfo != null && photoInfo.getPhotoType() != PhotoInfo.PhotoType.common) {
                    temp.remove(i);
                }
            }
        }
        return temp;
    }

    public void setData(List<PhotoInfo> list) {
        mDataSource.clear();
        if (!CollectionUtils.isEmpty(list)) {
            mDataSource.addAll(list);
        }
        // E.g. three photos give four entries with the cell last; nine or more photos leave no
        // cell.
        if (mDataSource.size() < 9) {
            addPhotoButton();
        } else {
            hasAddPhotoButton = false;
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        SquareImageView iv_image;
        SquareImageView iv_image_add;
        View iv_delete;
        View rootView;
    }

    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.rootView:
                    int position = (int) v.getTag(R.id.tag_0);
                    PhotoInfo photoInfo = (PhotoInfo) v.getTag(R.id.tag_1);
                    if (photoInfo != null) {
                        switch (photoInfo.getPhotoType()) {
                            case common:
                                // Only photos with a non-empty original path open the viewer; the
                                // tapped adapter position is sent as "position" together with the
                                // photo-only list from getData().
                                if (!TextUtils.isEmpty(photoInfo.getPhotoPath())) {
                                    Intent intent = new Intent(mContext, PhotoOriginalActivity.class);
                                    intent.putExtra("position", position);
                                    ArrayList<PhotoInfo> list = getData();
                                    // The selection is shared through PhotoPickManager's static
                                    // fields as well as the intent, and the pick limit is reset to
                                    // its default before the viewer opens.
                                    PhotoPickManager.setSelectedList(list);
                                    ArrayList<PhotoUpImageItem> imageList = PhotoUpImageItem.getPhotoList(list);
                                    intent.putParcelableArrayListExtra("image_list", imageList);
                                    PhotoPickManager.totalNum = PhotoPickManager.DEFAULT_MAX_SELECT_NUMBER;
                                    mContext.startActivityForResult(intent, IntentConstant.IntentCode_photo_original);
                                }
                                break;
                            case addPhoto:
                                if (photoOperationListener != null) {
                                    photoOperationListener.onAddPhoto();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case R.id.iv_delete:
                    // The entry is removed first, and then the listener is told which photo was
                    // deleted.
                    int deletePosition = (int) v.getTag(R.id.tag_0);
                    PhotoInfo deletedPhotoInfo = (PhotoInfo) v.getTag(R.id.tag_1);
                    removeData(deletePosition);
                    if (photoOperationListener != null) {
                        photoOperationListener.onDeletePhoto(deletedPhotoInfo);
                    }
                    break;
                default:
                    break;

            }
        }
    };

    public interface IPhotoOperationListener {
        void onAddPhoto();

        void onDeletePhoto(PhotoInfo photoInfo);
    }

}
