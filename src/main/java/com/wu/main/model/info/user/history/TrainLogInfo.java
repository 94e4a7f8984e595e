/*
 * Holds one entry of the practice log, read from a JSON object in the constructor. The course type
 * is turned from its int code into a CourseTypeEnum here, so callers never see the raw number.
 */
package com.wu.main.model.info.user.history;

import com.dravoza.haochang.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 练习记录列表中的一条记录
 */
public class TrainLogInfo {
    /**
     * 练习结果id
     **/
    private String testId;
    /**
     * 训练课程名字
     **/
    private String name;
    /**
     * 星级, 小于0时不显示
     **/
    private int star;
    /**
     * 练习时间
     **/
    private long createTime;
    /**
     * 练习类型
     **/
    private PracticeInfo.CourseTypeEnum coursesType;

    public TrainLogInfo(JSONObject jsonObject) {
        testId = JsonUtils.getString(jsonObject, "testId");
        name = JsonUtils.getString(jsonObject, "name");
        star = JsonUtils.getInt(jsonObject, "star");
        createTime = JsonUtils.getLong(jsonObject, "createTime");
        // getType maps code 1 to INTONATION and code 2 to SKILL. Code 0, negative codes and larger
        // codes all give BREATH, so for example 5 gives BREATH.
        coursesType = PracticeInfo.CourseTypeEnum.getType(JsonUtils.getInt(jsonObject, "coursesType"));
    }

    public String getTestId() {
        return testId;
    }

    public String getName() {
        return name;
    }

    public int getStar() {
        return star;
    }

    public long getCreateTime() {
        return createTime;
    }

    public PracticeInfo.CourseTypeEnum getCoursesType() {
        return coursesType;
    }
}
