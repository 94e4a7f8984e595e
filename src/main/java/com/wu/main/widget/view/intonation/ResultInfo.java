/*
 * Holds one note's test result: the note number, its display name from TSPitchInfo.key4Note, and a
 * NoteStatus. It converts to and from JSON, where the note is stored under "name" and the status
 * as -1 for bad, 1 for pass or 0 for miss. It also converts to and from a Parcel, where the status
 * travels as its enum ordinal and -1 stands for null. IntonationTestResultView renders lists of
 * these.
 */
package com.wu.main.widget.view.intonation;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrelia.main.TSPitchInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultInfo implements Parcelable {
    public int note;
    public String noteName;
    public NoteStatus status;

    public ResultInfo(int note,NoteStatus status){
        this.note = note;
        this.status = status;
        noteName = TSPitchInfo.key4Note(note);
    }
    /**
     * optInt gives 0 for a missing key, so an absent status reads as miss and an absent note as
     * note 0; status codes other than -1, 0 and 1 leave status null.
     */
    public ResultInfo(JSONObject jsonObject){
        this.note = jsonObject.optInt("name");
        this.noteName = TSPitchInfo.key4Note(note);
        int status = jsonObject.optInt("status");
        switch (status){
            case -1:
                this.status = NoteStatus.bad;
                break;
            case 1:
                this.status = NoteStatus.pass;
                break;
            case 0 :
                this.status = NoteStatus.miss;
                break;

        }
    }

    public ResultInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.note);
        dest.writeString(this.noteName);
        // Ordinals follow the declaration order in NoteStatus (pass 0, miss 1, bad 2), so
        // reordering the constants changes what already-parcelled data means.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
    }

    /**
     * Reads the fields in the same order that writeToParcel wrote them.
     */
    protected ResultInfo(Parcel in) {
        this.note = in.readInt();
        this.noteName = in.readString();
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : NoteStatus.values()[tmpStatus];
    }

    public static final Creator<ResultInfo> CREATOR = new Creator<ResultInfo>() {
        @Override
        public ResultInfo createFromParcel(Parcel source) {
            return new ResultInfo(source);
        }

        @Override
        public ResultInfo[] newArray(int size) {
            return new ResultInfo[size];
        }
    };


    /**
     * The inverse of the JSON constructor, so a round trip keeps the note and status; noteName is
     * not written and is rebuilt from the note when read back.
     */
    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name",note);
            int status = -1;
            switch (this.status){
                case bad:
                    status = -1;
                    break;
                case pass:
                    status = 1;
                    break;
                case miss:
                    status = 0;
                    break;
                default:
                    break;
            }
            jsonObject.put("status",status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
