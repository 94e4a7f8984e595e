package com.wu.main.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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
import com.wu.main.model.info.talk.group.GroupDetail;
import com.wu.main.model.info.train.StudentClassInfo;
import com.wu.main.model.info.train.TrainClassCalendarInfo;
import com.wu.main.model.info.train.TrainClassIntroductionInfo;
import com.wu.main.testing.Backend;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.haochang.photo.PhotoPickManager;
import com.wu.main.tools.haochang.photo.PhotoUpImageItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    private final List<String> failed = new ArrayList<>();

    /** Opens the screen and runs the answers to its requests; a failure is noted with its cause. */
    private void open(Class<? extends Activity> screen, Intent intent) {
        try {
            Robolectric.buildActivity(screen, intent.setClass(BaseApplication.appContext, screen)).setup();
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(30);
            }
        } catch (Throwable e) {
            StackTraceElement at = e.getStackTrace().length > 0 ? e.getStackTrace()[0] : null;
            failed.add(screen.getSimpleName() + ": " + e + " at " + at);
        }
    }

    private static GroupDetail groupDetail() throws Exception {
        return new GroupDetail(new JSONObject("{workshopId:501,workshopName:'流行演唱一对一',classHour:4,classList:[{ordinal:1,name:'找到你的声音'}],"
                + "teacher:{userId:10002,nickname:'王老师'},student:{userId:10004,nickname:'小明'}}"));
    }

    @Test
    public void teacherScreensOpen() throws Exception {
        login("13900000002");
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        end.add(Calendar.HOUR, 1);
        TrainClassCalendarInfo info = new TrainClassCalendarInfo(new JSONObject("{workshopId:501,ordinal:1,className:'找到你的声音',"
                + "classStartTime:0,classEndTime:0,student:'{userId:10004,nickname:\"小明\"}'}"));
        ArrayList<StudentClassInfo> classes = new ArrayList<>();
        classes.add(new StudentClassInfo(new JSONObject("{ordinal:1,name:'找到你的声音',status:0}")));
        open(TrainManagerActivity.class, new Intent());
        open(TrainManagerActivity.class, new Intent().putExtra("isToCalendar", true).putExtra("type", 2).putExtra("startTime", start.getTimeInMillis()));
        open(TrainClassDetailTeacherActivity.class, new Intent().putExtra("workshopId", 501));
        ArrayList<TrainClassIntroductionInfo> intro = new ArrayList<>();
        intro.add(new TrainClassIntroductionInfo(new JSONObject("{ordinal:1,name:'找到你的声音',introduction:'声音检测'}")));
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
        open(AddPracticeSearchActivity.class, new Intent().putParcelableArrayListExtra("data", new ArrayList<>()));
        open(AddAudioWorkActivity.class, new Intent());
        open(SingleTalkTeacherBeforeActivity.class, new Intent().putExtra("groupDetail", groupDetail()).putExtra("groupId", "g501_10004"));
        open(SingleTalkAVTeacherActivity.class, new Intent().putExtra("groupDetail", groupDetail()).putExtra("ordinal", 1).putExtra("groupId", "g501_10004"));
        open(SingleTalkTeacherEndActivity.class, new Intent().putExtra("title", "找到你的声音").putExtra("groupDetail", groupDetail()).putExtra("chatTime", 60));
        assertEquals(String.join("\n", failed), 0, failed.size());
    }

    @Test
    public void studentScreensOpen() throws Exception {
        login("13900000004");
        PhotoUpImageItem photo = new PhotoUpImageItem();
        photo.setPhotoInfo(new PhotoInfo("1", "/sdcard/DCIM/a.jpg"));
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
        open(ImageViewActivity.class, new Intent().putExtra("originalUrl", Backend.start() + "/static/a.png").putExtra("largeUrl", "")
                .putExtra("originalSize", 10L).putExtra("hasOri", false));
        open(SingleTalkStudentBeforeActivity.class, new Intent().putExtra("groupDetail", groupDetail()).putExtra("classOrdinal", 0).putExtra("groupId", "g501_10004"));
        open(SingleTalkAVStudentActivity.class, new Intent().putExtra("groupId", "g501_10004"));
        open(SingleTalkStudentEndActivity.class, new Intent().putExtra("title", "找到你的声音").putExtra("groupDetail", groupDetail()).putExtra("chatTime", 60));
        open(PayActivity.class, new Intent().putExtra(PayActivity.QUESTION_COST, 600));
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
