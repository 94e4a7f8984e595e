/*
 * End-to-end tests of training-class enrolment, scheduling, homework, group chat, calls and
 * outside links. They drive the app's TrainData calls and its activities, dialogs and fragments
 * under Robolectric, switching users through TalkTrainScreensTest.login. Every data call records
 * its callback's result in the shared answers list. Each helper clears that list before its call
 * and waits until it is non-empty, so helpers must run one at a time on the test thread. Screen
 * checks walk decor views with shows and find, while frame advances the main looper inside wait
 * conditions. After each test, settle drains pending requests and signs out.
 */
package com.wu.main.controller;

import static com.wu.main.controller.TalkTrainScreensTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wu.main.JiaoChangActivity;
import com.wu.main.R;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.controller.activities.PayActivity;
import com.wu.main.controller.activities.talk.group.student.GroupTalkChatActivity;
import com.wu.main.controller.activities.talk.group.teacher.AddAudioWorkActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkAVStudentActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkAVTeacherActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkStudentEndActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkTeacherBeforeActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkTeacherEndActivity;
import com.wu.main.controller.activities.train.BuyTrainClassActivity;
import com.wu.main.controller.activities.train.CourseArrangementActivity;
import com.wu.main.controller.activities.train.LookCourseActivity;
import com.wu.main.controller.activities.train.NewCourseActivity;
import com.wu.main.controller.activities.train.TeacherRatingActivity;
import com.wu.main.controller.activities.train.TrainClassComplainActivity;
import com.wu.main.controller.activities.train.TrainClassDetailTeacherActivity;
import com.wu.main.controller.activities.train.TrainManagerActivity;
import com.wu.main.controller.activities.train.UserLessonActivity;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.controller.adapters.train.ClassArrangementCardAdapter;
import com.wu.main.controller.fragments.MessageFragment;
import com.wu.main.controller.fragments.train.TrainMallFragment;
import com.wu.main.model.data.talk.single.NetEaseManager;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.talk.WorksheetInfo;
import com.wu.main.model.info.talk.group.GroupConversationInfo;
import com.wu.main.model.info.talk.group.IMGroupInfo;
import com.wu.main.model.info.train.TrainClassCalendarInfo;
import com.wu.main.model.info.train.TrainClassInfo;
import com.wu.main.model.info.train.TrainClassScheduleInfo;
import com.wu.main.presenter.im.ConversationPresenter;
import com.wu.main.presenter.im.listener.IConversationView;
import com.wu.main.testing.Backend;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.http.request.HttpRequestUtils;
import com.wu.main.widget.card.CorrectWorkDialog;
import com.wu.main.widget.card.PostAssignmentDialog;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.remind.RemindLampView;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs of chat and training classes, through the app's screens and data classes on the
 * backend stand-in and the IM replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkTrainJobsTest {

    /** What a TrainData call answered: the value, or the errno of its failure. */
    private final List<Object> answers = new ArrayList<>();

    /** Lets the requests still in flight be answered here, not in the next test, and signs out. */
    @After
    public void settle() throws Exception {
        // frame always returns true, so each check of the condition also advances the main looper
        // by a frame. Callbacks queued on it therefore run while the request queue empties.
        Backend.waitFor(() -> frame() && HttpRequestUtils.apiBlockingQueue.isEmpty());
        // The static warning dialog is dismissed so a prompt left over from one test cannot cover
        // the next test's screens.
        WarningDialog.dismiss();
        // The signed-in user is cleared last, after every in-flight request has been answered
        // under it.
        UserInfoUtils.clearUser();
    }

    /**
     * A bare FragmentActivity taken through setup, used as the host for TrainData calls, dialogs
     * and fragments. Each call builds a new one.
     */
    private static FragmentActivity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Reads the captcha that the backend's dev endpoint holds for the phone from data.captcha in
     * its JSON reply. A reply without that field throws JSONException.
     */
    private static String captcha(String phone) throws Exception {
        return new JSONObject(Backend.get("/dev/captcha?to=" + phone)).getJSONObject("data").getString("captcha");
    }

    /** Asks a class captcha for the phone and enrols with it, as the enrol screen does; answers the errno or 0. */
    private int enrol(Activity host, int workshopId, String phone, boolean rightCaptcha) throws Exception {
        // Clearing first means the wait below ends only on this call's answer, not on a value left
        // by an earlier helper.
        answers.clear();
        new TrainData().getTelCaptcha(host, phone, new TrainData.ITelCaptchaListener() {
            public void onSuccess() {
                answers.add(0);
            }

            public void onError(int errno, String errmsg, boolean isHandled) {
                answers.add(errno);
            }
        });
        // The captcha request must be answered before enrolment is posted. Without this wait the
        // second call could race the first and the shared list could mix both answers.
        Backend.waitFor(() -> !answers.isEmpty());
        // Cleared again so the return value below comes from the enrolment call, not from the
        // captcha request.
        answers.clear();
        // With rightCaptcha false, a fixed code is sent instead of the one fetched, so the backend
        // sees a mismatch.
        new TrainData().postWorkshopTelphone(host, workshopId, phone, rightCaptcha ? captcha(phone) : "000000", 0,
                new TrainData.IOnWorkshopTelphoneListener() {
                    public void onSuccess() {
                        answers.add(0);
                    }

                    public void onError(int errno, String errmsg, boolean isHandled) {
                        answers.add(errno);
                    }
                });
        Backend.waitFor(() -> !answers.isEmpty());
        // onSuccess adds 0 and onError adds the errno, so a success returns 0 and any failure
        // returns its error number.
        return (Integer) answers.get(0);
    }

    /**
     * Depth-first search for a TextView whose text contains the given substring and that isShown,
     * meaning it and every ancestor are visible and attached. Returns on the first match. A view
     * that is neither a TextView nor a ViewGroup never matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pre-order search returning the first shown view of the given type, or null when there is
     * none. The parent is checked before its children, so an outer match wins over a nested one.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void groupTextMessageShowsInChatAndUnreadForTheTeacher() throws Exception {
        // The student signs in only for the enrolment. The later logins switch to the teacher and
        // back.
        login("13900000005");
        assertEquals(0, enrol(host(), 502, "13900000005", true));
        // scheduleFirstClass leaves the teacher signed in, so the student signs in again before
        // sending.
        scheduleFirstClass("13900000003", 502, 10005);
        login("13900000005");
        GroupTalkChatActivity chat = send("g502_10005", "老师好，我准备好了");
        Backend.waitFor(() -> shows(chat.getWindow().getDecorView(), "老师好，我准备好了"));

        login("13900000003");
        FragmentActivity home = host();
        // The teacher's message list is hosted bare, so its conversation rows and unread lamp load
        // without the home screen.
        home.getFragmentManager().beginTransaction().add(android.R.id.content, new MessageFragment()).commitNow();
        Backend.waitFor(() -> shows(home.getWindow().getDecorView(), "老师好，我准备好了"));
        // find returns the first shown lamp in the tree, so the assert reads the badge of the
        // topmost conversation.
        RemindLampView unread = (RemindLampView) find(home.getWindow().getDecorView(), RemindLampView.class);
        assertNotNull(unread);
        // The lamp reads "1" for the single unread message the student sent.
        assertEquals("1", unread.getText());
    }

    /** The class's teacher schedules its first class for the student in an hour: the chat opens. */
    private void scheduleFirstClass(String teacher, int workshopId, int studentId) throws Exception {
        // The teacher signs in and stays signed in when this returns.
        login(teacher);
        // The start is in seconds. For example, with the clock at 1_000_000 s the class runs from
        // 1_003_600 to 1_005_400, since schedule adds 1800.
        schedule(workshopId, 1, studentId, System.currentTimeMillis() / 1000 + 3600);
    }

    /** The signed-in teacher gives the student's class half an hour from start, as the class screens post it; answers the errno or 0. */
    private int schedule(int workshopId, int ordinal, int studentId, long start) throws Exception {
        // Uses the shared answers list, so it must not overlap another helper.
        answers.clear();
        // The class always lasts 1800 s, half an hour after the given start.
        new TrainData().postWorkshopInfo(host(), workshopId, ordinal, studentId, start, start + 1800, new TrainData.IOnWorkshopInfoListener() {
            public void onSuccess() {
                answers.add(0);
            }

            public void onError(int errno, String errmsg, boolean isHandled) {
                answers.add(errno);
            }
        });
        Backend.waitFor(() -> !answers.isEmpty());
        return (Integer) answers.get(0);
    }

    /** The signed-in teacher's calendar entries that start between the two times (s). */
    @SuppressWarnings("unchecked")
    private List<TrainClassCalendarInfo> calendar(Activity host, long from, long to) throws Exception {
        // Only a success adds to answers. On error nothing is added, so the wait's condition stays
        // false.
        answers.clear();
        new TrainData().getWorkshopCalendar(host, from, to, new TrainData.IOnWorkshopCalendarListener() {
            public void onSuccess(List<TrainClassCalendarInfo> list) {
                answers.add(list);
            }

            public void onError(int errno, String errmsg, boolean isHandled) {
            }
        });
        Backend.waitFor(() -> !answers.isEmpty());
        // The unchecked cast holds because only onSuccess adds to the list here.
        return (List<TrainClassCalendarInfo>) answers.get(0);
    }

    @Test
    public void teachersDeleteTakesTheClassOffTheCalendar() throws Exception {
        login("13900000005");
        // The dev pay endpoint is hit before enrolling. paidClassJoinsOnlyAfterItIsMarkedPaid
        // shows enrolment in this class is refused until it is.
        Backend.get("/dev/pay?userId=10005&payType=5&itemId=501");
        assertEquals(0, enrol(host(), 501, "13900000005", true));
        login("13900000002");
        long start = System.currentTimeMillis() / 1000 + 14 * 86400; // off the week that the calendar tests view
        // Two classes, ordinals 2 and 3, start 3600 s apart. The calendar window from start to
        // start + 3600 includes both starts.
        assertEquals(0, schedule(501, 2, 10005, start));
        assertEquals(0, schedule(501, 3, 10005, start + 3600));
        FragmentActivity host = host();
        // 删除 on the calendar's entry sends both times 0
        LookCourseActivity look = Robolectric.buildActivity(LookCourseActivity.class, new Intent()
                .putExtra("info", calendar(host, start, start + 3600).get(0)).putExtra("isArranged", true)).setup().get();
        look.findViewById(R.id.deleteView).performClick();
        // The delete's answer is confirmed when the screen finishes itself.
        Backend.waitFor(look::isFinishing);
        // The default of 1 makes a missing optionType extra fail the check rather than pass it.
        assertEquals(0, shadowOf(look).getResultIntent().getIntExtra("optionType", 1)); // the calendar says 已删除
        List<TrainClassCalendarInfo> left = calendar(host, start, start + 3600);
        // The delete removes exactly one entry, so the other scheduled class still shows.
        assertEquals(1, left.size());
        assertEquals(3, left.get(0).getOrdinal());
    }

    @Test
    public void teachersClassDetailReadsItsStartDate() throws Exception {
        login("13900000004");
        assertEquals(0, enrol(host(), 502, "13900000004", true));
        login("13900000003");
        TrainClassDetailTeacherActivity detail = Robolectric.buildActivity(TrainClassDetailTeacherActivity.class,
                new Intent().putExtra("workshopId", 502)).setup().get();
        TextView date = detail.findViewById(R.id.classStartTimeTv);
        // The date is loaded from the backend, so the wait lasts until the label matches the
        // prefix plus a yyyy.MM.dd date, for example a four-digit year, then 03 and 07 separated
        // by dots.
        Backend.waitFor(() -> date.getText().toString().matches("开班日期：\\d{4}\\.\\d{2}\\.\\d{2}"));
    }

    /** Opens the group's chat and sends the text from its input, as the user's send key does. */
    private static GroupTalkChatActivity send(String groupId, String text) throws Exception {
        // The chat is opened through chat, so the group has loaded before the input is used.
        GroupTalkChatActivity chat = chat(groupId);
        EditText input = chat.findViewById(R.id.im_input_bet_input);
        input.setText(text);
        // onEditorAction with IME_ACTION_SEND invokes the input's editor-action listener, the path
        // a keyboard send key takes.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Backend.waitFor(() -> true);
        return chat;
    }

    @Test
    public void studentsVoiceMessageShowsInTheTeachersChat() throws Exception {
        login("13900000005");
        Backend.get("/dev/pay?userId=10005&payType=5&itemId=501");
        assertEquals(0, enrol(host(), 501, "13900000005", true));
        scheduleFirstClass("13900000002", 501, 10005);
        login("13900000005");
        // The student's own chat opens first. The teacher's view of the same group is checked
        // after switching users.
        GroupTalkChatActivity chat = chat("g501_10005");
        chat.findViewById(R.id.im_input_iv_chat_voice).performClick();
        // The recording is a temporary file of 4096 zero bytes. The send reads it from the path
        // given in the result below.
        File wav = File.createTempFile("voice", ".wav");
        java.nio.file.Files.write(wav.toPath(), new byte[4096]);
        // The voice button started a recording screen. receiveResult hands that started intent's
        // result back to the chat with the file path and a duration of 4.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("recordPath", wav.getPath()).putExtra("duration", 4));
        // The bubble shows the duration as 4 followed by a closing quote mark, so that label
        // confirms the message was added.
        Backend.waitFor(() -> shows(chat.getWindow().getDecorView(), "4”"));
        login("13900000002");
        GroupTalkChatActivity teachers = chat("g501_10005");
        // The teacher's chat loads the same group, and the voice message must arrive there from
        // the student's send.
        Backend.waitFor(() -> shows(teachers.getWindow().getDecorView(), "4”"));
    }

    @Test
    public void chatStaysClosedUntilAClassIsScheduled() throws Exception {
        login("13900000004");
        // The student enrols, but no class of the group is scheduled before the message is sent.
        assertEquals(0, enrol(host(), 502, "13900000004", true));
        GroupTalkChatActivity chat = send("g502_10004", "有人吗");
        // A message that never appears gives the wait nothing to finish on, so a fixed pause gives
        // a wrongly accepted message time to show before the absence is checked.
        Thread.sleep(200);
        Backend.waitFor(() -> true);
        assertFalse(shows(chat.getWindow().getDecorView(), "有人吗"));
    }

    @Test
    public void paidClassJoinsOnlyAfterItIsMarkedPaid() throws Exception {
        login("13900000004");
        FragmentActivity host = host();
        answers.clear();
        new TrainData().getWorkshopList(host, false, new TrainData.IOnWorkshopListener() {
            public void onSuccess(List<TrainClassInfo> list) {
                // addAll puts each listed class in answers. The first one is expected to be the
                // class that must be paid for.
                answers.addAll(list);
            }

            public void onError(int errno, String errmsg, boolean isHandled) {
            }
        });
        Backend.waitFor(() -> !answers.isEmpty());
        assertEquals(501, (int) ((TrainClassInfo) answers.get(0)).getWorkshopId());

        BuyTrainClassActivity buy = Robolectric.buildActivity(BuyTrainClassActivity.class, new Intent().putExtra("workshopId", 501)).setup().get();
        TextView enroll = buy.findViewById(R.id.btv_enroll);
        // The enrol button shows a buy label until the class is paid. The wait lasts until the
        // screen has loaded its price state.
        Backend.waitFor(() -> enroll.getText().toString().startsWith("购买"));
        enroll.performClick();
        Intent payIntent = shadowOf(buy).getNextStartedActivity();
        // The click must start PayActivity. That intent is then built as the pay screen itself.
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        pay.findViewById(R.id.ali_play_tv).performClick();
        // The pay screen finishes after its payment call returns.
        Backend.waitFor(pay::isFinishing);
        // billing answered unpaid: the class can't be joined
        assertEquals(4000, enrol(host, 501, "13900000004", true));

        // The dev pay endpoint now marks the class paid for this student, and a fresh buy screen
        // reads the new state.
        Backend.get("/dev/pay?userId=10004&payType=5&itemId=501");
        BuyTrainClassActivity paid = Robolectric.buildActivity(BuyTrainClassActivity.class, new Intent().putExtra("workshopId", 501)).setup().get();
        TextView enroll2 = paid.findViewById(R.id.btv_enroll);
        Backend.waitFor(() -> enroll2.isEnabled() && enroll2.getText().toString().equals("报名")); // loaded, paid
        ((EditText) paid.findViewById(R.id.bet_tel)).setText("13900000004");
        paid.findViewById(R.id.btv_captcha).performClick();
        // The captcha button changes to its resend label once the request has gone out, so the
        // captcha typed next exists on the backend.
        Backend.waitFor(() -> ((TextView) paid.findViewById(R.id.btv_captcha)).getText().toString().startsWith("重新获取"));
        ((EditText) paid.findViewById(R.id.bet_captcha)).setText(captcha("13900000004"));
        enroll2.performClick();
        Backend.waitFor(paid::isFinishing);
        // A successful enrolment finishes the buy screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone on which the 课程安排 list has room under its month card
    public void scheduledClassAndHomeworkComeBackToBothSides() throws Exception {
        login("13900000005");
        assertEquals(0, enrol(host(), 502, "13900000005", true));
        login("13900000003");
        // The class starts one day from now and ends 1800000 ms (30 minutes) later, the two
        // calendars the course screen is opened with.
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        end.setTimeInMillis(start.getTimeInMillis() + 1800000L);
        NewCourseActivity course = Robolectric.buildActivity(NewCourseActivity.class, new Intent().putExtra("workshopId", 502)
                .putExtra("workshopName", "零基础体验课").putExtra("userId", 10005).putExtra("nickname", "小红").putExtra("name", "体验课")
                .putExtra("totalCnt", 1).putExtra("ordinal", 1).putExtra("currentStartCalendar", start)
                .putExtra("currentEndCalendar", end)).setup().get();
        // Saving posts the class, and the screen finishes once it has been accepted.
        course.findViewById(R.id.saveView).performClick();
        Backend.waitFor(course::isFinishing);
        FragmentActivity host = host();
        // The window runs from 60 s before the start to the end, in seconds. For example, a start
        // at 86_400_500 ms gives 86_400 s, a window of 86_340 to 88_200, and an end at 88_200.
        assertEquals("体验课", calendar(host, start.getTimeInMillis() / 1000 - 60, end.getTimeInMillis() / 1000).get(0).getClassName());
        answers.clear();
        // as the post dialog sends it; 五度音阶练习 is a 初级 course (level 1)
        new TrainData().postWorkshopHomework(host, "g502_10005", "[{\"id\":\"102\",\"type\":1,\"name\":\"五度音阶练习\",\"subname\":\"\"}]", 1,
                new TrainData.IOnPostHomeworkListener() {
                    public void onSuccess() {
                        answers.add(0);
                    }

                    public void onError(int errno, String errmsg, boolean isHandled) {
                        answers.add(errno);
                    }
                });
        // The homework post must be answered before the student signs in, or the sheet below could
        // still be empty.
        Backend.waitFor(() -> !answers.isEmpty());

        login("13900000005");
        host = host();
        answers.clear();
        new TrainData().getWorkshopSchedule(host, 502, new TrainData.IWorkshopScheduleListener() {
            public void onSuccess(TrainClassScheduleInfo info) {
                answers.add(info);
            }

            public void onError(int errno, String errmsg, boolean isHandled) {
            }
        });
        Backend.waitFor(() -> !answers.isEmpty());
        // The student's schedule holds the class at the start second that the teacher's screen
        // posted.
        assertEquals(start.getTimeInMillis() / 1000, ((TrainClassScheduleInfo) answers.get(0)).getStudentClassList().get(0).getClassStartTime());
        // the student's 课程安排 (the chat's title option opens it) reads the class to come as 未开始, not 未完成
        CourseArrangementActivity arrangement = Robolectric.buildActivity(CourseArrangementActivity.class,
                new Intent().putExtra("workshopId", 502)).setup().get();
        View shown = arrangement.getWindow().getDecorView();
        // The wait ends on either label, so a wrong label fails at the assert on the next line
        // instead of running out the wait.
        Backend.waitFor(() -> frame() && (shows(shown, "未开始") || shows(shown, "未完成")));
        assertTrue(shows(shown, "未开始"));
        // The student's sheet lists the homework the teacher posted under the same group and
        // class.
        WorksheetInfo sheet = homework(host, "g502_10005");
        assertEquals("五度音阶练习", sheet.getHomework().get(0).getName());
        sheetShows("g502_10005", "初级练习");
        answers.clear();
        // Uploads the student's recording for the sheet's first item, addressed by its instance
        // id.
        new TrainData().postWorkshopHomeworkAudio(host, "g502_10005", 1, sheet.getHomework().get(0).getInstanceId(), "hw.aac", 12,
                new TrainData.IOnWorkshopHomeworkAudioListener() {
                    public void onSuccess() {
                        answers.add(0);
                    }

                    public void onError(int errno, String errmsg, boolean isHandled) {
                        answers.add(errno);
                    }
                });
        Backend.waitFor(() -> !answers.isEmpty());

        login("13900000003");
        // The teacher signs in and reads the same sheet, which now carries the student's sound
        // file name.
        assertEquals("hw.aac", homework(host(), "g502_10005").getHomework().get(0).getSoundFile());
        sheetShows("g502_10005", "初级练习"); // the teacher's sheet names the practice's level as the student's does
    }

    /** The signed-in user's homework sheet of the group's first class (the dialog both sides open) shows the text. */
    private void sheetShows(String groupId, String text) throws Exception {
        // The dialog is opened for class ordinal 1 on a fresh host. It loads the signed-in user's
        // sheet by itself.
        new CorrectWorkDialog(host(), groupId, 1).show();
        // The wait requires the latest dialog to be showing and to contain the text, and frame
        // advances the looper so its list can lay out between checks.
        Backend.waitFor(() -> frame() && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        // Dismissed so a later lookup of the latest dialog does not find this sheet again.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * Returns the first worksheet of the group's first class for the signed-in user. publishStatus
     * is ignored, and on error nothing is added.
     */
    private WorksheetInfo homework(Activity host, String groupId) throws Exception {
        answers.clear();
        new TrainData().getWorkshopHomeworkList(host, groupId, 1, new TrainData.IOnWorkshopHomeworkListListener() {
            public void onSuccess(List<WorksheetInfo> list, int publishStatus) {
                // Only the first sheet is kept, and an empty list throws here inside the callback.
                answers.add(list.get(0));
            }

            public void onError(int errno, String errmsg, boolean isHandled) {
            }
        });
        Backend.waitFor(() -> !answers.isEmpty());
        return (WorksheetInfo) answers.get(0);
    }

    @Test
    public void studentCallScreenOpensOnTheStandInsAndHangsUp() throws Exception {
        login("13900000005");
        assertEquals(0, enrol(host(), 502, "13900000005", true));
        // The call screen reads the group, ordinal and sponsor from the JSON string in its param
        // extra.
        SingleTalkAVStudentActivity call = Robolectric.buildActivity(SingleTalkAVStudentActivity.class, new Intent().putExtra("param",
                "{\"groupId\":\"g502_10005\",\"ordinal\":1,\"sponsorName\":\"李老师\"}")).setup().get();
        // The screen shows the class name once it has loaded the call's class.
        Backend.waitFor(() -> shows(call.getWindow().getDecorView(), "体验课"));
        // Hanging up before the call is answered produces the cancelled notice, not the end
        // screen.
        call.findViewById(R.id.iv_chat_hung_up).performClick();
        Dialog ended = ShadowDialog.getLatestDialog();
        assertTrue(shows(ended.getWindow().getDecorView(), "通话已取消"));
        ended.dismiss();
        Backend.waitFor(call::isFinishing);
        // After the screen finishes, NetEaseManager must no longer report a call in progress.
        assertFalse(NetEaseManager.isAVChatting());
    }

    @Test
    public void enrolmentRefusesAWrongCaptcha() throws Exception {
        login("13900000004");
        // Any non-zero errno passes, since only the refusal is checked, not which error was
        // returned.
        assertTrue(enrol(host(), 502, "13900000004", false) != 0);
    }

    /**
     * Opens the group's chat as the signed-in user and waits for its group to load.
     */
    private static GroupTalkChatActivity chat(String groupId) throws Exception {
        GroupTalkChatActivity chat = Robolectric.buildActivity(GroupTalkChatActivity.class,
                new Intent().putExtra("groupId", groupId)).setup().get();
        // The title is filled once the group's data has arrived, so an empty title means the chat
        // is not ready.
        Backend.waitFor(() -> ((TextView) chat.findViewById(R.id.btv_title)).length() > 0);
        return chat;
    }

    @Test
    public void teacherPublishesHomeworkFromTheDialog() throws Exception {
        login("13900000005");
        assertEquals(0, enrol(host(), 502, "13900000005", true));
        login("13900000003");
        FragmentActivity host = host();
        new PostAssignmentDialog(host, "g502_10005", 1).show();
        Dialog post = ShadowDialog.getLatestDialog();
        // The audio-work screen is built on its own. Its save click is expected to reach the open
        // post dialog, which the count wait below confirms.
        AddAudioWorkActivity audio = Robolectric.buildActivity(AddAudioWorkActivity.class).setup().get();
        audio.findViewById(R.id.title_et).requestFocus();
        ((EditText) audio.findViewById(R.id.title_et)).setText("跟唱副歌");
        audio.findViewById(R.id.right_tv).performClick();
        // The dialog's audio count becoming 1 shows the saved item was added to it.
        Backend.waitFor(() -> ((TextView) post.findViewById(R.id.audio_count_tv)).getText().toString().equals("1"));
        post.findViewById(R.id.release_btn).performClick();
        // Releasing asks for confirmation, answered with the neutral button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        Backend.waitFor(() -> !post.isShowing());
        // The published homework's first item carries the title typed on the audio screen.
        assertEquals("跟唱副歌", homework(host, "g502_10005").getHomework().get(0).getName());
    }

    @Test
    public void mallListsEveryLessonAndMyLessonsTheBoughtOne() throws Exception {
        login("13900000005");
        // The dev pay endpoint marks a lesson as bought for the student, so My Lessons has one to
        // list.
        Backend.get("/dev/pay?userId=10005&payType=4&itemId=202");
        JiaoChangActivity home = Robolectric.buildActivity(JiaoChangActivity.class).setup().get();
        home.findViewById(R.id.ll_index_centre).performClick();
        // findViewById returns null until the centre tab's content is inflated, so the mall entry
        // is waited for before it is clicked.
        Backend.waitFor(() -> home.findViewById(R.id.rl_train_mall) != null);
        home.findViewById(R.id.rl_train_mall).performClick();
        Backend.waitFor(() -> frame() && shows(home.getWindow().getDecorView(), "高音不破音"));
        home.findViewById(R.id.lesson_layout).performClick();
        // The lesson entry started an activity. That intent is built as the user's lesson screen.
        UserLessonActivity mine = Robolectric.buildActivity(UserLessonActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Backend.waitFor(() -> frame() && shows(mine.getWindow().getDecorView(), "气息的支撑"));
    }

    @Test
    public void studentComplainsAndRatesTheTeacher() throws Exception {
        login("13900000004");
        assertEquals(0, enrol(host(), 502, "13900000004", true));
        TrainClassComplainActivity complain = Robolectric.buildActivity(TrainClassComplainActivity.class,
                new Intent().putExtra("workshopId", 502)).setup().get();
        ((EditText) complain.findViewById(R.id.complaintReasonEt)).setText("老师迟到了二十分钟");
        // A submit with only the text and no reason chosen leaves the screen open.
        complain.findViewById(R.id.right_tv).performClick();
        assertFalse(complain.isFinishing());
        complain.findViewById(R.id.complaintLayout).performClick();
        // The reasons dialog's list is found by type, and row 0 is picked.
        ListView reasons = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        reasons.performItemClick(null, 0, 0);
        complain.findViewById(R.id.right_tv).performClick();
        // The second submit, with a reason chosen, posts the complaint and finishes the screen.
        Backend.waitFor(complain::isFinishing);

        GroupTalkChatActivity chat = chat("g502_10004");
        chat.findViewById(R.id.sb_evaluate).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((EditText) rate.findViewById(R.id.rate_btv)).setText("讲得很清楚");
        rate.findViewById(R.id.submit_btn).performClick();
        // The evaluate bar is hidden once the rating has been accepted.
        Backend.waitFor(() -> chat.findViewById(R.id.rl_evaluate).getVisibility() == View.GONE);
        // The teacher's rating list must show the text the student just submitted.
        TeacherRatingActivity ratings = Robolectric.buildActivity(TeacherRatingActivity.class, new Intent().putExtra("teacherId", 10003)).setup().get();
        Backend.waitFor(() -> shows(ratings.getWindow().getDecorView(), "讲得很清楚"));
    }

    @Test
    public void teacherStartsAClassCallFromTheChat() throws Exception {
        SingleTalkAVTeacherActivity call = callFromTheChat();
        call.findViewById(R.id.iv_hang_up).performClick();
        // Hanging up before the student answers shows the cancelled notice.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "通话已取消"));
    }

    /** The teacher of a class with a student opens its chat and calls the student from the before screen. */
    private SingleTalkAVTeacherActivity callFromTheChat() throws Exception {
        login("13900000005");
        assertEquals(0, enrol(host(), 502, "13900000005", true));
        login("13900000003");
        GroupTalkChatActivity chat = chat("g502_10005");
        chat.findViewById(R.id.iv_chat_start_course).performClick();
        SingleTalkTeacherBeforeActivity before = Robolectric.buildActivity(SingleTalkTeacherBeforeActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        ListView classes = before.findViewById(R.id.lv_class);
        // Row 0 of the before screen's class list is picked, and the start intent must carry its
        // ordinal 1.
        classes.performItemClick(null, 0, 0);
        before.findViewById(R.id.btv_start).performClick();
        // The before screen finishes once it starts the call screen, whose intent is taken next.
        Backend.waitFor(before::isFinishing);
        Intent next = shadowOf(before).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("ordinal", 0));
        SingleTalkAVTeacherActivity call = Robolectric.buildActivity(SingleTalkAVTeacherActivity.class, next).setup().get();
        Backend.waitFor(() -> shows(call.getWindow().getDecorView(), "体验课"));
        // The outgoing call's extra data names the group, which the student's side reads to join
        // the right class.
        assertTrue(NetEaseManager._ins().getAvChatData().getExtra().contains("g502_10005"));
        return call;
    }

    @Test
    public void teacherEndsAnAnsweredCallOnItsEndScreen() throws Exception {
        SingleTalkAVTeacherActivity call = callFromTheChat();
        // answerCall answers the ringing call on the student's behalf, moving the teacher's screen
        // from ringing to talking.
        assertTrue(AVChatManager.getInstance().answerCall()); // the student picks up
        // The teacher's running clock is labelled with the time remaining.
        hangUpAfterTalking(call, "剩余时间");
        // Ending an answered call opens the teacher's end screen instead of just closing.
        assertEquals(SingleTalkTeacherEndActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void studentAnswersTheTeachersCallAndEndsIt() throws Exception {
        login("13900000005");
        assertEquals(0, enrol(host(), 502, "13900000005", true));
        GroupTalkChatActivity chat = chat("g502_10005");
        // ring delivers an incoming video call from the teacher's account. Its extra carries the
        // group, ordinal, sponsor and the sponsor time in seconds.
        AVChatManager.getInstance().ring("jc10003", AVChatType.VIDEO, "{\"groupId\":\"g502_10005\",\"ordinal\":1,"
                + "\"sponsorName\":\"李老师\",\"sponsorTime\":" + System.currentTimeMillis() / 1000 + "}");
        // The chat reacts to the ring by starting the call screen, which is waited for and then
        // built from that intent.
        Backend.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        SingleTalkAVStudentActivity call = Robolectric.buildActivity(SingleTalkAVStudentActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        Backend.waitFor(() -> shows(call.getWindow().getDecorView(), "体验课"));
        // Answering turns the call screen into a running call.
        call.findViewById(R.id.iv_chat_hold_on).performClick();
        // The student's running clock is labelled with the time in class.
        hangUpAfterTalking(call, "已上课");
        assertEquals(SingleTalkStudentEndActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits for the call's clock, hangs up from its option bar, confirms and lets the 通话结束 notice go. */
    private static void hangUpAfterTalking(Activity call, String clock) throws Exception {
        Backend.waitFor(() -> shows(call.getWindow().getDecorView(), clock));
        call.findViewById(R.id.iv_chatting_more).performClick();
        call.findViewById(R.id.iv_chatting_hung_up).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        Backend.waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "通话结束"));
        ShadowDialog.getLatestDialog().dismiss();
        Backend.waitFor(call::isFinishing);
    }

    @Test
    public void homeMessageTabListsTheClassConversations() throws Exception {
        login("13900000004");
        assertEquals(0, enrol(host(), 502, "13900000004", true));
        login("13900000003");
        JiaoChangActivity home = Robolectric.buildActivity(JiaoChangActivity.class).setup().get();
        home.findViewById(R.id.ll_index3).performClick();
        // The tab's list has loaded once the student's nickname shows in a row.
        Backend.waitFor(() -> shows(home.getWindow().getDecorView(), "小明"));
        WarningDialog.dismiss(); // the update prompt the home screen may have shown
        frame();
        ListView list = (ListView) find(home.getWindow().getDecorView(), ListView.class);
        // Each row of the group's conversation is clicked. One is expected, and its click opens
        // the notice checked below.
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof GroupConversationInfo && ((GroupConversationInfo) row).getGroupId().equals("g502_10004")) {
                list.performItemClick(null, i, i);
            }
        }
        // no class of the group is scheduled yet: the chat stays shut
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开班时间未到"));
    }

    @Test
    public void eventsBeforeTheSheetOrTheMallLoadedLeaveThemAlone() throws Exception {
        login("13900000004");
        FragmentActivity host = host();
        new CorrectWorkDialog(host, "g501_10004", 1).show(); // its sheet still on the way
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new TrainMallFragment()).commitNow(); // its list too
        // Both events are fired while the dialog's sheet and the mall's list are still loading.
        EventProxy.notifyEvent(51, 1); // a homework item done meanwhile
        EventProxy.notifyEvent(36, 202, 1L); // a bought lesson's detail opened meanwhile
    }

    @Test
    public void conversationsArrivingAfterTheMessageTabClosedAreDropped() throws Exception {
        login("13900000004");
        // A dynamic proxy implements IConversationView and returns null from every method, so the
        // presenter has a view that ignores its calls.
        ConversationPresenter presenter = new ConversationPresenter((IConversationView) Proxy.newProxyInstance(
                IConversationView.class.getClassLoader(), new Class<?>[] {IConversationView.class}, (p, m, a) -> null));
        // IMGroupInfo is built from JSON that org.json accepts without quoted keys.
        presenter.getConversation(Collections.singletonList(new IMGroupInfo(new JSONObject("{groupId:'g501_10004',status:1}"))));
        presenter.destroy(); // the 消息 tab's screen closed while its groups load
        // The wait lasts until no thread named GroupConversationTask is alive, advancing the
        // looper on each check. A final frame then runs anything that thread posted to the main
        // thread after destroy.
        Backend.waitFor(() -> frame() && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("GroupConversationTask")));
        frame();
    }

    @Test
    public void classCardsLastWeekKeepsNoDatesOfARecycledRow() throws Exception {
        Calendar december = Calendar.getInstance();
        december.set(2026, Calendar.DECEMBER, 15); // the 31st is a Thursday
        // The card is built for a month whose last week is short, so that week's row leaves some
        // day cells unused.
        ClassArrangementCardAdapter card = new ClassArrangementCardAdapter(host(), december, null);
        View week = card.getView(1, null, null); // 6 to 12
        // Passing the earlier week's view as convertView makes the adapter reuse it, as a ListView
        // would when recycling rows.
        View last = card.getView(card.getCount() - 1, week, null); // the list hands it on: 27 to 31
        View friday = last.findViewById(R.id.fridayLayout);
        // A Friday cell that is still visible after reuse must not keep the earlier row's Friday
        // date.
        assertFalse(friday.getVisibility() == View.VISIBLE && ((TextView) friday.findViewById(R.id.dateTv)).getText().toString().equals("11"));
    }

    /** Lets a frame's time pass: the fragment commits and layouts queued behind a view traversal run. */
    private static boolean frame() {
        // idleFor moves the main looper's clock 16 ms forward and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // Always true, so it can lead a wait's && condition and advance the looper on every check.
        return true;
    }

    @Test
    public void teachersTrainingManagementOpensFromTheMessageTab() throws Exception {
        // A teacher signs in, so the message tab shows the management icon.
        login("13900000002");
        JiaoChangActivity home = Robolectric.buildActivity(JiaoChangActivity.class).setup().get();
        home.findViewById(R.id.ll_index3).performClick();
        WarningDialog.dismiss(); // the update prompt the home screen may have shown
        frame();
        // CircleJobsTest.find looks the icon up by id in the whole decor view. A null drawable
        // would mean the tab shows no icon.
        ImageView manage = (ImageView) CircleJobsTest.find(home.getWindow().getDecorView(), R.id.right_icon);
        assertNotNull(manage.getDrawable());
        manage.performClick();
        // Clicking the icon must start the training manager screen.
        assertEquals(TrainManagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone the app's launcher accepts (DeviceConfig)
    public void aLinkFromOutsideOpensAUsersPageOrATeachersRatings() throws Exception {
        login("13900000004");
        FragmentActivity host = host();
        assertEquals(0, enrol(host, 502, "13900000004", true));
        answers.clear();
        // A rating is posted first, so the ratings page opened by the link has an entry to show.
        new TrainData().postWorkshopRemark(host, "g502_10004", 5, "讲得很清楚", new TrainData.IOnPostTeacherRatingListener() {
            public void onSuccess() {
                answers.add(0);
            }

            public void onError(int errno, String errmsg, boolean isHandled) {
                answers.add(errno);
            }
        });
        Backend.waitFor(() -> !answers.isEmpty());

        Intent page = link("{\"uri\":\"userpage\",\"args\":{\"userId\":10003}}");
        assertEquals(UserProfileActivity.class.getName(), page.getComponent().getClassName());
        // The user id from the link's JSON number arrives as the string extra "10003".
        assertEquals("10003", page.getStringExtra("user_id"));
        Intent ratings = link("{\"uri\":\"rating\",\"args\":{\"id\":10003}}");
        TeacherRatingActivity listed = Robolectric.buildActivity(TeacherRatingActivity.class, ratings).setup().get();
        Backend.waitFor(() -> shows(listed.getWindow().getDecorView(), "讲得很清楚"));
        // Text that is not the expected JSON opens nothing over the home screen, which link
        // reports as null.
        assertEquals(null, link("not a link"));
    }

    /**
     * A link opened from outside, as the system delivers it: ACTION_VIEW on it goes to the activity
     * that the manifest's filters give it, which wakes the app through its launch activity; answers
     * the screen that the app then opens over its home, or null.
     */
    private static Intent link(String json) throws Exception {
        // NO_WRAP keeps the Base64 text on one line; a line break inside it would end up in the
        // URI.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("jiaochang-wu://" + Base64.encodeToString(
                json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        Activity got = Robolectric.buildActivity(Class.forName(to.activityInfo.name).asSubclass(Activity.class), view).setup().get();
        Intent launch = shadowOf(got).getNextStartedActivity();
        // The launch activity is built from the exact intent it was started with, so it sees what
        // the link activity passed on.
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent opened = shadowOf(launcher).getNextStartedActivity(); // the latest start
        return opened.getComponent().getClassName().equals(JiaoChangActivity.class.getName()) ? null : opened;
    }
}
