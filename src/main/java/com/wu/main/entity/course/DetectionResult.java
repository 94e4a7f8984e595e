/*
 * Stores one detection's outcome as a JSON string, together with the check id, the server log id
 * and the practice time. ORMLite persists it in the DetectionResult table keyed by practiseTime,
 * and it also travels inside CourseResult parcels. Each constructor fixes checkId and builds a
 * different JSON shape, and updateSoundPath and updateDateFilePath later rewrite a single key by
 * reparsing and reserialising that string.
 */
package com.wu.main.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.model.info.detection.intonation.IntonationResultInfo;
import com.wu.main.widget.view.intonation.ResultInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "DetectionResult")
public class DetectionResult implements Parcelable {

    public DetectionResult() {
    }

    /**
     * checkId 1 stores the keys score, sound and dataFile; if a put throws, the keys added before
     * it are kept and still serialised.
     */
    public DetectionResult(String checkLogId, long practiseTime, int score, String sound, String dataFilePath) {
        this.checkId = 1;
        this.checkLogId = checkLogId;
        this.practiseTime = practiseTime;
        JSONObject root = new JSONObject();
        try {
            root.put("score", score);
            root.put("sound", sound);
            root.put("dataFile", dataFilePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        detectionResult = root.toString();
    }

    /**
     * checkId 3 stores score, sound and gender; the dataInfo array is added only when the info has
     * data entries, so readers must allow the key to be missing.
     */
    public DetectionResult(String checkLogId, long practiseTime, IntonationResultInfo info) {
        this.checkId = 3;
        this.checkLogId = checkLogId;
        this.practiseTime = practiseTime;
        JSONObject root = new JSONObject();
        try {
            root.put("score", info.getScore());
            root.put("sound", info.getSound());
            root.put("gender", info.getGender());
            JSONArray data = new JSONArray();
            if (!CollectionUtils.isEmpty(info.getDataInfo())) {
                for (ResultInfo resultInfo : info.getDataInfo()) {
                    data.put(resultInfo.toJson());
                }
                root.put("dataInfo", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        detectionResult = root.toString();
    }

    /**
     * checkId 4 stores the three scores myPower, myStability and myTime plus the sound and
     * dataFile paths.
     */
    public DetectionResult(String checkLogId, long practiseTime, int myPower, int myStability, int myTime, String sound, String dataFilePath) {
        this.checkId = 4;
        this.checkLogId = checkLogId;
        this.practiseTime = practiseTime;
        JSONObject root = new JSONObject();
        try {
            root.put("myPower", myPower);
            root.put("myStability", myStability);
            root.put("myTime", myTime);
            root.put("sound", sound);
            root.put("dataFile", dataFilePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        detectionResult = root.toString();
    }

    public int getCheckId() {
        return checkId;
    }

    public String getCheckLogId() {
        return checkLogId;
    }

    public String getDetectionResult() {
        return detectionResult;
    }

    /**
     * Parses the stored JSON, replaces sound, and writes the string back; on JSONException the
     * stored string is left unchanged.
     */
    public void updateSoundPath(String soundPath) {
        try {
            JSONObject root = new JSONObject(detectionResult);
            root.put("sound", soundPath);
            detectionResult = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reparse-and-replace approach as updateSoundPath, applied to the dataFile key.
     */
    public void updateDateFilePath(String dataFilePath) {
        try {
            JSONObject root = new JSONObject(detectionResult);
            root.put("dataFile", dataFilePath);
            detectionResult = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getPractiseTime() {
        return practiseTime;
    }

    public static final String PRACTISE_TIME = "practiseTime";
    @DatabaseField(columnName = "checkId")
    private int checkId;
    @DatabaseField(columnName = "detectionResult")
    private String detectionResult;
    @DatabaseField(columnName = "checkLogId")
    private String checkLogId;
    /**
     * practiseTime is the primary key, so saving another detection with the same time addresses
     * the same row.
     */
    @DatabaseField(columnName = PRACTISE_TIME, id = true)
    private long practiseTime;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor below, which reads checkId, checkLogId,
        // detectionResult and practiseTime in this sequence.
        dest.writeInt(this.checkId);
        dest.writeString(this.checkLogId);
        dest.writeString(this.detectionResult);
        dest.writeLong(this.practiseTime);
    }

    protected DetectionResult(Parcel in) {
        this.checkId = in.readInt();
        this.checkLogId = in.readString();
        this.detectionResult = in.readString();
        this.practiseTime = in.readLong();
    }

    /**
     * CREATOR lets CourseResult's readParcelable rebuild the attached DetectionResult through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<DetectionResult> CREATOR = new Parcelable.Creator<DetectionResult>() {
        @Override
        public DetectionResult createFromParcel(Parcel source) {
            return new DetectionResult(source);
        }

        @Override
        public DetectionResult[] newArray(int size) {
            return new DetectionResult[size];
        }
    };
}
