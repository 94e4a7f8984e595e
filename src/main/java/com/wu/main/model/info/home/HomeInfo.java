/*
 * Plain holder for home-screen state, filled through setters. Each status flag is stored as the
 * raw int it was set to and read back as a boolean that is true only for exactly 1. The detection,
 * plan and question data are kept as unparsed JSON strings for the caller to parse.
 */
package com.wu.main.model.info.home;

/**
 * 主页数据
 */
public class HomeInfo {
    private int voice;//全部嗓音检测 1:已完成
    private int gamut;//音域检测 1:已完成
    private int intonation;//声调检测 1:已完成
    private int plan;//是否签到
    private String detectionJsonStr;//检测数据
    private String planJsonStr;//计划
    private String qaJsonStr;//提问

    /**
     * Only the value 1 counts as true; 0, 2, -1 and the default all read as false.
     */
    public boolean isVoice() {
        return voice == 1;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public boolean isGamut() {
        return gamut == 1;
    }

    public void setGamut(int gamut) {
        this.gamut = gamut;
    }

    public boolean isIntonation() {
        return intonation == 1;
    }

    public void setIntonation(int intonation) {
        this.intonation = intonation;
    }

    /**
     * Same rule as the other flags: plan reads true only when set to 1.
     */
    public boolean isPlan() {
        return plan == 1;
    }

    public void setPlan(int plan) {
        this.plan = plan;
    }

    /**
     * Returned as the raw string; it may be null if never set.
     */
    public String getDetectionJsonStr() {
        return detectionJsonStr;
    }

    public void setDetectionJsonStr(String detectionJsonStr) {
        this.detectionJsonStr = detectionJsonStr;
    }

    public String getPlanJsonStr() {
        return planJsonStr;
    }

    public void setPlanJsonStr(String planJsonStr) {
        this.planJsonStr = planJsonStr;
    }

    public String getQaJsonStr() {
        return qaJsonStr;
    }

    public void setQaJsonStr(String qaJsonStr) {
        this.qaJsonStr = qaJsonStr;
    }
}
