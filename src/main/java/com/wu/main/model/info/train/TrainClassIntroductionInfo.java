/*
 * Holds the introduction of one lesson of a workshop. It is built either from a JSON object or
 * from a Parcel, so it can be passed between Android components. The Parcel constructor reads
 * ordinal, name and introduction in the same order that writeToParcel writes them, so the two must
 * change together.
 */
package com.wu.main.model.info.train;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 工作室每节课的介绍
 */
public class TrainClassIntroductionInfo implements Parcelable
{
    private int ordinal;         // 第几节课
    private String name;         // 课程名称
    private String introduction; // 课程介绍

    public TrainClassIntroductionInfo(JSONObject jsonObject)
    {
        // A null object leaves ordinal at 0 and both strings null. Parcel accepts null strings, so
        // such an object still parcels and comes back the same.
        if (jsonObject != null)
        {
            ordinal = JsonUtils.getInt(jsonObject, "ordinal");
            name = JsonUtils.getString(jsonObject, "name");
            introduction = JsonUtils.getString(jsonObject, "introduction");
        }
    }

    public int getOrdinal()
    {
        return ordinal;
    }

    public String getName()
    {
        return name;
    }

    public String getIntroduction()
    {
        return introduction;
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because none of the parcelled values is a file descriptor.
        return 0;
    }

    /**
     * This is called by CREATOR. Reading in any order other than the one in writeToParcel would
     * put the values into the wrong fields.
     */
    protected TrainClassIntroductionInfo(Parcel in)
    {
        ordinal = in.readInt();
        name = in.readString();
        introduction = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(ordinal);
        dest.writeString(name);
        dest.writeString(introduction);
    }

    public static final Parcelable.Creator<TrainClassIntroductionInfo> CREATOR = new Parcelable.Creator<TrainClassIntroductionInfo>()
    {
        @Override
        public TrainClassIntroductionInfo createFromParcel(Parcel in)
        {
            return new TrainClassIntroductionInfo(in);
        }

        @Override
        public TrainClassIntroductionInfo[] newArray(int size)
        {
            return new TrainClassIntroductionInfo[size];
        }
    };
}
