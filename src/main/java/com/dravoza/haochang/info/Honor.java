/*
 * Holds one honor, an id and an icon, and moves it between JSON, a Parcel and lists. The JSON
 * helpers use the keys "honorId" and "icon" both ways, so getHonorJson output can be read back by
 * getHonorList. The Parcel constructor and writeToParcel must keep the same field order, id first
 * and then icon.
 */
package com.dravoza.haochang.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Honor implements Parcelable {

    private String honorId;
    private String icon;// 勋章地址
    
    public Honor() {
    }
    
    public Honor(JSONObject jsonObject) {
    	if (null != jsonObject) {
    		// optString gives "" for a missing key, so a parsed Honor has empty strings rather
    		// than nulls.
    		honorId = jsonObject.optString("honorId");
    		icon = jsonObject.optString("icon");
    	}
    }
    
    public Honor(Parcel source){
    	if (null != source) {
    		// Reads in the order writeToParcel wrote: id, then icon.
    		setHonorId(source.readString());
    		setIcon(source.readString());
    	}
    }
    
    public static ArrayList<String> getIconList(List<Honor> honorList) {
    	// Stays null for a null or empty list. Callers must check for null, unlike getHonorList.
    	// Null entries are skipped, but an Honor with a null icon still adds null.
    	ArrayList<String> returnValue = null;
    	if (null != honorList && 0 < honorList.size()) {
    		returnValue = new ArrayList<String>();
    		for (Honor honor : honorList) {
    			if (null != honor) {
					returnValue.add(honor.getIcon());
				}
			}
    	}
    	return returnValue;
    }
    
    public final static String getHonorJson(List<? extends Honor> honorList) {
    	// Stays "" when the list is empty or when building the array throws JSONException.
    	String honorJson = "";
    	JSONArray array = null;
    	try {
    		if (!CollectionUtils.isEmpty(honorList)) {
    			array = new JSONArray();
    			for (Honor honor : honorList) {
    				JSONObject object = new JSONObject();
					object.put("honorId", honor.getHonorId());
					object.put("icon", honor.getIcon());
					array.put(object);
				}
			}
		} catch (JSONException e) {
			array = null;
			e.printStackTrace();
		}
    	if (null != array) {
			honorJson = array.toString();
		}
    	return honorJson;
    }
    
    public final static  List<Honor> getHonorList(JSONArray array) {
    	// Never null: a null or empty array, or entries that are not objects, leave this list
    	// empty or shorter.
    	List<Honor> honorList = new ArrayList<Honor>();
    	if (null != array && 0 < array.length()) {
    		int length = array.length();
    		for (int i = 0; i < length; i++) {
    			JSONObject object = array.optJSONObject(i);
    			if (null != object) {
    				honorList.add(new Honor(object));
				}
			}
		}
    	return honorList;
    }
    
    public final static  List<Honor> getHonorList(String jsonStr) {
    	return getHonorList(JsonUtils.getJSONArray(jsonStr));
    }

	public String getHonorId() {
		return honorId;
	}

	public void setHonorId(String honorId) {
		this.honorId = honorId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	/**Parcel的内容描述信息*/
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (null != dest) {
			dest.writeString(getHonorId());
			dest.writeString(getIcon());
		}
	}

	public static final Parcelable.Creator<Honor> CREATOR = new Parcelable.Creator<Honor>(){
		@Override
		public Honor createFromParcel(Parcel source) {
			// A null Parcel gives a null Honor rather than an exception.
			Honor returnValue = null;
			if (null != source) {
				returnValue = new Honor(source);
			}
			return returnValue;
		}

		@Override
		public Honor[] newArray(int size) {
			return new Honor[size];
		}
	};

}
