/*
 * Parses an intonation test's JSON into a list of CourseIntonationPractiseResult and a parallel
 * list of IntonationTestItem, with one entry of each per index of "testList". The JSON constructor
 * first loads the locally stored results for testId into mCoursePractiseResults. It then calls
 * setCoursesTest, which uses those records to fill in missing results by level, and it also reads
 * the "standard" value. Audio handling matches BreathTest: a same-level local recording is used
 * when the server item lacks data, and a download URL is built when the audio file is not on disk.
 * A Parcel carries list, standard, testId and the local records, but not coursesTest, so an
 * instance rebuilt from a Parcel has an empty coursesTest.
 */
package com.wu.main.model.info.user.history;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.app.config.AppConfig;
import com.wu.main.entity.course.CourseIntonationPractiseResult;
import com.wu.main.model.database.curriculum.CourseResultDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntonationTest implements Parcelable {
    private List<CourseIntonationPractiseResult> list;

    private int standard;

    private String testId;

    /**
     * The same entries as list, in the form the practice-audio screens read; HASSOUND only where
     * the entry's audio is a file on this device. Not parcelled.
     */
    private ArrayList<IntonationTestItem> coursesTest = new ArrayList<>();

    public IntonationTest() {

    }

    public IntonationTest(List<CourseIntonationPractiseResult> list, int standard, String testId) {
        this.list = list;
        this.standard = standard;
        this.testId = testId;
    }

    /**
     * A null JSON object leaves testId null, list null and coursesTest as the empty list from its
     * initializer.
     */
    public IntonationTest(String testId, JSONObject intonationTest) {
        if (null != intonationTest) {
            this.testId = testId;
            // getLocalData must run before setCoursesTest, because setCoursesTest reads
            // mCoursePractiseResults for its fallback. With an empty testId the field stays null
            // and no fallback happens.
            if (!TextUtils.isEmpty(testId)) {
                getLocalData();
            }

            setCoursesTest(JsonUtils.getJSONArray(intonationTest, "testList"));
            setStandard(JsonUtils.getInt(intonationTest, "standard"));
        }
    }

    /**
     * Local records for testId. This stays null when testId was empty or the query returned
     * nothing, which the fallback treats as having no local data.
     */
    List<CourseIntonationPractiseResult> mCoursePractiseResults;

    private void getLocalData() {
        // The query result is copied into a new list only when it is non-empty. Otherwise
        // mCoursePractiseResults is left unchanged.
        CourseResultDao courseResultDao = new CourseResultDao();
        List<CourseIntonationPractiseResult> courseIntonationPractiseResults = courseResultDao.queryCourseIntonationPractise(testId);
        if (!CollectionUtils.isEmpty(courseIntonationPractiseResults)) {
            mCoursePractiseResults = new ArrayList<>();
            mCoursePractiseResults.addAll(courseIntonationPractiseResults);
        }
    }

    /**
     * A null array returns without touching the existing lists. Any other input replaces both list
     * and coursesTest, even with zero items. Calling this after construction uses whatever
     * mCoursePractiseResults holds at that time.
     */
    public void setCoursesTest(JSONArray coursesTestInfo) {
        if (null == coursesTestInfo)
            return;
        list = new ArrayList<CourseIntonationPractiseResult>();
        coursesTest = new ArrayList<IntonationTestItem>();

        int count = coursesTestInfo.length();
        for (int index = 0; index < count; index++) {
            // 生成
            JSONObject item = coursesTestInfo.optJSONObject(index);
            CourseIntonationPractiseResult intonationPractiseResult = new CourseIntonationPractiseResult(item);
            if (TextUtils.isEmpty(intonationPractiseResult.getResult()) || TextUtils.isEmpty(intonationPractiseResult.getAudioPath())) {
                // Fall back to the locally recorded result of the same level
                if (!CollectionUtils.isEmpty(mCoursePractiseResults)) {
                    int level = intonationPractiseResult.getLevel();
                    for (CourseIntonationPractiseResult practiseResult : mCoursePractiseResults) {
                        // Only the first record of the matching level is used. The loop breaks
                        // whether or not its file exists.
                        if (null != practiseResult && practiseResult.getLevel() == level) {
                            String path = practiseResult.getAudioPath();
                            boolean exist = SDCardUtils.isPathExist(path);
                            if (exist) {
                                intonationPractiseResult.setResult(practiseResult.getResult());
                                intonationPractiseResult.setAudioPath(practiseResult.getAudioPath());
                            }
                            break;
                        }
                    }
                }
            } else {
                // The audio path is given but is not on disk, so the result and the audio path are
                // both turned into download URLs.
                File file = new File(intonationPractiseResult.getAudioPath());
                if (file == null || !file.exists()) {
                    intonationPractiseResult.setResult(AppConfig.getDownloadUrl(intonationPractiseResult.getResult()));
                    intonationPractiseResult.setAudioPath(AppConfig.getDownloadUrl(intonationPractiseResult.getAudioPath()));
                }
            }

            list.add(intonationPractiseResult);

            // A non-object entry becomes an empty JSONObject here, so coursesTest still gets one
            // item per index and stays aligned with list.
            IntonationTestItem testItem = new IntonationTestItem(null == item ? new JSONObject() : item);
            // This checks the final audio path, after the fallback or the URL rewrite above. Sound
            // and data file are copied only when this check passes, and the item is marked
            // HASSOUND or NOSOUND to match.
            boolean hasSound = SDCardUtils.isPathExist(intonationPractiseResult.getAudioPath());
            if (hasSound) {
                testItem.setSound(intonationPractiseResult.getAudioPath());
                testItem.setDataFile(intonationPractiseResult.getResult());
            }
            testItem.setUploadStatus(hasSound ? IntonationTestItem.PracticeUploadEnum.HASSOUND : IntonationTestItem.PracticeUploadEnum.NOSOUND);
            coursesTest.add(testItem);
        }
    }

    public ArrayList<IntonationTestItem> getCoursesTest() {
        return coursesTest;
    }

    /**
     * The cast requires list to be an ArrayList. Lists built by setCoursesTest and the Parcel
     * constructor are, but a list given to the constructor or to setList must be one as well.
     */
    public ArrayList<CourseIntonationPractiseResult> getList() {
        return (ArrayList<CourseIntonationPractiseResult>) list;
    }

    public int getStandard() {
        return standard;
    }

    public void setList(List<CourseIntonationPractiseResult> list) {
        this.list = list;
    }

    public void setStandard(int standard) {
        this.standard = standard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.list);
        dest.writeInt(this.standard);
        dest.writeString(this.testId);
        dest.writeTypedList(this.mCoursePractiseResults);
    }

    /**
     * Reads in the order writeToParcel wrote. coursesTest keeps its empty initializer.
     */
    protected IntonationTest(Parcel in) {
        this.list = in.createTypedArrayList(CourseIntonationPractiseResult.CREATOR);
        this.standard = in.readInt();
        this.testId = in.readString();
        this.mCoursePractiseResults = in.createTypedArrayList(CourseIntonationPractiseResult.CREATOR);
    }

    public static final Creator<IntonationTest> CREATOR = new Creator<IntonationTest>() {
        @Override
        public IntonationTest createFromParcel(Parcel source) {
            return new IntonationTest(source);
        }

        @Override
        public IntonationTest[] newArray(int size) {
            return new IntonationTest[size];
        }
    };
}
