package com.wu.main.controller;

import static com.wu.main.controller.CoursesJobsTest.device;
import static com.wu.main.controller.CoursesJobsTest.mic;
import static com.wu.main.controller.CoursesJobsTest.next;
import static com.wu.main.controller.CoursesJobsTest.ok;
import static com.wu.main.controller.CoursesJobsTest.run;
import static com.wu.main.controller.CoursesJobsTest.tap;
import static com.wu.main.controller.CoursesScreensTest.app;
import static com.wu.main.controller.CoursesScreensTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.wu.main.R;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationPractiseActivity;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationRestActivity;
import com.wu.main.controller.activities.course.practise.intonation.PracticeIntonationResultActivity;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.model.data.course.TrainData;
import com.wu.main.model.database.curriculum.CourseResultDao;
import com.wu.main.model.info.course.TrainHistoryResultModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The course practices other than breath, through their screens on the engine and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CoursePracticeJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Lets the practice screen run until it opens the next screen, and opens that. */
    private static Activity practise() throws Exception {
        run(() -> {
            ok();
            return shadowOf(app()).peekNextStartedActivity() != null;
        });
        return next();
    }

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
        CourseResult[] saved = new CourseResult[1];
        run(() -> {
            for (CourseResult r : new CourseResultDao().queryCourseResult()) {
                saved[0] = r.getCourseId() == 102 ? r : saved[0];
            }
            return saved[0] != null;
        });
        assertEquals(2, new CourseResultDao().queryCourseIntonationPractise(saved[0].getServerId()).size());

        List<TrainHistoryResultModel> history = new ArrayList<>();
        boolean[] asked = new boolean[1];
        run(() -> {
            if (!asked[0]) {
                asked[0] = true;
                new TrainData(app()).trainHistory("102", new TrainData.ITrainHistory() {
                    public void onSuccess(ArrayList<TrainHistoryResultModel> models) {
                        history.addAll(models);
                        asked[0] = false;
                    }

                    public void onFailed() {
                        asked[0] = false;
                    }
                });
            }
            return !history.isEmpty();
        });
        assertEquals(2, history.get(history.size() - 1).getPassCount());
    }
}
