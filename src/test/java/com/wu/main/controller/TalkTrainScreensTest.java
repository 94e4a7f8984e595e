/*
 * Robolectric tests that open the talk and training screens from hand-built intents, then drive
 * whole flows across a teacher account and a student account. login switches the account the
 * following requests act as. open builds one screen and drains the main looper, noting any
 * throwable in failed, so a test reports every broken screen at once instead of stopping at the
 * first. The finders text and dialog, the touch helpers tap and tapAt, and next (which builds
 * whatever screen was last started) let the flow tests chain screens. Enrolment and calendar
 * scheduling run first, so the chat, homework and rating steps find a class to act on.
 */
package com.wu.main.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wu.main.R;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.controller.activities.PayActivity;
import com.wu.main.controller.activities.talk.group.common.ImagePreviewActivity;
import com.wu.main.controller.activities.talk.group.common.ImageViewActivity;
import com.wu.main.controller.activities.talk.group.student.GroupPlanActivity;
import com.wu.main.controller.activities.talk.group.student.GroupTalkChatActivity;
import com.wu.main.controller.activities.talk.group.teacher.AddAudioWorkActivity;
import com.wu.main.controller.activities.talk.group.teacher.AddPracticeActivity;
import com.wu.main.controller.activities.talk.group.teacher.AddPracticeSearchActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkAVStudentActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkAVTeacherActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkStudentBeforeActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkStudentEndActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkTeacherBeforeActivity;
import com.wu.main.controller.activities.talk.single.SingleTalkTeacherEndActivity;
import com.wu.main.controller.activities.train.AddCourseActivity;
import com.wu.main.controller.activities.train.BuildCourseActivity;
import com.wu.main.controller.activities.train.BuyTrainClassActivity;
import com.wu.main.controller.activities.train.CourseArrangementActivity;
import com.wu.main.controller.activities.train.CourseContentActivity;
import com.wu.main.controller.activities.train.CourseProgressActivity;
import com.wu.main.controller.activities.train.LookCourseActivity;
import com.wu.main.controller.activities.train.NewCourseActivity;
import com.wu.main.controller.activities.train.TeacherRatingActivity;
import com.wu.main.controller.activities.train.TrainClassComplainActivity;
import com.wu.main.controller.activities.train.TrainClassDetailTeacherActivity;
import com.wu.main.controller.activities.train.TrainClassSetting;
import com.wu.main.controller.activities.train.TrainManagerActivity;
import com.wu.main.controller.activities.train.UserLessonActivity;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.talk.group.GroupDetail;
import com.wu.main.model.info.train.StudentClassInfo;
import com.wu.main.model.info.train.TrainClassCalendarInfo;
import com.wu.main.model.info.train.TrainClassIntroductionInfo;
import com.wu.main.testing.Backend;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.haochang.photo.PhotoPickManager;
import com.wu.main.tools.haochang.photo.PhotoUpImageItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The talk and training screens open from intents like their callers', for a teacher and for a
 * student.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkTrainScreensTest {

    /** Logs in by phone and captcha as the login screen does. */
    public static void login(String phone) throws Exception {
        Backend.login(phone);
        // the call screens' ring plays on Robolectric's player, which is told each sound's length
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * A fresh list for each test, since JUnit 4 builds a new instance per test method; open
     * appends one line per failing screen.
     */
    private final List<String> failed = new ArrayList<>();

    /** Opens the screen and runs the answers to its requests; a failure is noted with its cause. */
    private void open(Class<? extends Activity> screen, Intent intent) {
        try {
            // setClass points the caller's intent at the screen under test, so each call site only
            // adds extras. setup() runs the lifecycle through create, start and resume and makes
            // the window visible.
            Robolectric.buildActivity(screen, intent.setClass(BaseApplication.appContext, screen)).setup();
            // Ten rounds of draining the main looper with a 30 ms sleep between them give answers
            // from background threads about 300 ms to post back and run. A screen that throws
            // while handling its answer is therefore caught here too.
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(30);
            }
        } catch (Throwable e) {
            // The top frame names where the throwable came from; a throwable with an empty trace
            // gives null instead of an index error.
            StackTraceElement at = e.getStackTrace().length > 0 ? e.getStackTrace()[0] : null;
            failed.add(screen.getSimpleName() + ": " + e + " at " + at);
        }
    }

    /**
     * Builds a new GroupDetail on each call. org.json accepts the unquoted keys and single-quoted
     * strings used here.
     */
    private static GroupDetail groupDetail() throws Exception {
        return new GroupDetail(new JSONObject("{workshopId:501,workshopName:'流行演唱一对一',classHour:4,classList:[{ordinal:1,name:'找到你的声音'}],"
                + "teacher:{userId:10002,nickname:'王老师'},student:{userId:10004,nickname:'小明'}}"));
    }

    @Test
    public void teacherScreensOpen() throws Exception {
        login("13900000002");
        // start is now and end is one hour later; both go into intents as Serializable Calendar
        // extras.
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        end.add(Calendar.HOUR, 1);
        // Here the student field is a JSON string with escaped quotes, not a nested object, and
        // both class times are zero.
        TrainClassCalendarInfo info = new TrainClassCalendarInfo(new JSONObject("{workshopId:501,ordinal:1,className:'找到你的声音',"
                + "classStartTime:0,classEndTime:0,student:'{userId:10004,nickname:\"小明\"}'}"));
        ArrayList<StudentClassInfo> classes = new ArrayList<>();
        classes.add(new StudentClassInfo(new JSONObject("{ordinal:1,name:'找到你的声音',status:0}")));
        open(TrainManagerActivity.class, new Intent());
        // The same screen opens a second time with the calendar flag, type and start time, so the
        // calendar entry path is covered as well as the plain one.
        open(TrainManagerActivity.class, new Intent().putExtra("isToCalendar", true).putExtra("type", 2).putExtra("startTime", start.getTimeInMillis()));
        open(TrainClassDetailTeacherActivity.class, new Intent().putExtra("workshopId", 501));
        ArrayList<TrainClassIntroductionInfo> intro = new ArrayList<>();
        intro.add(new TrainClassIntroductionInfo(new JSONObject("{ordinal:1,name:'找到你的声音',introduction:'声音检测'}")));
        // The list extra needs a Parcelable element type, so each introduction is parsed from JSON
        // first.
        open(CourseContentActivity.class, new Intent().putParcelableArrayListExtra("classList", intro));
        open(CourseProgressActivity.class, new Intent().putParcelableArrayListExtra("list", classes).putExtra("info", info));
        open(LookCourseActivity.class, new Intent().putExtra("info", info).putExtra("isArranged", false));
        open(BuildCourseActivity.class, new Intent().putExtra("calendar", start));
        open(AddCourseActivity.class, new Intent().putExtra("currentStartCalendar", start).putExtra("currentEndCalendar", end));
        open(NewCourseActivity.class, new Intent().putExtra("workshopId", 501).putExtra("workshopName", "流行演唱一对一").putExtra("userId", 10004)
                .putExtra("nickname", "小明").putExtra("name", "找到你的声音").putExtra("totalCnt", 4).putExtra("ordinal", 1)
                .putExtra("currentStartCalendar", start).putExtra("currentEndCalendar", end));
        open(TrainClassSetting.class, new Intent().putExtra("nickname", "小明").putExtra("userId", 10004));
        open(com.wu.main.controller.activities.talk.group.teacher.GroupSettingActivity.class,
                new Intent().putExtra("userId", 10004).putExtra("nickname", "小明"));
        open(AddPracticeActivity.class, new Intent());
        // An empty list checks that the search screen opens with no data passed in.
        open(AddPracticeSearchActivity.class, new Intent().putParcelableArrayListExtra("data", new ArrayList<>()));
        open(AddAudioWorkActivity.class, new Intent());
        open(SingleTalkTeacherBeforeActivity.class, new Intent().putExtra("groupDetail", groupDetail()).putExtra("groupId", "g501_10004"));
        open(SingleTalkAVTeacherActivity.class, new Intent().putExtra("groupDetail", groupDetail()).putExtra("ordinal", 1).putExtra("groupId", "g501_10004"));
        open(SingleTalkTeacherEndActivity.class, new Intent().putExtra("title", "找到你的声音").putExtra("groupDetail", groupDetail()).putExtra("chatTime", 60));
        // The message joins every noted failure one per line, so a red test lists each screen with
        // its cause.
        assertEquals(String.join("\n", failed), 0, failed.size());
    }

    @Test
    public void studentScreensOpen() throws Exception {
        login("13900000004");
        PhotoUpImageItem photo = new PhotoUpImageItem();
        photo.setPhotoInfo(new PhotoInfo("1", "/sdcard/DCIM/a.jpg"));
        // The photo list is static and is set before the preview screen opens at position 0, so
        // that position has an item.
        PhotoPickManager.photoList = new ArrayList<>(Collections.singletonList(photo));
        open(UserLessonActivity.class, new Intent());
        open(BuyTrainClassActivity.class, new Intent().putExtra("workshopId", 501));
        open(CourseArrangementActivity.class, new Intent().putExtra("workshopId", 501));
        open(TeacherRatingActivity.class, new Intent().putExtra("teacherId", 10002));
        open(TrainClassComplainActivity.class, new Intent().putExtra("workshopId", 501));
        open(GroupTalkChatActivity.class, new Intent().putExtra("groupId", "g501_10004"));
        open(com.wu.main.controller.activities.talk.group.student.GroupSettingActivity.class,
                new Intent().putExtra("groupName", "流行演唱一对一").putExtra("groupId", "g501_10004").putExtra("workshopId", 501));
        open(GroupPlanActivity.class, new Intent().putExtra("planJson", "{}"));
        open(ImagePreviewActivity.class, new Intent().putExtra("position", 0));
        // The image URL is built on the base that Backend.start() returns; the large URL is empty
        // and hasOri is false.
        open(ImageViewActivity.class, new Intent().putExtra("originalUrl", Backend.start() + "/static/a.png").putExtra("largeUrl", "")
                .putExtra("originalSize", 10L).putExtra("hasOri", false));
        open(SingleTalkStudentBeforeActivity.class, new Intent().putExtra("groupDetail", groupDetail()).putExtra("classOrdinal", 0).putExtra("groupId", "g501_10004"));
        open(SingleTalkAVStudentActivity.class, new Intent().putExtra("groupId", "g501_10004"));
        open(SingleTalkStudentEndActivity.class, new Intent().putExtra("title", "找到你的声音").putExtra("groupDetail", groupDetail()).putExtra("chatTime", 60));
        open(PayActivity.class, new Intent().putExtra(PayActivity.QUESTION_COST, 600));
        assertEquals(String.join("\n", failed), 0, failed.size());
    }

    /** The shown view with that text in the tree, or null. */
    private static View text(View view, String text) {
        // A match must be a TextView whose whole text equals the argument and which is shown.
        // Partial matches and hidden views, such as pages of a pager that are off screen, are
        // passed over.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        // Depth first in child order, so the first match in layout order wins. The instanceof test
        // in the condition ends the loop at once for a leaf.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the window shows the text, then taps its middle as a finger does. */
    private static void tap(View window, String text) throws Exception {
        // Each poll advances the main looper by one 16 ms frame, so layout, animations and posted
        // answers move on until the text appears.
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return text(window, text) != null;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // laid out, a smooth scroll to it (250 ms) over: a finger on a scrolling view stops it
        int[] at = new int[2];
        View view = text(window, text);
        view.getLocationInWindow(at);
        // The middle of the view in window coordinates. For a view at (40, 100) that is 200 by 60,
        // the tap lands at (140, 130).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up carry the same time, so the gesture reads as a tap and not a long press.
        // They go to the root so parents can intercept as they would for a real finger.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click handler and anything it posts, such as a started screen or a shown
        // dialog, run before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The window of the showing dialog that shows the text, once it does. */
    private static View dialog(String text) throws Exception {
        // A one-element array because the lambda can only capture effectively final locals.
        View[] found = new View[1];
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // getShownDialogs also returns dialogs that were shown earlier and have since closed,
            // hence the isShowing check. The loop does not break, so the last matching dialog
            // wins.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && text(d.getWindow().getDecorView(), text) != null) {
                    found[0] = d.getWindow().getDecorView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The screen that the activity started last, set up. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Uses the shadow of whichever Application started the screen. getNextStartedActivity
        // takes the intent off the queue, so two calls in a row see two different starts.
        Intent intent = shadowOf(BaseApplication.appContext instanceof android.app.Application ? (android.app.Application) BaseApplication.appContext : from.getApplication()).getNextStartedActivity();
        // Fails with the expected class name when a different screen, or none, was started last.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Builds from the started intent itself, so the screen gets exactly the extras its caller
        // set.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** 小明 pays for 流行演唱一对一 (the stand-in's dev path) and enrols on its screen. */
    private static void enrolXiaoming() throws Exception {
        login("13900000004");
        Backend.get("/dev/pay?userId=10004&payType=5&itemId=501");
        BuyTrainClassActivity buy = Robolectric.buildActivity(BuyTrainClassActivity.class, new Intent().putExtra("workshopId", 501)).setup().get();
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Either an enabled enrol button or the already-enrolled text ends the wait; which one
            // it was decides the next step.
            return buy.findViewById(R.id.btv_enroll).isEnabled() || text(buy.getWindow().getDecorView(), "已报名") != null;
        });
        if (!buy.findViewById(R.id.btv_enroll).isEnabled()) {
            return; // enrolled by an earlier test
        }
        ((EditText) buy.findViewById(R.id.bet_tel)).setText("13900000004");
        // Requesting a code comes before the poll below, which waits until the dev captcha
        // endpoint holds a code for that phone.
        buy.findViewById(R.id.btv_captcha).performClick();
        Backend.waitFor(() -> new JSONObject(Backend.get("/dev/captcha?to=13900000004")).optJSONObject("data").has("captcha"));
        ((EditText) buy.findViewById(R.id.bet_captcha)).setText(new JSONObject(Backend.get("/dev/captcha?to=13900000004")).getJSONObject("data").getString("captcha"));
        buy.findViewById(R.id.btv_enroll).performClick();
        // The buy screen finishing is taken as the sign that enrolment went through.
        Backend.waitFor(buy::isFinishing);
    }

    /** The teacher builds a class from the calendar's day view at 1:00, today or the day before (over by now). */
    private static TrainManagerActivity buildFromCalendar(String className, boolean dayBefore) throws Exception {
        login("13900000002");
        // Opened with no extras, so the manager starts on its default view and the calendar is
        // reached by tapping.
        TrainManagerActivity manager = Robolectric.buildActivity(TrainManagerActivity.class).setup().get();
        View window = manager.getWindow().getDecorView();
        tap(window, "日历");
        if (dayBefore) {
            tap(window, "前一天");
        }
        // The hour labels appear only once the day view has loaded.
        Backend.waitFor(() -> text(window, "1:00") != null);
        // the hour row reads a finger's down and up itself (its lower half is that hour), as the day view hands it on
        View hour = (View) text(window, "1:00").getParent();
        long now = SystemClock.uptimeMillis();
        // y is three quarters of the row's height, inside the lower half. For an 80 px row that is
        // 60 px; x stays 20 px from the row's left.
        hour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, hour.getHeight() * 3 / 4f, 0));
        hour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, hour.getHeight() * 3 / 4f, 0));
        // The request intent is kept so the build screen's result can be handed back to the
        // manager at the end.
        Intent toBuild = shadowOf(manager).peekNextStartedActivityForResult().intent;
        BuildCourseActivity build = next(manager, BuildCourseActivity.class);
        tap(build.getWindow().getDecorView(), "添加课程");
        Intent toAdd = shadowOf(build).peekNextStartedActivityForResult().intent;
        AddCourseActivity add = next(build, AddCourseActivity.class);
        tap(add.getWindow().getDecorView(), "流行演唱一对一");
        tap(add.getWindow().getDecorView(), "小明");
        // Picking the class name is the last choice on the add screen; it starts the new-course
        // screen.
        tap(add.getWindow().getDecorView(), className);
        Intent toCourse = shadowOf(add).peekNextStartedActivityForResult().intent;
        NewCourseActivity course = next(add, NewCourseActivity.class);
        // Saving finishes the screen once the backend accepts it; the wait below relies on that.
        course.findViewById(R.id.saveView).performClick();
        Backend.waitFor(course::isFinishing);
        // each screen hands its result down as it closes, and the calendar comes back with its notice
        shadowOf(add).receiveResult(toCourse, shadowOf(course).getResultCode(), null);
        shadowOf(build).receiveResult(toAdd, shadowOf(add).getResultCode(), null);
        shadowOf(manager).receiveResult(toBuild, shadowOf(build).getResultCode(), null);
        return manager;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void teacherBuildsAClassFromTheCalendarAndSeesItInEachView() throws Exception {
        enrolXiaoming();
        // false keeps the class on today.
        TrainManagerActivity manager = buildFromCalendar("第3节 音准", false);
        View window = manager.getWindow().getDecorView();
        View notice = dialog("保存成功"); // closes on back, as it would take the next back key until it closed itself
        notice.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        notice.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // A detached window shows that the back key closed the notice.
        assertEquals(false, notice.isAttachedToWindow());
        // The mode selector reads its current mode with a ▾, so the day view switches to the week
        // view here.
        tap(window, "日 ▾");
        tap(window, "按周查看"); // the week's cells name the class
        tap(window, "音准");
        // Tapping the class in the week cell must open the course viewer; this call consumes that
        // start.
        assertEquals(LookCourseActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        tap(window, "周 ▾");
        // The remaining taps cycle month, then day again, checking each mode can be chosen.
        tap(window, "按月查看");
        tap(window, "月 ▾");
        tap(window, "按日查看");
        Backend.waitFor(() -> text(window, "流行演唱一对一") != null); // the day's row
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void homeworkIsPostedDoneAndCorrected() throws Exception {
        enrolXiaoming();
        // true schedules the class the day before, so it is already over by the time homework is
        // handled.
        buildFromCalendar("第4节 完整演唱", true);
        final GroupTalkChatActivity chat = Robolectric.buildActivity(GroupTalkChatActivity.class, new Intent().putExtra("groupId", "g501_10004")).setup().get();
        // the title's option 作业 opens the worksheet
        new com.wu.main.widget.card.WorksheetDialog(chat, "g501_10004").show();
        // Opens the worksheet for class 4, the class just built.
        tap(dialog("第4课"), "第4课");
        View post = dialog("添加音频");
        tap(post, "添加音频");
        // The add-audio screen was started from inside the dialog, so next reads it from the
        // application's queue.
        AddAudioWorkActivity audio = next(chat, AddAudioWorkActivity.class);
        // Focus before setText, as typing into the title field would have it.
        audio.findViewById(R.id.title_et).requestFocus();
        ((EditText) audio.findViewById(R.id.title_et)).setText("跟唱副歌");
        // Confirming on the add-audio screen adds the item to the still-open post dialog, which is
        // then published and confirmed.
        audio.findViewById(R.id.right_tv).performClick();
        tap(post, "发布");
        tap(dialog("是"), "是");

        // From here the requests act as the student.
        login("13900000004");
        GroupTalkChatActivity mine = Robolectric.buildActivity(GroupTalkChatActivity.class, new Intent().putExtra("groupId", "g501_10004")).setup().get();
        tap(mine.getWindow().getDecorView(), "有作业未完成");
        tap(dialog("第4课"), "第4课");
        // a posted audio work waits for the student (it read as done before its answer came)
        View work = dialog("未完成");
        assertEquals("跟唱副歌", ((TextView) work.findViewById(R.id.btv_audio_title)).getText().toString());
        // the recorder's screen posts the answer so
        List<Integer> answered = new ArrayList<>();
        // Each callback adds one entry, 0 on success or the error number otherwise, so the wait
        // below ends either way.
        new TrainData().postWorkshopHomeworkAudio(mine, "g501_10004", 4, "g501_10004_4_0", "hw.m4a", 12, new TrainData.IOnWorkshopHomeworkAudioListener() {
            public void onSuccess() {
                answered.add(0);
            }

            public void onError(int errno, String errmsg, boolean isHandled) {
                answered.add(errno);
            }
        });
        Backend.waitFor(() -> !answered.isEmpty());

        // Back to the teacher; the teacher's earlier chat screen still hosts the worksheet dialog.
        login("13900000002");
        new com.wu.main.widget.card.WorksheetDialog(chat, "g501_10004").show();
        // The correction list is reached through the class entry.
        tap(dialog("批改作业"), "第4课");
        View correct = dialog("一般");
        correct.findViewById(R.id.radioSoso).performClick();
        // The submit control is a nested button inside the submit view.
        correct.findViewById(R.id.submitBtn).findViewById(R.id.button_ls).performClick();
        // The correction dialog hides once the remark is sent.
        Backend.waitFor(() -> !correct.isShown());
        List<com.wu.main.model.info.talk.WorksheetInfo> sheet = new ArrayList<>();
        new TrainData().getWorkshopHomeworkList(chat, "g501_10004", 4, new TrainData.IOnWorkshopHomeworkListListener() {
            public void onSuccess(List<com.wu.main.model.info.talk.WorksheetInfo> list, int publishStatus) {
                sheet.addAll(list);
            }

            // Errors are ignored here, so a failed fetch leaves the list empty and the wait
            // decides the outcome.
            public void onError(int errno, String errmsg, boolean isHandled) {
            }
        });
        Backend.waitFor(() -> !sheet.isEmpty());
        assertEquals(2, sheet.get(0).getHomeworkRemark()); // 一般
    }

    /** Waits for the view to show, then taps it at x (in its own pixels), half way down, as a finger does. */
    private static void tapAt(View view, float x) throws Exception {
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // A positive width means the view is laid out, so its location and height below are
            // real.
            return view.isShown() && view.getWidth() > 0;
        });
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Touches go to the root so they travel the normal route down to the view.
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        // x is measured from the view's own left edge and y is half its height, both turned into
        // window coordinates.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + view.getHeight() / 2f, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + x, at[1] + view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void classRatingPostsTheTappedStars() throws Exception {
        // a new student enrols in the free class; its teacher schedules the class yesterday, so it is over
        AccountJobsTest.newUser("13900002701", "评价者");
        // The new account's id, read after it is created, is used in the enrolment and group id
        // below.
        int me = com.wu.main.app.base.BaseUserInfo.getUserId();
        // A bare Activity hosts the data calls that have no screen of their own.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> answers = new ArrayList<>();
        new TrainData().getTelCaptcha(host, "13900002701", new TrainData.ITelCaptchaListener() {
            public void onSuccess() {
                answers.add(0);
            }

            public void onError(int errno, String errmsg, boolean isHandled) {
                answers.add(errno);
            }
        });
        // The list's size counts finished steps: one entry per callback, in order. The final
        // assert needs all three to be 0.
        Backend.waitFor(() -> answers.size() == 1);
        // The code just sent to the new phone, read back from the dev endpoint.
        String captcha = new JSONObject(Backend.get("/dev/captcha?to=13900002701")).getJSONObject("data").getString("captcha");
        new TrainData().postWorkshopTelphone(host, 502, "13900002701", captcha, 0, new TrainData.IOnWorkshopTelphoneListener() {
            public void onSuccess() {
                answers.add(0);
            }

            public void onError(int errno, String errmsg, boolean isHandled) {
                answers.add(errno);
            }
        });
        Backend.waitFor(() -> answers.size() == 2);
        // Switches to the account that schedules the class for the new student.
        login("13900000003");
        // Seconds since the epoch, minus one day, and the end is 1800 s (30 minutes) later. With
        // now at 1,000,000 s, that gives 913,600 to 915,400, so the class is over.
        long start = System.currentTimeMillis() / 1000 - 86400;
        new TrainData().postWorkshopInfo(host, 502, 1, me, start, start + 1800, new TrainData.IOnWorkshopInfoListener() {
            public void onSuccess() {
                answers.add(0);
            }

            public void onError(int errno, String errmsg, boolean isHandled) {
                answers.add(errno);
            }
        });
        Backend.waitFor(() -> answers.size() == 3);
        assertEquals("[0, 0, 0]", answers.toString());

        login("13900002701");
        // The group id joins the workshop and the student's id.
        GroupTalkChatActivity chat = Robolectric.buildActivity(GroupTalkChatActivity.class, new Intent().putExtra("groupId", "g502_" + me)).setup().get();
        tap(chat.getWindow().getDecorView(), "评价本次培训");
        // The rating panel is found by its prompt text.
        View panel = dialog("给老师评分");
        com.wu.main.widget.button.RatingView stars = panel.findViewById(R.id.ratingView);
        tapAt(stars, stars.getWidth() * 3 / 10f); // the second of five stars
        // The label follows the tapped star count at once.
        assertEquals("差", ((TextView) panel.findViewById(R.id.rate_tv)).getText().toString());
        ((EditText) panel.findViewById(R.id.rate_btv)).setText("还要多练");
        // Submitting posts the stars with the typed note.
        panel.findViewById(R.id.submit_btn).performClick();
        Backend.waitFor(() -> !chat.findViewById(R.id.sb_evaluate).isShown()); // posted: the entry goes
        List<com.wu.main.model.info.train.TeacherRatingInfo> ratings = new ArrayList<>();
        // Fetches ratings for the scheduling teacher; errors leave the list empty and fail the
        // wait below.
        new TrainData().putWorkshopRemark(chat, 10003, 0, new TrainData.IOnTeacherRatingListener() {
            public void onSuccess(List<com.wu.main.model.info.train.TeacherRatingInfo> list) {
                ratings.addAll(list);
            }

            public void onError(int errno, String errmsg, boolean isHandled) {
            }
        });
        Backend.waitFor(() -> !ratings.isEmpty());
        assertEquals("评价者", ratings.get(0).getNickname()); // the newest first
        // Two stars, as tapped, confirm that the tap position was what got posted.
        assertEquals(2, ratings.get(0).getStar());
    }
}
