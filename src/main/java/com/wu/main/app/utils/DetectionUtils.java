package com.wu.main.app.utils;

/**
 * 检测工具类
 */
public class DetectionUtils {

    /**
     * 检测音域的总音数
     */
    public static final int GAMUT_DETECTION_NUM = 85;
    /**
     * 检测音域的起始音值
     */
    public static final int GAMUT_DETECTION_START_INTONATION_VALUE = 24;
    /**
     * 检测音域的终止音值
     */
    public static final int GAMUT_DETECTION_END_INTONATION_VALUE = 108;
    /**
     * 检测音域的F2的序号
     */
    public static final int GAMUT_DETECTION_F2_VALUE = 53;

    /**
     * 检测音调--男声起点
     */
    public static final int INTONATION_DETECTION_MAN_START_VALUE = 48;
    /**
     * 检测音调--男声终点
     */
    public static final int INTONATION_DETECTION_MAN_END_VALUE = 60;
    /**
     * 检测音调--女声起点
     */
    public static final int INTONATION_DETECTION_WOMAN_START_VALUE = 55;
    /**
     * 检测音调--女声终点
     */
    public static final int INTONATION_DETECTION_WOMAN_END_VALUE = 67;
}
