/*
 * Stores and reads a user's course practice results in the curriculum database, pairing one
 * summary CourseResult row with detail rows in a table for each kind of result (breath,
 * intonation, skill or detection). Each insert writes the detail rows first, then the summary row
 * through insertCourseWithLimit, then posts a background check that trims the oldest unsynced
 * record and fires EVENT_NEW_UPLOAD_DATA. practiseTime is the value that links a summary row to
 * its detail rows. Rows awaiting upload are found by an empty or NULL serverId, and the raw SQL
 * queries also include isDetection=1 rows. updateServiceId later copies an assigned server id into
 * the matching detail rows and rewrites the summary row.
 */
package com.wu.main.model.database.curriculum;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.entity.course.CourseIntonationPractiseResult;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.CourseSkillPractiseResult;
import com.wu.main.entity.course.DetectionResult;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import java.util.ArrayList;
import java.util.List;

public class CourseResultDao {
    /**
     * Cap passed to every insertCourseWithLimit call in this class; how the cap is applied is up
     * to resultDao.
     */
    private static final int MAX_ITEM = 5;

    /**
     * One DAO per table: the breath, intonation and skill DAOs hold detail rows, resultDao holds
     * the summary CourseResult rows, and detectionDao holds detection details.
     */
    private CurriculumBreathPractiseDao practiseBreathDao = new CurriculumBreathPractiseDao();
    private CurriculumResultDao resultDao = new CurriculumResultDao();
    private CurriculumIntonationPractiseDao practiseIntonationDao = new CurriculumIntonationPractiseDao();
    private CurriculumSkillPractiseDao practiseSkillDao = new CurriculumSkillPractiseDao();
    private DetectionResultDao detectionDao = new DetectionResultDao();

    /**
     * 插入课程信息
     *
     * @param courseResult 课程结果
     * @param results      气息练习结果集
     */
    private void insertBreathCourse(CourseResult courseResult, List<CourseBreathPractiseResult> results) {
        // Both the result and a non-empty detail list are required; otherwise nothing is written
        // and only an error is logged, so a result with no breath entries is never stored.
        if (courseResult != null && !CollectionUtils.isEmpty(results)) {
            // Detail rows go in before the summary row; insertCourse prints and swallows its own
            // exceptions, so the summary row is still written if the detail insert fails.
            practiseBreathDao.insertCourse(results);
            resultDao.insertCourseWithLimit(courseResult, MAX_ITEM);
            // The trim and upload event run on a background task, so they may happen after this
            // method has returned.
            checkOffLineDataCount();
        } else {
            Logger.e(getClass().getSimpleName(), "插入气息练习结果 数据异常");
        }
    }

    /**
     * Matches breath detail rows by practiseTime to give them the server id, then rewrites the
     * summary row; an exception from either step is only logged, so the caller cannot tell whether
     * the update happened.
     */
    private void updateBreathCourseServiceId(CourseResult courseResult) {
        if (courseResult != null) {
            try {
                // practiseTime is the only match key here, so every CourseBreath row with that
                // practiseTime receives this serverId.
                practiseBreathDao.updateServiceId(courseResult.getServerId(), courseResult.getPractiseTime());
                resultDao.update(CourseResult.class, courseResult);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(getClass().getSimpleName(), "更新气息练习结果 数据异常" + e.getMessage());
            }
        } else {
            Logger.e(getClass().getSimpleName(), "更新气息练习结果 数据异常");
        }
    }

    private void insertIntonationCourse(CourseResult courseResult, List<CourseIntonationPractiseResult> results) {
        if (courseResult != null && !CollectionUtils.isEmpty(results)) {
            practiseIntonationDao.insertCourse(results);
            resultDao.insertCourseWithLimit(courseResult, MAX_ITEM);
            checkOffLineDataCount();
        } else {
            Logger.e(getClass().getSimpleName(), "插入音准练习结果 数据异常");
        }
    }

    /**
     * Same two-step update as the breath version, but against the CourseIntonation table.
     */
    private void updateIntonationCourseServiceId(CourseResult courseResult) {
        if (courseResult != null) {
            try {
                practiseIntonationDao.updateServiceId(courseResult.getServerId(), courseResult.getPractiseTime());
                resultDao.update(CourseResult.class, courseResult);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(getClass().getSimpleName(), "更新应准练习结果 数据异常" + e.getMessage());
            }
        } else {
            Logger.e(getClass().getSimpleName(), "更新应准练习结果 数据异常");
        }
    }

    /**
     * Dispatches on courseType: 0 goes to the breath tables, 1 to the intonation tables, and any
     * other value changes nothing. A null argument throws here, because getCourseType is called
     * before any null check.
     */
    public void updateServiceId(CourseResult courseResult) {
        switch (courseResult.getCourseType()) {
            case 0:
                updateBreathCourseServiceId(courseResult);
                break;
            case 1:
                updateIntonationCourseServiceId(courseResult);
                break;
        }
    }

    /**
     * Rewrites only the summary row; no detail table is touched.
     */
    public void updateStatus(CourseResult courseResult) {
        resultDao.update(CourseResult.class, courseResult);
    }

    /**
     * These public entry points take the detail list from the result itself. A null result is
     * ignored silently here, while a null or empty list is logged by the private overload.
     */
    public void insertBreathCourse(CourseResult courseResult) {
        if (courseResult != null) {
            insertBreathCourse(courseResult, courseResult.getBreathResultList());
        }
    }

    public void insertIntonationCourse(CourseResult courseResult) {
        if (courseResult != null) {
            insertIntonationCourse(courseResult, courseResult.getIntonationResultList());
        }
    }

    public void insertSkillCourse(CourseResult courseResult) {
        if (courseResult != null) {
            insertSkillCourse(courseResult, courseResult.getSkillResultList());
        }
    }

    private void insertSkillCourse(CourseResult courseResult, List<CourseSkillPractiseResult> results) {
        if (courseResult != null && !CollectionUtils.isEmpty(results)) {
            practiseSkillDao.insertCourse(results);
            resultDao.insertCourseWithLimit(courseResult, MAX_ITEM);
            checkOffLineDataCount();
        } else {
            Logger.e(getClass().getSimpleName(), "插入技巧练习结果 数据异常");
        }
    }

    /**
     * A detection stores a single DetectionResult instead of a list, and it must be non-null for
     * anything to be written.
     */
    public void insertDetectionResult(CourseResult courseResult) {
        if (courseResult != null && courseResult.getDetectionResult() != null) {
            detectionDao.insert(courseResult.getDetectionResult()); // 插入当前测试记录的详细
            resultDao.insertCourseWithLimit(courseResult, MAX_ITEM); // 插入当前测试记录
            checkOffLineDataCount();
        } else {
            Logger.e(getClass().getSimpleName(), "插入检测结果 数据异常");
        }
    }

    /**
     * All summary rows for the current user, whether uploaded or not.
     */
    public List<CourseResult> queryCourseResult() {
        return resultDao.queryBuilderList(CourseResult.class,
                "userId", BaseUserInfo.getUserId());
    }

    /**
     * Filters the builder query on serverId equal to the empty string; the raw SQL queries below
     * use a wider condition that also takes NULL serverId and isDetection=1 rows.
     */
    public List<CourseResult> queryOfflineCourseResult() {
        return resultDao.queryBuilderList(CourseResult.class,
                "userId", BaseUserInfo.getUserId(),
                "serverId", "");
    }

    /**
     * Detail rows can be looked up by serverId, which updateServiceId sets, or by practiseTime,
     * which links them to their summary row from the moment of insert.
     */
    public List<CourseBreathPractiseResult> queryCourseBreathPractise(String testId) {
        return practiseBreathDao.queryBuilderList(CourseBreathPractiseResult.class, "serverId", testId);
    }

    public List<CourseBreathPractiseResult> queryCourseBreathPractiseByTime(long practiseTime) {
        return practiseBreathDao.queryBuilderList(CourseBreathPractiseResult.class, "practiseTime", practiseTime);
    }

    public List<CourseIntonationPractiseResult> queryCourseIntonationPractise(String testId) {
        return practiseIntonationDao.queryBuilderList(CourseIntonationPractiseResult.class, "serverId", testId);
    }

    public List<CourseIntonationPractiseResult> queryCourseIntonationPractiseByTime(long practiseTime) {

        return practiseIntonationDao.queryBuilderList(CourseIntonationPractiseResult.class, "practiseTime", practiseTime);
    }

    /**
     * Returns a single detection detail row for the given practiseTime.
     */
    public DetectionResult queryDetectionResultByTime(long practiseTime) {
        return detectionDao.queryBuilder(DetectionResult.class, "practiseTime", practiseTime);
    }


    /**
     * Every breath detail row in the table, for all users and courses.
     */
    public List<CourseBreathPractiseResult> queryAll() {
        return practiseBreathDao.queryAll(CourseBreathPractiseResult.class);
    }

    /**
     * Counts the current user's pending rows. Only getCount is used, so selecting just serverId is
     * enough. Any exception is printed and 0 is returned, so 0 can also mean the query failed.
     */
    public long queryOffLineDataCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            CurriculumOpenHelper curriculumHelper = CurriculumOpenHelper.getHelper();
            curriculumHelper.isOpen();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append("serverId");
            // The parentheses are required: SQL's AND binds tighter than OR, so without them the
            // userId filter would apply only to the isDetection test.
            sql.append(" FROM ")
                    .append("CourseResult")
                    .append(" WHERE (")
                    .append("serverId")
                    .append(" = '' or ")
                    .append("serverId")
                    .append(" IS NULL or ")
                    .append("isDetection")
                    .append("  =1) ")
                    .append(" and ")
                    .append("userId")
                    .append("='")
                    .append(BaseUserInfo.getUserId())
                    .append("'");
            Logger.i("queryOffLineDataCount", sql.toString());
            cursor = curriculumHelper.getWritableDatabase().rawQuery(sql.toString(), new String[]{});
            // The int from getCount is widened to long on return.
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Uses the same filter as queryOffLineDataCount, ordered newest practiseTime first, and maps
     * each row through analysisCursor. The list is never null: on an exception it holds whatever
     * rows were read before the failure, possibly none.
     */
    public ArrayList<CourseResult> queryOffLineData() {
        ArrayList<CourseResult> courseResults = new ArrayList<>();
        Cursor cursor = null;
        try {
            CurriculumOpenHelper curriculumHelper = CurriculumOpenHelper.getHelper();
            curriculumHelper.isOpen();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM ")
                    .append("CourseResult")
                    .append(" WHERE (")
                    .append("serverId")
                    .append(" = '' or ")
                    .append("serverId")
                    .append(" IS NULL or isDetection=1) and ")
                    .append("userId")
                    .append("='")
                    .append(BaseUserInfo.getUserId())
                    .append("'")
                    .append(" order by ")
                    .append("practiseTime")
                    .append(" DESC");
            Logger.e("queryOffLineData", sql.toString());
            cursor = curriculumHelper.getWritableDatabase().rawQuery(sql.toString(), new String[]{});
            // The do-while reads the row the cursor is on before advancing, so with a count above
            // zero the first row is included and every row is visited once.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                do {
                    CourseResult courseResult = analysisCursor(cursor);
                    Logger.e("queryOffLineData", courseResult.getPractiseTime() + "");
                    courseResults.add(courseResult);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return courseResults;
    }


    /**
     * Reads the current row by column name. userId comes from the logged-in user and not from the
     * row, which matches because every caller filters on that user. No detail list or detection
     * result is set here.
     */
    private CourseResult analysisCursor(Cursor cursor) {
        String serverId = cursor.getString(cursor.getColumnIndex("serverId"));
        int courseId = cursor.getInt(cursor.getColumnIndex("courseId"));
        int courseType = cursor.getInt(cursor.getColumnIndex("courseType"));
        String courseName = cursor.getString(cursor.getColumnIndex("courseName"));
        int userId = BaseUserInfo.getUserId();
        long practiseTime = cursor.getLong(cursor.getColumnIndex("practiseTime"));
        int trainingTime = cursor.getInt(cursor.getColumnIndex("trainingTime"));

        int isDetection = cursor.getInt(cursor.getColumnIndex("isDetection"));
        int detectionType = cursor.getInt(cursor.getColumnIndex("detectionType"));
        int uploadStatus = cursor.getInt(cursor.getColumnIndex("uploadStatus"));
        int starCount = cursor.getInt(cursor.getColumnIndex("star_count"));
        String awardMsg = cursor.getString(cursor.getColumnIndex("award_msg"));
        String instanceId = cursor.getString(cursor.getColumnIndex("instanceId"));
        long planDate = cursor.getLong(cursor.getColumnIndex("planDate"));

        CourseResult courseResult = new CourseResult(serverId, courseId, courseType, courseName, userId,
                practiseTime, starCount, awardMsg, isDetection, detectionType, uploadStatus);
        courseResult.setTrainingTime(trainingTime);
        courseResult.setInstanceId(instanceId);
        courseResult.setPlanDate(planDate);
        return courseResult;
    }

    /**
     * Same filter as queryOffLineData, with LIMIT 1 after the DESC order, so it returns the newest
     * pending row. It returns null when there is no such row or when an exception is caught.
     */
    public CourseResult queryNewestResult() {
        Cursor cursor = null;
        CourseResult courseResult = null;
        try {
            CurriculumOpenHelper curriculumHelper = CurriculumOpenHelper.getHelper();
            curriculumHelper.isOpen();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM ")
                    .append("CourseResult")
                    .append(" WHERE (")
                    .append("serverId")
                    .append(" = '' or ")
                    .append("serverId")
                    .append(" IS NULL or isDetection=1) and ")
                    .append("userId")
                    .append("='")
                    .append(BaseUserInfo.getUserId())
                    .append("'")
                    .append(" order by ")
                    .append("practiseTime")
                    .append(" DESC  LIMIT 1");
            Logger.e("queryOffLineData", sql.toString());
            cursor = curriculumHelper.getWritableDatabase().rawQuery(sql.toString(), new String[]{});
            cursor.moveToFirst();
            Logger.e("CourseResult.SERVER_ID", "serverId");
            if (cursor.getCount() > 0) {
                courseResult = analysisCursor(cursor);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return courseResult;
    }

    /**
     * Removes the summary row and its DetectionResult through the two DAOs' entity deletes; breath
     * and intonation detail rows are not touched.
     */
    public void deleteByTime(CourseResult courseResult) {
        Logger.e("deleteByTime", "删除CourseResult result:------------------------" + courseResult.getDetectionResult());
        resultDao.delete(CourseResult.class, courseResult);
        detectionDao.delete(DetectionResult.class, courseResult.getDetectionResult());
    }

    // 离线数据超过20条时，在后台删除最早的一条记录及其详细数据
    private void checkOffLineDataCount() {
        // The handler runs on the background thread that postToBackground hands it to, not on the
        // caller's thread.
        Task task = new Task(0, new ITaskHandler() {
            @Override
            public void handler(Task task, int msg, Object[] args) {
                // The count and the oldest-row query below both consider only rows with an empty
                // or NULL serverId for the current user.
                if (queryUnsyncedCount() > 20) {
                    resultDao.openHelper();

                    // In SQLite, bare columns next to min() take their values from the row that
                    // holds the minimum. For example, if the oldest pending row has practiseTime
                    // 1000, courseType 1 and isDetection 0, this returns 1000, 1, 0. The count
                    // check above ensures at least one matching row exists.
                    Cursor cursor = resultDao.curriculumOpenHelper.getWritableDatabase().
                            rawQuery("SELECT min(practiseTime) as top, courseType , isDetection FROM CourseResult where userId=" + BaseUserInfo.getUserId() + " and (serverId ='' or serverId ISNULL)", new String[]{});
                    if (cursor != null) {
                        cursor.moveToFirst();
                        long time = cursor.getLong(0);
                        int courseType = cursor.getInt(1);
                        int isDetection = cursor.getInt(2);
                        cursor.close();
                        Logger.e("delete Old record", "delete from CourseResult where CourseResult.practiseTime ='" + time + "'");
                        // The delete matches on practiseTime alone, so it removes every
                        // CourseResult row with that time.
                        resultDao.curriculumOpenHelper.getWritableDatabase().execSQL("delete from CourseResult where CourseResult.practiseTime ='" + time + "'");
                        String table;
                        // Table choice: isDetection other than 0 selects DetectionResult;
                        // otherwise courseType 0 selects CourseBreath and 1 selects
                        // CourseIntonation. Any other type returns at once, which skips both the
                        // detail delete and the event below.
                        if (isDetection == 0) {
                            switch (courseType) {
                                case 0:
                                    table = "CourseBreath";
                                    break;
                                case 1:
                                    table = "CourseIntonation";
                                    break;
                                default:
                                    return;
                            }
                        } else {
                            table = "DetectionResult";
                        }

                        resultDao.curriculumOpenHelper.getWritableDatabase().execSQL("delete from " + table + " where practiseTime ='" + time + "'");
                    }

                }
                // Fires after every check, whether or not a record was trimmed, except on the
                // early return above.
                EventProxy.notifyEvent(IEventConstant.EVENT_NEW_UPLOAD_DATA);
            }
        });
        task.postToBackground();
    }

    // 当前用户未上传（serverId为空或NULL）的记录条数，查询失败时返回0
    private long queryUnsyncedCount() {
        // longForQuery returns the first column of the first row, here the count; userId is bound
        // as a string argument. On an exception the method returns 0, which stays below the trim
        // threshold.
        try {
            resultDao.openHelper();
            return DatabaseUtils.longForQuery(resultDao.curriculumOpenHelper.getWritableDatabase(),
                    "SELECT count(*) FROM CourseResult where userId=? and (serverId ='' or serverId ISNULL)",
                    new String[]{String.valueOf(BaseUserInfo.getUserId())});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


}
