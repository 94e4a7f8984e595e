/*
 * Saves course practise results through the generic DAO base, optionally deleting the stored
 * practise files of leading entries first so that a count limit holds.
 */
package com.wu.main.model.database.curriculum;

import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.entity.course.CourseResult;

import java.util.List;

/**
 * 课程练习保存记录
 */
@SuppressWarnings("unchecked")
class CurriculumResultDao extends CurriculumDaoManger<CourseResult> {

    /**
     * Any exception from the insert is printed and swallowed, so callers get no signal of failure.
     */
    @SuppressWarnings({"UnusedReturnValue", "UnnecessaryDefault"})
    public void insertCourse(CourseResult result){
        try {
            super.insert(CourseResult.class, result);
        }catch (Exception ise){
            ise.printStackTrace();
        }
    }

    void insertCourseWithLimit(CourseResult result, int max) {
        if (result != null) {
            List<CourseResult> list = super.queryAll(CourseResult.class);
            if (list != null && list.size() >= max) {
                // Once the list holds max or more entries, the first size-(max-1) items lose their
                // practise folders. With max 5 and 7 entries, items 0 to 2 are cleared. max must
                // be at least 1, because with 0 the end index passes the list size.
                List<CourseResult> leftList = list.subList(0, list.size() - (max - 1));
                for (CourseResult item : leftList) {
                    if (item != null) {
                        String courseResultPath = SDCardConfig.PRACTISE_USER_PATH(item.getCourseId(), item.getPractiseTime());
                        SDCardUtils.deletePath(courseResultPath);
                    }
                }

            }
            insertCourse(result);
        }
    }
}
