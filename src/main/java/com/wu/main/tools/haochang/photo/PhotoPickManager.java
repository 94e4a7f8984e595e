/*
 * Lets the user pick photos from the camera or from an album screen and hands them to a listener.
 * A new instance stores the pick type in a static field, resets the compress manager's list and
 * deletes the camera temp directory. onCameraClick and the onAlbumClick variants then start
 * activities for result, and the host must pass their results into onActivityResult, which routes
 * each result by request code and pick type. The selected photos live in one static list that all
 * instances share, and album screens change it through appendData, removeData and setSelectedList.
 * totalNum and type are static too, so the last constructor or setter call wins.
 */
package com.wu.main.tools.haochang.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.BitmapUtils;
import com.wu.main.controller.activities.album.AlbumListActivity;
import com.wu.main.controller.activities.album.PhotoCompressActivity;
import com.wu.main.controller.activities.album.PhotoTrimActivity;
import com.wu.main.tools.haochang.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * [相册选择管理]<br/>
 */
public class PhotoPickManager {

	/**相册最大默认选择数目**/
	public static final int DEFAULT_MAX_SELECT_NUMBER = 9;
	
	/** 相册列表 聚合对象 **/
	public static PhotoUpImageBucket bucket = null;

	/** 相册图片列表 **/
	public static ArrayList<PhotoUpImageItem> photoList = null;

	/** 相册选择类型 **/
	private static PickType type;

	/** 最大选择数目 **/
	public static int totalNum = DEFAULT_MAX_SELECT_NUMBER;

	/**已经选取的图片列表**/
	private final static ArrayList<PhotoInfo> list = new ArrayList<>();

	/********************************************基本参数********************************************/
	private BaseActivity context;
	/**
	 * When this is null, album results are not delivered and onActivityResult returns false for
	 * them; camera results do not use it.
	 */
	private IPhotoPickListener listener;
	/**
	 * Set by onCameraClick and checked by onActivityResult for the camera request code, so the
	 * same instance that started the camera must receive the result.
	 */
	private File photoFile;
	/********************************************基本参数********************************************/

	public PhotoPickManager(BaseActivity context, PickType pickType, IPhotoPickListener listener) {
		this.context = context;
		// type is static, so building another manager changes the type that every instance and
		// getType see.
		type = pickType;
		this.listener = listener;

		/******************************************************************/
		PhotoCompressManager.getInstance().resetList();
		// Earlier camera shots are deleted here; onCameraClick creates the directory again before
		// each capture.
		SDCardUtils.deletePath(SDCardConfig.CAMERA_ALBUM_TEMP_PATH);
		/******************************************************************/
	}

	/**获取当前已经选择的图片列表数据**/
	public static ArrayList<PhotoInfo> getSelectedPhotoList(){
		// Returns a copy, so changing the result does not change the shared selection list.
		ArrayList<PhotoInfo> selectedPhotoList = new ArrayList<>();
		selectedPhotoList.addAll(list);
		return selectedPhotoList;
	}
	
	/**获取当前选择图片的类型**/
	public static PickType getType() {
		return type;
	}
	
	public static void setType(PickType pickType){
		type = pickType;
	}

	/**
	 * Replaces the whole selection; a null or empty source just clears it.
	 */
	public static void setSelectedList(ArrayList<PhotoInfo> source) {
		list.clear();
		if (!CollectionUtils.isEmpty(source)) {
			list.addAll(source);
		}
	}

	public static void cleanSelectedList() {
		list.clear();
	}

	/**
	 * 类型: 单张图片选择类型ID<br/>
	 * 用法: 每次选择单张图片之后，必须设置类型ID, 以作分辨.<br/>
	 */
	public enum PickType {
		/**朋友圈**/
		TYPE_TIMELINE,
		/**聊天**/
		TYPE_CHAT,
		/**头像**/
		TYPE_AVATAR;

		/**
		 * Enum constants are single shared instances, so an id set here is seen by every user of
		 * that constant.
		 */
		private String id;

		public void setId(String id) {
			this.id = id;
		}
		
		public String getId() {
			return id;
		}
	}

	/**
	 * 向单选选择列表增加数据.<br/>
	 * @param context   调用该方法的上下文.<br/>
	 * @param photoInfo 请求添加的图片信息<br/>
	 * <pre>
	 *     成功添加到选择图片列表之后, 可能是原图地址, 也可能是压缩图地址 
	 * </pre>
	 * @return photoInfo 
	 * <pre>
	 * 1.如果添加到列表失败, 返回null
	 * 2. |-- 单选模式, 压缩过的图片 --> 返回压缩图片地址
	 *    |-- 单选模式, 默认情况下, 返回原始图片地址
	 * 3.添加成功之后的图片地址
	 * </pre>
	 */
	public static PhotoInfo appendData(BaseActivity context, PhotoInfo photoInfo) {
		if (photoInfo == null) {
			return null;
		}
		String photoPath = photoInfo.getPhotoPath();
		if (photoInfo.isNetPhoto()) {
			list.add(photoInfo);
		} else {
			// 检验是否存在该图片且宽高是否有效
			final int pWidth  = DeviceConfig.displayWidthPixels();
			// Local photos are decoded at about screen size only to check them; a missing or
			// unreadable file gives a null or zero-sized bitmap, and nothing is added. Network
			// photos skip this check.
			final int pHeight = DeviceConfig.displayHeightPixels();
			final Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(photoPath, pWidth, pHeight);
			if (bitmap == null || bitmap.getHeight() == 0 || bitmap.getWidth() == 0) {
				return null;
			}
			
			//相册选择类型
			PickType type = getType();
			
			// 如果是朋友圈类型的情况下, 自动添加到压缩图片列表中去
			switch (type) {
				case TYPE_TIMELINE: //朋友圈, 返回已经压缩过的压缩图片地址
					// For the timeline type, if the same photo was already compressed, the
					// compressed entry replaces the input and is the one stored and returned.
					// Otherwise the original is queued for compression and the original path is
					// stored.
					PhotoInfo compressPhotoInfo = PhotoCompressManager.getInstance().getData(photoInfo);
					if (compressPhotoInfo == null) {
						PhotoCompressManager.getInstance().appendData(photoInfo);
					} else {
						photoInfo = compressPhotoInfo;
					}
					break;

				default: //聊天, 头像, 返回原始地址的数据
					break;
			}
			// There is no duplicate check, so adding the same photo twice stores it twice.
			list.add(photoInfo);
		}
		return photoInfo;
	}


	/**
	 * 从单选列表中移除数据.<br/>
	 * @param photoInfo 请求移除的图片信息<br/>
	 * @return flag 是否移除成功<br/>
	 * <pre>
	 *  true:移除已经选择的图片, 成功!<br/>
	 *  false: 移除已经选择的图片, 错误!<br/>
	 * </pre>
	 */
	public static boolean removeData(PhotoInfo photoInfo) {
		boolean flag = false;
		// Returns false for a null photo, an empty path or an empty selection.
		if (photoInfo == null || TextUtils.isEmpty(photoInfo.getPhotoPath()) || CollectionUtils.isEmpty(list)) {
			return flag;
		}
		for (PhotoInfo info : list) {
		    // Matches by photo path and removes only the first match; breaking right after the
		    // remove stops the for-each from running on a list it just changed, which would throw
		    // ConcurrentModificationException.
		    if(info == null || !photoInfo.getPhotoPath().equals(info.getPhotoPath())){
		        continue;
		    }
		    flag = list.remove(info);
		    break;
		}
		return flag;
	}



	/**照相机点击**/
	public void onCameraClick() {
		/****************************相机是否可以使用[START]****************************/
		Camera camera = null;
		// Opens the camera once to see whether it can be used and sets the isCameraOpen flag. On
		// failure a warning toast is shown, but the capture intent below is still started.
		try {
			BaseApplication.isCameraOpen = true;
			camera = Camera.open();
		} catch (RuntimeException e) {
			BaseApplication.isCameraOpen = false;
			Logger.e("Camera open failed", e.getMessage());
			//handled in finally block!
		} finally {
			// 相机不可使用情况
			if (camera == null) {
				new PromptToast(context).show(PromptToast.ToastType.WARNING, R.string.discover_camera_autho);
			}
		}
		if (camera != null) {
			//析构掉相机
			camera.release();
		}
		/****************************相机是否可以使用[END]****************************/

		/******************************************START******************************************/
		//1.初始化媒体捕捉意图对象
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//2.获取当前用户ID, 构建文件命名
		int userId = BaseUserInfo.getUserId();
		// The file name is userId_millis.jpg; for example, user 42 at millis 1000 gives
		// "42_1000.jpg".
		String fileName = String.valueOf(userId) + "_" + System.currentTimeMillis() + ".jpg";
		File tempDir = new File(SDCardConfig.CAMERA_ALBUM_TEMP_PATH);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		//3.指定拍照后的相片文件
		photoFile = new File(tempDir, fileName);
		//解析相片文件参数
		Uri uri = Uri.fromFile(photoFile);
		cameraIntent.putExtra("orientation", 0);
		// EXTRA_OUTPUT tells the camera app to write the image to photoFile, which
		// onActivityResult then checks for existence.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		//4.启动照相
		context.startActivityForResult(cameraIntent, IntentConstant.IntentCode_camera);
		/******************************************END******************************************/

	}

	public void onAlbumClick() {
		/*点击相册按钮后触发事件*/
		Intent intent = new Intent(context, AlbumListActivity.class);
		// Uses the single-photo request code, so the result is read from the "photo_info" extra.
		context.startActivityForResult(intent, IntentConstant.IntentCode_single_photo);
	}

	/**
	 * 点击相册触发事件
	 * @param number 最大选择数目
	 * */
	public void onAlbumClick(int number){
		// Passes a null source, so setSelectedList clears any earlier selection first.
		onAlbumClick(null, number);
	}

	/**
	 * 点击相册触发事件
	 * @param source 原始数据
	 * @param maxNum 最大选择数目
	 * */
	private void onAlbumClick(ArrayList<PhotoInfo> source, int maxNum) {
		/*点击相册按钮后触发事件*/
		PhotoPickManager.totalNum = maxNum;
		PhotoPickManager.setSelectedList(source);
		Intent intent = new Intent(context, AlbumListActivity.class);
		// Uses the multi-photo request code; for most types the result is then read back from the
		// static selection list, not from the intent.
		context.startActivityForResult(intent, IntentConstant.IntentCode_multi_photo);
	}


	/**
	 * 调用Activity结果处理Fragment中Activity传递过来的结果
	 * @param requestCode 请求标记
	 * @param resultCode Activity处理结果.
	 * @param data 结果携带的数据.
	 * @return 当前Fragment是否处理过结果(是否有处理结果);
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean returnValue = false;
		// Any result that is not RESULT_OK returns false.
		if (resultCode == BaseActivity.RESULT_OK) {
			PhotoInfo photoInfo;
			PickType type = getType();
			switch (requestCode) {
				case IntentConstant.IntentCode_multi_photo://多选
					if (listener == null) {
						break;
					}
					// For the chat type a single photo is read from the intent; every other type
					// gets a copy of the whole selected list.
					switch (type) {
						case TYPE_CHAT: //相册(单选)
							if (listener == null) {
								break;
							}
							photoInfo = data.getParcelableExtra("photo_info");
							listener.onPickResult(photoInfo);
							returnValue = true;
							break;

						default: //朋友圈(多选)
							listener.onPickResult(PhotoPickManager.getSelectedPhotoList());
							returnValue = true;
							break;
					}
					break;

				case IntentConstant.IntentCode_single_photo: //相册(单选)
					if (listener == null) {
						break;
					}
					// A missing intent returns false without calling the listener.
					if(data == null){
						break;
					}
					photoInfo = data.getParcelableExtra("photo_info");
					listener.onPickResult(photoInfo);
					returnValue = true;
					break;


				case IntentConstant.IntentCode_camera://拍照结果
					// If the capture was never started or no file was written, this returns false.
					if (photoFile == null) { //相片文件不存在
						return returnValue;
					}
					if (!photoFile.exists()) {//相片文件不存在
						return returnValue;
					}

					switch (type) {
						case TYPE_AVATAR: //头像
							// The avatar type goes to the trim screen and the timeline type to the
							// compress screen. Both are started with the single-photo request
							// code, so their result comes back through the single-photo branch to
							// the listener. The chat type does nothing here and returns false.
							Intent intent = new Intent(context, PhotoTrimActivity.class);
							photoInfo = new PhotoInfo("", photoFile.getAbsolutePath());
							intent.putExtra("photo_info", photoInfo);
							context.startActivityForResult(intent, IntentConstant.IntentCode_single_photo);
							returnValue = true;
							break;

						case TYPE_TIMELINE: //朋友圈
							String path = photoFile.getAbsolutePath();
							photoInfo = new PhotoInfo("", path);
							intent = new Intent(context, PhotoCompressActivity.class);
							intent.putExtra("photo_info", photoInfo);
							context.startActivityForResult(intent, IntentConstant.IntentCode_single_photo);
							returnValue = true;
							break;

						default:
							break;
					}
					break;

				default:
					break;
			}
		}
		return returnValue;
	}

}
