/*
 * Holds one course history result: pass and fail counts plus a creation time, read from the keys
 * passCount, noPassCount and createTime, where optInt and optLong give 0 for absent or non-numeric
 * values. getPercent derives a pass rate from the two counts, and the Parcelable members carry all
 * three fields across a Parcel.
 */
package com.wu.main.model.info.course;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CourseHistoryResultModel implements Parcelable {

	public CourseHistoryResultModel(JSONObject resultInfo) {
		passCount = resultInfo.optInt("passCount");
		noPassCount = resultInfo.optInt("noPassCount");
		createTime = resultInfo.optLong("createTime");
	}

	private long createTime;

	private int passCount;

	private int noPassCount;

	public int getPercent() {
		// Integer pass percentage, truncated: 3 passes and 1 fail give 300 / 4 = 75, while 1 and 2
		// give 100 / 3 = 33. A zero total returns 0 instead of dividing by zero.
		return passCount + noPassCount == 0 ? 0 : passCount * 100 / (passCount + noPassCount);
	}

	public int getPassCount() {
		return passCount;
	}

	public int getNoPassCount() {
		return noPassCount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setNoPassCount(int noPassCount) {
		this.noPassCount = noPassCount;
	}

	public void setPassCount(int passCount) {
		this.passCount = passCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order passCount, noPassCount, createTime must match the read order in the Parcel
		// constructor below. It differs from the field declaration order.
		dest.writeInt(this.passCount);
		dest.writeInt(this.noPassCount);
		dest.writeLong(this.createTime);
	}

	protected CourseHistoryResultModel(Parcel in) {
		this.passCount = in.readInt();
		this.noPassCount = in.readInt();
		this.createTime = in.readLong();
	}

	public static final Parcelable.Creator<CourseHistoryResultModel> CREATOR = new Parcelable
			.Creator<CourseHistoryResultModel>() {
		@Override
		public CourseHistoryResultModel createFromParcel(Parcel source) {
			return new CourseHistoryResultModel(source);
		}

		@Override
		public CourseHistoryResultModel[] newArray(int size) {
			return new CourseHistoryResultModel[size];
		}
	};
}
