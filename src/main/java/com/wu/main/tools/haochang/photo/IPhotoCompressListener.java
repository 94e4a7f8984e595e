package com.wu.main.tools.haochang.photo;

/**
 * 照片压缩回调
 */
public interface IPhotoCompressListener {

	/**
	 * 压缩成功
	 * 
	 * @param photoInfo
	 */
	public void onCompressSuccess(PhotoInfo photoInfo);
}
