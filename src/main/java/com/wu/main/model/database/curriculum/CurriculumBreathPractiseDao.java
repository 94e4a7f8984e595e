/*
 * Detail-row DAO for breath practice results, built on CurriculumDaoManger and driven by
 * CourseResultDao. Insert errors are printed and swallowed, and the server id is written straight
 * into the CourseBreath table by practiseTime.
 */
package com.wu.main.model.database.curriculum;

import android.content.ContentValues;
import android.util.Log;

import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.entity.course.CourseResult;

import java.util.List;

class CurriculumBreathPractiseDao extends CurriculumDaoManger<CourseBreathPractiseResult> {

    public void insertCourse(List<CourseBreathPractiseResult> practiseResults) {
        try {
            insertAll(CourseBreathPractiseResult.class, practiseResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the rows that match userId, courseId and practiseTime together.
     */
    public void deleteCourse(CourseResult courseResult) {
        deleteBuilder(CourseBreathPractiseResult.class, "userId", courseResult.getUserId(),
                "courseId", courseResult.getCourseId(),
                "practiseTime", courseResult.getPractiseTime());
    }


    /**
     * Sets serverId on every CourseBreath row whose practiseTime matches and returns the number of
     * rows changed, which is 0 when none match.
     */
    int updateServiceId(String serviceId, long practiseTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("serverId", serviceId);
        Log.e("practiseTime", practiseTime+"\t serviceId:"+serviceId);
        return curriculumOpenHelper.getWritableDatabase().update(
                "CourseBreath",
                contentValues, "practiseTime" + "=?",
                new String[]{String.valueOf(practiseTime)});
    }

}
