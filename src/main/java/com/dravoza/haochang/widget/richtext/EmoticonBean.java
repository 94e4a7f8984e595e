/*
 * Holds one item found in text: its kind, one of the TYPE values, and its text, as RichTextManager
 * creates for each emoji match.
 */
package com.dravoza.haochang.widget.richtext;

/**
 * 一个表情(或退格键)
 */
public class EmoticonBean {

    public enum TYPE {
        /** 表情 */
        EMOTICON,
        /** 退格 */
        BACK_SAPCE
    }

    public final TYPE type;
    /** 表情的文本 */
    public final String string;

    public EmoticonBean(TYPE type, String string) {
        this.type = type;
        this.string = string;
    }
}
