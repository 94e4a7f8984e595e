package com.wu.main.tools.haochang.photo;

/**
 * 剩余压缩数量回调
 */
public interface IPhotoCompressRemainingNumberListener {

	/**
	 * 剩余压缩数量
	 * 
	 * @param remaining
	 */
	public void onRemainingNumber(int remaining);
}
