/*
 * Makes compressed copies of picked photos in the background and keeps the set of photos picked in
 * the current session. resetList starts a session; appendData then registers each new path,
 * ignoring letter case, and starts its compression. getData returns the registered entry, so
 * callers see its updated state and compressed path. compressPhoto first straightens the original
 * file in place, then hands the copying or downscaling to a thread-pool task that writes a fresh
 * temp file. A shared atomic counter tracks tasks in flight; isCompressed reports when it reaches
 * zero, and each finished task posts the new count on the UI thread.
 */
package com.wu.main.tools.haochang.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.BitmapUtils;
import com.wu.main.tools.haochang.http.task.HttpAsyncTask;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片压缩管理类
 */
public class PhotoCompressManager {

	/**
	 * Created lazily by getInstance with double-checked locking.
	 */
	private static PhotoCompressManager instance = null;
	/**
	 * Null until resetList is called, so appendData ignores input before a session starts.
	 */
	private ArrayList<PhotoInfo> list;
	private volatile AtomicInteger compressNum = new AtomicInteger(0);
	private IPhotoCompressRemainingNumberListener remainingNumberListener;

	public static PhotoCompressManager getInstance() {
		if (instance == null) {
			synchronized (PhotoCompressManager.class) {
				if (instance == null) {
					instance = new PhotoCompressManager();
				}
			}
		}

		return instance;
	}

	public void resetList() {
		if (list == null) {
			list = new ArrayList<PhotoInfo>();
		} else {
			list.clear();
		}
	}

	public void appendData(PhotoInfo info) {
		if (list == null || info == null || TextUtils.isEmpty(info.getPhotoPath())) {
			return;
		}

		boolean isExist = false;
		// A linear scan that rejects a path already registered, ignoring letter case.
		for (PhotoInfo photo : list) {
			if (photo != null && info.getPhotoPath().equalsIgnoreCase(photo.getPhotoPath())) {
				isExist = true;
				break;
			}
		}

		if (!isExist) {
			list.add(info);
			// Started with no per-photo listener; progress is seen through getData, isCompressed
			// and the remaining-number listener.
			compressPhoto(info, null);
		}
	}

	/**
	 * 获取数据
	 * 
	 * @param info
	 * @return
	 */
	public PhotoInfo getData(PhotoInfo info) {
		// Returns null when nothing is registered, when the path is empty or when no entry
		// matches.
		PhotoInfo photoInfo = null;
		if (info == null || CollectionUtils.isEmpty(list)) {
			return photoInfo;
		}

		String photoPath = info.getPhotoPath();
		if (TextUtils.isEmpty(photoPath)) {
			return photoInfo;
		}

		for (PhotoInfo photo : list) {
			if (photo != null && photoPath.equalsIgnoreCase(photo.getPhotoPath())) {
				photoInfo = photo;
				break;
			}
		}

		return photoInfo;
	}

	public boolean isCompressed() {
		// Counts each task from the moment it is handed to the executor, queued or running, until
		// its photo's state and path are set.
		return compressNum.intValue() == 0;
	}

	/**
	 * 设置剩余压缩数的回调
	 * 
	 * @param listener
	 */
	public void setPhotoCompressRemainingNumberListener(IPhotoCompressRemainingNumberListener listener) {
		remainingNumberListener = listener;
	}

	/**
	 * 压缩图片
	 * 
	 * @param photoInfo
	 *            原始图片信息
	 * @param listener
	 */
	public PhotoInfo compressPhoto(final PhotoInfo photoInfo, final IPhotoCompressListener listener) {
		if (photoInfo == null) {
			return photoInfo;
		}

		String originalPhotoPath = photoInfo.getPhotoPath();
		String compressPhotoPath = photoInfo.getCompressPhotoPath();
		boolean isOriginalPhotoExist = false;
		boolean isCompressPhotoExist = false;
		if (!TextUtils.isEmpty(originalPhotoPath)) {
			File originalFile = new File(originalPhotoPath);
			if (originalFile != null && originalFile.exists() && originalFile.isFile()) {
				isOriginalPhotoExist = true;
				// The rotation runs synchronously on the caller's thread and overwrites the
				// original file before any copy is made.
				int angle = BitmapUtils.readPictureDegree(originalPhotoPath);
				if (angle != 0) {
					Bitmap bmp = BitmapFactory.decodeFile(originalPhotoPath);
					BitmapUtils.saveBitmapToFile(BitmapUtils.rotaingImageView(angle, bmp), originalPhotoPath);
				}
			}
		}

		if (!TextUtils.isEmpty(compressPhotoPath)) {
			File compressFile = new File(compressPhotoPath);
			if (compressFile != null && compressFile.exists() && compressFile.isFile()) {
				// An existing file at the compressed path is reused only when the state is
				// compressed; otherwise a new file is made, for example after a failed attempt.
				if (photoInfo.getState() == PhotoInfo.CompressState.compressed) {
					isCompressPhotoExist = true;
				}
			}
		}

		// Nothing is started when the original is missing; the same object is returned either way.
		if (isOriginalPhotoExist && !isCompressPhotoExist) {
			// 压缩后的图片存放地址
			String compressFileName = String.format(Locale.ENGLISH, PhotoConfig.FILE_FORMAT, PhotoConfig.SYSTEM_SIGN,
					BaseUserInfo.getUserId(), System.currentTimeMillis(), (new Random().nextInt(9000) + 1000), "jpg");

			// The name joins the sign and the user id, then the millis and a random 1000–9999 with
			// no separator between them: user 42, millis 1500 and random 1234 give
			// AM_42_15001234.jpg.
			compressPhotoPath = String.format(Locale.ENGLISH, "%s%s", SDCardConfig.CAMERA_ALBUM_TEMP_PATH,
					compressFileName);
			SDCardUtils.createFile(compressPhotoPath);

			HttpAsyncTask task = new HttpAsyncTask() {
				@Override
				protected Object doInBackground(Object[] params) {
					photoInfo.setState(PhotoInfo.CompressState.compression);

					boolean compressState = false;
					// 如果照片大小小于200K则不压缩
					long originalFileSize = SDCardUtils.getFileSize((String) params[0]);
					// Originals under 204800 bytes are copied as they are; larger ones are decoded
					// to fit 1080x1920 and saved with COMPRESS_SIZE passed as the size limit.
					if (originalFileSize < PhotoConfig.COMPRESS_SIZE) {
						compressState = SDCardUtils.copyFile((String) params[0], (String) params[1]);
					} else {
						Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile((String) params[0], 1080, 1920);
						compressState = BitmapUtils.saveBitmapToFile(bitmap, (String) params[1],
								PhotoConfig.COMPRESS_SIZE);
					}

					if (compressState) {
						photoInfo.setState(PhotoInfo.CompressState.compressed);
						photoInfo.setCompressPhotoPath((String) params[1]);

						if (listener != null) {
							new Task(0, new ITaskHandler() {
								@Override
								public void handler(Task task, int msg, Object[] args) {
									listener.onCompressSuccess(photoInfo);
								}
							}).postToUI();
						}
					} else {
						// On failure the temp file is deleted and the path cleared, so a later
						// call starts over.
						photoInfo.setState(PhotoInfo.CompressState.uncompressed);
						photoInfo.setCompressPhotoPath("");
						SDCardUtils.deletePath((String) params[1]);
					}

					// 压缩数-1
					int remaining = compressNum.decrementAndGet();
					// Reported on the UI thread after the state and path are updated. The listener
					// is read there too, so one set on the UI thread after a nonzero count is seen
					// still hears the 0.
					new Task(remaining, new ITaskHandler() {
						@Override
						public void handler(Task task, int msg, Object[] args) {
							if (remainingNumberListener != null) {
								remainingNumberListener.onRemainingNumber(msg);
							}
						}
					}).postToUI();
					return null;
				}

				@Override
				public HttpAsyncTask execute(Object[] params) {
					// Runs on THREAD_POOL_EXECUTOR so that several photos can compress at the same
					// time.
					return super.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
				}
			};

			// 压缩数+1
			compressNum.incrementAndGet();
			// The count is raised before execute, so isCompressed cannot read zero while the task
			// is queued; the task lowers it only after its final state is set.
			task.execute(originalPhotoPath, compressPhotoPath);
		}

		return photoInfo;
	}
}
