/*
 * Describes one advertisement image cached in the cache_ads table, keyed by the ad_id column. An
 * instance is filled from a server JSON object, from a database row through ORMLite, or from a
 * Parcel when it passes between Android components. The Parcel writer and reader handle the same
 * eight fields in one fixed order. clickedCount is absent from the JSON, so a freshly parsed ad
 * starts unclicked and only setClicked raises it. Position lists placement names in the lower-case
 * form that the JSON constructor gives to position.
 */
package com.wu.main.entity.ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Locale;

import org.json.JSONObject;

@DatabaseTable(tableName = "cache_ads")
public class AdInfo implements Parcelable {

    /**
     * Column names for building queries. COLUMNNAME_INDEX has the same value as the rank column's
     * name.
     */
    public static final String COLUMNNAME_ID= "ad_id";
    public static final String COLUMNNAME_VERSION = "version";
    public static final String COLUMNNAME_POSITION = "position";
    public static final String COLUMNNAME_INDEX = "rank";
    public static final String COLUMNNAME_CLICKED_COUNT = "clicked";
    
	//标题
    @DatabaseField(columnName = "name")
	private String name = "";
    //图片URL
    @DatabaseField(columnName = "image")
	private String image = "";
	//点击相应链接地址
    @DatabaseField(columnName = "link")
	private String link = "";
	//广告排序号
    @DatabaseField(columnName = "rank")
	private int rank = 0;
	//轮播图位置
    @DatabaseField(columnName = "position")
    private String position = "";
    //被点击的次数
    @DatabaseField(columnName = COLUMNNAME_CLICKED_COUNT)
    private int clickedCount = 0;
    
	public int getAdId() {
		return adId;
	}

	@DatabaseField(columnName = COLUMNNAME_ID, id = true)
	private int adId;
	
	//广告版本号
	@DatabaseField(columnName = COLUMNNAME_VERSION)
	private int version;

    /**
     * Reads fields in exactly the order that writeToParcel writes them. Adding or moving a field
     * on one side without the other shifts every value that follows.
     */
    protected AdInfo(Parcel in) {
        adId = in.readInt();
        name = in.readString();
        image = in.readString();
        link = in.readString();
        rank = in.readInt();
        position = in.readString();
        version = in.readInt();
        clickedCount = in.readInt();
    }

    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel in) {
            return new AdInfo(in);
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };

    public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}
	
	public int getVersion() {
		return version;
	}

	public String getPosition() {
		return position;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(String position) {
		this.position = position;
	}

    /**
     * ORMLite uses this no-argument constructor when it turns cached rows back into objects.
     */
    public AdInfo() {

    }
    public AdInfo(JSONObject jsonObj) {
        // A null object leaves every field at its initializer, which is empty strings and zeros.
        if (jsonObj != null) {
            adId = jsonObj.optInt("adId");
            name = jsonObj.optString("name");
            image = jsonObj.optString("image");
            rank = jsonObj.optInt("rank");
            // Lower-cased with a fixed locale so the result does not depend on the device
            // language. For example, "HOME" becomes "home", which equals Position.HOME.getValue().
            // A missing key gives an empty string.
            position = jsonObj.optString("position").toLowerCase(Locale.CHINA);
            version = jsonObj.optInt("version");
            // link is expected as a nested object and is stored as its JSON text. If the key is
            // absent or is not an object, link keeps its empty default.
            JSONObject linkObj = jsonObj.optJSONObject("link");
            if (linkObj != null) {
                link = linkObj.toString();
            }
        }
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
    public void setVersion(int version) {
		this.version = version;
	}
    /**
     * True after at least one setClicked. Because clickedCount is a column, the increment reaches
     * the cache only when the object is saved again.
     */
    public boolean isClicked(){
        return clickedCount > 0;
    }

    public void setClicked(){
        clickedCount++;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adId);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(link);
        dest.writeInt(rank);
        dest.writeString(position);
        dest.writeInt(version);
        // clickedCount is included, so the clicked state survives when the ad is passed to another
        // component.
        dest.writeInt(clickedCount);
    }
    public enum Position {
        HOME("home"), EVENT("event"), HALL("hall"), BEAT("beat"), CHORUS("chorus"), NEW("new"), RECOMMEND("recommend"), DISCOVERY("discovery");
        Position(String pos){
            value = pos;
        }
        private String value;
        public String getValue(){return value;}
    }
}
