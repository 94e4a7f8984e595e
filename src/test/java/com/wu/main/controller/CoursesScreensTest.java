/*
 * Tests the courses area's screens and provides the helpers that the other course tests import.
 * login signs the seeded student in through LoginData, and train and plans fetch data through
 * CourseData. in builds an intent from name and value pairs, open builds the activity that intent
 * names, and reachable decides whether a finger could reach a view. everyScreenOpens opens a list
 * of screens with the extras each one reads and reports every crash at once. The remaining tests
 * give single result, replay and plan screens a hand-built CourseResult or answer and check what
 * they show or start.
 */
package com.wu.main.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.controller.activities.course.OffLineDataActivity;
import com.wu.main.controller.activities.course.VideoPlayActivity;
import com.wu.main.controller.activities.course.back_listen.BaseBackToListenToActivity;
import com.wu.main.controller.activities.course.back_listen.PlayOscillogramActivity;
import com.wu.main.controller.activities.course.back_listen.PlayStabilityViewActivity;
import com.wu.main.controller.activities.course.back_listen.PlayVoicePrintViewActivity;
import com.wu.main.controller.activities.course.back_listen.PlayVoiceRangeViewActivity;
import com.wu.main.controller.activities.course.detection.breath.BreathDetectionActivity;
import com.wu.main.controller.activities.course.detection.breath.BreathDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.breath.BreathDetectionResultActivity;
import com.wu.main.controller.activities.course.detection.gamut.GamutDetectionActivity;
import com.wu.main.controller.activities.course.detection.gamut.GamutDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.gamut.GamutDetectionRecordActivity;
import com.wu.main.controller.activities.course.detection.gamut.GamutDetectionResultActivity;
import com.wu.main.controller.activities.course.detection.intonation.IntonationDetectionActivity;
import com.wu.main.controller.activities.course.detection.intonation.IntonationDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.intonation.IntonationDetectionRecordActivity;
import com.wu.main.controller.activities.course.detection.intonation.IntonationDetectionResultActivity;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionActivity;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionRecordActivity;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionResultActivity;
import com.wu.main.controller.activities.course.practise.CourseDemoActivity;
import com.wu.main.controller.activities.course.practise.CourseIntroduceActivity;
import com.wu.main.controller.activities.course.practise.CoursePointsActivity;
import com.wu.main.controller.activities.course.practise.CourseStepsActivity;
import com.wu.main.controller.activities.course.practise.PracticeRecommendActivity;
import com.wu.main.controller.activities.course.practise.PracticeResultActivity;
import com.wu.main.controller.activities.course.practise.PracticeSearchActivity;
import com.wu.main.controller.activities.course.practise.PractiseFilterActivity;
import com.wu.main.controller.activities.course.practise.PractiseListActivity;
import com.wu.main.controller.activities.course.practise.breath.CourseBreathPractiseActivity;
import com.wu.main.controller.activities.course.practise.breath.CourseBreathPractiseResultActivity;
import com.wu.main.controller.activities.course.practise.breath.CourseBreathRestActivity;
import com.wu.main.controller.activities.course.practise.breath.PracticeBreathResultActivity;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationPractiseActivity;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationPractiseRestActivity;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationPractiseResultActivity;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationRestActivity;
import com.wu.main.controller.activities.course.practise.intonation.PracticeIntonationResultActivity;
import com.wu.main.controller.activities.course.practise.skill.CourseSkillPractiseActivity;
import com.wu.main.controller.activities.course.practise.skill.CourseSkillPractiseRestActivity;
import com.wu.main.controller.activities.course.practise.skill.CourseSkillPractiseResultActivity;
import com.wu.main.controller.activities.document.RecordActivity;
import com.wu.main.controller.activities.document.SearchLycActivity;
import com.wu.main.controller.activities.document.VoiceDocumentActivity;
import com.wu.main.controller.activities.user.DetectionRecordActivity;
import com.wu.main.controller.activities.user.PracticeHistoryActivity;
import com.wu.main.controller.activities.user.PracticeResultBreathActivity;
import com.wu.main.controller.activities.user.PracticeResultIntonationActivity;
import com.wu.main.controller.activities.user.PracticeResultSkillActivity;
import com.wu.main.controller.activities.user.TestRecordActivity;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.entity.course.CourseInfo;
import com.wu.main.entity.course.CourseIntonationPractiseResult;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.entity.course.TrainInfo;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.model.data.course.PlanAddWay;
import com.wu.main.model.data.login.LoginData;
import com.wu.main.model.info.check.CheckInfo;
import com.wu.main.model.info.detection.intonation.IntonationResultInfo;
import com.wu.main.model.info.plan.PlanDetail;
import com.wu.main.model.info.plan.PlanInfo;
import com.wu.main.testing.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The courses area's screens (course, detection, practise, back_listen, document, the user's
 * practice results and test records) and the jobs they do against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesScreensTest {

    /**
     * The application serves as context for the data classes, and its shadow records the
     * activities that screens start.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs the seed student in through the app's own login (once per sandbox). */
    static void login() throws Exception {
        // The backend is started before any login request.
        Backend.start();
        if (UserInfoUtils.isLogin()) {
            UserInfoUtils.clearUser(); // whoever an earlier test left signed in
        }
        // Logs in through the app's own LoginData, so the user info is stored the way the app
        // stores it.
        new LoginData(app()).loginEmail("student@jiaochang.test", "student123");
        // Blocks until UserInfoUtils reports a logged-in user.
        Backend.waitFor(UserInfoUtils::isLogin);
    }

    /** A training course's detail as the app fetches it. */
    static TrainDetailInfo train(int id) throws Exception {
        // A holder array so the listener can hand back the detail; waitFor polls it.
        final TrainDetailInfo[] got = new TrainDetailInfo[1];
        new CourseData(app()).getTrainInfo(id, new CourseData.ITrainDetailListener() {
            public void onSuccess(TrainDetailInfo info) {
                got[0] = info;
            }

            public void onError(int errorCode, String msg, boolean handled) {
            }
        });
        Backend.waitFor(() -> got[0] != null);
        return got[0];
    }

    /** An intent for the screen with extras given as name, value pairs. */
    static Intent in(Class<?> c, Object... extras) {
        // Extras alternate name then value, so extras[k] must be a String and an odd count runs
        // past the end of the array. For example, in(C, "score", 80, "audioPath", audio) gives an
        // int extra and then a String extra.
        Intent i = new Intent(app(), c);
        for (int k = 0; k < extras.length; k += 2) {
            String n = (String) extras[k];
            Object v = extras[k + 1];
            // ArrayList is tested before Parcelable so a list goes in as a parcelable array list;
            // its elements must be Parcelable, and an empty list passes.
            if (v instanceof ArrayList) {
                i.putParcelableArrayListExtra(n, (ArrayList<? extends Parcelable>) v);
            } else if (v instanceof Parcelable) {
                i.putExtra(n, (Parcelable) v);
            } else if (v instanceof Integer) {
                // Unboxing picks the putExtra overload for the primitive type, so the screen can
                // read the value with getIntExtra; without it, an Integer would fall through to
                // the Serializable branch.
                i.putExtra(n, (int) (Integer) v);
            } else if (v instanceof Long) {
                i.putExtra(n, (long) (Long) v);
            } else if (v instanceof Boolean) {
                i.putExtra(n, (boolean) (Boolean) v);
            } else if (v instanceof Float) {
                i.putExtra(n, (float) (Float) v);
            } else {
                // Everything else, Strings included, is put as Serializable; a value that is not
                // Serializable throws ClassCastException here.
                i.putExtra(n, (Serializable) v);
            }
        }
        return i;
    }

    /** As a finger finds the view: shown, sized, and in the window or in a scrolling parent. */
    static boolean reachable(View v) {
        // A hidden view, or one laid out with zero width or height, can never be touched.
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        // A ScrollView or HorizontalScrollView ancestor could scroll the view into sight, so it
        // counts as reachable even if it is off screen now. A RecyclerView is neither, so rows
        // inside one fall through to the visible-rect test.
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof ScrollView || p instanceof HorizontalScrollView) {
                return true;
            }
        }
        // Without such an ancestor, some part of the view must lie inside the window.
        return v.getGlobalVisibleRect(new Rect());
    }

    static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component name, so intents from in and intents the app
        // started can both be opened.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Building with the intent lets the screen read its extras; setup takes it through create,
        // start, resume and visible.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    @Test
    public void everyScreenOpens() throws Exception {
        login();
        // Two real details from the backend, one breath course and one intonation course, to pass
        // as the screens' extras.
        TrainDetailInfo breath = train(101), intonation = train(102);
        // the stand-in's catalogue has no skill course (type 2): one in the detail's own shape
        TrainDetailInfo skill = new TrainDetailInfo(new JSONObject().put("trainId", 109).put("trainType", 2).put("name", "唱功")
                .put("trainInfo", "{step:[{name:'开口',action:[{video:'s.mp4',audio:['s.mp3']}]}],pointVideo:[]}"));
        // CourseInfo wraps a fetched detail's train info with coursesType 0 for breath and 1 for
        // intonation; these are the objects passed as "course" and "courseInfo" to the older
        // result screens below.
        CourseInfo oldBreath = new CourseInfo(new JSONObject().put("coursesType", 0).put("coursesInfo", breath.getTrainInfo()));
        CourseInfo oldIntonation = new CourseInfo(new JSONObject().put("coursesType", 1).put("coursesInfo", intonation.getTrainInfo()));
        // One result with a single pass record, shared by the practise, rest and result screens.
        CourseResult result = new CourseResult(0, 101, breath.getName(), System.currentTimeMillis());
        result.addPassInfo(true, true, false);
        CheckInfo check = new CheckInfo(new JSONObject("{checkId:4,name:'气息检测',singAudio:'sing.mp3',warningAudio:'warn.mp3',prologueVideo:'check4_prologue.mp4'}"));
        // Paths under the app's cache directory, given to result screens as their recording and
        // point files.
        String audio = app().getCacheDir() + "/a.m4a", points = app().getCacheDir() + "/a_point.txt";
        List<Intent> intents = new ArrayList<>();
        intents.add(in(OffLineDataActivity.class));
        intents.add(in(VideoPlayActivity.class, "key_title", "示范", "key_url", "http://127.0.0.1/x.mp4"));
        intents.add(in(PlayOscillogramActivity.class));
        intents.add(in(PlayStabilityViewActivity.class));
        intents.add(in(PlayVoicePrintViewActivity.class));
        intents.add(in(PlayVoiceRangeViewActivity.class));
        intents.add(in(BreathDetectionDemoActivity.class, "checkInfo", check, "title", check.getName(), "url", "x.mp4", "isVideo", true));
        intents.add(in(BreathDetectionActivity.class, "checkId", check));
        intents.add(in(BreathDetectionResultActivity.class, "checkName", check.getName(), "checkId", 4, "power", 50, "stability", 60, "duration", 8, "audioPath", audio, "pointPath", points));
        intents.add(in(GamutDetectionDemoActivity.class));
        intents.add(in(GamutDetectionActivity.class));
        intents.add(in(GamutDetectionRecordActivity.class, "userId", BaseUserInfo.getUserId()));
        intents.add(in(GamutDetectionResultActivity.class, "low", 48, "high", 67));
        intents.add(in(IntonationDetectionDemoActivity.class));
        intents.add(in(IntonationDetectionActivity.class, "isMan", true));
        intents.add(in(IntonationDetectionRecordActivity.class, "userId", BaseUserInfo.getUserId()));
        intents.add(in(IntonationDetectionResultActivity.class, "detection_result", new IntonationResultInfo(audio, 75, new ArrayList<>(), 1, "demo.mp3")));
        intents.add(in(VoiceStabilityDetectionDemoActivity.class));
        intents.add(in(VoiceStabilityDetectionActivity.class));
        intents.add(in(VoiceStabilityDetectionRecordActivity.class, "userId", BaseUserInfo.getUserId()));
        intents.add(in(VoiceStabilityDetectionResultActivity.class, "score", 80, "audioPath", audio, "pointPath", points));
        intents.add(in(CourseIntroduceActivity.class, "branch", breath));
        intents.add(in(CourseDemoActivity.class, "courseInfo", breath, "result", result));
        intents.add(in(CoursePointsActivity.class, "data", new ArrayList<>(), "courseId", 102));
        intents.add(in(CourseStepsActivity.class, "data", new ArrayList<>(), "trainId", 101));
        intents.add(in(PracticeRecommendActivity.class, "train_info", new TrainInfo(breath)));
        intents.add(in(PracticeResultActivity.class, "testId", "1", "trainName", breath.getName()));
        intents.add(in(PracticeSearchActivity.class));
        intents.add(in(PractiseFilterActivity.class));
        intents.add(in(PractiseListActivity.class));
        intents.add(in(CourseBreathPractiseActivity.class, "course", breath, "result", result));
        intents.add(in(CourseBreathRestActivity.class, "course", breath, "result", result));
        intents.add(in(CourseBreathPractiseResultActivity.class, "breathInfo", result, "course", oldBreath));
        intents.add(in(PracticeBreathResultActivity.class, "course", breath, "result", result));
        intents.add(in(CourseIntonationPractiseActivity.class, "course", intonation, "result", result));
        intents.add(in(CourseIntonationRestActivity.class, "course", intonation, "result", result));
        intents.add(in(CourseIntonationPractiseRestActivity.class, "course", intonation, "result", result));
        intents.add(in(CourseIntonationPractiseResultActivity.class, "courseInfo", oldIntonation, "result", result));
        intents.add(in(PracticeIntonationResultActivity.class, "course", intonation, "result", result));
        intents.add(in(CourseSkillPractiseActivity.class, "course", skill, "result", result));
        intents.add(in(CourseSkillPractiseRestActivity.class, "course", skill, "result", result));
        intents.add(in(CourseSkillPractiseResultActivity.class, "result", result));
        intents.add(in(VoiceDocumentActivity.class));
        intents.add(in(SearchLycActivity.class));
        intents.add(in(RecordActivity.class));
        intents.add(in(PracticeResultBreathActivity.class, "name", breath.getName(), "id", "1"));
        intents.add(in(PracticeResultIntonationActivity.class, "key_title", intonation.getName(), "key_test_id", "1"));
        intents.add(in(PracticeResultSkillActivity.class, "name", "技巧", "id", "1"));
        intents.add(in(TestRecordActivity.class, "userId", BaseUserInfo.getUserId()));
        intents.add(in(DetectionRecordActivity.class, "userId", BaseUserInfo.getUserId()));
        intents.add(in(PracticeHistoryActivity.class, "userId", BaseUserInfo.getUserId()));
        // Each screen is opened in its own try, so one crash does not stop the rest.
        StringBuilder failed = new StringBuilder();
        for (Intent i : intents) {
            try {
                open(i);
            } catch (Throwable t) {
                // Catching Throwable also records errors, and each entry is the screen's short
                // name and what it threw, one per line.
                failed.append(i.getComponent().getShortClassName()).append(": ").append(t).append('\n');
            }
        }
        // Comparing against "" makes a failure print every screen that broke.
        assertEquals("", failed.toString());
    }

    @Test
    public void aCoursesDemoWithoutTheCoursesStepsClosesItself() throws Exception {
        // A detail holding only an id, a type and a name, with no train info; no login is done for
        // this test.
        TrainDetailInfo listed = new TrainDetailInfo(new JSONObject().put("trainId", 101).put("trainType", 0).put("name", "腹式呼吸入门"));
        // The demo screen is expected to be finishing right after setup.
        assertTrue(open(in(CourseDemoActivity.class, "courseInfo", listed)).isFinishing());
    }

    @Test
    public void aPracticesResultWithoutATestedStepShowsItsEncouragement() throws Exception {
        login();
        TrainDetailInfo breath = train(101);
        // No pass or step has been added, so the result has no tested step.
        CourseResult untested = new CourseResult(0, 101, breath.getName(), System.currentTimeMillis());
        Activity result = open(in(PracticeBreathResultActivity.class, "course", breath, "result", untested));
        // The encouragement text must be filled in even then.
        assertTrue(((TextView) result.findViewById(R.id.encourage_string_tv)).length() > 0);
    }

    @Test
    public void anIntonationResultsRowsShowTheirTurnAndOpenTheirReplays() throws Exception {
        login();
        TrainDetailInfo intonation = train(102);
        CourseResult result = new CourseResult(1, 102, intonation.getName(), System.currentTimeMillis());
        // Two steps, each with its own audio path and a failed pass, so there are two rows whose
        // replays can be told apart.
        for (int i = 1; i <= 2; i++) {
            CourseIntonationPractiseResult step = new CourseIntonationPractiseResult(0, 0, 0, 0, 1, 0, 1000, "do-sol", 1);
            step.setAudioPath(app().getCacheDir() + "/" + i + ".m4a");
            result.addIntonationPractiseResult(step);
            result.addPass(false);
        }
        Activity screen = open(in(PracticeIntonationResultActivity.class, "course", intonation, "result", result));
        RecyclerView rows = screen.findViewById(R.id.trend_list_view);
        // Rows exist only after layout, so the test waits until both are there.
        CoursesJobsTest.run(() -> rows.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            TextView index = rows.getChildAt(i).findViewById(R.id.index_tv);
            assertTrue(reachable(index));
            // Turns are numbered from 1 while rows are indexed from 0.
            assertEquals("第" + (i + 1) + "次", index.getText().toString());
            index.performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop
            // reads the intent its own click started.
            Intent replay = shadowOf(app()).getNextStartedActivity();
            assertEquals(PlayVoiceRangeViewActivity.class.getName(), replay.getComponent().getClassName());
            // Each row's replay must carry that row's own step's audio path.
            assertEquals(result.getIntonationResultList().get(i).getAudioPath(), replay.getStringExtra(BaseBackToListenToActivity.KEY_AUDIO_PATH));
        }
    }

    @Test
    public void aBreathResultsRowShowsItsThreeTrendsInTheList() throws Exception {
        login();
        TrainDetailInfo breath = train(101);
        CourseResult result = new CourseResult(0, 101, breath.getName(), System.currentTimeMillis());
        for (int i = 1; i <= 2; i++) {
            // Two breath steps with their pass info give two rows.
            result.addBreathPractiseResult(new CourseBreathPractiseResult(101, 0, i, 10, 90, 40, 0, "吸气"));
            result.addPassInfo(true, true, false);
        }
        Activity screen = open(in(PracticeBreathResultActivity.class, "course", breath, "result", result));
        RecyclerView rows = screen.findViewById(R.id.trend_list_view);
        CoursesJobsTest.run(() -> rows.getChildCount() == 2);
        View row = rows.getChildAt(0);
        for (int id : new int[]{R.id.stability_trend_view, R.id.power_trend_view, R.id.time_trend_view}) {
            View trend = row.findViewById(id);
            assertTrue(reachable(trend));
            // The row's top plus the trend's offset within the row must fall inside the list's
            // height, so the trend starts within the list's visible area.
            assertTrue(row.getTop() + trend.getTop() < rows.getHeight());
        }
    }

    @Test
    public void aBreathReplayPlaysItsOwnRecordingThoughAnotherPracticesOfTheSameNameIsCached() throws Exception {
        login();
        // Sets up the app's settings, media and storage as CoursesJobsTest.device does.
        CoursesJobsTest.device();
        // an earlier practice's take "1.m4a", kept by the media cache; this practice's own "1.m4a"
        File cached = new File(SDCardConfig.CACHE_MEDIA, "1.m4a_audio"), own = new File(SDCardConfig.PRACTISE_USER_PATH(101, 1) + "1.m4a");
        cached.getParentFile().mkdirs();
        own.getParentFile().mkdirs();
        Files.write(cached.toPath(), "intonation take".getBytes());
        Files.write(own.toPath(), "breath take".getBytes());
        List<String> played = new ArrayList<>();
        // Records each player's data source, read through reflection from the DataSource's
        // "dataSource" field, and reports one second of media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ReflectionHelpers.getField(ds, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        try {
            // A bare created Activity is enough to launch the replay, which next then opens.
            PlayOscillogramActivity.open(Robolectric.buildActivity(Activity.class).create().get(), "吸气", own.getPath(), own.getParent() + "/1_point.txt", 0);
            CoursesJobsTest.next();
            // Waits until a player has been given a source.
            CoursesJobsTest.run(() -> !played.isEmpty());
            // The played source is read back as a URL, and it must be this practice's own take.
            try (InputStream in = new URL(played.get(0)).openStream()) {
                assertEquals("breath take", new String(in.readAllBytes()));
            }
        } finally {
            // Deletes the cached file even if the test fails, so later tests in the sandbox do not
            // find it.
            cached.delete();
        }
    }

    static List<PlanInfo> plans() throws Exception {
        // A list of lists, so the answer can be captured from the listener; waitFor stops at the
        // first answer.
        final List<List<PlanInfo>> got = new ArrayList<>();
        new CourseData(app()).getPlanList(new CourseData.OnIPlanListListener() {
            public void onSuccess(List<PlanInfo> list) {
                got.add(list);
            }

            public void onError(int errorCode, String msg, boolean handled) {
                // An error answer becomes an AssertionError instead of an endless wait.
                throw new AssertionError(errorCode + " " + msg);
            }
        });
        Backend.waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void aListedPlanIsAddedToTheWeekAndAnUnknownOneFails() throws Exception {
        login();
        PlanInfo first = plans().get(0);
        final List<JSONObject> answers = new ArrayList<>();
        CourseData.ICourse answer = (isSuc, jo) -> answers.add(jo);
        // Waiting for each answer before sending the next request keeps the answers in request
        // order.
        new CourseData(app()).addPlan("999", PlanAddWay.other, "0", 0, answer);
        Backend.waitFor(() -> answers.size() == 1);
        new CourseData(app()).addPlan(String.valueOf(first.getPlanId()), PlanAddWay.other, "0", 0, answer);
        Backend.waitFor(() -> answers.size() == 2);
        // The unknown plan id "999" is expected to give a null JSON answer.
        assertEquals(null, answers.get(0));
        PlanDetail week = new PlanDetail(answers.get(1));
        // A plan taken from the list is expected to come back as seven daily details, one week.
        assertEquals(7, week.getDetails().size());
    }
}
