package com.wu.main.tools.haochang.photo;

import java.util.List;

/**
 * [相册]<br/>
 * 一个相册(手机图库中的一个目录)及其图片, 由AlbumHelper生成.
 */
public class PhotoUpImageBucket {

	/** 相册名称 **/
	public String bucketName;

	/** 相册中的图片, 按修改时间从新到旧 **/
	public List<PhotoUpImageItem> imageList;

	public String getBucketName() {
		return bucketName;
	}

	public List<PhotoUpImageItem> getImageList() {
		return imageList;
	}
}
