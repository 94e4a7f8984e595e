/*
 * Wraps a list of MyCourseProgress entries built from a JSON array, one entry per array index, in
 * array order.
 */
package com.wu.main.model.info.course;

import com.wu.main.entity.course.MyCourseProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserCoursesProgress {

	private List<MyCourseProgress> courseProgress = new ArrayList<MyCourseProgress>();

	public UserCoursesProgress(JSONArray coursesProgress) {

		super();
		setCourseProgress(coursesProgress);
	}

	/**
	 * @return the courseProgress
	 */
	public List<MyCourseProgress> getCourseProgress() {
		// Returns the live list, so changes a caller makes alter this model.
		return courseProgress;
	}

	/**
	 * @param courseProgress
	 *            the courseProgress to set
	 */
	public UserCoursesProgress setCourseProgress(List<MyCourseProgress> courseProgress) {
		this.courseProgress = courseProgress;
		return this;
	}
	
	/**
	 * Appends to the current list without clearing it, so a second call adds the entries again. A
	 * null or empty array leaves the list unchanged, and an element that is not an object reaches
	 * MyCourseProgress as null.
	 */
	public UserCoursesProgress setCourseProgress(JSONArray array) {
		if (array != null && array.length() >= 1) {
			int size = array.length();
			for (int i = 0; i < size; i++) {
				this.courseProgress.add(new MyCourseProgress(array.optJSONObject(i)));
			}
		}
		return this;
	}

}
