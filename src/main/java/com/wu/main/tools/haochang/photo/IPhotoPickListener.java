package com.wu.main.tools.haochang.photo;

import java.util.ArrayList;

/**
 * A single pick reports one PhotoInfo; a multiple pick reports a list through the overload.
 */
public interface IPhotoPickListener {

	/**
	 * 回调单选图片
	 * 
	 * @param photoInfo
	 */
	public void onPickResult(PhotoInfo photoInfo);

	/**
	 * 回调多选图片
	 * 
	 * @param list
	 */
	public void onPickResult(ArrayList<PhotoInfo> list);

}
