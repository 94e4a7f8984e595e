package com.wu.main.controller;

import static com.wu.main.controller.CoursesScreensTest.app;
import static com.wu.main.controller.CoursesScreensTest.login;
import static com.wu.main.controller.CoursesScreensTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.dravoza.haochang.widget.textview.ShapeButton;

import com.welrelia.main.AudioEnginesTest;
import com.welrelia.main.TSAEConfig;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionActivity;
import com.wu.main.controller.activities.course.practise.breath.CourseBreathPractiseActivity;
import com.wu.main.controller.activities.course.practise.breath.PracticeBreathResultActivity;
import com.wu.main.controller.activities.course.back_listen.BaseBackToListenToActivity;
import com.wu.main.controller.activities.course.back_listen.PlayOscillogramActivity;
import com.wu.main.controller.activities.course.practise.PractiseFilterActivity;
import com.wu.main.controller.activities.course.practise.PractiseListActivity;
import com.wu.main.controller.adapters.course.CourseListAdapter;
import com.wu.main.widget.title.SeekTitleBar;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.model.data.course.TrainData;
import com.wu.main.model.database.curriculum.CourseResultDao;
import com.wu.main.model.info.course.TrainHistoryResultModel;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionResultActivity;
import com.wu.main.model.data.AppData;
import com.wu.main.model.data.detection.CheckData;
import com.wu.main.model.info.detection.stability.StabilityCheckRecordInfo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The courses area's jobs through its screens: voice checks on the engine stand-in, course
 * practice results and the course lists, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The microphone: a 44.1 kHz mono WAV of {frequency Hz (0 = silence), seconds} segments. */
    static void mic(TemporaryFolder tmp, double[]... segments) throws Exception {
        double[][] sung = new double[segments.length][];
        for (int i = 0; i < segments.length; i++) {
            sung[i] = new double[]{segments[i][0], 16000.0 / 32767, segments[i][1]};
        }
        AudioEnginesTest.mic(tmp.newFile(), sung);
    }

    /** Opens a check's demo screen and starts the check, the microphone hearing the segments; returns the check's screen. */
    static Activity check(TemporaryFolder tmp, Class<? extends Activity> demoClass, double[]... segments) throws Exception {
        Activity demo = Robolectric.buildActivity(demoClass).setup().get();
        run(() -> ((TextView) demo.findViewById(R.id.detection_objective_tv)).length() > 0);
        mic(tmp, segments);
        tap(demo.findViewById(R.id.detection_btn));
        run(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next();
    }

    /** Runs the main looper, its clock going with real time, until cond holds (30 s at most). */
    static void run(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * The app's settings from the stand-in, as the start fetches them; prompt audio plays for
     * half a second; the device has had its mute check.
     */
    static void device() throws Exception {
        new AppData().initApp();
        run(() -> AppConfig.getDownloadUrl("a").startsWith(System.getProperty("jiaochang.api")));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        HelperUtils.getHelperAppInstance().setValue(CourseUtils.MUTE_DB_WITHOUT_HEADSET, -60f);
        TSAEConfig.setDeviceMuteDB(-60f, false); // as that check set it, whatever an earlier test left

        // a card for the record-permission check's (TryRecord's) file, which the start's recorder
        // (MicRecorder) fills from the microphone, as a device's would
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCardConfig.ROOT_FILE, 100000, 100000, 100000);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** A click as a finger gives it (a ShapeButton hears it on its inner text). */
    static void tap(View v) {
        if (v instanceof ShapeButton) {
            View inner = v.findViewById(R.id.button_ls);
            v = inner.hasOnClickListeners() ? inner : v.findViewById(R.id.button_ss_sh);
        }
        v.performClick();
    }

    /** Lets the screen run for a second, closing the single-button reminders it shows. */
    static void ok() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (dialog() != null && dialog().isShowing() && dialog().findViewById(android.R.id.button1) != null) {
                dialog().findViewById(android.R.id.button1).performClick();
            }
        }
    }

    /** Opens the screen the last one started. */
    static Activity next() throws Exception {
        Intent i = shadowOf(app()).getNextStartedActivity();
        return CoursesScreensTest.open(i);
    }

    /** Lets the practice screen run until it opens the next screen, and opens that. */
    static Activity practise() throws Exception {
        run(() -> {
            ok();
            return shadowOf(app()).peekNextStartedActivity() != null;
        });
        return next();
    }

    /** The course's newest result saved in the cache database. */
    static CourseResult saved(int courseId) throws Exception {
        CourseResult[] saved = new CourseResult[1];
        run(() -> {
            for (CourseResult r : new CourseResultDao().queryCourseResult()) {
                saved[0] = r.getCourseId() == courseId ? r : saved[0];
            }
            return saved[0] != null;
        });
        return saved[0];
    }

    /**
     * The course's history the result screen reads (asked again while the screen's own, identical
     * request is still out: the app refuses a second one meanwhile).
     */
    static List<TrainHistoryResultModel> history(String trainId) throws Exception {
        List<TrainHistoryResultModel> history = new ArrayList<>();
        boolean[] asked = new boolean[1];
        run(() -> {
            if (!asked[0]) {
                asked[0] = true;
                new TrainData(app()).trainHistory(trainId, new TrainData.ITrainHistory() {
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
        return history;
    }

    @Test
    public void aStabilityCheckScoresTheHeldVoiceAndItsSavedResultComesBackInTheRecords() throws Exception {
        login();
        device();
        Activity check = check(tmp, VoiceStabilityDetectionDemoActivity.class, new double[]{220, 4}, new double[]{0, 1});
        assertTrue(check instanceof VoiceStabilityDetectionActivity);
        // the headset reminders, then the prompt plays and the engine hears the held note
        ok();
        run(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Activity result = next();
        assertTrue(result instanceof VoiceStabilityDetectionResultActivity);
        String score = ((TextView) result.findViewById(R.id.score_tv)).getText().toString();
        assertTrue(score, Integer.parseInt(score) > 0);
        run(() -> ((TextView) result.findViewById(R.id.beat_tv)).length() > 0);
        tap(result.findViewById(R.id.i_know_btn));
        run(result::isFinishing);

        // the records screen's request
        JSONObject[] records = new JSONObject[1];
        new CheckData(app()).getCheckRecord(BaseUserInfo.getUserId(), CheckData.STABILITY, new CheckData.ICheckResultListener() {
            public void onSuccess(JSONObject json) {
                records[0] = json;
            }

            public void onError(int errno, String errMsg, boolean handled) {
            }
        });
        run(() -> records[0] != null);
        assertEquals(score, new StabilityCheckRecordInfo(records[0].getJSONArray("stabilityCheck").getJSONObject(2)).getScore() + "");
    }

    @Test
    public void aBreathPracticeRunsOnTheEngineAndItsSubmittedResultIsSavedAndComesBackInTheHistory() throws Exception {
        login();
        device();
        mic(tmp, new double[]{220, 3}, new double[]{0, 1});
        CoursesScreensTest.open(CoursesScreensTest.in(CourseBreathPractiseActivity.class, "courseId", 101));
        // the course's media download, the headset reminder, then each step plays, records, awards
        Activity result = practise();
        assertTrue(result instanceof PracticeBreathResultActivity);
        // this practice's pass rate in the 记录 row; an attempt replays its recording
        run(() -> reachable(result.findViewById(R.id.record_3_layout)));
        RecyclerView attempts = result.findViewById(R.id.trend_list_view);
        run(() -> attempts.getChildCount() > 0);
        attempts.getChildAt(0).findViewById(R.id.index_tv).performClick();
        Intent replay = shadowOf(app()).getNextStartedActivity();
        assertEquals(PlayOscillogramActivity.class.getName(), replay.getComponent().getClassName());
        assertTrue(new File(replay.getStringExtra(BaseBackToListenToActivity.KEY_AUDIO_PATH)).length() > 44);
        tap(result.findViewById(R.id.i_know_btn));
        run(() -> {
            ok();
            return result.isFinishing();
        });
        CourseResult saved = saved(101);
        assertEquals(2, new CourseResultDao().queryCourseBreathPractise(saved.getServerId()).size());
        List<TrainHistoryResultModel> history = history("101");
        assertEquals(2, history.get(0).getPassCount() + history.get(0).getNoPassCount());
    }

    @Test
    public void theCourseListsSearchFindsCoursesByNameOrTag() throws Exception {
        login();
        Activity list = Robolectric.buildActivity(PractiseListActivity.class).setup().get();
        list.findViewById(R.id.v_search).performClick();
        Activity search = next();
        SeekTitleBar bar = search.findViewById(R.id.seek_bar);
        View go = bar.findViewById(R.id.right_tv);
        run(() -> reachable(go));
        ListView rows = search.findViewById(R.id.listView);
        bar.setText("音准");
        go.performClick();
        run(() -> rows.getAdapter() instanceof CourseListAdapter && rows.getAdapter().getCount() == 2);
        assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.course_intro_tv).getVisibility());
        bar.setText("没有这门课");
        go.performClick();
        run(() -> search.findViewById(R.id.blankHintView).isShown());
        // the box's delete shows the history again: both searches, the newest last
        bar.findViewById(R.id.delete_layout).performClick();
        int n = rows.getAdapter().getCount();
        assertEquals("音准 没有这门课", rows.getAdapter().getItem(n - 2) + " " + rows.getAdapter().getItem(n - 1));
    }

    @Test
    public void theCourseListsFilterKeepsTheChosenTypeAndLevel() throws Exception {
        login();
        Activity list = Robolectric.buildActivity(PractiseListActivity.class).setup().get();
        list.findViewById(R.id.right_tv).performClick(); // 筛选
        Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity filter = CoursesScreensTest.open(asked);
        assertTrue(filter instanceof PractiseFilterActivity);
        // the panel slides down, then the tags come
        run(() -> ((GridView) filter.findViewById(R.id.nsgv_more)).getAdapter() != null);
        assertTrue(reachable(filter.findViewById(R.id.btv_intonation)));
        filter.findViewById(R.id.btv_intonation).performClick();
        filter.findViewById(R.id.btv_high).performClick();
        filter.findViewById(R.id.right_button).performClick();
        run(filter::isFinishing);
        shadowOf(list).receiveResult(asked, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.prlv_list)).getRefreshableView();
        run(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        assertEquals("流行歌曲音准", ((CourseListAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter()).getItem(0).getName());
    }
}
