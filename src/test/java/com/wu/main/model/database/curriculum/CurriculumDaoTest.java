/*
 * Exercises the curriculum DAOs against a Robolectric SQLite database, with one behaviour per
 * test. The tests cover the notice cap and ordering, a single download row per train, when a
 * practice result counts as offline, an offline practice surviving the background trims of
 * detection results, and a single question draft per user. Before each test, `login` closes the
 * shared helper and saves user 7, so each test's DAOs start on an empty database as that user.
 */
package com.wu.main.model.database.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.entity.AskInfo;
import com.wu.main.entity.NotifyInfo;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.DetectionResult;
import com.wu.main.entity.course.TrainDownInfo;
import com.wu.main.tools.haochang.event.EventProxy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The DAOs on a real SQLite database made by CurriculumOpenHelper, for a logged-in user 7.
 */
@RunWith(RobolectricTestRunner.class)
public class CurriculumDaoTest {

    @Before
    public void login() throws Exception {
        // the helper is a static singleton, still open on an earlier test's database file: closed,
        // the DAOs open a new one on this test's own (empty) database, as in a fresh app process
        CurriculumOpenHelper.getHelper().close();
        // Saves user 7 as logged in. The draft test builds its `AskInfo` objects with this same
        // id, 7.
        BaseUserInfo.saveLoginInfo(new JSONObject("{\"user\":{\"userId\":\"7\"}}"));
    }

    @Test
    public void noticesKeepTheNewest300OfTheUser() {
        NotifyDao dao = new NotifyDao();
        List<NotifyInfo> list = new ArrayList<>();
        // Inserts 302 notices with createTime 0 to 301. The 300 cap drops the two oldest (0 and
        // 1).
        for (int i = 0; i < 302; i++) {
            NotifyInfo info = new NotifyInfo();
            info.setCreateTime(i);
            list.add(info);
        }
        dao.insert(list);
        List<NotifyInfo> kept = dao.queryAll();
        assertEquals(300, kept.size());
        // The list is expected newest first: index 0 holds 301 and index 299 holds 2.
        assertEquals(301, kept.get(0).getCreateTime());
        assertEquals(2, kept.get(299).getCreateTime());

        // Marks every row read, then deletes the newest by its id. That leaves 299 rows, and both
        // the first and the last must read as read.
        dao.updateAllRead();
        dao.delete(kept.get(0).getId());
        kept = dao.queryAll();
        assertEquals(299, kept.size());
        assertTrue(kept.get(0).isRead() && kept.get(298).isRead());
    }

    @Test
    public void oneDownloadRecordPerTrain() {
        CurriculumDownInfoDao dao = new CurriculumDownInfoDao();
        // Both inserts use trainId 5, so the second replaces the first. Only one row remains, and
        // it has the newer course name.
        dao.insert(new TrainDownInfo().setTrainId(5).setCourseName("旧"));
        dao.insert(new TrainDownInfo().setTrainId(5).setCourseName("新"));
        assertEquals(1, dao.queryAll(TrainDownInfo.class).size());
        // `queryByTrainId` takes the train id as a String, although it was set as an int.
        assertEquals("新", dao.queryByTrainId("5").getCourseName());

        // `downloadSuccess` is expected to change exactly one row, setting it to complete with
        // file size 1234.
        assertEquals(1, dao.downloadSuccess(5, 1234));
        TrainDownInfo done = dao.queryByTrainId("5");
        assertEquals(TrainDownInfo.STATUS_DOWN_COMPLETE, done.getDownStatus());
        assertEquals(1234, done.getFileSize());
        // This call matches no row, so it reports 0 changed rows.
        assertEquals(0, dao.updateDownloadStatus(0, 2));
    }

    @Test
    public void practiceResultStaysOfflineUntilItGetsAServerId() {
        CourseResultDao dao = new CourseResultDao();
        // 1000L is the practise time. The step below carries the same 1000L, which lets
        // `queryCourseBreathPractiseByTime(1000L)` find it.
        CourseResult result = new CourseResult(0, 3, "长音", 1000L);
        result.addBreathPractiseResult(new CourseBreathPractiseResult(3, 1000L, 1, 2.5f, 80, 70, 0, "热身"));
        dao.insertBreathCourse(result);
        // With no server id yet, the result counts as offline and is the one `queryNewestResult`
        // returns.
        assertEquals(1, dao.queryOffLineDataCount());
        assertEquals(1000L, dao.queryNewestResult().getPractiseTime());
        assertEquals(1, dao.queryCourseBreathPractiseByTime(1000L).size());

        // Once `updateServiceId` stores "s1", the offline count drops to 0 and `queryNewestResult`
        // gives null. The step is then found by its server id instead.
        result.setServerId("s1");
        dao.updateServiceId(result);
        assertEquals(0, dao.queryOffLineDataCount());
        assertNull(dao.queryNewestResult());
        assertEquals(1, dao.queryCourseBreathPractise("s1").size());
    }

    @Test
    public void aPracticeSavedOfflineStaysBesideMoreThan20UploadedChecks() throws Exception {
        // Counts every event 31. Each of the 22 inserts below, 21 detections plus 1 practice, is
        // expected to post one when its trim finishes.
        AtomicInteger trims = new AtomicInteger();
        EventProxy.addEventListener((family, id, args) -> trims.incrementAndGet(), 31);
        CourseResultDao dao = new CourseResultDao();
        // Inserts 21 uploaded detection checks, ids 1 to 21, which is more than the 20 the test
        // name refers to.
        for (int i = 1; i <= 21; i++) {
            dao.insertDetectionResult(new CourseResult(i, new DetectionResult("c" + i, i, 80, "a.aac", "p.txt")));
        }
        CourseResult result = new CourseResult(0, 3, "长音", 1000L);
        result.addBreathPractiseResult(new CourseBreathPractiseResult(3, 1000L, 1, 2.5f, 80, 70, 0, "热身"));
        dao.insertBreathCourse(result);
        // each insert's trim runs in the background and tells event 31 when done
        for (long end = System.currentTimeMillis() + 10000; trims.get() < 22 && System.currentTimeMillis() < end; ) {
            // Polls every 10 ms until all 22 trims have reported, or until 10 seconds pass.
            Thread.sleep(10);
        }
        // The offline practice must still be the newest offline result after the trims.
        assertEquals(1000L, dao.queryNewestResult().getPractiseTime());
    }

    @Test
    public void oneQuestionDraftPerUser() {
        AskDao dao = new AskDao();
        // Both drafts belong to user 7, so the second replaces the first. Its course test list is
        // stored as a JSON string and read back as objects.
        dao.createOrUpdate(new AskInfo(7, "第一稿", null, 0, "[]"));
        dao.createOrUpdate(new AskInfo(7, "第二稿", "v.aac", 12, "[{\"id\":\"t1\",\"sound\":\"a.aac\"}]"));
        AskInfo draft = dao.queryUserQuestion();
        assertEquals("第二稿", draft.getText());
        assertEquals(12, draft.getSoundTime());
        assertEquals("a.aac", draft.getCourseTestList().get(0).getSound());

        // After deletion, no draft is left for the user.
        dao.deleteUserQuestion();
        assertNull(dao.queryUserQuestion());
    }
}
