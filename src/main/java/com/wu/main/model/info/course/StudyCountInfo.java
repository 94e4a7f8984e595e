package com.wu.main.model.info.course;

import org.json.JSONObject;

public class StudyCountInfo {

	private String count;
	private String coursesId;
	
	public StudyCountInfo(JSONObject info){
		// optString yields an empty string, not null, when a key is missing. Setters return this
		// for chaining.
		this.count = info.optString("count");
		this.coursesId = info.optString("coursesId");
	}
	
	/**
	 * @return the count
	 */
	public String getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public StudyCountInfo setCount(String count) {
		this.count = count;
		return this;
	}

	/**
	 * @return the coursesId
	 */
	public String getCoursesId() {
		return coursesId;
	}

	/**
	 * @param coursesId the coursesId to set
	 */
	public StudyCountInfo setCoursesId(String coursesId) {
		this.coursesId = coursesId;
		return this;
	}
	
	
}
