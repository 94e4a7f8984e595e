/*
 * Tests the home screen's course tab by giving the test backend data first and then building
 * JiaoChangActivity over it. Check results are saved through CheckData, a plan is added through
 * CourseData, or a teacher's guided answer is posted through QAData. Each test then polls with
 * run, which drives the main looper, until the tab's views show that data. It clicks those views
 * and checks the started screen, either by opening it with next or by reading the started intent.
 * The signed-in user is shared state between steps: save, addPlan and the home all act for whoever
 * Backend.login or newUser last left signed in.
 */
package com.wu.main.controller;

import static com.wu.main.controller.CoursesJobsTest.next;
import static com.wu.main.controller.CoursesJobsTest.run;
import static com.wu.main.controller.CoursesScreensTest.app;
import static com.wu.main.controller.CoursesScreensTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wu.main.JiaoChangActivity;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.controller.activities.ask.GuideDetailActivity;
import com.wu.main.controller.activities.course.detection.gamut.GamutDetectionResultActivity;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionRecordActivity;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionResultActivity;
import com.wu.main.controller.activities.user.DetectionRecordActivity;
import com.wu.main.controller.activities.user.PracticeHistoryActivity;
import com.wu.main.controller.activities.course.practise.breath.CourseBreathPractiseActivity;
import com.wu.main.model.data.ask.QAData;
import com.wu.main.model.data.course.CourseData;
import com.wu.main.model.data.course.PlanAddWay;
import com.wu.main.model.data.detection.CheckData;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.testing.Backend;
import com.wu.main.widget.view.VoiceAbilityView1;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen's course tab: the user's saved check results, plan and diagnosis from the
 * backend stand-in, and the screens it opens from them.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseTabJobsTest {

    /** Saves a check result as its result screen does. */
    static void save(int checkId, String data) throws Exception {
        // A one-element array, because the anonymous listener can only write to an effectively
        // final local; run polls it.
        boolean[] done = new boolean[1];
        new CheckData(app()).submitCheckResult(checkId, true, null, data, new CheckData.ICheckResultListener() {
            public void onSuccess(JSONObject json) {
                done[0] = true;
            }

            // An error answer becomes an AssertionError instead of leaving done false.
            public void onError(int errno, String errMsg, boolean b) {
                throw new AssertionError(errno + " " + errMsg);
            }
        });
        // Returns once the listener has run, or fails with "timed out" after run's 30 seconds.
        run(() -> done[0]);
    }

    @Test
    public void savedCheckResultsShowOnTheTabAndOpenTheirResult() throws Exception {
        // The user must be signed in before save, because the saved results belong to the
        // signed-in user and the home built below reads that user's results.
        Backend.login(QuestionsJobsTest.STUDENT2);
        save(CheckData.STABILITY, "{\"score\":72,\"sound\":\"\",\"dataFile\":\"\"}");
        // The gamut circle is expected to read 16 for low 55 and high 70, which is one more than
        // their difference of 15.
        save(CheckData.GAMUT, "{\"high\":70,\"low\":55}");
        save(CheckData.INTONATION, "{\"score\":80}");
        Activity home = Robolectric.buildActivity(JiaoChangActivity.class).setup().get();
        VoiceAbilityView1 ability = home.findViewById(R.id.va_ability);
        // The home loads its figures after setup, so the test waits for the gamut instead of
        // reading it at once; the other two are read once the gamut has arrived.
        run(() -> ability.getGamut() == 16);
        assertEquals(72, ability.getVoice());
        assertEquals(80, ability.getIntonation());
        // The circle's top label is set separately from the value read by getGamut, so the test
        // waits for the label's text too.
        run(() -> "16".equals(((TextView) ability.findViewById(R.id.btv_top_value)).getText().toString()));

        // The top circle opens the gamut result, and that screen must show the same 16.
        ability.findViewById(R.id.rl_top).performClick();
        Activity result = next();
        assertTrue(result instanceof GamutDetectionResultActivity);
        assertEquals("16", ((TextView) result.findViewById(R.id.key_range_tv)).getText().toString());
    }

    @Test
    public void aPlanShowsTodaysItemsAndOpensTheirPractice() throws Exception {
        Backend.login(QuestionsJobsTest.STUDENT2);
        JSONObject[] week = new JSONObject[1];
        // The answer's JSON is the plan's week; week[0] stays null until the callback runs.
        new CourseData(app()).addPlan("301", PlanAddWay.other, "0", 0, (ok, jo) -> week[0] = jo);
        run(() -> week[0] != null);
        Activity home = Robolectric.buildActivity(JiaoChangActivity.class).setup().get();
        RecyclerView today = home.findViewById(R.id.hlv_plan);
        // today's items of every plan the user has: this one's breath practice among them
        View[] breath = new View[1];
        // Scans the laid-out rows on each poll and keeps the last row whose name matches, so later
        // rows win. Rows without a practise-name view are skipped by the null check.
        run(() -> {
            for (int i = 0; i < today.getChildCount(); i++) {
                TextView name = today.getChildAt(i).findViewById(R.id.btv_practise_name);
                breath[0] = name != null && "腹式呼吸入门".equals(name.getText().toString()) ? today.getChildAt(i) : breath[0];
            }
            return breath[0] != null;
        });
        // The detail block is expected to be visible once the user has a plan.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_plan_detail).getVisibility());

        // The intent is only inspected, not opened, so the practice screen never starts running.
        breath[0].performClick();
        Intent practice = shadowOf(app()).getNextStartedActivity();
        assertEquals(CourseBreathPractiseActivity.class.getName(), practice.getComponent().getClassName());
    }

    @Test
    public void aTeachersDiagnosisShowsOnTheTabAndOpensItsGuide() throws Exception {
        // q is the question's id, which later must come back in the guide's extra; it is asked and
        // paid for as STUDENT.
        String q = QuestionsJobsTest.ask(QuestionsJobsTest.STUDENT, "");
        QuestionsJobsTest.pay(q);
        QuestionsJobsTest.login(QuestionsJobsTest.TEACHER);
        // The teacher takes the question, and take is expected to answer 0.
        assertEquals(0, QuestionsJobsTest.take(q));
        boolean[] done = new boolean[1];
        // Posts the teacher's guide with one diagnosis entry; the listener flags success and turns
        // a failure into an AssertionError.
        new QAData(QuestionsJobsTest.host).guideQuestion(q, "整体不错", "[]", "[{\"diagnoseId\":1,\"level\":2,\"text\":\"喉部紧\"}]", new QAData.IResult() {
            public void onSuccess(QAInfo info) {
                done[0] = true;
            }

            public void onFailed(int errno, String errorMsg, boolean isHandle) {
                throw new AssertionError(errno + " " + errorMsg);
            }
        });
        run(() -> done[0]);
        // Signs the asking student back in, because the tab shows the signed-in user's diagnosis.
        Backend.login(QuestionsJobsTest.STUDENT);
        Activity home = Robolectric.buildActivity(JiaoChangActivity.class).setup().get();
        // the tab shows what it cached last before the server's answer: wait for this one's
        run(() -> String.valueOf(CourseUtils.homeCache().getQaJsonStr()).contains(q));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_diagnosis).getVisibility());
        // The hint is expected hidden once a diagnosis exists.
        assertEquals(View.GONE, home.findViewById(R.id.btv_diagnosis_tip).getVisibility()); // the figure, not the hint

        // The ability figure opens the guide for this question, so the question id must travel in
        // the "question_id" extra.
        home.findViewById(R.id.hdv_ability).performClick();
        Intent guide = shadowOf(app()).getNextStartedActivity();
        assertEquals(GuideDetailActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(q, guide.getStringExtra("question_id"));
    }

    /**
     * Signs a new user up, and waits for the answers of the home that signing up opened (the app
     * refuses a request while the same one is still out).
     */
    static void newUser(String phone, String nickname) throws Exception {
        AccountJobsTest.newUser(phone, nickname);
        // TextUtils.isEmpty also counts null as empty, so this waits until the cache holds any
        // answer at all.
        run(() -> !TextUtils.isEmpty(CourseUtils.homeCache().getQaJsonStr()));
    }

    @Test
    public void aNewUsersHomeGuidesToTheFirstCheckOverAPageThatHoldsWhatTheTabSetsUp() throws Exception {
        newUser("13900001601", "新学员一");
        Activity home = Robolectric.buildActivity(JiaoChangActivity.class).setup().get();
        View start = home.findViewById(R.id.btv_start);
        // A new user's home is expected to show the start button once it has loaded.
        run(() -> reachable(start));
        for (int id : new int[]{R.id.btv_detection, R.id.iv_share, R.id.ll_free_practise}) {
            // The resource entry name is the failure message, so a failing view is named in the
            // report.
            assertTrue(home.getResources().getResourceEntryName(id), reachable(home.findViewById(id)));
        }
        // Start reveals the guide; its voice entry must become reachable before it is clicked.
        start.performClick();
        View voice = home.findViewById(R.id.rl_guide_voice);
        run(() -> reachable(voice));
        voice.performClick();
        // The voice guide opens the stability check's demo screen.
        assertEquals(VoiceStabilityDetectionDemoActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCircleWithoutAGamutCheckOpensAnEmptyRangeAndTheVoiceItsRank() throws Exception {
        newUser("13900001602", "新学员二");
        // Only a stability result is saved, so the gamut circle has nothing behind it.
        save(CheckData.STABILITY, "{\"score\":64,\"sound\":\"\",\"dataFile\":\"\"}");
        Activity home = Robolectric.buildActivity(JiaoChangActivity.class).setup().get();
        VoiceAbilityView1 ability = home.findViewById(R.id.va_ability);
        // Waiting until the voice figure reads 64 shows the home has loaded this user's results
        // before any circle is clicked.
        run(() -> ability.getVoice() == 64);

        ability.findViewById(R.id.rl_top).performClick();
        Activity gamut = next();
        // With no gamut check saved, the range text is expected to be "——".
        assertEquals("——", ((TextView) gamut.findViewById(R.id.key_range_tv)).getText().toString());
        ability.findViewById(R.id.rl_left).performClick();
        Activity voice = next();
        assertTrue(voice instanceof VoiceStabilityDetectionResultActivity);
        TextView rank = voice.findViewById(R.id.beat_tv);
        // The rank arrives after the screen opens, so the test waits for any text before matching
        // its pattern.
        run(() -> rank.length() > 0);
        assertTrue(rank.getText().toString(), rank.getText().toString().matches("击败了\\d+%的用户"));
    }

    @Test
    public void theSideMenusRecordsAreTheSignedInUsers() throws Exception {
        newUser("13900001603", "新学员三");
        save(CheckData.STABILITY, "{\"score\":72,\"sound\":\"\",\"dataFile\":\"\"}");
        Activity home = Robolectric.buildActivity(JiaoChangActivity.class).setup().get();
        // The side menu's records entry opens DetectionRecordActivity, and its stability row opens
        // that check's records.
        home.findViewById(R.id.testRecordLayout).performClick();
        Activity records = next();
        assertTrue(records instanceof DetectionRecordActivity);
        records.findViewById(R.id.ll_record_stability).performClick();
        Activity stability = next();
        assertTrue(stability instanceof VoiceStabilityDetectionRecordActivity);
        // One saved check, so the count text is expected to read exactly one record.
        run(() -> "共1条记录".equals(((TextView) stability.findViewById(R.id.record_num_tv)).getText().toString()));

        home.findViewById(R.id.practiceHistoryLayout).performClick();
        Activity history = next();
        assertTrue(history instanceof PracticeHistoryActivity);
        // the user's totals (none yet), not the stand-in's "用户不存在"
        run(() -> history.findViewById(R.id.includeView).getVisibility() == View.VISIBLE);
        // A new user has completed no practice, so the count reads "0".
        assertEquals("0", ((TextView) history.findViewById(R.id.complete_count_tv)).getText().toString());
    }

    @Test
    public void theStabilityRecordsLabelTheNewestCheckWithItsScore() throws Exception {
        newUser("13900001604", "新学员四");
        save(CheckData.STABILITY, "{\"score\":72,\"sound\":\"\",\"dataFile\":\"\"}");
        // Opens the records screen directly with the signed-in user's id, bypassing the side menu.
        Activity records = CoursesScreensTest.open(CoursesScreensTest.in(VoiceStabilityDetectionRecordActivity.class, "userId", BaseUserInfo.getUserId()));
        RecyclerView chart = records.findViewById(R.id.recyclerView);
        // The adapter is set only once the records have loaded.
        run(() -> chart.getAdapter() != null);
        // the newest check is picked; the label on the column after it shows its score
        RecyclerView.Adapter columns = chart.getAdapter();
        // Binds the last position into a fresh holder of view type 0, so the check does not depend
        // on which columns happen to be laid out on screen.
        RecyclerView.ViewHolder last = columns.createViewHolder(chart, 0);
        columns.bindViewHolder(last, columns.getItemCount() - 1);
        // The single saved score of 72 is expected on that column's label.
        assertEquals("72分", ((TextView) last.itemView.findViewById(R.id.score_additional_tv)).getText().toString());
    }
}
