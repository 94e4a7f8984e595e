/*
 * Checks how info and entity classes build themselves from server JSON. The cases are JSON strings
 * nested inside JSON, missing keys that give null or a default enum value, a Parcel round trip,
 * related lessons carried through `TrainDetailInfo`, picture URLs prefixed with the host from
 * `AppConfig`, and a breath practice detail matched to a recording stored through
 * `CourseResultDao`. Each test builds objects from literal JSON through the `json` helper and
 * asserts on their getters.
 */
package com.wu.main.model.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.wu.main.app.config.AppConfig;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.model.database.curriculum.CourseResultDao;
import com.wu.main.model.info.ask.QAUnSelectedInfo;
import com.wu.main.model.info.check.CheckInfo;
import com.wu.main.model.info.circle.TrendInfo;
import com.wu.main.model.info.course.CourseIntonationDetailInfo;
import com.wu.main.model.info.detection.Gamut.GamutRecordInfo;
import com.wu.main.model.info.lesson.LessonDetailInfo;
import com.wu.main.model.info.lesson.LessonSimpleInfo;
import com.wu.main.model.info.talk.WorkListInfo;
import com.wu.main.model.info.talk.WorksheetInfo;
import com.wu.main.model.info.user.history.PracticeDetailInfo;
import com.wu.main.model.info.user.history.PracticeInfo;
import com.wu.main.model.info.user.history.PracticeResultBreathInfo;
import com.wu.main.model.info.user.history.TrainLogInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/**
 * Robolectric supplies `android.os.Parcel`, `org.json` and the SQLite database that the last test
 * writes to.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoJsonTest {

    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    @Test
    public void checkDetailIsParsedFromTheNestedString() throws Exception {
        // checkInfo is a JSON object encoded as a string. Both detail getters read it:
        // resourceSize 2048 as a number and highMid "72" as a string.
        CheckInfo check = new CheckInfo(json("{\"checkId\":3,\"checkInfo\":\"{\\\"resourceSize\\\":2048,\\\"highMid\\\":\\\"72\\\"}\"}"));
        assertEquals(2048, check.getBreathCheckDetailInfo().getResourceSize());
        assertEquals("72", check.getIntonationCheckDetailInfo().getHighMid());
        // After the text is replaced with something that is not JSON, the breath detail getter is
        // expected to return null rather than throw. This shows the nested string is read when the
        // getter is called.
        check.setCheckInfo("not json");
        assertNull(check.getBreathCheckDetailInfo());
    }

    @Test
    public void worksheetReadsItsHomeworkFromAJsonString() throws Exception {
        // homework is a JSON array encoded as a string. getId returns a boxed Integer, hence
        // `intValue`, and a score of -1 comes through unchanged.
        WorksheetInfo sheet = new WorksheetInfo(json("{\"name\":\"第一课\",\"homework\":"
                + "\"[{\\\"id\\\":7,\\\"type\\\":3,\\\"name\\\":\\\"唱一遍\\\",\\\"score\\\":-1,\\\"instanceId\\\":\\\"i9\\\"}]\"}"));
        WorkListInfo work = sheet.getHomework().get(0);
        assertEquals(7, work.getId().intValue());
        assertEquals(3, work.getType());
        assertEquals(-1, work.getScore());
        assertEquals("i9", work.getInstanceId());
        // With no homework key, the list is null rather than empty.
        assertNull(new WorksheetInfo(json("{\"name\":\"空\"}")).getHomework());
    }

    @Test
    public void intonationDetailSurvivesAParcelAfterItsBase() throws Exception {
        CourseIntonationDetailInfo info = new CourseIntonationDetailInfo(json("{\"standard\":60,"
                + "\"step\":[{\"name\":\"热身\",\"stepType\":1,\"action\":[{\"actionType\":1,\"mid\":\"a.mid\"}]}],"
                + "\"pointVideo\":[{\"video\":\"v.mp4\"}]}"));
        // The write leaves the position at the end of the data, so `setDataPosition(0)` rewinds it
        // before `CREATOR` reads. Without the rewind, the read would start past the data.
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CourseIntonationDetailInfo copy = CourseIntonationDetailInfo.CREATOR.createFromParcel(parcel);
        assertEquals(60, copy.getStandard());
        assertEquals(1, copy.getStep().get(0).getStepType());
        assertEquals("a.mid", copy.getStep().get(0).getAction().get(0).getMid());
        assertEquals("v.mp4", copy.getPointVideo().get(0).getVideo());
    }

    @Test
    public void relatedLessonsOfACachedLessonKeepTheirData() throws Exception {
        ArrayList<LessonDetailInfo> lessons = new ArrayList<>();
        lessons.add(new LessonDetailInfo(json("{\"lessonId\":203,\"name\":\"气息入门\",\"correlationLesson\":"
                + "[{\"lessonId\":204,\"name\":\"腹式呼吸\",\"picture\":\"p.jpg\",\"level\":2,\"lessonStatus\":3}]}")));
        // `setCorrelationLesson` returns the `TrainDetailInfo` itself. Related lesson 204 must
        // keep all five of its fields through it.
        LessonSimpleInfo related = new TrainDetailInfo().setCorrelationLesson(lessons).getLessonList().get(0).getCorrelationLesson().get(0);
        assertEquals(204, related.getLessonId());
        assertEquals("腹式呼吸", related.getName());
        assertEquals("p.jpg", related.getPicture());
        assertEquals(2, related.getLevel());
        assertEquals(3, related.getLessonStatus());
    }

    @Test
    public void recordsAndLogsFallBackWhenKeysAreMissing() throws Exception {
        GamutRecordInfo record = new GamutRecordInfo(json("{\"checkLogId\":\"c1\",\"high\":70,\"low\":45,"
                + "\"recommendation\":[{\"songName\":\"月亮\",\"targetUrls\":[\"u1\"]}]}"));
        assertEquals("c1", record.getCheckLogId());
        // high 70 minus low 45 gives 25.
        assertEquals(25, record.getHigh() - record.getLow());
        // The first entry of targetUrls is what `getHaochangUrl` returns.
        assertEquals("u1", record.getSongInfoList().get(0).getHaochangUrl());
        // With no recommendation key, the song list is null.
        assertNull(new GamutRecordInfo(json("{\"high\":70}")).getSongInfoList());

        // coursesType 2 maps to SKILL and 7 maps to BREATH.
        assertEquals(PracticeInfo.CourseTypeEnum.SKILL, new TrainLogInfo(json("{\"coursesType\":2}")).getCoursesType());
        assertEquals(PracticeInfo.CourseTypeEnum.BREATH, new TrainLogInfo(json("{\"coursesType\":7}")).getCoursesType());
    }

    @Test
    public void feedPicturesGetTheImageHostAndQuestionsTheirFlags() throws Exception {
        AppConfig.initAppInfo("{\"imageUrl\":\"http://img/\"}");
        TrendInfo trend = new TrendInfo(json("{\"feedId\":\"f1\",\"isPraised\":1,\"pictureList\":[\"a.jpg\"]}"));
        assertEquals("a.jpg", trend.getPictureList().get(0));
        assertEquals("http://img/a.jpg", trend.getPictureListWithEx().get(0));
        assertTrue(trend.isPraised());

        // A soundFile makes `isSound` true, and an empty coursesTest array makes `isCoursesTest`
        // false.
        QAUnSelectedInfo question = new QAUnSelectedInfo(json("{\"questionId\":\"q1\",\"soundFile\":\"v.aac\",\"coursesTest\":[]}"));
        assertTrue(question.isSound());
        assertFalse(question.isCoursesTest());
    }

    @Test
    public void aPractiseStepFindsItsRecordingOfTheSameLevelWhereverItStands() throws Exception {
        // the only recording kept on the device is of the practice's second step
        CourseResult result = new CourseResult(0, 3, "长音", 1000L);
        // The third argument, 2, pairs with the JSON entry whose stepIndex is 2, which stands
        // second in the list.
        CourseBreathPractiseResult step = new CourseBreathPractiseResult(3, 1000L, 2, 2.5f, 80, 70, 0, "长音");
        // A real temp file, so the audio path names a file that exists on disk.
        step.setAudioPath(File.createTempFile("step", ".m4a").getPath());
        result.addBreathPractiseResult(step);
        CourseResultDao dao = new CourseResultDao();
        dao.insertBreathCourse(result);
        // "t1" is the server id that `PracticeDetailInfo` looks the stored steps up by.
        result.setServerId("t1");
        dao.updateServiceId(result);
        PracticeDetailInfo detail = new PracticeDetailInfo(PracticeInfo.CourseTypeEnum.BREATH, "t1",
                json("{\"breathTest\":{\"coursesTest\":[{\"stepIndex\":1},{\"stepIndex\":2}]}}"));
        // The stepIndex 1 entry has no stored recording, so it reads NOSOUND. The stepIndex 2
        // entry gets the step's audio path.
        assertEquals(PracticeResultBreathInfo.PracticeUploadEnum.NOSOUND, detail.getBreathTest().get(0).getUploadEnum());
        assertEquals(step.getAudioPath(), detail.getBreathTest().get(1).getSound());
    }
}
