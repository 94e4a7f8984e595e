/*
 * Extends the assigned-work item with a title, which is set and read only through its accessors.
 */
package com.wu.main.model.info.talk;

/**
 * 布置作业中的音频作业,name为副标题
 */
public class AudioWorkInfo extends WorkInfo {
    private String title; // 标题

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
