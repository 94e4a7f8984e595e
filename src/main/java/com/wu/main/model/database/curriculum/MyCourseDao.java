/*
 * Keeps the current user's course progress table in the curriculum database and sends event 12
 * after changes. updateMyCourseProgress replaces the whole table with a fresh list, joinCourse
 * inserts a row or updates the pass count of an existing one, and exitCourse removes a row.
 * updateCourseProgress holds the shared gLocker and opens and closes the helper around its SQL.
 */
package com.wu.main.model.database.curriculum;

import com.j256.ormlite.dao.Dao;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.entity.course.MyCourseProgress;
import com.wu.main.tools.haochang.event.EventProxy;

import java.sql.SQLException;
import java.util.List;

public class MyCourseDao extends CurriculumDaoManger<MyCourseProgress>{

    /**
     * The table is cleared before the insert, so if insertAll throws, the table is left empty; the
     * exception is only printed.
     */
    public void updateMyCourseProgress(List<MyCourseProgress> progresses) {
        try {
            clearTable();
            insertAll(MyCourseProgress.class, progresses);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only passCount, matching on coursesId and on the logged-in user ID from BaseUserInfo
     * rather than on progress.getUserId(). The DAO lookup only confirms that a DAO exists before
     * the raw SQL runs.
     */
    public void updateCourseProgress(MyCourseProgress progress) {
        synchronized (gLocker) {
            if(openHelper()) {
                try {
                    Dao<MyCourseProgress, String> dao = curriculumOpenHelper.getDao(MyCourseProgress.class);
                    if (dao != null) {
                        String sql = "UPDATE  MyCourseProgress SET  passCount=? " +
                                " WHERE coursesId=?" +
                                " and userId=?";

                        curriculumOpenHelper.getWritableDatabase().execSQL(sql, new Object[]{
                                String.valueOf(progress.getPassCount()),
                                String.valueOf(progress.getCoursesId()),
                                String.valueOf(BaseUserInfo.getUserId())});
                        // 12: course progress changed
                        EventProxy.notifyEvent(12);
                    }
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether the update succeeded or threw, so the helper opened by
                    // openHelper is released in every case.
                    closeHelper();
                }
            }
        }
    }

    public void exitCourse(String courseId) {
        deleteBuilder(MyCourseProgress.class, "userId", BaseUserInfo.getUserId()+"", "coursesId", courseId);
        EventProxy.notifyEvent(12);
    }

    public void joinCourse(MyCourseProgress myCourseProgress) {
        // Existence is checked with the progress object's own userId and coursesId. When a row
        // exists, the pass count is updated and updateCourseProgress sends the event itself;
        // otherwise the object is inserted and the event is sent here.
        long count = queryCount(MyCourseProgress.class, "userId",myCourseProgress.getUserId(), "coursesId", myCourseProgress.getCoursesId());
        if ( count > 0 ) {
            updateCourseProgress(myCourseProgress);
        } else {
            insert(MyCourseProgress.class, myCourseProgress);
            EventProxy.notifyEvent(12);
        }
    }

    public boolean clearTable() {
        return super.clearTable(MyCourseProgress.class);
    }
}
