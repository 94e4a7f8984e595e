/*
 * Describes a workshop's course plan: its scheduling settings, a list of class introductions and a
 * list of students, each with their own lessons. The JSON constructor first builds classList from
 * the classList array as TrainClassIntroductionInfo items. It then builds studentCourseList from
 * studentList, passing each student to TrainClassStudentCourseInfo, which in turn builds that
 * student's StudentClassInfo lessons, and finally reads the scalar settings.
 */
package com.wu.main.model.info.train;

import com.dravoza.haochang.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作室对应的学生排课
 */
public class WorkshopStudentInfo
{
    /**
     * workshopId has no initial value, so it is null after the no-argument constructor or a null
     * JSON object.
     */
    private Integer workshopId;         // 工作室id
    private String workshopName;        // 工作室名称
    private int type;                   // 课程类型 0普通课程,1一天课时为1-1
    private long startDate;             // 上课起始时间
    private int classHour;              // 课节
    private int classHourTime;          // 课时
    private int classHourEveryweek;             // 每周课时
    private int status;                 // 状态
    private String poster;              //活动海报

    /**
     * Both lists start empty and only the constructor appends to them, so with no JSON data they
     * are empty, not null, until a setter replaces them.
     */
    private List<TrainClassStudentCourseInfo> studentCourseList = new ArrayList<>();
    private List<TrainClassIntroductionInfo> classList = new ArrayList<>();

    public WorkshopStudentInfo()
    {

    }

    public WorkshopStudentInfo(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            // Each array is read as a string and parsed by JsonUtils.getJSONArray; a null or empty
            // result skips the loop and leaves the list empty.
            JSONArray classArray = JsonUtils.getJSONArray(JsonUtils.getString(jsonObject, "classList"));
            if (classArray != null && classArray.length() > 0)
            {
                int length = classArray.length();
                // Elements are cast to JSONObject, so an element that is not an object throws
                // ClassCastException and aborts the whole constructor.
                for (int i = 0; i < length; i++)
                    classList.add(new TrainClassIntroductionInfo((JSONObject) classArray.opt(i)));
            }

            JSONArray studentArray = JsonUtils.getJSONArray(JsonUtils.getString(jsonObject, "studentList"));
            if (studentArray != null && studentArray.length() > 0)
            {
                int length = studentArray.length();
                // Each student object is parsed together with its own nested studentClassList, so
                // one student element can add many lessons.
                for (int i = 0; i < length; i++)
                    studentCourseList.add(new TrainClassStudentCourseInfo((JSONObject) studentArray.opt(i)));
            }

            // The scalars are read after the lists; the lists do not depend on them, so this order
            // does not change the result.
            workshopId = JsonUtils.getInt(jsonObject, "workshopId");
            workshopName = JsonUtils.getString(jsonObject, "workshopName");
            type = JsonUtils.getInt(jsonObject, "type");
            startDate = JsonUtils.getLong(jsonObject, "startDate");
            classHour = JsonUtils.getInt(jsonObject, "classHour");
            classHourTime = JsonUtils.getInt(jsonObject, "classHourTime");
            classHourEveryweek = JsonUtils.getInt(jsonObject, "classHourEveryweek");
            status = JsonUtils.getInt(jsonObject, "status");
            poster = JsonUtils.getString(jsonObject, "poster");
        }
    }

    /**
     * Returns the list itself, not a copy; changes made through it are visible to every holder of
     * this object.
     */
    public List<TrainClassStudentCourseInfo> getStudentCourseList()
    {
        return studentCourseList;
    }

    public void setStudentCourseList(List<TrainClassStudentCourseInfo> studentCourseList)
    {
        this.studentCourseList = studentCourseList;
    }

    public List<TrainClassIntroductionInfo> getClassList()
    {
        return classList;
    }

    public void setClassList(List<TrainClassIntroductionInfo> classList)
    {
        this.classList = classList;
    }

    public Integer getWorkshopId()
    {
        return workshopId;
    }

    public void setWorkshopId(Integer workshopId)
    {
        this.workshopId = workshopId;
    }

    public String getWorkshopName()
    {
        return workshopName;
    }

    public void setWorkshopName(String workshopName)
    {
        this.workshopName = workshopName;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public long getStartDate()
    {
        return startDate;
    }

    public void setStartDate(long startDate)
    {
        this.startDate = startDate;
    }

    public int getClassHour()
    {
        return classHour;
    }

    public void setClassHour(int classHour)
    {
        this.classHour = classHour;
    }

    public int getClassHourTime()
    {
        return classHourTime;
    }

    public void setClassHourTime(int classHourTime)
    {
        this.classHourTime = classHourTime;
    }

    public int getClassHourEveryweek()
    {
        return classHourEveryweek;
    }

    public void setClassHourEveryweek(int classHourEveryweek)
    {
        this.classHourEveryweek = classHourEveryweek;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getPoster()
    {
        return poster;
    }

    public void setPoster(String poster)
    {
        this.poster = poster;
    }
}
