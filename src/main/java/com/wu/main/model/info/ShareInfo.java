/*
 * Carries a share's title, text, link and QR code as the server's JSON gives them, plus a local
 * picture path the caller sets afterward. It travels between components as a Parcelable, writing
 * and reading its five strings in one fixed order.
 */
package com.wu.main.model.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 分享内容, 由服务器按分享类型和平台生成
 */
public class ShareInfo implements Parcelable {

    private String title;           // 分享标题
    private String content;         // 分享文字
    private String shareUrl;        // 分享链接
    private String downloadQRCode;  // 下载二维码
    /**
     * Not read from JSON: the local picture that goes with the share.
     */
    private String localImagePath;

    /**
     * A null object leaves every field null.
     */
    public ShareInfo(JSONObject jsonObject) {
        // localImagePath is not set here, so it stays null until setLocalImagePath runs.
        title = JsonUtils.getString(jsonObject, "title");
        content = JsonUtils.getString(jsonObject, "content");
        shareUrl = JsonUtils.getString(jsonObject, "shareUrl");
        downloadQRCode = JsonUtils.getString(jsonObject, "downloadQRCode");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getDownloadQRCode() {
        return downloadQRCode;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly; a new field has to go in at the
        // same position on both sides.
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.shareUrl);
        dest.writeString(this.downloadQRCode);
        dest.writeString(this.localImagePath);
    }

    /**
     * Reads the strings back in the order writeToParcel wrote them; Parcel strings may be null, so
     * null fields survive the round trip.
     */
    protected ShareInfo(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.shareUrl = in.readString();
        this.downloadQRCode = in.readString();
        this.localImagePath = in.readString();
    }

    /**
     * Android uses createFromParcel to rebuild instances; newArray only allocates an array whose
     * entries are null.
     */
    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel source) {
            return new ShareInfo(source);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
