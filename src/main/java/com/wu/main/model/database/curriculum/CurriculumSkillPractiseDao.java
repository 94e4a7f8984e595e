/*
 * Stores skill practice results in the curriculum database by bulk-inserting them, deleting the
 * rows of one practice session, and stamping a server ID onto rows after upload. insertAll and
 * deleteBuilder come from CurriculumDaoManger, while updateServiceId writes directly through the
 * shared curriculumOpenHelper.
 */
package com.wu.main.model.database.curriculum;

import android.content.ContentValues;

import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.CourseSkillPractiseResult;

import java.util.List;

class CurriculumSkillPractiseDao extends CurriculumDaoManger<CourseSkillPractiseResult>{

    /**
     * Any exception from the bulk insert is printed and swallowed, so callers cannot tell whether
     * rows were written.
     */
    public void insertCourse(List<CourseSkillPractiseResult> results) {
        try {
            insertAll(CourseSkillPractiseResult.class, results);
        } catch (Exception ise) {
            ise.printStackTrace();
        }
    }

    public void deleteCourse(CourseResult courseResult) {
        deleteBuilder(CourseSkillPractiseResult.class, "userId", courseResult.getUserId(),
                "courseId", courseResult.getCourseId(), "practiseTime", courseResult.getPractiseTime());
    }

    /**
     * Matches on practiseTime alone in the "CourseSkill" table, so every row sharing that
     * timestamp gets the same serverId. Returns the number of rows changed.
     */
    int updateServiceId(String serviceId, long practiseTime) {
        ContentValues values = new ContentValues();
        values.put("serverId", serviceId);
        return curriculumOpenHelper.getWritableDatabase().update("CourseSkill",
                values,
                "practiseTime=?",
                new String[]{String.valueOf(practiseTime)});
    }

}
