/*
 * Detail-row DAO for intonation practice results, with the same behaviour as the breath DAO but
 * writing to the CourseIntonation table.
 */
package com.wu.main.model.database.curriculum;

import android.content.ContentValues;

import com.wu.main.entity.course.CourseIntonationPractiseResult;
import com.wu.main.entity.course.CourseResult;

import java.util.List;

class CurriculumIntonationPractiseDao extends CurriculumDaoManger<CourseIntonationPractiseResult> {

    public void insertCourse(List<CourseIntonationPractiseResult> practiseResults) {
        try {
            insertAll(CourseIntonationPractiseResult.class, practiseResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the rows that match userId, courseId and practiseTime together.
     */
    public void deleteCourse(CourseResult courseResult) {
        deleteBuilder(CourseIntonationPractiseResult.class, "userId", courseResult.getUserId(),
                "courseId", courseResult.getCourseId(),
                "practiseTime", courseResult.getPractiseTime());
    }

    /**
     * Sets serverId on every CourseIntonation row with this practiseTime and returns the number of
     * rows changed.
     */
    int updateServiceId(String serviceId, long practiseTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("serverId", serviceId);
        return curriculumOpenHelper.getWritableDatabase().update(
                "CourseIntonation",
                contentValues, "practiseTime" + "=?",
                new String[]{String.valueOf(practiseTime)});
    }
}
