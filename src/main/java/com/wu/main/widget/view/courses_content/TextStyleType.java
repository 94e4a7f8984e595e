/*
 * Enumerates the text span kinds a lesson text block may carry, each keeping its attribute string.
 */
package com.wu.main.widget.view.courses_content;

public enum TextStyleType {
    // 文本颜色
    color("color"),
    // 文本大小
    size("size"),
    // 文本下划线
    underline("underline"),
    // 文本加粗
    bold("bold"),
    // 链接地址
    link("link");


    private String value;

    TextStyleType(String value){
        this.value = value;
    }
}
