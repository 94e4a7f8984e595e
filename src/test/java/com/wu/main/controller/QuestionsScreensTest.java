/*
 * Smoke-tests that each question, answer, practice and lesson screen starts under Robolectric from
 * an intent carrying the extras its callers put, first as a student and then as a teacher. Two
 * flows follow: deleting a recording from the ask tab, and a pay result arriving at a freshly
 * built home activity. The tests rely on QuestionsJobsTest for signing in, asking a question and
 * checking what is on screen, and on CoursesJobsTest for device setup and waiting. A question id
 * made by QuestionsJobsTest.ask is passed to every screen that needs one.
 */
package com.wu.main.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.wu.main.JiaoChangActivity;
import com.wu.main.R;
import com.wu.main.app.pay.PayType;
import com.wu.main.controller.activities.ask.GuideDetailActivity;
import com.wu.main.controller.activities.ask.GuidePayHintPanelActivity;
import com.wu.main.controller.activities.ask.GuideTeacherDetailActivity;
import com.wu.main.controller.activities.ask.PracticeAudioBreathActivity;
import com.wu.main.controller.activities.ask.PracticeAudioIntonationActivity;
import com.wu.main.controller.activities.ask.PracticeAudioMainActivity;
import com.wu.main.controller.activities.ask.PracticeAudioSkillActivity;
import com.wu.main.controller.activities.ask.QAPlayAudioActivity;
import com.wu.main.controller.activities.ask.QARecommendCourseActivity;
import com.wu.main.controller.activities.ask.QARecordAudioActivity;
import com.wu.main.controller.activities.ask.answer.BodyDiagnosisDetailActivity;
import com.wu.main.controller.activities.ask.answer.LessonSearchActivity;
import com.wu.main.controller.activities.ask.answer.OverallEvaluationActivity;
import com.wu.main.controller.activities.ask.answer.QAAnswerActivity;
import com.wu.main.controller.activities.ask.answer.QAAudioEditActivity;
import com.wu.main.controller.activities.ask.answer.QALessonEditActivity;
import com.wu.main.controller.activities.ask.answer.QAPlanEditActivity;
import com.wu.main.controller.activities.ask.answer.QAPointDetailActivity;
import com.wu.main.controller.activities.ask.answer.QAPointListActivity;
import com.wu.main.controller.activities.ask.answer.QAReplyQuestionActivity;
import com.wu.main.controller.activities.ask.answer.QATeacherAnswerDetailActivity;
import com.wu.main.controller.activities.ask.answer.QATextEditActivity;
import com.wu.main.controller.activities.ask.lrc.LrcDetailActivity;
import com.wu.main.controller.activities.ask.lrc.LrcSearchActivity;
import com.wu.main.controller.activities.ask.question.LocalMusicListActivity;
import com.wu.main.controller.activities.ask.question.QACreateQuestionActivity;
import com.wu.main.controller.activities.ask.question.QAOutlookActivity;
import com.wu.main.controller.activities.ask.question.QAQuestionActivity;
import com.wu.main.controller.activities.ask.question.QAQuestionAgainActivity;
import com.wu.main.controller.activities.ask.question.QAQuestionRateActivity;
import com.wu.main.controller.activities.ask.question.QAQuestionRuleActivity;
import com.wu.main.controller.activities.ask.question.QAStudentQuestionDetailActivity;
import com.wu.main.controller.activities.lesson.LessonDetailActivity;
import com.wu.main.controller.activities.lesson.TipPanelActivity;
import com.wu.main.controller.fragments.QAFragment;
import com.wu.main.model.info.ask.DialogueInfo;
import com.wu.main.model.info.ask.PointInfo;
import com.wu.main.model.info.user.history.SimpleUserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every screen of the questions and lessons area opens from an intent like its callers build.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionsScreensTest {

    /**
     * Builds each intent's activity in order, loading the class named by the intent's component,
     * and runs it through setup (create, start, resume, visible). Any throwable from loading or
     * from the screen's lifecycle is rethrown as an AssertionError whose message is the class
     * name, so a failure names the screen that broke. Intents after the failing one are not
     * opened.
     */
    static void open(Intent... intents) {
        for (Intent intent : intents) {
            String name = intent.getComponent().getClassName();
            try {
                // asSubclass turns the loaded class into Class<? extends Activity>. A component
                // naming a class that is not an Activity fails here with ClassCastException, which
                // is caught and reported like any other failure.
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            } catch (Throwable e) {
                throw new AssertionError(name, e);
            }
        }
    }

    @Test
    public void studentScreensOpen() throws Exception {
        // The question is asked as the student first so the detail, again, rate and guide screens
        // get a real id. The screens below receive it under both "question_id" and "questionId",
        // each spelled as its own intent puts it.
        String q = QuestionsJobsTest.ask(QuestionsJobsTest.STUDENT, "高音总是破音");
        Context c = RuntimeEnvironment.getApplication();
        // The teacher passed to the rating screen is built from a JSON object, the way the model
        // reads it.
        SimpleUserInfo teacher = new SimpleUserInfo(new JSONObject("{\"userId\":10002,\"nickname\":\"王老师\"}"));
        open(new Intent(c, QAQuestionActivity.class),
                new Intent(c, QAOutlookActivity.class),
                new Intent(c, QAQuestionRuleActivity.class),
                new Intent(c, QACreateQuestionActivity.class).putExtra("question_price", 1000).putExtra("question_cost", 500),
                new Intent(c, QAStudentQuestionDetailActivity.class).putExtra("question_id", q),
                new Intent(c, QAQuestionAgainActivity.class).putExtra("question_id", q).putExtra("askInfo", new DialogueInfo()),
                new Intent(c, QAQuestionRateActivity.class).putExtra("questionId", q).putExtra("userInfo", teacher),
                new Intent(c, GuideDetailActivity.class).putExtra("question_id", q),
                new Intent(c, GuidePayHintPanelActivity.class).putExtra("questionId", q),
                new Intent(c, LocalMusicListActivity.class),
                new Intent(c, LrcSearchActivity.class),
                new Intent(c, LrcDetailActivity.class).putExtra("mSongName", "小幸运").putExtra("mSingerName", "田馥甄").putExtra("mLrcUrl", ""),
                new Intent(c, QARecordAudioActivity.class),
                new Intent(c, QAPlayAudioActivity.class).putExtra("audioPath", "/nonexistent/a.wav").putExtra("duration", 3),
                new Intent(c, PracticeAudioMainActivity.class),
                new Intent(c, PracticeAudioBreathActivity.class).putExtra("id", "1"),
                new Intent(c, PracticeAudioIntonationActivity.class).putExtra("id", "1"),
                new Intent(c, PracticeAudioSkillActivity.class).putExtra("id", "1"),
                new Intent(c, LessonDetailActivity.class).putExtra("lessonId", 202).putExtra("questionId", q),
                new Intent(c, TipPanelActivity.class).putExtra("id", "202").putExtra("payType", PayType.lessonTip));
        // After the activities, the QA tab is attached to a plain Activity so the fragment's own
        // view setup is exercised outside its usual home screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow runs the transaction synchronously, so the fragment's view is created before
        // the test returns rather than on a later looper turn.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new QAFragment(), QAFragment.TAG).commitNow();
    }

    @Test
    public void teacherScreensOpen() throws Exception {
        // The question belongs to the student. The teacher who signs in next therefore sees a
        // question from another user on the answer screens.
        String q = QuestionsJobsTest.ask(QuestionsJobsTest.STUDENT, "气息不稳");
        QuestionsJobsTest.login(QuestionsJobsTest.TEACHER);
        Context c = RuntimeEnvironment.getApplication();
        // The point screen reads its subject from a PointInfo extra built from JSON, not from an
        // id.
        PointInfo point = new PointInfo(new JSONObject("{\"pointId\":1,\"name\":\"气息\"}"));
        open(new Intent(c, QAAnswerActivity.class),
                new Intent(c, QATeacherAnswerDetailActivity.class).putExtra("question_id", q),
                new Intent(c, QAReplyQuestionActivity.class).putExtra("question_id", q),
                new Intent(c, QATextEditActivity.class).putExtra("questionStr", "音准").putExtra("coachEnum", 1).putExtra("question_intro", "多练"),
                new Intent(c, QAAudioEditActivity.class).putExtra("questionStr", "音准").putExtra("coachEnum", 1),
                new Intent(c, QAPlanEditActivity.class),
                new Intent(c, QALessonEditActivity.class),
                new Intent(c, LessonSearchActivity.class),
                new Intent(c, QAPointListActivity.class),
                new Intent(c, QAPointDetailActivity.class).putExtra("pointInfo", point),
                new Intent(c, QARecommendCourseActivity.class),
                new Intent(c, GuideTeacherDetailActivity.class).putExtra("question_id", q),
                new Intent(c, BodyDiagnosisDetailActivity.class).putExtra("question_id", q).putExtra("remarkTagLit", "[]"),
                new Intent(c, OverallEvaluationActivity.class).putExtra("question_id", q).putExtra("remarkTagLit", "[]").putExtra("diagnoseInfo", "[]"));
    }

    @Test
    public void aQuestionDeletedWhileRecordingGoesBackToTheAskScreen() throws Exception {
        // The student must be signed in before the QA tab is created, since the tab is built
        // against the current user.
        QuestionsJobsTest.login(QuestionsJobsTest.STUDENT);
        CoursesJobsTest.device();
        QAFragment tab = new QAFragment();
        // The tab is added to the shared host from QuestionsJobsTest, and commitNow makes getView
        // non-null on the next line.
        QuestionsJobsTest.host.getFragmentManager().beginTransaction().add(android.R.id.content, tab, QAFragment.TAG).commitNow();
        // The delete layout is looked up once here. The same view is then waited on and clicked
        // after recording starts.
        View v = tab.getView(), delete = v.findViewById(R.id.recording_delete_layout);
        v.findViewById(R.id.record_layout).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.state_list)).performItemClick(null, 1, 1); // 直接演唱
        // The delete button is clicked only once it is on screen; clicking it while hidden would
        // not exercise the delete path.
        CoursesJobsTest.run(() -> QuestionsJobsTest.onScreen(delete));
        delete.performClick();
        // android.R.id.button3 is the AlertDialog's neutral button, which this confirmation dialog
        // uses for its yes answer.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick(); // 是
        // Running the main looper 500 ms forward lets the delayed posts after the delete run
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After the delete, the record entry must be back on screen and the listen-confirm control
        // must be hidden.
        assertTrue(QuestionsJobsTest.onScreen(v.findViewById(R.id.record_layout)));
        assertFalse(v.findViewById(R.id.listen_sure).isShown());
    }

    @Test
    public void aPaidQuestionsResultReachesAHomeOnAnotherTab() throws Exception {
        QuestionsJobsTest.login(QuestionsJobsTest.STUDENT);
        // The home is built fresh and its result callback is fired directly, without the pay panel
        // ever being started from it.
        JiaoChangActivity home = Robolectric.buildActivity(JiaoChangActivity.class).setup().get();
        // the pay panel's answer, as it comes to a home recreated on its first tab
        shadowOf(home).callOnActivityResult(512, Activity.RESULT_OK, new Intent().putExtra("complete", true).putExtra("questionId", "q1"));
        // Handling the result must not finish the home activity.
        assertFalse(home.isFinishing());
    }
}
