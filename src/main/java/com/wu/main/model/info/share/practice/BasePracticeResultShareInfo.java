/*
 * Carries the result of one practice session (star rating, beat ratio, award text, icon, name, QR
 * code and history list) so it can be passed between Android components as a Parcelable. The
 * constructor you call picks the kind: the BreathTest one sets practiceType to 0 and the
 * IntonationTest one sets it to 1, and the other test field stays null. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order. That order is not the
 * declaration order: rate comes after breathTest. setQr_code returns this so it can be chained.
 */
package com.wu.main.model.info.share.practice;

import android.os.Parcel;
import android.os.Parcelable;

import com.wu.main.model.info.course.TrainHistoryResultModel;
import com.wu.main.model.info.user.history.BreathTest;
import com.wu.main.model.info.user.history.IntonationTest;

import java.util.ArrayList;

/**
 * 跟读，呼吸训练分享  专用
 */

public class BasePracticeResultShareInfo implements Parcelable {
    private int trainId;//训练ID
    /**
     * The no-argument constructor leaves this at 0, which is the same value as the breath kind.
     */
    private int practiceType = 0;//训练类型
    private int star;//本课程星级
    private int rate;//打败比例
    private String awardMsg;//物品获得,武功激活
    private int practiceIcon;//对应训练类型图标
    private String practiceName;//对应训练类型名称
    private String qr_code;
    private BreathTest breathTest;
    private IntonationTest intonationTest;
    private ArrayList<TrainHistoryResultModel> historyResultList;

    public BasePracticeResultShareInfo() {
    }

    /**
     * Breath variant: practiceType is fixed at 0, and intonationTest stays null.
     */
    public BasePracticeResultShareInfo(int trainId, int star, int rate, String awardMsg, int practiceIcon, String practiceName, BreathTest breathTest, ArrayList<TrainHistoryResultModel> historyResultList, String qr_code) {
        this.trainId = trainId;
        this.practiceType = 0;
        this.star = star;
        this.rate = rate;
        this.awardMsg = awardMsg;
        this.practiceIcon = practiceIcon;
        this.practiceName = practiceName;
        this.breathTest = breathTest;
        this.historyResultList = historyResultList;
        this.qr_code = qr_code;
    }

    /**
     * Intonation variant: practiceType is fixed at 1, and breathTest stays null.
     */
    public BasePracticeResultShareInfo(int trainId, int star, int rate, String awardMsg, int practiceIcon, String practiceName, IntonationTest intonationTest, ArrayList<TrainHistoryResultModel> historyResultList, String qr_code) {
        this.trainId = trainId;
        this.practiceType = 1;
        this.star = star;
        this.rate = rate;
        this.awardMsg = awardMsg;
        this.practiceIcon = practiceIcon;
        this.practiceName = practiceName;
        this.intonationTest = intonationTest;
        this.historyResultList = historyResultList;
        this.qr_code = qr_code;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
     * position in both methods, or every later value is read into the wrong field.
     */
    protected BasePracticeResultShareInfo(Parcel in) {
        trainId = in.readInt();
        practiceType = in.readInt();
        star = in.readInt();
        practiceIcon = in.readInt();
        practiceName = in.readString();
        // A null breathTest written by writeParcelable comes back as null, which is normal for
        // intonation results.
        breathTest = in.readParcelable(BreathTest.class.getClassLoader());
        rate = in.readInt();
        awardMsg = in.readString();
        intonationTest = in.readParcelable(IntonationTest.class.getClassLoader());
        // Items are rebuilt with TrainHistoryResultModel.CREATOR because writeTypedList stores no
        // class names. A list written as null is read back as null.
        historyResultList = in.createTypedArrayList(TrainHistoryResultModel.CREATOR);
        qr_code = in.readString();
    }


    public int getStar() {
        return star;
    }

    public int getPracticeType() {
        return practiceType;
    }

    public int getPracticeIcon() {
        return practiceIcon;
    }

    public String getPracticeName() {
        return practiceName;
    }

    public BreathTest getBreathTest() {
        return breathTest;
    }

    public IntonationTest getIntonationTest() {
        return intonationTest;
    }

    public int getTrainId() {
        return trainId;
    }

    public ArrayList<TrainHistoryResultModel> getHistoryResultList() {
        return historyResultList;
    }

    public String getQr_code() {
        return qr_code;
    }

    /**
     * Returns this so the QR code can be set in a call chain after construction.
     */
    public BasePracticeResultShareInfo setQr_code(String qr_code) {
        this.qr_code = qr_code;
        return this;
    }

    public int getRate() {
        return rate;
    }

    public String getAwardMsg() {
        return awardMsg;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(trainId);
        dest.writeInt(practiceType);
        dest.writeInt(star);
        dest.writeInt(practiceIcon);
        dest.writeString(practiceName);
        dest.writeParcelable(breathTest, flags);
        dest.writeInt(rate);
        dest.writeString(awardMsg);
        dest.writeParcelable(intonationTest, flags);
        dest.writeTypedList(historyResultList);
        dest.writeString(qr_code);
    }

    /**
     * Android needs this static CREATOR to rebuild the object; it hands the Parcel to the
     * protected constructor.
     */
    public static final Parcelable.Creator<BasePracticeResultShareInfo> CREATOR = new Parcelable.Creator<BasePracticeResultShareInfo>() {
        @Override
        public BasePracticeResultShareInfo createFromParcel(Parcel source) {
            return new BasePracticeResultShareInfo(source);
        }

        @Override
        public BasePracticeResultShareInfo[] newArray(int size) {
            return new BasePracticeResultShareInfo[size];
        }
    };
}
