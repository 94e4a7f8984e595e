/*
 * Defines overall evaluation levels with server ids 1 to 3. getType maps 1, 2 and 3 to worse, bad
 * and good, and treats any other id as good.
 */
package com.wu.main.model.info.ask;

/**
 * 综合评估
 */
public enum GuideEvaluationType {
    worse(1), bad(2), good(3);
    private int id;

    GuideEvaluationType(int id) {
        this.id = id;
    }

    public static GuideEvaluationType getType(int type) {
        switch (type) {
            case 1:
                return worse;
            case 2:
                return bad;
            case 3:
                return good;
            default:
                break;
        }
        return good;
    }
}
