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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.welrelia.main.AudioEnginesTest;
import com.wu.main.R;
import com.wu.main.controller.activities.course.practise.breath.CourseBreathPractiseActivity;
import com.wu.main.controller.activities.course.practise.breath.PracticeBreathResultActivity;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationPractiseActivity;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationRestActivity;
import com.wu.main.controller.activities.course.practise.intonation.PracticeIntonationResultActivity;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.entity.course.CourseIntonationPractiseResult;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.model.database.curriculum.CourseResultDao;
import com.wu.main.model.info.course.TrainHistoryResultModel;
import com.wu.main.widget.view.frequency.SonogramView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The course practices, through their screens on the engine and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CoursePracticeJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aBreathStepPassesWhenTheNoteIsHeldForItsTestTimeCountedFromTheVoicesStart() throws Exception {
        breathPractice();
        // the first step hears its voice; the second step hears a note held 4 s
        mic(tmp, new double[]{0, 3}, new double[]{220, 4});
        Activity result = practise();
        assertTrue(result instanceof PracticeBreathResultActivity);
        tap(result.findViewById(R.id.i_know_btn));
        run(() -> {
            ok();
            return result.isFinishing();
        });
        for (CourseBreathPractiseResult step : new CourseResultDao().queryCourseBreathPractise(saved(101).getServerId())) {
            assertEquals(step.getLevel() == 1 ? 10 : 4, step.getTime(), 0.5);
        }
        List<TrainHistoryResultModel> history = history("101");
        assertEquals(1, history.get(history.size() - 1).getPassCount());
        assertEquals(1, history.get(history.size() - 1).getNoPassCount());
    }

    @Test
    public void anIntonationPracticeScoresTheSungNotesAndItsSubmittedResultIsSavedAndComesBackInTheHistory() throws Exception {
        login();
        device();
        // after the steps' 3 s lead-in, do re mi fa sol from middle C: the first step's notes; the
        // last step's are sol fa mi re do
        mic(tmp, new double[]{0, 3}, new double[]{261.63, 1}, new double[]{293.66, 1}, new double[]{329.63, 1},
                new double[]{349.23, 1}, new double[]{392.00, 1});
        CoursesScreensTest.open(CoursesScreensTest.in(CourseIntonationPractiseActivity.class, "courseId", 102));
        // the course's media download, the headset reminder, the first step's notes are sung; the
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
        List<CourseIntonationPractiseResult> steps = new CourseResultDao().queryCourseIntonationPractise(saved.getServerId());
        assertEquals(2, steps.size());
        for (CourseIntonationPractiseResult step : steps) {
            assertTrue(step.getLevel() + ": " + step.getScore(), step.getLevel() == 1 ? step.getScore() >= 80 : step.getScore() < 40);
        }
        List<TrainHistoryResultModel> history = history("102");
        assertEquals(1, history.get(history.size() - 1).getPassCount());
    }

    @Test
    public void anIntonationStepHeardAt16kHzScoresTheSungNotesAsAt44kHz() throws Exception {
        login();
        device();
        // the first step's notes as above, heard at 16 kHz
        AudioEnginesTest.mic(tmp.newFile(), 16000, new double[]{0, 0, 3}, new double[]{261.63, 0.5, 1}, new double[]{293.66, 0.5, 1},
                new double[]{329.63, 0.5, 1}, new double[]{349.23, 0.5, 1}, new double[]{392.00, 0.5, 1});
        CoursesScreensTest.open(CoursesScreensTest.in(CourseIntonationPractiseActivity.class, "courseId", 102));
        CourseResult result = practise().getIntent().getParcelableExtra("result");
        assertTrue("score " + result.getIntonationResultList().get(0).getScore(), result.getIntonationResultList().get(0).getScore() >= 80);
    }

    @Test
    public void aBreathPracticeDrawsAPassingVoiceOnItsChartsAboveTheStandardLineAndFailsAWeakOne() throws Exception {
        Activity practice = breathPractice();
        SonogramView voice = practice.findViewById(R.id.ov_oscillogram);
        int line = Integer.parseInt(((TextView) practice.findViewById(R.id.btv_power)).getText().toString());
        // the breath charts' top is 50; the second step hears a soft note held for the course's 10 s
        assertTrue(voice.getData().stream().allMatch(p -> p.getValue() <= 50));
        AudioEnginesTest.mic(tmp.newFile(), new double[]{0, 0, 3}, new double[]{220, 0.05, 10.5});
        Activity result = practise();
        tap(result.findViewById(R.id.i_know_btn));
        run(() -> {
            ok();
            return result.isFinishing();
        });
        for (CourseBreathPractiseResult step : new CourseResultDao().queryCourseBreathPractise(saved(101).getServerId())) {
            assertTrue(step.getPower() + " / " + line, step.getLevel() == 1 ? step.getPower() >= line : step.getPower() < line);
        }
        List<TrainHistoryResultModel> history = history("101");
        assertEquals(1, history.get(history.size() - 1).getNoPassCount());
    }

    @Test
    public void aHomeworkPracticeWhoseRecordingsAreNotOnTheCardIsStillSubmitted() throws Exception {
        breathPractice(2);
        mic(tmp, new double[]{0, 3}, new double[]{220, 4});
        Activity result = practise();
        assertEquals("提交作业", ((TextView) result.findViewById(R.id.i_know_btn).findViewById(R.id.button_ls)).getText().toString());
        // the practice's recordings are gone from the card before 提交作业
        CourseResult practised = result.getIntent().getParcelableExtra("result");
        for (CourseBreathPractiseResult step : practised.getBreathResultList()) {
            new File(step.getAudioPath()).delete();
        }
        tap(result.findViewById(R.id.i_know_btn));
        // the result is submitted and its success dialog closes the screen
        run(() -> {
            ok();
            return result.isFinishing();
        });
    }

    @Test
    public void theButtonsOfAPractiseOpenedByIdDoNothingWhileItsCourseStillLoads() throws Exception {
        login();
        Activity practice = CoursesScreensTest.open(CoursesScreensTest.in(CourseBreathPractiseActivity.class, "courseId", 101));
        // start, example video, steps: before the permission check has asked for the course
        tap(practice.findViewById(R.id.iv_middle));
        tap(practice.findViewById(R.id.btv_practise_time));
        tap(practice.findViewById(R.id.right_define_layout));
        assertFalse(practice.isFinishing());
    }

    /** Signs in and opens 腹式呼吸入门 hearing 3 s of quiet (the room), then a note held for the course's 10 s, until its chart has the voice. */
    private Activity breathPractice() throws Exception {
        return breathPractice(0);
    }

    /** As breathPractice(), as a practice of that type (2: a class's homework) opens it. */
    private Activity breathPractice(int practiceType) throws Exception {
        login();
        device();
        mic(tmp, new double[]{0, 3}, new double[]{220, 10.5});
        Activity practice = CoursesScreensTest.open(CoursesScreensTest.in(CourseBreathPractiseActivity.class, "courseId", 101,
                "practiceType", practiceType));
        SonogramView voice = practice.findViewById(R.id.ov_oscillogram);
        run(() -> {
            ok();
            return !voice.getData().isEmpty();
        });
        return practice;
    }
}
