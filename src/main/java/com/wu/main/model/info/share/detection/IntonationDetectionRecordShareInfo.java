/*
 * Shares a pitch accuracy result: the type is fixed to Intonation and a list of ResultInfo entries
 * is added. toJson writes each entry's own JSON, in list order, into a dataInfo array beside the
 * base keys. The parcel carries the list as a typed list after the base fields.
 */
package com.wu.main.model.info.share.detection;

import android.os.Parcel;
import android.os.Parcelable;

import com.wu.main.model.info.share.ShareType;
import com.wu.main.widget.view.intonation.ResultInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音准
 */
public class IntonationDetectionRecordShareInfo extends BaseCheckResultShareInfo {

    private ArrayList<ResultInfo> resultList;//结果信息

    public IntonationDetectionRecordShareInfo(String checkLogId, boolean isNewRecord, String grade, int score, boolean showScoreScale, String scoreScale, ArrayList<ResultInfo> resultList) {
        super(ShareType.Intonation, checkLogId, isNewRecord, grade, score, showScoreScale, scoreScale);
        this.resultList = resultList;
    }

    public ArrayList<ResultInfo> getResultList() {
        return resultList;
    }

    @Override
    public JSONObject toJson() {

        JSONObject jsonObject = super.toJson();

        try {
            JSONArray jsonArray = new JSONArray();
            // resultList must not be null here, since a null list throws NullPointerException,
            // which the JSONException handler does not catch; an empty list gives an empty array.
            for (ResultInfo resultInfo : resultList) {
                jsonArray.put(resultInfo.toJson());
            }
            jsonObject.put("dataInfo", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList and createTypedArrayList below pair up, so the list, including a null
        // list, comes back with the same entries in the same order.
        dest.writeTypedList(this.resultList);
    }

    protected IntonationDetectionRecordShareInfo(Parcel in) {
        super(in);
        this.resultList = in.createTypedArrayList(ResultInfo.CREATOR);
    }

    public static final Parcelable.Creator<IntonationDetectionRecordShareInfo> CREATOR = new Parcelable.Creator<IntonationDetectionRecordShareInfo>() {
        @Override
        public IntonationDetectionRecordShareInfo createFromParcel(Parcel source) {
            return new IntonationDetectionRecordShareInfo(source);
        }

        @Override
        public IntonationDetectionRecordShareInfo[] newArray(int size) {
            return new IntonationDetectionRecordShareInfo[size];
        }
    };
}
