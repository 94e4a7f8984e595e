/*
 * Loads the device's images from the media store off the UI thread, groups them into albums keyed
 * by bucket id and delivers the list to the listener on the UI thread. execute takes one Boolean:
 * true forces the album map to be built again, while false reuses it if it was built before. A
 * build first reads mini thumbnail paths into a map by image id. It then walks the image rows,
 * newest modified first, skips paths that no longer exist and appends each image to its bucket.
 */
package com.wu.main.tools.haochang.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.dravoza.haochang.utils.SDCardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * 相册工具类
 */
public class AlbumHelper extends AsyncTask<Boolean, Void, List<PhotoUpImageBucket>> {

	private IOnGetAlbumListener listener;

	/**
	 * Set once a build has queried the store; it stays false when no ContentResolver is available,
	 * so each call tries again.
	 */
	boolean hasBuildImagesBucketList = false;
	/**
	 * Maps an image id, as a string, to its mini thumbnail path.
	 */
	private HashMap<String, String> thumbnailList = new HashMap<String, String>();
	/**
	 * Maps a bucket id to its album; since this is a HashMap, the order of the returned albums is
	 * unspecified.
	 */
	private HashMap<String, PhotoUpImageBucket> bucketList = new HashMap<String, PhotoUpImageBucket>();
	private ContentResolver resolver;

	public AlbumHelper(Context context) {
		if (context != null) {
			resolver = context.getContentResolver();
		}
	}

	@Override
	protected List<PhotoUpImageBucket> doInBackground(Boolean... params) {
		// Reads only the first argument, so execute must be given one Boolean.
		return this.getImagesBucketList(params[0]);
	}

	@Override
	protected void onPostExecute(List<PhotoUpImageBucket> result) {
		super.onPostExecute(result);
		if (listener != null) {
			// Runs on the UI thread; the listener must be set before the task finishes to receive
			// the result.
			listener.OnGetAlbum(result);
		}
	}

	/**
	 * 设置相册回调
	 * 
	 * @param listener
	 */
	public void setOnGetAlbumListener(IOnGetAlbumListener listener) {
		this.listener = listener;
	}

	private List<PhotoUpImageBucket> getImagesBucketList(boolean refresh) {
		// The condition is equivalent to refresh || !hasBuildImagesBucketList.
		if (refresh || (!refresh && !hasBuildImagesBucketList)) {
			buildImagesBucketList();
		}

		List<PhotoUpImageBucket> tmpList = new ArrayList<PhotoUpImageBucket>();
		// The returned list is new, but it holds the same bucket objects as the map.
		Iterator<Entry<String, PhotoUpImageBucket>> itr = bucketList.entrySet().iterator();
		while (itr.hasNext()) {
			Entry<String, PhotoUpImageBucket> entry = itr.next();
			tmpList.add(entry.getValue());
		}
		return tmpList;
	}

	private void buildImagesBucketList() {
		// With no resolver nothing is queried and the built flag stays false.
		if (resolver == null) {
			return;
		}

		getThumbnail();
		// 构造缩略图索引
		// 构造相册索引
		String columns[] = new String[] { Media._ID, Media.BUCKET_ID, Media.PICASA_ID, Media.DATA, Media.DISPLAY_NAME,
				Media.TITLE, Media.SIZE, Media.BUCKET_DISPLAY_NAME };
		// 得到一个游标
		Cursor cur = resolver.query(Media.EXTERNAL_CONTENT_URI, columns, null, null, Media.DATE_MODIFIED + " desc");
		// A null or empty cursor still marks the build as done further down.
		if (cur != null && cur.getCount() > 0) {

			int photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
			int photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
			int bucketDisplayNameIndex = cur.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
			int bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);

			String _id;
			String path;
			String bucketName;
			String bucketId;

			PhotoUpImageBucket bucket = null;
			PhotoUpImageItem imageItem;
			while (cur.moveToNext()) {
				path = cur.getString(photoPathIndex);

				// 文件路径不存在则不添加
				if (SDCardUtils.isPathExist(path)) {
					// 获取图片的ID
					_id = cur.getString(photoIDIndex);
					bucketName = cur.getString(bucketDisplayNameIndex);
					bucketId = cur.getString(bucketIdIndex);

					// 将相片以所在专辑为KEY保存在集合中
					bucket = bucketList.get(bucketId);
					// A new bucket takes its name from the first kept row, which is its most
					// recently modified image given the sort order.
					if (bucket == null) {
						bucket = new PhotoUpImageBucket();
						bucketList.put(bucketId, bucket);

						bucket.imageList = new ArrayList<PhotoUpImageItem>();
						bucket.bucketName = bucketName;
					}

					imageItem = new PhotoUpImageItem();
					PhotoInfo photoInfo = new PhotoInfo(_id, path);

					imageItem.setPhotoInfo(photoInfo);
					// Each item starts unselected.
					imageItem.setSelected(false);
					bucket.imageList.add(imageItem);
				}
			}
		}

		if (cur != null && !cur.isClosed()) {
			cur.close();
		}

		hasBuildImagesBucketList = true;
	}

	/**
	 * 得到缩略图列表
	 */
	private void getThumbnail() {
		String[] projection = { Thumbnails._ID, Thumbnails.IMAGE_ID, Thumbnails.DATA };
		Cursor cursor = Thumbnails.queryMiniThumbnails(resolver, Thumbnails.EXTERNAL_CONTENT_URI,
				Thumbnails.MINI_KIND, projection);
		getThumbnailColumnData(cursor);

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * 从数据库中得到缩略图
	 * 
	 * @param cursor
	 */
	private void getThumbnailColumnData(Cursor cursor) {
		if (cursor != null && cursor.getCount() > 0) {
			int image_id;
			String image_path;
			int image_idColumn = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
			int dataColumn = cursor.getColumnIndex(Thumbnails.DATA);

			while (cursor.moveToNext()) {
				image_id = cursor.getInt(image_idColumn);
				image_path = cursor.getString(dataColumn);
				// A later row with the same image id replaces the earlier path.
				thumbnailList.put("" + image_id, image_path);
			}
		}
	}

	// ///////////////////////////////////////////////////////////////
	// inner interface
	// ///////////////////////////////////////////////////////////////
	public interface IOnGetAlbumListener {
		public void OnGetAlbum(List<PhotoUpImageBucket> albumList);
	}
}
