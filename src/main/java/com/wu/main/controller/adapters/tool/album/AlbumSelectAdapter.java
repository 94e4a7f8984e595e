/*
 * Shows images for the photo picker. setData builds the items from the raw list together with
 * PhotoPickManager's current selection. getView reloads a thumbnail only when its path changes.
 * For TYPE_TIMELINE picks, getView also shows a check toggle that adds the photo to
 * PhotoPickManager or removes it, then reports the new selected count to the listener. The
 * selection itself lives in PhotoPickManager, each item's isSelected flag is read when the row is
 * bound, and setSeclect changes that flag and redraws.
 */
package com.wu.main.controller.adapters.tool.album;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.activities.album.AlbumSelectActivity;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.haochang.photo.PhotoPickManager;
import com.wu.main.tools.haochang.photo.PhotoUpImageItem;
import com.wu.main.widget.image.JiaoChangImageView;

import java.util.ArrayList;
import java.util.List;

public class AlbumSelectAdapter extends BaseAdapter {

	private final List<PhotoUpImageItem> imageList;
	private LayoutInflater          layoutInflater;
	/**
	 * Receives the new total of selected photos after a successful add or remove.
	 */
	private AlbumSelectActivity.IOnSelectedChangedListener listener;
	private BaseActivity             context;

	class ViewHolder {
		JiaoChangImageView photoView;
		ImageView selectView;
	}

	public void setListener(AlbumSelectActivity.IOnSelectedChangedListener listener) {
		this.listener = listener;
	}

	public AlbumSelectAdapter(BaseActivity context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.imageList = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	public void setData(List<PhotoUpImageItem> dataSource) {
		imageList.clear();
		if (!CollectionUtils.isEmpty(dataSource)) {
			// Both the raw list and PhotoPickManager's selected list are passed, so the items are
			// built against the selection as it stands at this call.
			imageList.addAll(PhotoUpImageItem.getPhotoList(dataSource,
					PhotoPickManager.getSelectedPhotoList()));
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns a new list, so a caller changing it does not change the adapter's rows; the items
	 * themselves are shared.
	 */
	public ArrayList<PhotoUpImageItem> getData() {
		ArrayList<PhotoUpImageItem> tempList = new ArrayList<>();
		tempList.addAll(imageList);
		return tempList;
	}

	/**
	 * An out-of-range position is ignored and causes no refresh.
	 */
	public void setSeclect(int position, boolean isSelect) {
		PhotoUpImageItem upImageItem = getItem(position);
		if (upImageItem != null) {
			upImageItem.setSelected(isSelect);
			notifyDataSetChanged();
		}
	}

	@Override
	public PhotoUpImageItem getItem(int position) {
		return (position >= 0 && imageList.size() > position) ? imageList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoUpImageItem imageItem = null;
		if (!CollectionUtils.isEmpty(imageList) && (imageList.size() > position)) {
			imageItem = imageList.get(position);
		}
		if (imageItem == null) {
			return null;
		}

		PhotoInfo photoInfo = imageItem.getPhotoInfo();
		if (photoInfo == null) {
			return null;
		}

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout._tool_album_select_item, parent, false);

			holder.photoView = (JiaoChangImageView) convertView.findViewById(R.id.photoView);
			holder.selectView = (ImageView) convertView.findViewById(R.id.selectView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 路径未变时不重复加载图片
		String pathNew = photoInfo.getPhotoPath();
		if (!TextUtils.isEmpty(pathNew)) {
			// The R.id.tag_0 tag holds the last path loaded into this view; for example, rebinding
			// "/a.jpg" onto a view tagged "/A.JPG" skips the load, while a recycled view tagged
			// "/b.jpg" reloads.
			Object oldObject = holder.photoView.getTag(R.id.tag_0);
			String pathOld = "";
			if (oldObject != null) {
				pathOld = oldObject.toString();
			}
			// The tag is updated before loading so that the next bind compares against this path.
			holder.photoView.setTag(R.id.tag_0, pathNew);
			if (!pathNew.equalsIgnoreCase(pathOld)) {
				holder.photoView.setImage("file://" + pathNew);
			}
		} else {
			// Clearing the tag for an empty path means any later non-empty path counts as new and
			// is loaded.
			holder.photoView.setTag(R.id.tag_0, "");
			holder.photoView.setImage("");
		}

		PhotoPickManager.PickType type = PhotoPickManager.getType();
		boolean selected = imageItem.isSelected();
		// The pick type is read from PhotoPickManager's global state on every bind; the chat and
		// avatar types hide the check toggle.
		switch (type) {
			case TYPE_CHAT: // 聊天
			case TYPE_AVATAR: // 头像
				holder.selectView.setVisibility(View.GONE);
				break;
			case TYPE_TIMELINE: // 动态
				holder.selectView.setVisibility(View.VISIBLE);
				holder.selectView.setImageResource(selected ? R.mipmap.public_check_selected
						: R.mipmap.public_check_unselected);
				final PhotoInfo finalPhotoInfo = photoInfo;// 内部类调用，要用final修饰
				// The click listener is replaced on every bind so that it captures this row's
				// photo and its selected state as of this bind.
				holder.selectView.setOnClickListener(new OnBaseClickListener() {
					@Override
					public void onBaseClick(View v) {
						// Uses the selected state captured at bind time; the listener is told only
						// when removeData returns true.
						if (selected) {// 已经选中
							if (PhotoPickManager.removeData(finalPhotoInfo)) {
								if (AlbumSelectAdapter.this.listener != null) {
									AlbumSelectAdapter.this.listener.onChanged(PhotoPickManager.getSelectedPhotoList()
											.size());
								}
							}
						} else {
							int totalNum = PhotoPickManager.totalNum;
							int size = PhotoPickManager.getSelectedPhotoList().size();
							// Enforces PhotoPickManager.totalNum: with a limit of 9, a size of 8
							// allows an append, while a size of 9 shows the select_photo_warning
							// dialog formatted with 9.
							if (size < totalNum) {
								// appendData runs only when a listener is set.
								if (AlbumSelectAdapter.this.listener != null) {
									PhotoInfo data = PhotoPickManager.appendData(context, finalPhotoInfo);
									// A null result from appendData shows the single-button
									// photo_damage dialog and reports no count.
									if (data == null) {
										new JiaoChangDialog.Builder(context).dialogEnum(
												JiaoChangDialog.DialogEnum.SINGLE).contentName(R.string.photo_damage)
												.build().show();
									} else {
										AlbumSelectAdapter.this.listener.onChanged(PhotoPickManager.getSelectedPhotoList()
												.size());
									}
								}
							} else {
								new WarningDialog.Builder(context).setIconEnum(WarningDialog.warningIconEnum.warning)
										.setButtonEnum(WarningDialog.warningButtonEnum.single).setContent(
										context.getString(R.string.select_photo_warning, totalNum)).build().show();
							}
						}
					}
				});
				break;
		}
		return convertView;
	}
}
