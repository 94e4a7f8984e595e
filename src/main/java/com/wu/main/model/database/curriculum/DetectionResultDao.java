/*
 * Inserts detection results and removes the ones tied to a course result by its practise time.
 */
package com.wu.main.model.database.curriculum;

import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.DetectionResult;

public class DetectionResultDao  extends CurriculumDaoManger<DetectionResult> {

    public void insert(DetectionResult result){
        try {
            super.insert(DetectionResult.class, result);
        }catch (Exception ise){
            ise.printStackTrace();
        }
    }

    public void delete(CourseResult result) {
        // Deletes every detection row whose practiseTime equals the course result's, so several
        // rows can go in one call.
        super.deleteBuilder(DetectionResult.class,"practiseTime", result.getPractiseTime());
    }
}
