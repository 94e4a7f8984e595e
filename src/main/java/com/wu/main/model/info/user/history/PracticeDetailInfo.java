/*
 * Builds one of three result sets from a practice detail JSON object, chosen by course type. For a
 * breath course, "breathTest" is flattened into PracticeResultBreathInfo rows with pass flags
 * computed against its "standard" block and linked to local recordings by step index. For an
 * intonation course, "intonationTest" is handed to IntonationTest. For a skill course, the entries
 * of "skillTest"."coursesTest" are wrapped and all marked NOSOUND. Only the field for the given
 * type is assigned, and the other two stay null.
 */
package com.wu.main.model.info.user.history;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.model.database.curriculum.CourseResultDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Description: 气息测试和音调测试信息,从json解析 <br/>
 */
public class PracticeDetailInfo {
    /**
     * 气息测试信息
     */
    private ArrayList<PracticeResultBreathInfo> breathTest;
    private IntonationTest intonationTest;
    private ArrayList<PracticeResultSkillInfo> skillTest;

    /**
     * courseTypeEnum and json must be non-null, because the switch and the optJSONObject calls
     * dereference them. A type with no case here leaves all three fields null.
     */
    public PracticeDetailInfo(PracticeInfo.CourseTypeEnum courseTypeEnum, String testId, JSONObject json) {
        switch (courseTypeEnum) {
            case BREATH:
                JSONObject jsonObject = json.optJSONObject("breathTest");
                if (null != jsonObject) {
                    breathTest = parsePracticeResultJson(testId, jsonObject);
                }
                break;
            case INTONATION:
                JSONObject intonationJson = json.optJSONObject("intonationTest");
                if (null != intonationJson) {
                    intonationTest = new IntonationTest(testId, intonationJson);
                }
                break;
            case SKILL:
                // The loop guard tolerates a null array, so for a skill course skillTest is an
                // empty list rather than null.
                JSONArray skillArray = JsonUtils.getJSONArray(json.optJSONObject("skillTest"), "coursesTest");
                skillTest = new ArrayList<PracticeResultSkillInfo>();
                for (int i = 0; null != skillArray && i < skillArray.length(); i++) {
                    PracticeResultSkillInfo skillInfo = new PracticeResultSkillInfo(skillArray.optJSONObject(i));
                    skillInfo.setUploadEnum(PracticeResultBreathInfo.PracticeUploadEnum.NOSOUND);
                    skillTest.add(skillInfo);
                }
                break;
        }
    }

    /**
     * 根据json数据解析气息测试结果, 并关联本地录音
     */
    private ArrayList<PracticeResultBreathInfo> parsePracticeResultJson(String testId, JSONObject jsonObject) {
        // Unlike BreathTest, this queries local records even when testId is empty.
        ArrayList<PracticeResultBreathInfo> breathTest = new ArrayList<PracticeResultBreathInfo>();
        CourseResultDao courseResultDao = new CourseResultDao();
        List<CourseBreathPractiseResult> practiseResults = courseResultDao.queryCourseBreathPractise(testId);
        if (jsonObject != null) {
            JSONObject standard = JsonUtils.getJSONObject(jsonObject, "standard");
            int stdTime = JsonUtils.getInt(standard, "stdTime");
            int stdPower = JsonUtils.getInt(standard, "stdPower");
            int stdStability = JsonUtils.getInt(standard, "stdStability");
            // Items are read from "coursesTest" here, while BreathTest reads "testList".
            JSONArray testArray = JsonUtils.getJSONArray(jsonObject, "coursesTest");
            if (null != testArray && testArray.length() > 0) {
                int count = testArray.length();
                for (int index = 0; index < count; index++) {
                    JSONObject item = testArray.optJSONObject(index);
                    if (null != item) {
                        PracticeResultBreathInfo breathInfo = new PracticeResultBreathInfo();
                        breathInfo.setDataFile(JsonUtils.getString(item, "dataFile"));
                        breathInfo.setStepIndex(JsonUtils.getInt(item, "stepIndex"));
                        breathInfo.setTestType(JsonUtils.getInt(item, "testType"));
                        breathInfo.setTestName(JsonUtils.getString(item, "testName"));
                        breathInfo.setPicture(JsonUtils.getString(item, "picture"));
                        breathInfo.setSound(JsonUtils.getString(item, "sound"));
                        /**
                         * 额外添加 测试力度是否达标 测试时长是否达标 测试稳定性是否达标
                         */
                        int testPower = JsonUtils.getInt(item, "testPower");
                        breathInfo.setTestPower(testPower);
                        // A row meets a standard when its value is at least the threshold. For
                        // example, with stdPower 60, a testPower of 60 gives true and 59 gives
                        // false. Stability and time follow the same rule.
                        breathInfo.setTestPowerStandard(testPower >= stdPower);
                        // The shared thresholds are copied onto every row so that each row can be
                        // shown without its parent.
                        breathInfo.setStdPower(stdPower);
                        int testStability = JsonUtils.getInt(item, "testStability");
                        breathInfo.setTestStability(testStability);
                        breathInfo.setTestStabilityStandard(testStability >= stdStability);
                        breathInfo.setStdStability(stdStability);
                        int testTime = JsonUtils.getInt(item, "testTime");
                        breathInfo.setTestTimeStandard(testTime >= stdTime);
                        breathInfo.setTestTime(testTime);
                        breathInfo.setStdTime(stdTime);
                        // Every row starts as NOSOUND and is upgraded only when a matching local
                        // recording exists on disk.
                        breathInfo.setUploadEnum(PracticeResultBreathInfo.PracticeUploadEnum.NOSOUND);

                        //本地数据
                        if (!CollectionUtils.isEmpty(practiseResults)) {
                            // A local record's level is matched against the row's stepIndex.
                            int stepIndex = breathInfo.getStepIndex();

                            for (CourseBreathPractiseResult practiseResult : practiseResults) {
                                if (null != practiseResult && practiseResult.getLevel() == stepIndex) {
                                    String path = practiseResult.getAudioPath();
                                    boolean exist = SDCardUtils.isPathExist(path);
                                    if (exist) {
                                        breathInfo.setAudioPath(practiseResult.getAudioPath());
                                        breathInfo.setResult(practiseResult.getResult());

                                        // sound and dataFile from the server are overwritten with
                                        // the local audio path and result, so later readers of
                                        // those fields get the device copies.
                                        breathInfo.setSound(practiseResult.getAudioPath());
                                        breathInfo.setDataFile(practiseResult.getResult());

                                        breathInfo.setUploadEnum(PracticeResultBreathInfo.PracticeUploadEnum.HASSOUND);
                                    }
                                    // The loop stops at the first record with a matching level,
                                    // even if its file is missing, and that row then stays
                                    // NOSOUND.
                                    break;
                                }
                            }
                        }

                        breathTest.add(breathInfo);
                    }
                }
            }
        }

        return breathTest;
    }

    public ArrayList<PracticeResultBreathInfo> getBreathTest() {
        return breathTest;
    }

    public IntonationTest getIntonationTest() {
        return intonationTest;
    }

    public ArrayList<PracticeResultSkillInfo> getSkillTest() {
        return skillTest;
    }
}
