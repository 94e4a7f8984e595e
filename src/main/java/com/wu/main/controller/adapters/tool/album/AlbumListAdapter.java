/*
 * Shows photo album buckets in a list, each row giving the bucket name, its image count and a
 * cover drawn from the bucket's first image. setData copies the buckets into an internal list and
 * refreshes the view. getView reuses inflated rows through a Holder stored as the view's tag.
 */
package com.wu.main.controller.adapters.tool.album;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.haochang.photo.PhotoUpImageBucket;
import com.wu.main.tools.haochang.photo.PhotoUpImageItem;
import com.wu.main.widget.image.JiaoChangImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends BaseAdapter {

	private LayoutInflater                layoutInflater;
	private Context                       context;
	private List<PhotoUpImageBucket> dataSource;

	public AlbumListAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.dataSource = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public PhotoUpImageBucket getItem(int position) {
		// Out-of-range positions give null, and getView then leaves the row's text and image
		// untouched.
		return (position >= 0 && dataSource.size() > position) ? dataSource.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		PhotoUpImageBucket data = getItem(position);
		// A new row gets its holder attached as its tag; a recycled row reads its holder back from
		// the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.album_list_item, parent, false);
			holder.iv_avatar = (JiaoChangImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_name = (BaseTextView) convertView.findViewById(R.id.tv_name);
			holder.tv_count = (BaseTextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// With no data the holder keeps whatever the recycled row showed before.
		if (data != null) {
			List<PhotoUpImageItem> imageList = data.getImageList();
			holder.tv_name.setText(data.getBucketName());
			// A null image list is shown as a count of 0.
			holder.tv_count.setText(String.valueOf(imageList == null ? 0 : imageList.size()));

			// 以相册第一张图片作为封面
			String imgUrl = null;
			// Only the first image is tried as the cover; if it has no path or its file is
			// missing, imgUrl stays null and null is passed to setImage.
			if (imageList != null && imageList.size() > 0) {
				PhotoUpImageItem photoUpImageItem = imageList.get(0);
				PhotoInfo photoInfo = photoUpImageItem.getPhotoInfo();
				if (photoInfo != null) {
					String imgPath = photoInfo.getPhotoPath();
					if (!TextUtils.isEmpty(imgPath)) {
						File file = new File(imgPath);
						if (file.exists() && file.isFile()) {
							imgUrl = Uri.decode(Uri.fromFile(file).toString());
						}
					}
				}
			}
			holder.iv_avatar.setImage(imgUrl);
		}
		return convertView;
	}

	public void setData(List<PhotoUpImageBucket> bucketList) {
		dataSource.clear();
		if (!CollectionUtils.isEmpty(bucketList)) {
			dataSource.addAll(bucketList);
		}

		notifyDataSetChanged();
	}

	class Holder {
		JiaoChangImageView iv_avatar;
		BaseTextView  tv_name;
		BaseTextView  tv_count;
	}
}
