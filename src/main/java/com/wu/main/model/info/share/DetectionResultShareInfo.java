/*
 * Carries the data for sharing a detection result: three integer scores, a QR code URL, the user's
 * head image URL and the user's nickname. Both constructors call the parent with
 * ShareType.DetectionResult and the same fixed empty, false and zero arguments, so the parent's
 * state is identical whichever way the object is made. Only the six fields of this class go into
 * the Parcel, and the parent is rebuilt from those constants when the object is read back.
 */
package com.wu.main.model.info.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.wu.main.model.info.share.detection.BaseCheckResultShareInfo;

public class DetectionResultShareInfo extends BaseCheckResultShareInfo {
    private int mGamut;
    private int mVoice;
    private int mIntonation;
    private String mQRCodeUrl;
    private String mUserHeadImageUrl;
    private String mUserNickname;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes three ints, then three strings; the Parcel constructor reads them in exactly this
     * order. super.writeToParcel is not called, so nothing from the parent is written here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mGamut);
        dest.writeInt(this.mVoice);
        dest.writeInt(this.mIntonation);
        dest.writeString(this.mQRCodeUrl);
        dest.writeString(this.mUserHeadImageUrl);
        dest.writeString(this.mUserNickname);
    }

    public DetectionResultShareInfo(int gamut, int voice, int intonation, String qrCodeUrl
            , String userHeadImageUrl, String userNickname) {
        // Fixed parent arguments; only the share type carries information.
        super(ShareType.DetectionResult, "", false, "", 0, false, "");
        mGamut = gamut;
        mVoice = voice;
        mIntonation = intonation;
        mQRCodeUrl = qrCodeUrl;
        mUserHeadImageUrl = userHeadImageUrl;
        mUserNickname = userNickname;
    }

    public int getGamut() {
        return mGamut;
    }

    public int getVoice() {
        return mVoice;
    }

    public int getIntonation() {
        return mIntonation;
    }

    /**
     * The QR code URL is the only field with a setter, so it can be filled in after construction.
     */
    public void setQRCodeUrl(String qrCodeUrl){
        mQRCodeUrl = qrCodeUrl;
    }

    public String getQRCodeUrl() {
        return mQRCodeUrl;
    }

    public String getUserHeadImageUrl() {
        return mUserHeadImageUrl;
    }

    public String getUserNickname() {
        return mUserNickname;
    }

    protected DetectionResultShareInfo(Parcel in) {
        // The parent is rebuilt from the same constants as the public constructor instead of being
        // read from the parcel, which matches writeToParcel writing no parent data.
        super(ShareType.DetectionResult, "", false, "", 0, false, "");
        this.mGamut = in.readInt();
        this.mVoice = in.readInt();
        this.mIntonation = in.readInt();
        this.mQRCodeUrl = in.readString();
        this.mUserHeadImageUrl = in.readString();
        this.mUserNickname = in.readString();
    }

    public static final Parcelable.Creator<DetectionResultShareInfo> CREATOR = new Parcelable.Creator<DetectionResultShareInfo>() {
        @Override
        public DetectionResultShareInfo createFromParcel(Parcel source) {
            return new DetectionResultShareInfo(source);
        }

        @Override
        public DetectionResultShareInfo[] newArray(int size) {
            return new DetectionResultShareInfo[size];
        }
    };
}
