package com.wu.main.tools.haochang.photo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * [图片信息]<br/>
 * 相册或拍照得到的一张图片: 原图路径, 压缩图路径, 压缩状态和用途.
 */
public class PhotoInfo implements Parcelable {

	/** 图片用途: 普通图片, 添加图片的占位(加号), 原图发送 **/
	public enum PhotoType {
		common, addPhoto, original
	}

	/** 压缩状态 **/
	public enum CompressState {
		uncompressed, compression, compressed
	}

	public static final Parcelable.Creator<PhotoInfo> CREATOR = new Parcelable.Creator<PhotoInfo>() {
		@Override
		public PhotoInfo createFromParcel(Parcel source) {
			return new PhotoInfo(source);
		}

		@Override
		public PhotoInfo[] newArray(int size) {
			return new PhotoInfo[size];
		}
	};

	private String photoId;
	private String photoPath;
	private String compressPhotoPath;
	private PhotoType photoType = PhotoType.common;
	private CompressState state = CompressState.uncompressed;

	public PhotoInfo() {
	}

	public PhotoInfo(String photoId, String photoPath) {
		this.photoId = photoId;
		this.photoPath = photoPath;
	}

	protected PhotoInfo(Parcel in) {
		photoId = in.readString();
		photoPath = in.readString();
		compressPhotoPath = in.readString();
		photoType = PhotoType.values()[in.readInt()];
		state = CompressState.values()[in.readInt()];
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(photoId);
		dest.writeString(photoPath);
		dest.writeString(compressPhotoPath);
		dest.writeInt(photoType.ordinal());
		dest.writeInt(state.ordinal());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** 网络图片(路径为http地址)不需要本地校验和压缩 **/
	public boolean isNetPhoto() {
		return !TextUtils.isEmpty(photoPath) && photoPath.startsWith("http");
	}

	/** 网络图片的缩略图即其地址 **/
	public String getThumb() {
		return isNetPhoto() ? photoPath : "";
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getCompressPhotoPath() {
		return compressPhotoPath;
	}

	public void setCompressPhotoPath(String compressPhotoPath) {
		this.compressPhotoPath = compressPhotoPath;
	}

	public PhotoType getPhotoType() {
		return photoType;
	}

	public void setPhotoType(PhotoType photoType) {
		this.photoType = photoType;
	}

	public CompressState getState() {
		return state;
	}

	public void setState(CompressState state) {
		this.state = state;
	}
}
