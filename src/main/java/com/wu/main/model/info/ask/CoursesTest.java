/*
 * Describes a course test that can be built from fields or from JSON, turned back into JSON, and
 * passed between components as a Parcelable. Both public constructors copy dataFile and sound into
 * locationDataFile and locationSound. The setters later change only dataFile and sound, so the
 * location fields keep their construction values. toJson writes dataFile and sound but not the
 * location fields, while the Parcel carries all nine fields. Test parameters are held as JSON text
 * and parsed on demand.
 */
package com.wu.main.model.info.ask;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CoursesTest implements Parcelable {
	/**
	 * ID
	 */
	private String id;
	private String courseName; //课程名
	private int coursesType; //课程类型
	private String dataFile; //数据文件
	private String locationDataFile; //本地数据文件
	private String sound; //音频文件
	private String locationSound; //本地音频文件
	private int testType; //预测类型  State
	private String testInfo; //测试参数


	public CoursesTest (String id, String courseName, int coursesType, String dataFile, String sound, int testType, String testInfo) {
		this.id = id;
		this.courseName = courseName;
		this.coursesType = coursesType;
		this.dataFile = dataFile;
		this.locationDataFile = dataFile;
		this.sound = sound;
		this.locationSound = sound;
		this.testType = testType;
		this.testInfo = testInfo;
	}

	public CoursesTest (JSONObject jsonObject) {
		if (jsonObject != null) {
			// id is set only when the key exists, so otherwise it stays null; other missing keys
			// become empty strings or 0 through the opt methods.
			if (jsonObject.has("id")) {
				this.id = jsonObject.optString("id");
			}
			this.courseName = jsonObject.optString("courseName");
			this.coursesType = jsonObject.optInt("coursesType");
			this.dataFile = jsonObject.optString("dataFile");
			this.sound = jsonObject.optString("sound");
			this.testType = jsonObject.optInt("testType");
			// When testInfo holds a nested object, optString returns its JSON text, which
			// getTestInfoJson and toJson parse back into an object.
			this.testInfo = jsonObject.optString("testInfo");
			this.locationDataFile = dataFile;
			this.locationSound = sound;
		}
	}

	public String getCourseName() {
		return courseName;
	}

	public int getCoursesType() {
		return coursesType;
	}

	public String getDataFile() {
		return dataFile;
	}

	public String getSound() {
		return sound;
	}

	public String getTestInfo() {
		return testInfo;
	}

	public String getId() {
		return id;
	}

	public int getTestType() {
		return testType;
	}

	public JSONObject getTestInfoJson(){
		JSONObject testInfoJson = null;
		// A null or unparsable testInfo yields a new empty object rather than null, so callers can
		// read keys from the result directly.
		if (testInfo == null) {
			testInfoJson = new JSONObject();
		} else {
			try {
				testInfoJson = new JSONObject(testInfo);
			} catch (JSONException e) {
				e.printStackTrace();
				testInfoJson = new JSONObject();
			}
		}
		return testInfoJson;
	}

	public void setDataFile(String dataFile) {
		this.dataFile = dataFile;
	}
	public void setSound(String sound) {
		this.sound = sound;
	}

	public JSONObject toJson(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("courseName", courseName);
			jsonObject.put("coursesType", coursesType);
			jsonObject.put("dataFile", dataFile);
			jsonObject.put("sound", sound);
			jsonObject.put("testType", testType);
			if (testInfo != null) {
				// Written as a nested object. If testInfo is not valid JSON, the exception is
				// caught after the other five keys are in, so the result simply lacks testInfo. An
				// empty testInfo, which the JSON constructor gives for a missing key, takes this
				// path too.
				jsonObject.put("testInfo", new JSONObject(testInfo));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public JSONObject toJsonWithId(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = toJson();
			// A null id removes the key, because org.json's put with a null value deletes the
			// mapping.
			jsonObject.put("id", id);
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
		// Write order must match the read order in the Parcel constructor field by field, or
		// values land in the wrong fields.
		dest.writeString(this.id);
		dest.writeString(this.courseName);
		dest.writeInt(this.coursesType);
		dest.writeString(this.dataFile);
		dest.writeString(this.locationDataFile);
		dest.writeString(this.sound);
		dest.writeString(this.locationSound);
		dest.writeInt(this.testType);
		dest.writeString(this.testInfo);
	}

	protected CoursesTest (Parcel in) {
		this.id = in.readString();
		this.courseName = in.readString();
		this.coursesType = in.readInt();
		this.dataFile = in.readString();
		this.locationDataFile = in.readString();
		this.sound = in.readString();
		this.locationSound = in.readString();
		this.testType = in.readInt();
		this.testInfo = in.readString();
	}

	public static final Creator<CoursesTest> CREATOR = new Creator<CoursesTest>() {
		@Override
		public CoursesTest createFromParcel(Parcel source) {
			return new CoursesTest(source);
		}

		@Override
		public CoursesTest[] newArray(int size) {
			return new CoursesTest[size];
		}
	};

	public String getLocationDataFile() {
		return locationDataFile;
	}

	public String getLocationSound() {
		return locationSound;
	}
}
