/*
 * Maps the ways of adding practice to the integer codes 0, 1 and 3 and back.
 */
package com.wu.main.model.data.course;

/**
 * "音高课程"添加练习方式
 */
public enum PlanAddWay {
    other(0),
    stability(1),
    intonation(3);
    int value;

    PlanAddWay(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any code other than 1 or 3, such as 2 or -1, falls back to other.
     */
    public static PlanAddWay getById(int value) {
        PlanAddWay iWay;
        switch (value) {
            case 1:
                iWay = stability;
                break;
            case 3:
                iWay = intonation;

                break;
            case 0:
            default:
                iWay = other;
                break;

        }
        return iWay;
    }
}
