/*
 * Lists the kinds of share, each with a numeric id and a display name. ResultShareInfo decides on
 * the id, treating ids up to 4 as detections.
 */
package com.wu.main.model.info.share;

public enum ShareType {
    Stability(1, "发声检测"),
    Gamut(2, "音域检测"),
    Intonation(3, "音准检测"),
    Synthesize(4, "发声综合能力"),
    PracticeBreath(5, "气息练习"),
    PracticeIntonation(6, "音准练习"),
    DetectionResult(7, "首页检测");
    private int id;
    private String name;

    ShareType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Equals DetectionResult's id of 7.
     */
    public static final int HOME_SHARE = 7;
}
