package com.wu.main.controller;

import static com.wu.main.controller.CoursesJobsTest.device;
import static com.wu.main.controller.CoursesJobsTest.history;
import static com.wu.main.controller.CoursesJobsTest.mic;
import static com.wu.main.controller.CoursesJobsTest.next;
import static com.wu.main.controller.CoursesJobsTest.ok;
import static com.wu.main.controller.CoursesJobsTest.practise;
import static com.wu.main.controller.CoursesJobsTest.saved;
import static com.wu.main.controller.CoursesJobsTest.run;
import static com.wu.main.controller.CoursesJobsTest.tap;
import static com.wu.main.controller.CoursesScreensTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.wu.main.R;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationPractiseActivity;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationRestActivity;
import com.wu.main.controller.activities.course.practise.intonation.PracticeIntonationResultActivity;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.model.database.curriculum.CourseResultDao;
import com.wu.main.model.info.course.TrainHistoryResultModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The course practices other than breath, through their screens on the engine and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CoursePracticeJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anIntonationPracticeScoresTheSungNotesAndItsSubmittedResultIsSavedAndComesBackInTheHistory() throws Exception {
        login();
        device();
        mic(tmp, new double[]{220, 3});
        CoursesScreensTest.open(CoursesScreensTest.in(CourseIntonationPractiseActivity.class, "courseId", 102));
        // the course's media download, the headset reminder, the first step's note is sung; the
        // rest step shows its result, then practice goes on with the last step
        Activity rest = practise();
        assertTrue(rest instanceof CourseIntonationRestActivity);
        tap(rest.findViewById(R.id.btv_continue));
        assertTrue(next() instanceof CourseIntonationPractiseActivity);
        Activity result = practise();
        assertTrue(result instanceof PracticeIntonationResultActivity);
        tap(result.findViewById(R.id.i_know_btn));
        run(() -> {
            ok();
            return result.isFinishing();
        });
        CourseResult saved = saved(102);
        assertEquals(2, new CourseResultDao().queryCourseIntonationPractise(saved.getServerId()).size());
        List<TrainHistoryResultModel> history = history("102");
        assertEquals(2, history.get(history.size() - 1).getPassCount());
    }
}
