/*
 * Robolectric tests that drive the question-and-answer flows end to end and check what the backend
 * and the screens report. Static helpers sign a user in, ask, pay, take, answer, give back and
 * read details through QAData, AskData and QAAnswerData. Each helper turns the asynchronous
 * callback into a value by writing it into a small holder array and waiting on Backend.waitFor for
 * it to change. Tests chain these helpers and assert question statuses, errnos and view contents.
 * The static host Activity and the signed-in user are shared state, so a helper acts as whoever
 * logged in last.
 */
package com.wu.main.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoza.haochang.widget.listview.PullToRefresh.PullToRefreshListView;
import com.wu.main.JiaoChangActivity;
import com.wu.main.R;

import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.pay.PayType;
import com.wu.main.controller.activities.ask.GuideDetailActivity;
import com.wu.main.controller.activities.ask.QARecordAudioActivity;
import com.wu.main.controller.activities.ask.GuidePayHintPanelActivity;
import com.wu.main.controller.activities.ask.GuideTeacherDetailActivity;
import com.wu.main.controller.activities.ask.answer.QATextEditActivity;
import com.wu.main.controller.activities.ask.lrc.LrcDetailActivity;
import com.wu.main.controller.activities.ask.lrc.LrcSearchActivity;
import com.wu.main.controller.activities.ask.question.QAQuestionActivity;
import com.wu.main.controller.activities.ask.answer.OverallEvaluationActivity;
import com.wu.main.controller.activities.ask.question.QAStudentQuestionDetailActivity;
import com.wu.main.controller.fragments.QAFragment;
import com.wu.main.model.data.ask.AskData;
import com.wu.main.model.data.ask.QAData;
import com.wu.main.model.data.ask.answer.QAAnswerData;
import com.wu.main.model.data.login.LoginData;
import com.wu.main.model.info.ask.AskDetailInfo;
import com.wu.main.model.info.ask.DialogueInfo;
import com.wu.main.model.info.ask.GuideDetailInfo;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.model.info.ask.QAUnSelectedInfo;
import com.wu.main.tools.haochang.media.MediaManager;
import com.wu.main.testing.Backend;
import com.wu.main.widget.view.ask.SpectrogramView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Questions and answers through the app's data classes against the backend stand-in: a student asks
 * and pays, a teacher takes and answers, the student rates and asks again, onlookers follow.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionsJobsTest {

    /**
     * JUnit makes a fresh temporary folder for each test and deletes it afterwards; the recording
     * tests pass it to CoursesJobsTest.mic.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Phone numbers of the accounts the tests sign in with; TEACHER and TEACHER2 are the two seed
     * teachers that answered() accepts.
     */
    static final String STUDENT = "13900000004", STUDENT2 = "13900000005", TEACHER = "13900000002", TEACHER2 = "13900000003";

    /**
     * Context for every data-class call; login replaces it, so any QAData built after a login acts
     * for the newly signed-in user.
     */
    static Activity host;

    /** Logs in through the app's LoginData with the captcha the stand-in issued. */
    static void login(String phone) throws Exception {
        // A new host is built before each sign-in so that later QAData(host) calls are not tied to
        // the previous user's Activity.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Backend.login(phone);
    }

    /** The student asks a voice question as the ask tab does; returns its id (unpaid). */
    static String ask(String phone, String text) throws Exception {
        login(phone);
        // One-element arrays are used as holders because the anonymous listener can only capture
        // effectively final locals.
        final QAInfo[] info = new QAInfo[1];
        // A null first argument starts a new question; cancelledClosedAndGivenBackQuestions passes
        // an existing id here to ask again on that question.
        new QAData(host).submitQuestion(null, 2, 1, text, "q.aac", 5, "q.wave", new QAData.IResult() {
            @Override
            public void onSuccess(QAInfo i) {
                info[0] = i;
            }

            @Override
            public void onFailed(int errno, String errorMsg, boolean isHandle) {
            }
        });
        // onFailed leaves the holder empty, so a rejected ask keeps this wait going instead of
        // returning a null id.
        Backend.waitFor(() -> info[0] != null);
        return info[0].getQuestionId();
    }

    /**
     * Marks the question paid through the backend's dev endpoint. The user id comes from
     * BaseUserInfo, so the asker must still be the signed-in user when this is called, as after
     * ask().
     */
    static void pay(String questionId) throws Exception {
        Backend.get("/dev/pay?userId=" + BaseUserInfo.getUserId() + "&payType=1&itemId=" + questionId);
    }

    /**
     * Collects the ids of the questions in the pool that teachers can take, as the signed-in user
     * sees it.
     */
    static List<String> unselected() throws Exception {
        final List<String> ids = new ArrayList<>();
        final boolean[] done = new boolean[1];
        // Only onSuccess adds ids; on an error the list comes back empty.
        new QAData(host).requestQuestionUnselected(0, new QAData.IOnQuestionUnselectedListener() {
            @Override
            public void onError(int errno, String error) {
            }

            @Override
            public void onSuccess(List<QAUnSelectedInfo> list) {
                for (QAUnSelectedInfo i : list) {
                    ids.add(i.getQuestionId());
                }
            }

            // The wait keys on onFinish rather than onSuccess, so the helper returns whether the
            // request succeeded or failed.
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        Backend.waitFor(() -> done[0]);
        return ids;
    }

    /** The teacher takes the question; returns the errno, 0 on success. */
    static int take(String questionId) throws Exception {
        // -1 is the "no reply yet" sentinel: onSuccess writes 0 and onFailed writes the backend
        // errno, so take returns 0, 2038, 2039 or 2040 in the tests.
        final int[] result = {-1};
        new QAData(host).getQuestion(questionId, new QAData.IGetQuestionListener() {
            @Override
            public void onSuccess(String id) {
                result[0] = 0;
            }

            @Override
            public void onFailed(int errno, String tips) {
                result[0] = errno;
            }
        });
        Backend.waitFor(() -> result[0] != -1);
        return result[0];
    }

    /** The teacher gives a taken question back to the pool; returns canDelete. */
    static int giveBack(String questionId) throws Exception {
        // -2 marks "no reply yet"; the listener's second argument replaces it, and the first is
        // ignored. cancelledClosedAndGivenBackQuestions expects 1 after giving back a freshly
        // taken question.
        final int[] canDelete = {-2};
        new QAData(host).revertReply(questionId, (result, can) -> canDelete[0] = can);
        Backend.waitFor(() -> canDelete[0] != -2);
        return canDelete[0];
    }

    /**
     * Reads a question's full detail as the signed-in user; failed() is ignored, so the wait lasts
     * until a success arrives.
     */
    static AskDetailInfo detail(String questionId) throws Exception {
        final AskDetailInfo[] info = new AskDetailInfo[1];
        new QAData(host).questionDetail(questionId, new QAData.QuestionDetailListener() {
            @Override
            public void failed(int errno, String error) {
            }

            @Override
            public void success(AskDetailInfo i) {
                info[0] = i;
            }
        });
        Backend.waitFor(() -> info[0] != null);
        return info[0];
    }

    /** A question asked, paid and answered by a seed teacher with text, audio, a lesson and a point. */
    static String answered(String text, String teacher) throws Exception {
        // Leaves the teacher signed in on return, so callers log in again as whoever should read
        // the answer.
        String q = ask(STUDENT, text);
        pay(q);
        login(teacher);
        assertEquals(0, take(q));
        final boolean[] done = new boolean[1];
        // Course id 202 and point id 601 are the ones teacherTakesAndAnswersAndStudentSeesIt reads
        // back by name from the first course and point of the answer.
        new AskData(host).answers(q, "先练气息", "a.aac", "8", new JSONArray("[202]"), new JSONArray("[601]"), new AskData.IResult() {
            @Override
            public void onSuccess(QAInfo info) {
                done[0] = true;
            }

            @Override
            public void onFailed(boolean isHandle) {
            }
        });
        Backend.waitFor(() -> done[0]);
        return q;
    }

    /**
     * Traces the payment states: status 1 right after asking, still out of the teachers' pool
     * after only an order is created, status 2 and in the pool once pay() runs.
     */
    @Test
    public void askedQuestionIsPricedAndStaysUnpaidUntilPaid() throws Exception {
        String q = ask(STUDENT, "怎么唱高音");
        final int[] price = new int[2];
        new QAData(host).questionPrice(4, new QAData.QuestionPriceListener() {
            @Override
            public void onSuccess(int p, int cost) {
                price[0] = p;
                price[1] = cost;
            }

            @Override
            public void onFailed(int errno) {
            }
        });
        // The wait ends only when the first value comes back nonzero; the second value is the one
        // asserted.
        Backend.waitFor(() -> price[0] != 0);
        assertEquals(500, price[1]);
        assertEquals(1, detail(q).getQuestionStatus());
        final boolean[] ordered = new boolean[1];
        // Creating an order does not by itself make the question paid, as the following pool check
        // shows.
        new QAData(host).createOrder(q, PayType.question, "wechat", price[1], new QAData.CreateOrderListener() {
            @Override
            public void onSuccess(JSONObject json) {
                ordered[0] = true;
            }

            @Override
            public void onFailed(int errno, String errorMsg, boolean isHandle) {
            }
        });
        Backend.waitFor(() -> ordered[0]);
        login(TEACHER);
        assertFalse(unselected().contains(q));
        // pay() reads the signed-in user id, so the student signs back in before paying.
        login(STUDENT);
        pay(q);
        assertEquals(2, detail(q).getQuestionStatus());
        login(TEACHER);
        assertTrue(unselected().contains(q));
    }

    @Test
    public void teacherTakesFromTheTabAnswersThroughTheScreensAndStudentReadsIt() throws Exception {
        String q = ask(STUDENT, "");
        pay(q);
        login(TEACHER);
        // A separate Activity hosts the fragment so that its started activities can be read from
        // shadowOf(tab) without touching host.
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        QAFragment fragment = new QAFragment();
        tab.getFragmentManager().beginTransaction().add(android.R.id.content, fragment, QAFragment.TAG).commitNow();
        final ListView pool = ((PullToRefreshListView) fragment.getView().findViewById(R.id.ptrList)).getRefreshableView();
        final int[] row = {-1};
        // Rows load asynchronously and the adapter may hold other row types, so the wait scans for
        // a QAUnSelectedInfo row with this id and records its position.
        Backend.waitFor(() -> {
            for (int i = 0; i < pool.getAdapter().getCount(); i++) {
                if (pool.getAdapter().getItem(i) instanceof QAUnSelectedInfo && q.equals(((QAUnSelectedInfo) pool.getAdapter().getItem(i)).getQuestionId())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        // getView with a null convertView builds a fresh row whose answer button carries the click
        // handler bound to that row.
        pool.getAdapter().getView(row[0], null, pool).findViewById(R.id.answer_tv).performClick();
        Backend.waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null);
        // The guide screen is built from the exact intent the tab started, so it receives the same
        // extras.
        Activity guide = Robolectric.buildActivity(GuideTeacherDetailActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        guide.findViewById(R.id.right_tv).performClick();
        // The intent started from the guide screen's right button must still carry the question
        // id.
        Intent body = shadowOf(guide).getNextStartedActivity();
        assertEquals(q, body.getStringExtra("question_id"));
        // BodyDiagnosisDetailActivity passes its extras on with the diagnoses the teacher marked
        Activity overall = Robolectric.buildActivity(OverallEvaluationActivity.class, new Intent(body)
                .putExtra("diagnoseInfo", "[{\"diagnoseId\":1,\"level\":2,\"text\":\"喉部紧\"}]")).setup().get();
        ((TextView) overall.findViewById(R.id.content_et)).setText("整体不错");
        overall.findViewById(R.id.right_tv).performClick();
        // The screen finishes only after the submission succeeds, so isFinishing marks the answer
        // as stored.
        Backend.waitFor(overall::isFinishing);

        login(STUDENT);
        Activity detail = Robolectric.buildActivity(QAStudentQuestionDetailActivity.class, new Intent().putExtra("question_id", q)).setup().get();
        final ListView list = detail.findViewById(R.id.list_view);
        // The first adapter row after the headers is the question and the next one is the answer,
        // so the count has to exceed headers plus one before that row is read.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        // Row 0 of the adapter holds the rating view shown to the student.
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.ratingView) != null);
        View answer = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("整体不错", ((TextView) answer.findViewById(R.id.question_tv)).getText().toString());
    }

    @Test
    public void onlyATeacherWithNothingUnansweredMayTake() throws Exception {
        // Both questions are asked and paid by STUDENT while STUDENT is signed in, so pay() sees
        // the asker's id.
        String first = ask(STUDENT, "真假声怎么换"), second = ask(STUDENT, "咬字不清");
        pay(first);
        pay(second);
        // Still signed in as STUDENT, so this take is refused with 2038.
        assertEquals(2038, take(first));
        // TEACHER2 has a follow-up question waiting once studentRatesTheAnswerAndAsksAgain ran
        login(TEACHER);
        assertEquals(0, take(first));
        // While TEACHER holds the first question untouched, taking another gives 2040; once the
        // first is given back, the second can be taken.
        assertEquals(2040, take(second));
        giveBack(first);
        assertEquals(0, take(second));
        // Giving the second question back leaves TEACHER holding no question for later tests that
        // take.
        giveBack(second);
    }

    @Test
    public void teacherTakesAndAnswersAndStudentSeesIt() throws Exception {
        String q = answered("气息总是不够", TEACHER);
        login(TEACHER2);
        // A question already taken and answered by TEACHER is refused to TEACHER2 with 2039.
        assertEquals(2039, take(q));
        login(STUDENT);
        AskDetailInfo info = detail(q);
        // Status 4 after answering. Dialogue entry 0 is the question and entry 1 the teacher's
        // answer, carrying the text, sound file, course and point sent in answered().
        assertEquals(4, info.getQuestionStatus());
        assertEquals("王老师", info.getAnswerer().getNickname());
        DialogueInfo answer = info.getDialogueList().get(1);
        assertEquals("先练气息", answer.getText());
        assertEquals("a.aac", answer.getSoundFile());
        assertEquals("气息的支撑", answer.getCourseIds().get(0).getName());
        assertEquals("腹式呼吸", answer.getPointIds().get(0).getName());
    }

    /** A sung question, paid, taken by TEACHER and answered with these marks (RemarkTagInfo JSON). */
    static String guided(String tags) throws Exception {
        // An empty text is passed so the question is a sung one; TEACHER stays signed in after the
        // guide is sent.
        String q = ask(STUDENT, "");
        pay(q);
        login(TEACHER);
        assertEquals(0, take(q));
        final boolean[] done = new boolean[1];
        // Sends the overall text, the caller's tag JSON and one diagnosis; the tests read these
        // back from dialogue entry 1.
        new QAData(host).guideQuestion(q, "整体不错", tags, "[{\"diagnoseId\":1,\"level\":2,\"text\":\"喉部紧\"}]", new QAData.IResult() {
            @Override
            public void onSuccess(QAInfo info) {
                done[0] = true;
            }

            @Override
            public void onFailed(int errno, String errorMsg, boolean isHandle) {
            }
        });
        Backend.waitFor(() -> done[0]);
        return q;
    }

    @Test
    public void guideAnswerCarriesTagsAndOverallEvaluation() throws Exception {
        // One tag at 1.5 seconds, typed as pitch, with a guide of type 3.
        String q = guided("[{\"time\":1.5,\"type\":\"音准\",\"evaluation\":1,\"guide\":{\"type\":3,\"data\":\"202\"}}]");
        login(STUDENT);
        // The tags and the diagnoses come back as lists on the answer entry, in the order they
        // were sent.
        DialogueInfo answer = detail(q).getDialogueList().get(1);
        assertEquals("整体不错", answer.getText());
        assertEquals("音准", answer.getRemarkTags().get(0).getType());
        assertEquals("喉部紧", answer.getDiagnoseInfo().get(0).getText());
    }

    @Test
    public void studentRatesTheAnswerAndAsksAgain() throws Exception {
        String q = answered("换声区怎么过", TEACHER2);
        login(STUDENT);
        final int[] marked = {-1, -1};
        QAData data = new QAData(host);
        // Both ratings are sent without waiting between them; each callback writes its own slot, 0
        // for score 0 and 1 for score 5, so the order of the replies does not matter.
        for (final int score : new int[]{0, 5}) {
            data.questionMark(q, score, "很有用", new QAData.IOnQuestionMarkListener() {
                @Override
                public void onSuccess(QAInfo qaInfo) {
                    marked[score == 0 ? 0 : 1] = 0;
                }

                @Override
                public void onError(int errno, String errorMsg) {
                    marked[score == 0 ? 0 : 1] = errno;
                }
            });
        }
        Backend.waitFor(() -> marked[0] != -1 && marked[1] != -1);
        // Score 0 is refused with 4000 and score 5 is accepted; the stored score then reads 5.
        assertEquals(4000, marked[0]);
        assertEquals(0, marked[1]);
        assertEquals(5, detail(q).getScore());
        final QAInfo[] again = new QAInfo[1];
        // Passing q as the first argument adds a follow-up to the same question rather than
        // starting a new one.
        new AskData(host).submitQuestion(q, "那低音呢", "", "0", new ArrayList<>(), new AskData.IResult() {
            @Override
            public void onSuccess(QAInfo info) {
                again[0] = info;
            }

            @Override
            public void onFailed(boolean isHandle) {
            }
        });
        Backend.waitFor(() -> again[0] != null);
        // The follow-up returns status 3 and makes the dialogue three entries long: question,
        // answer, follow-up.
        assertEquals(3, again[0].getQuestionStatus());
        assertEquals(3, detail(q).getDialogueList().size());
    }

    @Test
    public void onlookerListsTheOpenAnswersTheyRead() throws Exception {
        String q = answered("颤音怎么练", TEACHER);
        login(STUDENT2);
        // Reading the detail as a second student is the only step before the question appears in
        // that student's onlook list.
        detail(q);
        assertTrue(onlooked().contains(q));
    }

    /** The questions in the signed-in user's 我的围观. */
    static List<String> onlooked() throws Exception {
        final List<String> ids = new ArrayList<>();
        final boolean[] done = new boolean[1];
        QAAnswerData data = new QAAnswerData(host);
        // The listener must be set before getOnlookList, since the request reports through it.
        data.setiQAAnswer(new QAAnswerData.IQAAnswer() {
            @Override
            public void onSuccess(List<QAInfo> list, int count, boolean offsetMode) {
                for (QAInfo i : list) {
                    ids.add(i.getQuestionId());
                }
                // Both onSuccess and onFail set the flag, so a failed request returns an empty
                // list instead of waiting on.
                done[0] = true;
            }

            @Override
            public void onFail() {
                done[0] = true;
            }
        });
        data.getOnlookList(0, false, 0);
        Backend.waitFor(() -> done[0]);
        return ids;
    }

    @Test
    public void cancelledClosedAndGivenBackQuestions() throws Exception {
        // An unpaid question can be cancelled and comes back with status 5.
        String unpaid = ask(STUDENT, "还没付款");
        final QAInfo[] cancelled = new QAInfo[1];
        new QAData(host).cancelQuestion(unpaid, new QAData.IOnQuestionCancelListener() {
            @Override
            public void onSuccess(QAInfo qaInfo) {
                cancelled[0] = qaInfo;
            }

            @Override
            public void onError(int errno, String errorMsg) {
            }
        });
        Backend.waitFor(() -> cancelled[0] != null);
        assertEquals(5, cancelled[0].getQuestionStatus());

        String q = answered("共鸣在哪里", TEACHER);
        login(STUDENT);
        final QAInfo[] closed = new QAInfo[1];
        // Closing an answered question gives status 8, and asking again on it afterwards is
        // refused with 2037.
        new QAData(host).closeQuestion(q, (ok, info) -> closed[0] = info);
        Backend.waitFor(() -> closed[0] != null);
        assertEquals(8, closed[0].getQuestionStatus());
        final int[] again = {-1};
        new QAData(host).submitQuestion(q, 2, 1, "再问一次", null, 0, null, new QAData.IResult() {
            @Override
            public void onSuccess(QAInfo info) {
                again[0] = 0;
            }

            @Override
            public void onFailed(int errno, String errorMsg, boolean isHandle) {
                again[0] = errno;
            }
        });
        Backend.waitFor(() -> again[0] != -1);
        assertEquals(2037, again[0]);

        String taken = ask(STUDENT, "想换老师");
        pay(taken);
        login(TEACHER);
        assertEquals(0, take(taken));
        // A taken question leaves the pool; giving it back reports 1 and returns it to the pool.
        assertFalse(unselected().contains(taken));
        assertEquals(1, giveBack(taken));
        assertTrue(unselected().contains(taken));
    }

    /** Lies inside the window that shows it. */
    static boolean onScreen(View v) {
        // Filled with the view's x and y inside its window; only y is used.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        // True only for a shown view of nonzero height that lies vertically inside the root view.
        // For example, with a root 1920 pixels tall, a view at y 1800 with height 200 ends at 2000
        // and fails.
        return v.isShown() && v.getHeight() > 0 && at[1] >= 0 && at[1] + v.getHeight() <= root.getHeight();
    }

    @Test
    public void studentRecordsOnTheAskTabAndIsAskedToPay() throws Exception {
        login(STUDENT);
        CoursesJobsTest.device();
        CoursesJobsTest.mic(tmp, new double[]{220, 5});
        QAFragment tab = new QAFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, tab, QAFragment.TAG).commitNow();
        // done is the confirm area for a finished take and sure confirms the recording after
        // listening; done must start out hidden.
        View v = tab.getView(), done = v.findViewById(R.id.recording_done_layout), sure = v.findViewById(R.id.listen_sure);
        assertFalse(done.isShown());
        v.findViewById(R.id.record_layout).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.state_list)).performItemClick(null, 1, 1); // 直接演唱
        CoursesJobsTest.run(() -> onScreen(done) && onScreen(v.findViewById(R.id.recording_delete_layout)));
        TextView time = v.findViewById(R.id.recording_time_tv);
        // Waiting for the clock to read 00:03 ensures the take is at least three seconds long,
        // which the final soundTime check relies on.
        CoursesJobsTest.run(() -> time.getText().toString().startsWith("00:03"));
        done.performClick();
        CoursesJobsTest.run(() -> onScreen(sure) && onScreen(v.findViewById(R.id.listen_rerecording)));
        // Once the take is confirmed, the listening controls replace the done area.
        assertFalse(done.isShown());
        sure.performClick();
        CoursesJobsTest.run(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent pay = shadowOf(host).getNextStartedActivity();
        // Confirming starts the pay panel with the new question's id; the question is still unpaid
        // at status 1.
        assertEquals(GuidePayHintPanelActivity.class.getName(), pay.getComponent().getClassName());
        AskDetailInfo asked = detail(pay.getStringExtra("questionId"));
        assertEquals(1, asked.getQuestionStatus());
        assertTrue(asked.getDialogueList().get(0).getSoundTime() >= 3);
    }

    @Test
    public void aTakePausedOnTheRecordSheetStaysPausedWhenTheUserLeavesAndGoesOnWhenBack() throws Exception {
        login(STUDENT);
        CoursesJobsTest.device();
        CoursesJobsTest.mic(tmp, new double[]{220, 5});
        ActivityController<QARecordAudioActivity> screen = Robolectric.buildActivity(QARecordAudioActivity.class).setup();
        View record = screen.get().findViewById(R.id.iv_record);
        TextView time = screen.get().findViewById(R.id.btv_record_current_time);
        // Recording can start only after the permission dialog opened at screen start is gone.
        CoursesJobsTest.run(() -> !ShadowDialog.getLatestDialog().isShowing()); // the permission check
        record.performClick(); // 录音
        // The button is clicked again only once it is clickable and at least three seconds are
        // recorded.
        CoursesJobsTest.run(() -> time.getText().toString().startsWith("00:03") && record.isClickable());
        record.performClick(); // 停止
        // ShadowMediaPlayer needs media info for the file before it can prepare it; this gives any
        // source a 3000 ms length and no preparation delay, so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        record.performClick(); // 播放
        CoursesJobsTest.run(() -> MediaManager._ins().isPlaying());
        record.performClick(); // 暂停
        // Pausing playback and then leaving the screen must keep the player stopped; after restart
        // and resume, one click plays again.
        screen.pause().stop();
        assertFalse(MediaManager._ins().isPlaying());
        screen.restart().resume();
        record.performClick(); // 播放
        assertTrue(MediaManager._ins().isPlaying());
    }

    @Test
    public void studentFindsALyricToSingTo() throws Exception {
        login(STUDENT);
        CoursesJobsTest.device();
        Activity search = Robolectric.buildActivity(LrcSearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.edit_tv);
        // Searching with an empty field shows the empty view instead of querying.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.findViewById(R.id.btv_empty).isShown());
        field.setText("月亮");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = search.findViewById(R.id.blv_list);
        // The search returns one row, and a click on it opens the lyric detail screen.
        Backend.waitFor(() -> list.isShown() && list.getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity lyric = Robolectric.buildActivity(LrcDetailActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        TextView text = lyric.findViewById(R.id.btv_lrc_text);
        Backend.waitFor(() -> text.length() > 0);
        assertEquals("你问我爱你有多深\n我爱你有几分\n", text.getText().toString());
        // The sing button puts the shown lyric into the result intent under "lyric".
        CoursesJobsTest.tap(lyric.findViewById(R.id.sb_sing));
        assertEquals(text.getText().toString(), shadowOf(lyric).getResultIntent().getStringExtra("lyric"));
    }

    @Test
    public void teacherMarksASpotOfTheSongWithATextGuide() throws Exception {
        String q = ask(STUDENT, "");
        pay(q);
        login(TEACHER);
        assertEquals(0, take(q));
        Activity guide = Robolectric.buildActivity(GuideTeacherDetailActivity.class, new Intent().putExtra("question_id", q)).setup().get();
        // The nickname fills in once the question detail has loaded; only then are the radio
        // buttons and pages ready.
        Backend.waitFor(() -> ((TextView) guide.findViewById(R.id.user_nickname_tv)).length() > 0);
        RadioButton breath = guide.findViewById(R.id.radio1);
        assertEquals("气息", breath.getText().toString());
        breath.performClick();
        // Each step moves the pager, so next() lets it settle before looking up the view on the
        // new page.
        next(guide, R.id.question_layout).performClick();
        next(guide, R.id.guide_text_layout).performClick();
        Intent i = shadowOf(guide).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(QATextEditActivity.class, i).setup().get();
        assertEquals("气息有问题", ((TextView) edit.findViewById(R.id.question_tv)).getText().toString());
        edit.findViewById(R.id.right_tv).performClick();
        // Submitting an empty guide keeps the edit screen open.
        assertFalse(edit.isFinishing()); // no empty guide
        ((TextView) edit.findViewById(R.id.question_edit)).setText("换气时用腹部吸气");
        edit.findViewById(R.id.right_tv).performClick();
        assertTrue(edit.isFinishing());
        // The edit screen's result is handed back to the guide screen by hand, as Robolectric does
        // not deliver it on its own.
        shadowOf(guide).receiveResult(i, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("换气时用腹部吸气", ((TextView) next(guide, R.id.text_tv)).getText().toString());
        SpectrogramView spectrogram = guide.findViewById(R.id.spectrogram_view);
        assertEquals("气息", spectrogram.getLabel().get(0).getType());
        // Drawing into a bitmap of the view's size runs the spectrogram's drawing code with the
        // new label.
        spectrogram.draw(new Canvas(Bitmap.createBitmap(spectrogram.getWidth(), spectrogram.getHeight(), Bitmap.Config.ARGB_8888)));
        giveBack(q);
    }

    @Test
    public void aGradeBeforeANodeOrAGuideBeforeAGradeOpensNothing() throws Exception {
        String q = ask(STUDENT, "");
        pay(q);
        login(TEACHER);
        assertEquals(0, take(q));
        Activity guide = Robolectric.buildActivity(GuideTeacherDetailActivity.class, new Intent().putExtra("question_id", q)).setup().get();
        Backend.waitFor(() -> ((TextView) guide.findViewById(R.id.user_nickname_tv)).length() > 0);
        // The grade page is opened before a node is chosen and the guide before a grade, and
        // neither starts a screen.
        guide.findViewById(R.id.question_layout).performClick();
        next(guide, R.id.radio1).performClick();
        next(guide, R.id.guide_plan_layout).performClick();
        next(guide, R.id.guide_text_layout).performClick();
        assertEquals(null, shadowOf(guide).getNextStartedActivity());
        giveBack(q);
    }

    /** The view of the pager page the screen moves to. */
    static View next(Activity screen, int id) {
        // Runs the main looper for 100 ms of simulated time so the pager can finish moving before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen.findViewById(id);
    }

    @Test
    public void studentOpensAnsweredAndClosedQuestionsFromMyQuestions() throws Exception {
        String q = answered("高音发紧", TEACHER);
        login(STUDENT);
        Activity mine = Robolectric.buildActivity(QAQuestionActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.prlv_list)).getRefreshableView();
        final int[] row = {-1};
        // The list is filled asynchronously, so the wait scans positions for the QAInfo row with
        // this id.
        Backend.waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i) instanceof QAInfo && q.equals(((QAInfo) list.getItemAtPosition(i)).getQuestionId())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        // Position and id are both passed as the row index; the click must start the answer screen
        // with the question id.
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
        Intent i = shadowOf(mine).getNextStartedActivity();
        assertEquals(q, i.getStringExtra("question_id"));
        Activity answer = Robolectric.buildActivity(GuideDetailActivity.class, i).setup().get();
        TextView text = answer.findViewById(R.id.teacher_guide_intro_tv);
        Backend.waitFor(() -> text.length() > 0);
        assertEquals("先练气息", text.getText().toString());
        // The answer screen shows the teacher's text and the teacher info block.
        assertTrue(answer.findViewById(R.id.teacher_info_layout).isShown());

        final QAInfo[] closed = new QAInfo[1];
        new QAData(host).closeQuestion(q, (ok, info) -> closed[0] = info);
        Backend.waitFor(() -> closed[0] != null);
        // After closing, the same answer screen is opened again; its footer then ends in exactly
        // one clickable span, found by looking at the last character only.
        Activity again = Robolectric.buildActivity(GuideDetailActivity.class, new Intent(i)).setup().get();
        Backend.waitFor(() -> again.findViewById(R.id.contact_me_tv) != null);
        CharSequence footer = ((TextView) again.findViewById(R.id.contact_me_tv)).getText();
        assertEquals(1, ((Spanned) footer).getSpans(footer.length() - 1, footer.length(), ClickableSpan.class).length);
    }

    @Test
    public void studentSingsToALyricFoundBySearchAndAsks() throws Exception {
        login(STUDENT);
        CoursesJobsTest.device();
        CoursesJobsTest.mic(tmp, new double[]{220, 5});
        Activity home = Robolectric.buildActivity(JiaoChangActivity.class).setup().get();
        home.findViewById(R.id.ll_index2).performClick(); // 问答
        CoursesJobsTest.run(() -> home.findViewById(R.id.record_layout) != null);
        home.findViewById(R.id.record_layout).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.state_list)).performItemClick(null, 0, 0); // 搜歌词演唱
        // The tab starts the search for a result; the same intent is needed later to hand the
        // result back.
        Intent i = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity search = Robolectric.buildActivity(LrcSearchActivity.class, i).setup().get();
        EditText field = search.findViewById(R.id.edit_tv);
        field.setText("小星星");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = search.findViewById(R.id.blv_list);
        Backend.waitFor(() -> list.isShown() && list.getCount() == 1);
        // 演唱 downloads the row's lyric; the screen closes from the download's callback
        CoursesJobsTest.tap(list.getAdapter().getView(0, null, list).findViewById(R.id.sb_sing));
        CoursesJobsTest.run(search::isFinishing);
        // Handing the search result to the home screen shows the lyric, and the recording then
        // proceeds as in studentRecordsOnTheAskTabAndIsAskedToPay.
        shadowOf(home).receiveResult(i, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("一闪一闪亮晶晶\n满天都是小星星\n", ((TextView) home.findViewById(R.id.lyric_tv)).getText().toString());
        TextView time = home.findViewById(R.id.recording_time_tv);
        CoursesJobsTest.run(() -> time.getText().toString().startsWith("00:03"));
        home.findViewById(R.id.recording_done_layout).performClick();
        View sure = home.findViewById(R.id.listen_sure);
        CoursesJobsTest.run(() -> onScreen(sure));
        // Each getNextStartedActivity call removes one queued intent, so this loop empties the
        // queue and the next check sees only what sure starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home screen opened before
        }
        sure.performClick();
        CoursesJobsTest.run(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals(GuidePayHintPanelActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, detail(pay.getStringExtra("questionId")).getQuestionStatus());
    }

    /** A finger's tap where the spectrogram drew its (unread) mark: taps from the top down until one is on it. */
    static void tapMark(SpectrogramView spectrogram) {
        // Draws once first so the spectrogram has laid out its mark before any touch is tested.
        spectrogram.draw(new Canvas(Bitmap.createBitmap(spectrogram.getWidth(), spectrogram.getHeight(), Bitmap.Config.ARGB_8888)));
        // Scans a 5-pixel grid from the top-left, sending a down and an up at each point until
        // label 0 reports read; a 100 by 50 view takes at most 20 × 10 = 200 taps.
        for (int y = 0; y < spectrogram.getHeight(); y += 5) {
            for (int x = 0; x < spectrogram.getWidth(); x += 5) {
                spectrogram.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                spectrogram.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
                if (spectrogram.getLabel().get(0).isRead()) {
                    return;
                }
            }
        }
        fail("no mark to tap");
    }

    /** The ask tab of a new host, showing q's guide on its card (its asker's avatar tapped). */
    static QAFragment card(String q) throws Exception {
        // A new host each call, so activities started by an earlier card do not show up in this
        // tab's queue.
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        QAFragment fragment = new QAFragment();
        tab.getFragmentManager().beginTransaction().add(android.R.id.content, fragment, QAFragment.TAG).commitNow();
        ViewGroup users = fragment.getView().findViewById(R.id.users_layout);
        View[] avatar = new View[1];
        CoursesJobsTest.run(() -> {
            for (int i = 0; i < users.getChildCount(); i++) {
                Object info = users.getChildAt(i).getTag();
                // The avatar's tag is the guide info it stands for; the ternary keeps any earlier
                // match, so a later matching child replaces it.
                avatar[0] = info instanceof GuideDetailInfo && q.equals(((GuideDetailInfo) info).getQuestionId()) ? users.getChildAt(i) : avatar[0];
            }
            return avatar[0] != null;
        });
        avatar[0].performClick();
        SpectrogramView spectrogram = fragment.getView().findViewById(R.id.spectrogram_view);
        // Waits for the card to load the single mark that guided() placed at 2.5 seconds.
        CoursesJobsTest.run(() -> spectrogram.getLabel().size() == 1 && spectrogram.getLabel().get(0).getTime() == 2.5f);
        return fragment;
    }

    @Test
    public void secondStudentOnlooksAnAnswerByItsMarkOnceThePaymentIsMade() throws Exception {
        String q = guided("[{\"time\":2.5,\"type\":\"节奏\",\"evaluation\":2,\"guide\":{\"type\":1,\"data\":\"拍子抢了\"}}]");
        login(STUDENT2);
        QAFragment tab = card(q);
        tapMark(tab.getView().findViewById(R.id.spectrogram_view));
        CoursesJobsTest.run(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.look_btn) != null);
        // Before paying, tapping the mark opens a dialog that offers onlooking for a fee, and the
        // question is not onlooked yet.
        assertEquals("1元指导围观", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.look_btn)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(onlooked().contains(q));

        // payType 3 pays for onlooking this question as STUDENT2; pay() uses type 1 for asking.
        Backend.get("/dev/pay?userId=" + BaseUserInfo.getUserId() + "&payType=3&itemId=" + q);
        tab = card(q);
        // After paying, the same tap opens the answer screen directly, and reading it adds the
        // question to the onlook list.
        tapMark(tab.getView().findViewById(R.id.spectrogram_view));
        Intent i = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(GuideDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(q, i.getStringExtra("question_id"));
        Activity answer = Robolectric.buildActivity(GuideDetailActivity.class, i).setup().get();
        Backend.waitFor(() -> ((TextView) answer.findViewById(R.id.teacher_guide_intro_tv)).length() > 0);
        assertTrue(onlooked().contains(q));
    }

    @Test
    public void studentReadsThePlanOfAPlanMark() throws Exception {
        // A mark whose guide is type 3 with data "302"; tapping it shows the plan's name in the
        // dialog.
        String q = guided("[{\"time\":2.5,\"type\":\"音准\",\"evaluation\":2,\"guide\":{\"type\":3,\"data\":\"302\"}}]");
        login(STUDENT);
        Activity answer = Robolectric.buildActivity(GuideDetailActivity.class, new Intent().putExtra("question_id", q)).setup().get();
        SpectrogramView spectrogram = answer.findViewById(R.id.spectrogram_view);
        Backend.waitFor(() -> spectrogram.getLabel().size() == 1);
        tapMark(spectrogram);
        assertEquals("七天音准计划", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.label_intro2_tv)).getText().toString());
    }
}
