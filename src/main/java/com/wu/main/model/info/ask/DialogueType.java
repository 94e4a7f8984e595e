/*
 * Lists the two dialogue roles with the integer codes used in server JSON. getType maps 0 to
 * QUESTION, 1 to ANSWER, and any other code to QUESTION as well.
 */
package com.wu.main.model.info.ask;

public enum DialogueType {
    QUESTION(0),
    ANSWER(1);

    private int value;

    DialogueType(int value) {
        this.value = value;
    }

    public static DialogueType getType(int type) {
        if (type == 0) {
            return QUESTION;
        } else if (type == 1) {
            return ANSWER;
        }
        return QUESTION;
    }

    public int getValue() {
        return value;
    }
}
