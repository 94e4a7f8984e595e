/*
 * Robolectric tests that run the breath, gamut and intonation checks from their demo screens to
 * the result screens, then read the saved results back through the data classes. Screens are
 * driven with the check, mic, ok, tap, next and run helpers from CoursesJobsTest, and login, app
 * and reachable come from CoursesScreensTest. The tone arrays passed to check and mic are read as
 * pairs of frequency and seconds. Callback results are captured in one-element arrays and polled
 * with run. A further test measures the room when no mute value is stored, and another compares
 * the beat text for the lowest and highest stability scores.
 */
package com.wu.main.controller;

import static com.wu.main.controller.CoursesJobsTest.check;
import static com.wu.main.controller.CoursesJobsTest.device;
import static com.wu.main.controller.CoursesJobsTest.mic;
import static com.wu.main.controller.CoursesJobsTest.next;
import static com.wu.main.controller.CoursesJobsTest.ok;
import static com.wu.main.controller.CoursesJobsTest.run;
import static com.wu.main.controller.CoursesJobsTest.tap;
import static com.wu.main.controller.CoursesScreensTest.app;
import static com.wu.main.controller.CoursesScreensTest.login;
import static com.wu.main.controller.CoursesScreensTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.setting.MuteTestActivity;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionActivity;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionResultActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.controller.activities.course.detection.breath.BreathDetectionActivity;
import com.wu.main.controller.activities.course.detection.breath.BreathDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.breath.BreathDetectionResultActivity;
import com.wu.main.controller.activities.course.detection.gamut.GamutDetectionActivity;
import com.wu.main.controller.activities.course.detection.gamut.GamutDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.gamut.GamutDetectionResultActivity;
import com.wu.main.controller.activities.course.detection.intonation.IntonationDetectionActivity;
import com.wu.main.controller.activities.course.detection.intonation.IntonationDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.intonation.IntonationDetectionResultActivity;
import com.wu.main.controller.adapters.detection.GamutDetectionAdapter;
import com.wu.main.model.data.detection.CheckData;
import com.wu.main.model.data.user.TestRecordData;
import com.wu.main.model.info.check.CheckInfo;
import com.wu.main.model.info.detection.Gamut.GamutRecordInfo;
import com.wu.main.model.info.detection.intonation.IntonationRecordInfo;
import com.wu.main.model.info.user.TestRecordBreathInfo;
import com.wu.main.model.info.user.TestRecordGamutInfo;
import com.wu.main.widget.BaseSurfaceView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice checks besides stability (breath, gamut, intonation), each from its demo screen
 * through the check on the engine stand-in to the result saved with the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseChecksJobsTest {

    /**
     * A fresh folder for each test, handed to check and mic for the audio files they write.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The user's saved results of a check, as its records screen asks for them. */
    static JSONObject records(int checkId) throws Exception {
        // A one-element array lets the anonymous listener store its result, since a captured local
        // must be effectively final.
        JSONObject[] got = new JSONObject[1];
        new CheckData(app()).getCheckRecord(BaseUserInfo.getUserId(), checkId, new CheckData.ICheckResultListener() {
            public void onSuccess(JSONObject json) {
                got[0] = json;
            }

            public void onError(int errno, String errMsg, boolean handled) {
            }
        });
        // Polls until onSuccess has stored the JSON; onError records nothing.
        run(() -> got[0] != null);
        return got[0];
    }

    /** What the window does for a SurfaceView once laid out: its surface is created, sized. */
    static void surface(BaseSurfaceView v) {
        // The surface callbacks are called in the order a real holder would use, created before
        // changed, and with the view's laid-out size, which is only nonzero after layout.
        v.surfaceCreated(v.getHolder());
        v.surfaceChanged(v.getHolder(), PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
    }

    /**
     * Two tones an octave apart, 221 Hz and 442 Hz, close to A3 at 220 Hz and A4 at 440 Hz, are
     * the range sung.
     */
    @Test
    public void aGamutCheckFindsTheSungRangeAndItsSavedResultComesBackInTheRecords() throws Exception {
        login();
        device();
        Activity check = check(tmp, GamutDetectionDemoActivity.class, new double[]{221, 1.5}, new double[]{442, 1.5});
        assertTrue(check instanceof GamutDetectionActivity);
        surface(check.findViewById(R.id.gv_gamut));
        // ok() is called once the drawing surface exists.
        ok();
        // the piano keys of the sung range light up: A3 (57) and A4 (69)
        ListView piano = check.findViewById(R.id.blv_list);
        GamutDetectionAdapter keys = (GamutDetectionAdapter) piano.getAdapter();
        int lit = app().getResources().getColor(R.color.white);
        // getView with a null convertView builds a fresh row, and the key's label is the TextView
        // in its tag; both keys must reach the white colour.
        run(() -> ((TextView) keys.getView(keys.getItemPosition(57), null, piano).getTag()).getCurrentTextColor() == lit
                && ((TextView) keys.getView(keys.getItemPosition(69), null, piano).getTag()).getCurrentTextColor() == lit);
        assertTrue(reachable(check.findViewById(R.id.right_tv))); // 完成
        check.findViewById(R.id.right_tv).performClick();
        Activity result = next();
        assertTrue(result instanceof GamutDetectionResultActivity);
        // The range counts keys inclusively: 69 - 57 + 1 = 13.
        assertEquals("13", ((TextView) result.findViewById(R.id.key_range_tv)).getText().toString());
        // The beat text fills in later, so it is polled rather than read at once.
        run(() -> ((TextView) result.findViewById(R.id.beat_tv)).length() > 0);
        tap(result.findViewById(R.id.i_know_btn));
        run(result::isFinishing);

        // The saved low and high must equal the MIDI numbers of the two lit keys, 57 and 69.
        GamutRecordInfo saved = new GamutRecordInfo(records(CheckData.GAMUT).getJSONArray("gamutCheck").getJSONObject(1));
        assertEquals(57, saved.getLow());
        assertEquals(69, saved.getHigh());
    }
    /**
     * A single 221 Hz tone held for 27 s is the only input for all eight notes.
     */
    @Test
    public void anIntonationCheckScoresTheSungNotesAndItsSavedResultComesBackInTheRecords() throws Exception {
        login();
        device();
        // A3 held through the check's eight notes (drawn from either voice's octave)
        Activity check = check(tmp, IntonationDetectionDemoActivity.class, new double[]{221, 27});
        assertTrue(check instanceof IntonationDetectionActivity);
        surface(check.findViewById(R.id.iv_guide_intonation));
        ok();
        ProgressBar notes = check.findViewById(R.id.pb_progress);
        // Waits until half of the eight notes are done before it starts pressing ok.
        run(() -> notes.getProgress() >= 4);
        run(() -> {
            ok();
            // Each poll presses ok, and the loop ends only once the check has started its next
            // screen.
            return shadowOf(app()).peekNextStartedActivity() != null;
        });
        // All eight notes are counted by the time the result screen is started.
        assertEquals(8, notes.getProgress());
        Activity result = next();
        assertTrue(result instanceof IntonationDetectionResultActivity);
        TextView score = result.findViewById(R.id.precision_tv);
        run(() -> result.findViewById(R.id.score_intro_layout).getVisibility() == View.VISIBLE);
        tap(result.findViewById(R.id.i_know_btn));
        run(result::isFinishing);

        IntonationRecordInfo saved = new IntonationRecordInfo(records(CheckData.INTONATION).getJSONArray("intonationCheck").getJSONObject(2));
        // The score shown on screen and the saved score must match as text, through
        // saved.getScore() + "".
        assertEquals(score.getText().toString(), saved.getScore() + "");
        // One saved entry per note, matching the progress count of 8.
        assertEquals(8, saved.getDataResultInfoList().size());
    }
    @Test
    public void aBreathCheckGradesTheHeldBreathAndItsResultIsSavedWithItsRecording() throws Exception {
        login();
        device();
        // the check as the (left out) check list hands it to its demo screen
        JSONObject[] check4 = new JSONObject[1];
        // Fetches check 4 so the demo screen gets the same CheckInfo it would receive from a list.
        new CheckData(app()).getCheckInfo(4, new CheckData.ICheckResultListener() {
            public void onSuccess(JSONObject json) {
                check4[0] = json;
            }

            public void onError(int errno, String errMsg, boolean handled) {
            }
        });
        run(() -> check4[0] != null);
        // A created bare Activity serves only as the launcher; false is passed as open's last
        // argument.
        BreathDetectionDemoActivity.open(Robolectric.buildActivity(Activity.class).create().get(), new CheckInfo(check4[0]), false);
        Activity demo = next();
        // The mic is set after the demo opens and before start is pressed: a 3 s segment at 220
        // Hz, then a 1 s segment at 0.
        mic(tmp, new double[]{220, 3}, new double[]{0, 1});
        demo.findViewById(R.id.btv_start).performClick();
        // the check's audio downloads, then the check opens
        run(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Activity check = next();
        assertTrue(check instanceof BreathDetectionActivity);
        // the headset reminder, the prompt, then the engine hears the breath until it ends
        run(() -> {
            ok();
            return shadowOf(app()).peekNextStartedActivity() != null;
        });
        Activity result = next();
        assertTrue(result instanceof BreathDetectionResultActivity);
        run(() -> result.findViewById(R.id.btv_beat).getVisibility() == View.VISIBLE);
        // The duration text is read before the screen closes, to compare with the saved record.
        String duration = ((TextView) result.findViewById(R.id.btv_duration)).getText().toString();
        tap(result.findViewById(R.id.btv_complete));
        run(result::isFinishing);

        List<TestRecordBreathInfo> records = new ArrayList<>();
        new TestRecordData().requestBreath(app(), BaseUserInfo.getUserId(), new TestRecordData.IOnTestRecordBreathListener() {
            public void onSuccess(List<TestRecordBreathInfo> list, TestRecordGamutInfo gamut) {
                records.addAll(list);
            }

            public void onError(int errno, String errmsg) {
            }
        });
        // Polls until the breath records arrive; the first entry is taken as the new result.
        run(() -> !records.isEmpty());
        TestRecordBreathInfo saved = records.get(0);
        // The shown duration must contain the saved time, which is at least 2 s; the duration text
        // doubles as the failure message.
        assertTrue(duration, duration.contains(saved.getMyTime() + "") && saved.getMyTime() >= 2);
        assertTrue(saved.getSound().length() > 0 && saved.getDataFile().length() > 0);
        // Exactly one record carries this creation time, so the result was stored once.
        assertEquals(1, records.stream().filter(r -> r.getCreateTime() == saved.getCreateTime()).count());
    }

    /**
     * Measuring happens on a mute screen that opens in place of the check.
     */
    @Test
    public void aDeviceWithNoMuteCheckMeasuresItsRoomBeforeTheCheck() throws Exception {
        login();
        device();
        // A positive value marks the room as not measured yet.
        HelperUtils.getHelperAppInstance().setValue(CourseUtils.MUTE_DB_WITHOUT_HEADSET, 1f); // none yet
        Activity mute = check(tmp, VoiceStabilityDetectionDemoActivity.class, new double[]{0, 5});
        assertTrue(mute instanceof MuteTestActivity);
        ShapeButton button = mute.findViewById(R.id.test_btn);
        TextView text = button.findViewById(R.id.button_ls);
        run(() -> reachable(button) && !JiaoChangDialog.dialogIsShowing()); // the record permission checked
        tap(button);
        // the engine hears the quiet room for its 3 s, then the button finishes
        run(() -> "完成".equals(text.getText().toString()));
        // The fallback is also 1, so a missing key fails here; after measuring, the stored level
        // is at most 0.
        assertTrue(HelperUtils.getHelperAppInstance().getFValue(CourseUtils.MUTE_DB_WITHOUT_HEADSET, 1) <= 0);
        tap(button);
        // The second tap, now labelled 完成, goes on to the stability check itself.
        assertTrue(next() instanceof VoiceStabilityDetectionActivity);
    }

    @Test
    public void aChecksShareBeatsTheOtherSavedChecksBelowItAndNoneWhenItIsLowest() throws Exception {
        login();
        device();
        // two stability results as the check hands them to its result screen, each saved (添加)
        String[] beat = new String[2];
        // The lowest and highest scores, 0 and 100, passed in that order.
        int[] scores = {0, 100};
        for (int i = 0; i < 2; i++) {
            // Each result screen is opened directly with the score extra, as the check would pass
            // it.
            Activity result = CoursesScreensTest.open(CoursesScreensTest.in(VoiceStabilityDetectionResultActivity.class, "score", scores[i]));
            TextView share = result.findViewById(R.id.beat_tv);
            run(() -> share.length() > 0);
            beat[i] = share.getText().toString();
            tap(result.findViewById(R.id.i_know_btn));
            run(result::isFinishing);
        }
        // The result with score 0 beats no one: 0%.
        assertEquals("击败了0%的用户", beat[0]);
        // The score of 100 must show a different beat text than the score of 0.
        assertNotEquals(beat[0], beat[1]);
    }
}
