/*
 * Builds one courseware entry from a JSON object: its name, its homework items and integer status
 * fields read through JsonUtils. The "homework" value is first read as a string and then parsed as
 * a JSONArray, and each element becomes a WorkListInfo. isCanClick is not read from JSON: it
 * starts false and only changes through setCanClick.
 */
package com.wu.main.model.info.talk;

import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课件信息
 */
public class WorksheetInfo {
    private String name;
    private List<WorkListInfo> homework;//作业详细信息
    private int homeworkStatus;
    private int homeworkRemark;
    private int status;
    private int ordinal;
    /**
     * Not filled from JSON; callers set it after construction.
     */
    private boolean isCanClick = false;//是否可点击

    public WorksheetInfo(JSONObject jsonObject) {
        name = JsonUtils.getString(jsonObject, "name");
        String homeworkJson = JsonUtils.getString(jsonObject, "homework");
        // If "homework" is missing, empty or an empty array, homework stays null rather than an
        // empty list, so callers of getHomework must check for null.
        if (!TextUtils.isEmpty(homeworkJson)) {
            try {
                JSONArray array = new JSONArray(homeworkJson);
                if (array != null && array.length() > 0) {
                    homework = new ArrayList<WorkListInfo>();
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        // Each element is cast to JSONObject, so the array is expected to hold
                        // only objects.
                        JSONObject json = (JSONObject) array.opt(i);
                        WorkListInfo info = new WorkListInfo(json);
                        homework.add(info);
                    }
                }

            } catch (JSONException e) {
                // A parse failure is only logged. Construction then goes on, so the status fields
                // below are still read.
                e.printStackTrace();
            }
        }
        homeworkStatus = JsonUtils.getInt(jsonObject, "homeworkStatus");
        homeworkRemark = JsonUtils.getInt(jsonObject, "homeworkRemark");
        status = JsonUtils.getInt(jsonObject, "status");
        ordinal = JsonUtils.getInt(jsonObject, "ordinal");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<WorkListInfo> getHomework() {
        return homework;
    }

    public void setHomework(List<WorkListInfo> homework) {
        this.homework = homework;
    }

    public int getHomeworkStatus() {
        return homeworkStatus;
    }

    public void setHomeworkStatus(int homeworkStatus) {
        this.homeworkStatus = homeworkStatus;
    }

    public int getHomeworkRemark() {
        return homeworkRemark;
    }

    public void setHomeworkRemark(int homeworkRemark) {
        this.homeworkRemark = homeworkRemark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public boolean isCanClick() {
        return isCanClick;
    }

    public void setCanClick(boolean canClick) {
        isCanClick = canClick;
    }

}
