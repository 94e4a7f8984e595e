/*
 * Content item kinds; Null's value is lowercase "null", but valueOf accepts only the name "Null".
 */
package com.wu.main.widget.view.courses_content;

public enum ContentItemType {

    text("text"),
    image("image"),
    video("video"),
    audio("audio"),
    Null("null");

    private String value;

    ContentItemType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
