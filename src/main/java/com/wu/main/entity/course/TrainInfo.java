/*
 * Holds the list-level summary of a course: id, type, name, tags, level, study count, join and
 * star state, and a UI selection flag. It is built from server JSON, from a full TrainDetailInfo,
 * or from a Parcel, and TrainDetailInfo copies it back through its own constructor and
 * updatePractiseInfo. Type and level are kept as enums, so integer codes pass through
 * TrainType.getType and TrainLevel.getType, which map unknown codes to a default.
 */
package com.wu.main.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravoza.haochang.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程信息
 *
 */
public class TrainInfo implements Parcelable
{

    public TrainType getTrainType() {
        return trainType;
    }

    public TrainInfo setJoin(boolean isJoin) {
        this.isJoin = isJoin;
        return this;
    }

    /**
     * A null detailInfo leaves every field at its default, including a null trainType and level,
     * which writeToParcel then encodes as NONE and NULL. The tag list is whatever
     * detailInfo.getTag() returns, so it is built from the stored tag text if the detail object
     * had no list yet.
     */
    public TrainInfo(TrainDetailInfo detailInfo) {
        if (null != detailInfo) {
            this.trainId = detailInfo.getTrainId();
            this.trainType = TrainType.getType(detailInfo.getTrainType());
            this.name = detailInfo.getName();
            this.tag = detailInfo.getTag();
            this.level = TrainLevel.getType(detailInfo.getLevel());
            this.study = detailInfo.getStudy();
            this.isJoin = detailInfo.isIsJoin();
            this.star = detailInfo.getStar();
            this.tagStr = detailInfo.getTagStr();
        }
    }

    private int trainId;//课程ID
    private TrainType trainType;//课程类别
    private String name;//课程名字
    private List<String> tag;//标签
    private TrainLevel level;//级别
    private int study;//学习人数
    private boolean isJoin;//是否已经加入学习计划
    private int star;//星级
    private String tagStr;//标签
    private boolean isSelected = false;//是否选中(默认为false)

    /**
     * install form jsonObject
     *
     * @param jsonObject
     */
    public TrainInfo(JSONObject jsonObject)
    {
        this.trainId = JsonUtils.getInt(jsonObject, "trainId");
        this.trainType = TrainType.getType(JsonUtils.getInt(jsonObject, "trainType"));
        this.name = JsonUtils.getString(jsonObject, "name");
        // The tag key is read twice, once as a string list and once as raw text into tagStr. Each
        // array element must be a string, or the cast throws ClassCastException.
        final JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "tag");
        if (null != (jsonArray))
        {
            if (null == tag)
            {
                tag = new ArrayList<String>(jsonArray.length());
            }
            else
            {
                tag.clear();
            }

            for (int i = 0, len = jsonArray.length(); i < len; i++)
            {
                tag.add((String) jsonArray.opt(i));
            }
        }

        this.tagStr = JsonUtils.getString(jsonObject, "tag");
        this.level = TrainLevel.getType(JsonUtils.getInt(jsonObject, "level"));
        this.study = JsonUtils.getInt(jsonObject, "study");
        // Only the value 1 counts as joined; 0, 2 or -1 read as false.
        this.isJoin = JsonUtils.getInt(jsonObject, "isJoin") == 1;
        this.star = JsonUtils.getInt(jsonObject, "star");
    }

    public int getTrainId()
    {
        return trainId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getTag()
    {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public TrainLevel getLevel()
    {
        return level;
    }

    public int getStudy()
    {
        return study;
    }

    public boolean isJoin()
    {
        return isJoin;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getTagStr() {
        return tagStr;
    }

    public void setTagStr(String tagStr) {
        this.tagStr = tagStr;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * 实现Parcelable接口
     */

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        if (null != dest)
        {
            dest.writeInt(trainId);
            // Null enums are written as the NONE and NULL codes. On reading, however,
            // TrainType.getType turns 2 into BREATH and TrainLevel.getType turns -1 into
            // THRESHOLD, so a null type or level comes back as BREATH and THRESHOLD.
            dest.writeInt(null != trainType ? trainType.getValue() : TrainType.NONE.getValue());
            dest.writeString(name);
            // A null tag list is restored as null by createStringArrayList.
            dest.writeStringList(tag);
            dest.writeInt(null != level ? level.getValue() : TrainLevel.NULL.getValue());
            dest.writeInt(study);
            dest.writeInt(isJoin ? 1 : 0);
            dest.writeInt(star);
            dest.writeString(tagStr);
            dest.writeInt(!isSelected ? 0 : 1);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected TrainInfo(Parcel in)
    {
        if (null != in)
        {
            trainId = in.readInt();
            trainType = TrainType.getType(in.readInt());
            name = in.readString();
            tag = in.createStringArrayList();
            level = TrainLevel.getType(in.readInt());
            study = in.readInt();
            // Any positive value counts as joined here, while the JSON constructor accepts only 1.
            isJoin = in.readInt() > 0;
            star = in.readInt();
            tagStr = in.readString();
            isSelected = (in.readInt() == 0 ? false : true);
        }
    }

    public static final Parcelable.Creator<TrainInfo> CREATOR = new Creator<TrainInfo>()
    {
        @Override
        public TrainInfo[] newArray(int size)
        {
            return new TrainInfo[size];
        }

        @Override
        public TrainInfo createFromParcel(Parcel in)
        {
            return new TrainInfo(in);
        }

    };
}
