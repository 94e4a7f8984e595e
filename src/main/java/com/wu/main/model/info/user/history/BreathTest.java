/*
 * Holds a breath test's three standard thresholds and its list of per-level practice results,
 * built from values, from a Parcel, or from a JSON object. The JSON constructor reads "standard"
 * and "testList". For each item that lacks an audio path or a result, it borrows both from the
 * locally stored practice record of the same level, but only when that record's audio file still
 * exists. An item that has both values but whose audio file is not on disk has both values passed
 * through AppConfig.getDownloadUrl. Parcelling writes the three ints and then the list, and the
 * Parcel constructor must read them in that same order.
 */
package com.wu.main.model.info.user.history;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.app.config.AppConfig;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.model.database.curriculum.CourseResultDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BreathTest implements Parcelable {
    private int stdTime;
    private int stdPower;
    private int stdStability;

    private List<CourseBreathPractiseResult> list;

    public BreathTest() {

    }

    public BreathTest(int stdTime, int stdPower, int stdStability, List<CourseBreathPractiseResult> list) {
        this.stdTime = stdTime;
        this.stdPower = stdPower;
        this.stdStability = stdStability;
        this.list = list;
    }

    /**
     * A null JSON object returns at once, leaving list null and all three thresholds at 0. With an
     * empty testId no local records are queried, so the same-level fallback below never fills
     * anything in.
     */
    public BreathTest(String testId, JSONObject coursesTest) {
        if(null == coursesTest) { return; }
        list = new ArrayList<CourseBreathPractiseResult>();
        if(null != coursesTest) {
            JSONObject standard = JsonUtils.getJSONObject(coursesTest, "standard");
            stdTime = JsonUtils.getInt(standard, "stdTime");
            stdPower = JsonUtils.getInt(standard, "stdPower");
            stdStability = JsonUtils.getInt(standard, "stdStability");
            JSONArray testArray = JsonUtils.getJSONArray(coursesTest, "testList");
            if (null != testArray && testArray.length() > 0) {
                List<CourseBreathPractiseResult> practiseResults = null;
                // Local records are loaded once per test and reused for every item in the loop.
                if (!TextUtils.isEmpty(testId)) {
                    CourseResultDao courseResultDao = new CourseResultDao();
                    practiseResults = courseResultDao.queryCourseBreathPractise(testId);
                }
                int count = testArray.length();
                for (int index = 0; index < count; index++) {
                    JSONObject item = testArray.optJSONObject(index);
                    if (null != item) {
                        CourseBreathPractiseResult itemBreath = new CourseBreathPractiseResult(item);
                        // Either value missing triggers the fallback. A result with no audio, or
                        // audio with no result, is replaced as a pair from the local record.
                        if (TextUtils.isEmpty(itemBreath.getAudioPath()) || TextUtils.isEmpty(itemBreath.getResult())) {
                            // Fall back to the locally recorded result of the same level
                            if (!CollectionUtils.isEmpty(practiseResults)) {
                                int level = itemBreath.getLevel();
                                for (CourseBreathPractiseResult courseBreathPractiseResult : practiseResults) {
                                    // Only the first record whose level matches is considered. The
                                    // loop breaks even when that record's file is gone, so a later
                                    // record of the same level is never tried and the item keeps
                                    // its missing values.
                                    if (null != courseBreathPractiseResult && courseBreathPractiseResult.getLevel() == level) {
                                        String path = courseBreathPractiseResult.getAudioPath();
                                        boolean exist = SDCardUtils.isPathExist(path);
                                        if (exist) {
                                            itemBreath.setAudioPath(courseBreathPractiseResult.getAudioPath());
                                            itemBreath.setResult(courseBreathPractiseResult.getResult());
                                        }
                                        break;
                                    }
                                }
                            }
                        } else {
                            // The audio path is present but is not a file on this device. Both the
                            // audio path and the result are then rewritten through
                            // AppConfig.getDownloadUrl, even though only the audio file was
                            // checked.
                            File file = new File(itemBreath.getAudioPath());
                            if (file == null || !file.exists()) {
                                itemBreath.setAudioPath(AppConfig.getDownloadUrl(itemBreath.getAudioPath()));
                                itemBreath.setResult(AppConfig.getDownloadUrl(itemBreath.getResult()));
                            }
                        }

                        // Every non-null item is added, whether or not a fallback succeeded, so
                        // list keeps the order of testList minus any non-object entries.
                        list.add(itemBreath);
                    }
                }
            }
        }
    }

    public int getStdTime() {
        return stdTime;
    }

    public void setStdTime(int stdTime) {
        this.stdTime = stdTime;
    }

    public int getStdPower() {
        return stdPower;
    }

    public void setStdPower(int stdPower) {
        this.stdPower = stdPower;
    }

    public int getStdStability() {
        return stdStability;
    }

    public void setStdStability(int stdStability) {
        this.stdStability = stdStability;
    }

    public List<CourseBreathPractiseResult> getList() {
        return list;
    }

    public void setList(List<CourseBreathPractiseResult> list) {
        this.list = list;
    }



    public static final Creator<BreathTest> CREATOR = new Creator<BreathTest>() {
        @Override
        public BreathTest createFromParcel(Parcel source) {
            return new BreathTest(source);
        }

        @Override
        public BreathTest[] newArray(int size) {
            return new BreathTest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.stdTime);
        dest.writeInt(this.stdPower);
        dest.writeInt(this.stdStability);
        dest.writeTypedList(this.list);
    }

    /**
     * Reads in the exact order writeToParcel wrote: stdTime, stdPower, stdStability, then the list
     * rebuilt with CourseBreathPractiseResult.CREATOR.
     */
    protected BreathTest(Parcel in) {
        this.stdTime = in.readInt();
        this.stdPower = in.readInt();
        this.stdStability = in.readInt();
        this.list = in.createTypedArrayList(CourseBreathPractiseResult.CREATOR);
    }
}
