package com.wu.main.model.info.user.history;

import org.json.JSONObject;

/**
 * 练习记录(练习音频列表用), 与练习记录列表的记录相同
 */
public class PracticeInfo extends TrainLogInfo {

    /**
     * 练习类型
     */
    public enum CourseTypeEnum {
        BREATH,//气息
        INTONATION,//音准
        SKILL;//技巧

        /**
         * The value is the ordinal; an unknown value gives BREATH, as TrainType.getType does.
         */
        public static CourseTypeEnum getType(int value) {
            return value > 0 && value < values().length ? values()[value] : BREATH;
        }
    }

    public PracticeInfo(JSONObject jsonObject) {
        super(jsonObject);
    }
}
