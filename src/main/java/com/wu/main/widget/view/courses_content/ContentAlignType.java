/*
 * Alignment for a content item; each value string equals its constant name, so valueOf and
 * getValue agree.
 */
package com.wu.main.widget.view.courses_content;

public enum ContentAlignType {

    left("left"),
    center("center"),
    right("right");

    private String value;

    ContentAlignType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
