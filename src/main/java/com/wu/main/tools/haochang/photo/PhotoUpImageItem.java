/*
 * Pairs a PhotoInfo with a selected flag for the album picking screens and can be passed between
 * activities as a Parcelable. writeToParcel writes the PhotoInfo and then one byte for the flag,
 * and the Parcel constructor reads them back in that same order, so the two must always change
 * together. One static getPhotoList overload refreshes the flags on an existing item list by
 * matching photo ids against a selection. The other wraps selected photos as new items that are
 * already marked selected.
 */
package com.wu.main.tools.haochang.photo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravoza.haochang.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * [相册选中的图片ITEM]<br/>
 * 用于记录选中的图片是否被选中, 已经选中的图片在"相册选图"界面中有一个可视化标志, 
 * 当前图片列表是否已经选中
 */
public class PhotoUpImageItem implements Parcelable {
	
	/**
	 * 创建一个可序列化的对象(Parcelable)
	 */
	public static final Parcelable.Creator<PhotoUpImageItem> CREATOR = new Parcelable.Creator<PhotoUpImageItem>() {

		/**
		 * @param source 该对象持有序列化数据的的源对象
		 */
		@Override
		public PhotoUpImageItem createFromParcel(Parcel source) {
			// A null parcel gives a null item, not an empty one.
			PhotoUpImageItem returnValue = null;
			if (source != null) {//如果序列化对象的源存在
				returnValue = new PhotoUpImageItem(source);
			}
			return returnValue;
		}

		/**
		 * @param size 创建数组的存储空间
		 */
		@Override
		public PhotoUpImageItem[] newArray(int size) {
			return new PhotoUpImageItem[size];
		}
	};
	
	/**
	 * 写入图片信息时使用的序列化标志位
	 */
	private final int parcelableFlags = 0;
	
	/**
	 * These bytes encode the selected flag; when reading, any byte other than 1 becomes false.
	 */
	private final byte byteTrue = 1;
	private final byte byteFalse = 0;
	
	/**图片是否被选中**/
	private boolean isSelected = false;
	
	/**选中的图片信息**/
	private PhotoInfo photoInfo;
	
	public PhotoUpImageItem() {}
	
	/**
	 * 创建对象实体
	 * @param source 传递可用于序列化的源对象
	 */
	public PhotoUpImageItem(Parcel source){
		// With a null source the item keeps its defaults: no photo info and not selected.
		if(source != null){
			setPhotoInfo(source.readParcelable(PhotoInfo.class.getClassLoader()));
			setSelected(source.readByte() == byteTrue);
		}
	}
	
	/**
	 * 图片是否被选择
	 * @return
	 * <pre>
	 * true:选中图片
	 * false:没有选中图片
	 * </pre>
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public PhotoInfo getPhotoInfo() {
		return photoInfo;
	}


	public void setPhotoInfo(PhotoInfo photoInfo) {
		this.photoInfo = photoInfo;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * 描述序列化对象的特殊标志的位掩码(bitmask), 该方法出来一般对象不会用到
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * 将序列化数据写到目标对象
	 * @param dest 目标对象
	 * @param flags 一般不会写或者填0
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null destination writes nothing at all.
		if(dest != null){
			dest.writeParcelable(photoInfo, parcelableFlags);
			dest.writeByte(isSelected?byteTrue:byteFalse);
		}
	}
	
	/**
	 * 获取应用显示的图片列表(暂时用手机图片列表数据源做图片显示)
	 * @param srcPhotoList 手机相册图片列表
	 * @param selectedList 已经选择的图片列表
	 * @return 更新过选择状态的手机相册图片列表
	 */
    public static List<PhotoUpImageItem> getPhotoList(List<PhotoUpImageItem> srcPhotoList, List<PhotoInfo> selectedList){
    	// Changes the items in place and returns the same list. Each flag is first reset to false,
    	// so items removed from the selection are cleared, and then it is set to true if a
    	// selected photo has the same photo id. For example, items with ids a, b, c and a
    	// selection of [b] leave only b selected. Items with null info are skipped and keep their
    	// old flag, and selected entries with an empty id never match.
    	if(!CollectionUtils.isEmpty(srcPhotoList)){ //手机相册图片列表存在
    		for (PhotoUpImageItem imageItem : srcPhotoList) {
    			if(imageItem == null || imageItem.getPhotoInfo() == null){
    				continue;
    			}
    			//需要都设置为FALSE.
    			imageItem.setSelected(false);
				if(CollectionUtils.isEmpty(selectedList)){ //已经选择的图片列表不存在
					continue;
				}
				//对比已经选择的图片ID, 如果一致则设置对应图片的选择状态
				for (PhotoInfo selectedInfo : selectedList) {
					if(selectedInfo == null){
						continue;
					}
					if(TextUtils.isEmpty(selectedInfo.getPhotoId())){
						continue;
					}
					if(selectedInfo.getPhotoId().equals(imageItem.getPhotoInfo().getPhotoId())){
						imageItem.setSelected(true);
						break;
					}
				}
			}
    	}
    	return srcPhotoList;
    }
    
    /**
     * 将已选择图片列表(集合)转化成对比应用的图片列表(数据)
     * @param selectedList 选择图片列表
     * @return 已选择图片的图片列表(数据).
     */
    public static ArrayList<PhotoUpImageItem> getPhotoList(List<PhotoInfo> selectedList){
    	// Always returns a new list, which is empty for a null or empty input; null entries are
    	// skipped.
    	ArrayList<PhotoUpImageItem> itemList = new ArrayList<PhotoUpImageItem>();
    	if(!CollectionUtils.isEmpty(selectedList)){
    		for (PhotoInfo selectedInfo : selectedList) {
    			if(selectedInfo == null){
    				continue;
    			}
    			PhotoUpImageItem imageItem = new PhotoUpImageItem();
    			imageItem.setSelected(true);
    			imageItem.setPhotoInfo(selectedInfo);
    			itemList.add(imageItem);
			}
    	}
    	return itemList;
    }
}
