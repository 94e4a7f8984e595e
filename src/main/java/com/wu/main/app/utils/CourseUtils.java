/*
 * Serializes recorded practice data (volume/frequency points, pitch points, stability points) to
 * JSON files, caches per-user home-page state and practice counters in key-value stores, and ranks
 * breath results for sharing. The three save methods share one file layout, an object with an
 * integer "dataType" and a "data" array, and differ only in the type code and element serializer.
 * homeCache and keepHomeCache read and write the same "home_cache_1.6.0" JSON string, keyed by
 * user id, so a write merges into what a read returns. getShareList uses breathPractiseResultOrder
 * to rank both its filtered and its leftover results.
 */
package com.wu.main.app.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.welrelia.main.TSPitchInfo;
import com.welrelia.main.TSStabilityPoint;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.controller.activities.course.practise.breath.CourseBreathPractiseActivity;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationPractiseActivity;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.entity.course.TrainType;
import com.wu.main.model.info.home.HomeInfo;
import com.wu.main.tools.haochang.log.LogFile;
import com.wu.main.tools.haochang.media.MediaInfoUtils;
import com.wu.main.widget.view.frequency.FrequencyModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程工具类
 */
public class CourseUtils {

    /**
     * 没有耳机状态时候的mute_dB标志
     */
    public static final String MUTE_DB_WITHOUT_HEADSET = "aMuteDBWithoutHeadset";
    /**
     * 有耳机时候的mute_dB标志
     */
    public static final String MUTE_DB_WITH_HEADSET = "aMuteDBWithHeadset";
    /**
     * 当前时间戳标志
     */
    public static final int BREATH_POINT = 0;
    /**
     * 当前音高标志
     */
    public static final int TSPITCH_POINT = 1;
    /**
     * 当前音量标志
     */
    public static final int TSAE_POINT = 2;

    /**
     * 检测人声演唱稳定度
     */
    public static final int DETECTION_VOICE_STABILITY = 10;

    /**
     * 版本名称
     */
    public static final String VERSION_NAME = "VERSION_NAME";

    /**
     * 呼吸计划中，最高呼吸气团数目
     */
    public static final int BREATH_POWER_MAX = 50;

    /**
     * 保存音频信息到文本
     */
    public static void saveAudioPoint(List<FrequencyModel> list, String path, int dataType) {
        // Start time for the duration line written in the finally block.
        long currentTimeMilli = TimeUtils.getCurrentTimeMilli();

        String errorMsg = null;
        try {
            //格式   dataType     data:[...]
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("dataType", dataType);//这里面没用用枚举有点耦合了

            // Iterates over a copy of the caller's list; a null list throws here and is caught by
            // the catch-all below.
            List<FrequencyModel> frequencyModels = new ArrayList<>(list);
            JSONArray jsonArray = new JSONArray();
            // An empty list still writes "data": [], so the file always has both keys.
            if (!CollectionUtils.isEmpty(frequencyModels)) {
                for (FrequencyModel client : frequencyModels) {
                    jsonArray.put(client.toJSONObject());
                }
            }
            jsonObject.put("data", jsonArray);

            // Writes the whole JSON text in one call to the given path.
            SDCardUtils.writeFile(path, jsonObject.toString());

        } catch (Exception e) {
            LogFile.writeLog("用户点数据保存异常" + e.getMessage(), LogFile.LogType.FILE);
            e.printStackTrace();

            // Kept for the finally block; a null or empty message skips the extra failure log line
            // there.
            errorMsg = e.getMessage();
        } finally {
            // Runs on success and failure alike, so every call logs its elapsed milliseconds.
            long endTime = TimeUtils.getCurrentTimeMilli();
            LogFile.writeLog("写入文件：" + path + "  耗时 " + (endTime - currentTimeMilli) + "s.", LogFile.LogType.FILE);
            if (!TextUtils.isEmpty(errorMsg)) {
                LogFile.writeLog("写入文件异常 " + errorMsg, LogFile.LogType.FILE);
            }
        }
    }

    /**
     * 练习结果页面启动打印log
     *
     * @param clazz 启动的页面
     */
    public static void onResultActivityStart(Class clazz) {
        if (clazz != null) {
            LogFile.writeLog("进入练习结果页  " + clazz.getName(), LogFile.LogType.FILE);
        }
    }

    /**
     * 保存音高检测信息到文本
     */
    public static void saveIntonationPractisePoint(ArrayList<TSPitchInfo> tsPitchInfoArrayList, String path) {
        try {
            //格式   dataType     data:[...]
            JSONObject jsonObject = new JSONObject();
            // Same layout as saveAudioPoint, with the pitch type code so a reader can tell the
            // record kind.
            jsonObject.put("dataType", TSPITCH_POINT);

            // A null list throws here and ends up in the catch-all at the bottom.
            ArrayList<TSPitchInfo> frequencyModels = new ArrayList<>(tsPitchInfoArrayList);
            JSONArray jsonArray = new JSONArray();
            if (!CollectionUtils.isEmpty(frequencyModels)) {
                for (TSPitchInfo client : frequencyModels) {
                    jsonArray.put(client.toJson());
                }
            }

            jsonObject.put("data", jsonArray);

            SDCardUtils.writeFile(path, jsonObject.toString());

        } catch (JSONException e) {
            LogFile.writeLog("用户点数据保存异常" + e.getMessage(), LogFile.LogType.FILE);
            e.printStackTrace();
        } catch (IOException e) {
            LogFile.writeLog("用户点数据保存异常" + e.getMessage(), LogFile.LogType.FILE);
            e.printStackTrace();
        } catch (Exception e) {
            // Catch-all for anything else, such as a null list or a null element.
            e.printStackTrace();
            LogFile.writeLog("用户点数据保存异常" + e.getMessage(), LogFile.LogType.FILE);
        }
    }

    /**
     * 保存音高稳定度
     */
    public static void saveVoiceStabilityResult(ArrayList<TSStabilityPoint> tsPitchInfoArrayList, String path) {
        // Only JSONException and IOException are caught here, so a null list or other runtime
        // exception reaches the caller.
        try {
            //格式   dataType     data:[...]
            JSONObject jsonObject = new JSONObject();
            // Type code 10 marks stability records in the shared dataType/data layout.
            jsonObject.put("dataType", DETECTION_VOICE_STABILITY);

            ArrayList<TSStabilityPoint> frequencyModels = new ArrayList<>(tsPitchInfoArrayList);
            JSONArray jsonArray = new JSONArray();
            if (!CollectionUtils.isEmpty(frequencyModels)) {
                for (TSStabilityPoint client : frequencyModels) {
                    jsonArray.put(client.toJson());
                }
            }

            jsonObject.put("data", jsonArray);

            SDCardUtils.writeFile(path, jsonObject.toString());

        } catch (JSONException e) {
            LogFile.writeLog("用户发声稳定度数据保存异常" + e.getMessage(), LogFile.LogType.FILE);
            e.printStackTrace();
        } catch (IOException e) {
            LogFile.writeLog("用户发声稳定度数据保存异常" + e.getMessage(), LogFile.LogType.FILE);
        }
    }

    /**
     * 检测是否需要mute测试
     */
    public static boolean isNeedMuteTest(Context context) {
        boolean result;
        // The stored value is kept per headset state, so plugging in headphones can change the
        // answer.
        if (MediaInfoUtils.isEarPhone(context)) {
            // A stored value above zero means the mute test is still needed; zero or below means
            // it isn't.
            float muteDB = HelperUtils.getHelperAppInstance().getFValue(MUTE_DB_WITH_HEADSET, 1);
            result = muteDB > 0f;
        } else {
            float muteDB = HelperUtils.getHelperAppInstance().getFValue(MUTE_DB_WITHOUT_HEADSET, 1);
            result = muteDB > 0f;
        }
        return result;
    }

    /**
     * 获取整数
     */
    public static int getInt(float num) {
        // Rounds toward negative infinity: 2.9 gives 2 and -1.5 gives -2, where a plain cast would
        // give -1.
        return (int) Math.floor(num);
    }

    /**
     * 保存练习计划信息 (the study counters a practice result returns; deletePracticeInfo removes them)
     */
    public static void savePracticeInfo(int studyDay, int studyDone, int studyTime) {
        // Stores the current user id with the counters under fixed keys, so a later save
        // overwrites the previous one.
        HelperUtils.getHelperUserInstance().setValue("practice_user", BaseUserInfo.getUserId());
        HelperUtils.getHelperUserInstance().setValue("practice_StudyDay", studyDay);
        HelperUtils.getHelperUserInstance().setValue("practice_StudyDone", studyDone);
        HelperUtils.getHelperUserInstance().setValue("practice_StudyTime", studyTime);
    }

    /**
     * 删除练习计划信息
     */
    public static void deletePracticeInfo() {
        HelperUtils.getHelperUserInstance().remove("practice_user");
        HelperUtils.getHelperUserInstance().remove("practice_StudyDay");
        HelperUtils.getHelperUserInstance().remove("practice_StudyDone");
        HelperUtils.getHelperUserInstance().remove("practice_StudyTime");
        // Also clears the first-entry flag for the course page along with the four practice keys.
        HelperUtils.getHelperUserInstance().remove("isFirstEntryCoursePage");
    }

    /**
     * 获取首页缓存
     */
    public static HomeInfo homeCache() {
        // With no cache, or no entry for this user, the fresh HomeInfo is returned with its
        // defaults.
        HomeInfo homeInfo = new HomeInfo();

        // Stored layout: {"<userId>": {"guide": {voice, gamut, intonation, plan}, "cache":
        // {detection, plan, qa}}}.
        String homeCacheJsonString = HelperUtils.getHelperAppInstance().getSValue("home_cache_1.6.0", "");
        if (!TextUtils.isEmpty(homeCacheJsonString)) {
            JSONObject homeJsonObject = JsonUtils.getJSONObject(homeCacheJsonString);
            // Only the current user's entry is read; entries for other ids are ignored.
            if (homeJsonObject.has(String.valueOf(BaseUserInfo.getUserId()))) {
                JSONObject currentUserCache = JsonUtils.getJSONObject(homeJsonObject, String.valueOf(BaseUserInfo.getUserId()));
                if (currentUserCache.has("guide")) {
                    JSONObject guideCache = JsonUtils.getJSONObject(currentUserCache, "guide");
                    homeInfo.setVoice(JsonUtils.getInt(guideCache, "voice"));
                    homeInfo.setGamut(JsonUtils.getInt(guideCache, "gamut"));
                    homeInfo.setIntonation(JsonUtils.getInt(guideCache, "intonation"));
                    homeInfo.setPlan(JsonUtils.getInt(guideCache, "plan"));
                }
                if (currentUserCache.has("cache")) {
                    JSONObject dataCache = JsonUtils.getJSONObject(currentUserCache, "cache");
                    homeInfo.setDetectionJsonStr(JsonUtils.getString(dataCache, "detection"));
                    homeInfo.setPlanJsonStr(JsonUtils.getString(dataCache, "plan"));
                    homeInfo.setQaJsonStr(JsonUtils.getString(dataCache, "qa"));
                }
            }
        }
        return homeInfo;
    }

    /**
     * 保存首页缓存
     */
    public static void keepHomeCache(@NonNull HomeInfo homeInfo) {
        if (homeInfo != null) {
            // Boolean guide flags are stored as 1 or 0 and read back with getInt in homeCache.
            JSONObject guideJsonObject = JsonUtils.buildJsonObject("voice", homeInfo.isVoice() ? 1 : 0);
            JsonUtils.buildJsonObject(guideJsonObject, "gamut", homeInfo.isGamut() ? 1 : 0);
            JsonUtils.buildJsonObject(guideJsonObject, "intonation", homeInfo.isIntonation() ? 1 : 0);
            JsonUtils.buildJsonObject(guideJsonObject, "plan", homeInfo.isPlan() ? 1 : 0);

            JSONObject currentUserCacheJsonObject = JsonUtils.buildJsonObject("guide", guideJsonObject);

            JSONObject dataCache = JsonUtils.buildJsonObject("detection", homeInfo.getDetectionJsonStr());
            JsonUtils.buildJsonObject(dataCache, "plan", homeInfo.getPlanJsonStr());
            JsonUtils.buildJsonObject(dataCache, "qa", homeInfo.getQaJsonStr());

            JsonUtils.buildJsonObject(currentUserCacheJsonObject, "cache", dataCache);

            // Reads the existing cache so that saving one user keeps the entries of every other
            // user.
            String homeCacheJsonString = HelperUtils.getHelperAppInstance().getSValue("home_cache_1.6.0", "");
            JSONObject saveJsonObject;
            if (!TextUtils.isEmpty(homeCacheJsonString)) {
                saveJsonObject = JsonUtils.getJSONObject(homeCacheJsonString);
                // Puts this user's object into the existing map, replacing any earlier entry for
                // the same id.
                JsonUtils.buildJsonObject(saveJsonObject, String.valueOf(BaseUserInfo.getUserId()), currentUserCacheJsonObject);
            } else {
                saveJsonObject = JsonUtils.buildJsonObject(String.valueOf(BaseUserInfo.getUserId()), currentUserCacheJsonObject);
            }

            HelperUtils.getHelperAppInstance().setValue("home_cache_1.6.0", saveJsonObject.toString());
        }
    }

    /**
     * 获得需要分享的呼吸检测结果 如果有满足条件的,则将满足条件的放入newResultList 按照稳定度->气团数->时间排序  前不足3个 则将剩余数量从第原始数据中生产
     *
     * @param power      筛选的气团数
     * @param stability  筛选稳定度
     * @param time       时间
     * @param resultList 原始数据
     */
    public static List<CourseBreathPractiseResult> getShareList(int power, int stability,
                                                                int time, List<CourseBreathPractiseResult> resultList) {
        // With a null list or fewer than two items, the input list itself is returned unchanged.
        List<CourseBreathPractiseResult> newResultList = resultList;
        if (!CollectionUtils.isEmpty(resultList) && resultList.size() >= 2) {
            // Works on a copy so the caller's list isn't changed; items meeting all three
            // thresholds are moved out of the copy.
            List<CourseBreathPractiseResult> tempResultList = new ArrayList<>(resultList);
            newResultList = new ArrayList<>();
            for (int i = 0, len = tempResultList.size(); i < len; i++) {
                CourseBreathPractiseResult courseBreathPractiseResult = tempResultList.get(i);
                if (courseBreathPractiseResult.getPower() >= power
                        && courseBreathPractiseResult.getStability() >= stability
                        && courseBreathPractiseResult.getTime() >= time) {
                    // remove shifts later items left, so i and len are stepped back to check the
                    // item now at index i.
                    newResultList.add(tempResultList.remove(i));
                    len--;
                    i--;
                }
            }

            // Two or more qualifiers are ranked and cut to the best three.
            if (newResultList.size() > 1) {
                newResultList = breathPractiseResultOrder(newResultList);
                if (newResultList.size() > 3) {
                    newResultList = newResultList.subList(0, 3);
                }
            }

            // Tops up to three from the ranked non-qualifiers: with 5 results and 1 qualifier, the
            // best 2 of the other 4 are appended; with none qualifying, the best 3 overall are
            // returned.
            if (newResultList.size() < 3) {
                tempResultList = breathPractiseResultOrder(tempResultList);
                int end = 3 - newResultList.size();
                if (end > tempResultList.size()) {
                    end = tempResultList.size();
                }
                tempResultList = tempResultList.subList(0, end);
                newResultList.addAll(tempResultList);
            }
        }
        return newResultList;
    }

    /**
     * 按照 稳定度->气团数->时间 排序
     *
     * @param resultList 需要进行排序的集合
     */
    public static List<CourseBreathPractiseResult> breathPractiseResultOrder(List<CourseBreathPractiseResult> resultList) {
        Comparator<CourseBreathPractiseResult> ascComparator = new Comparator<CourseBreathPractiseResult>() {
            @Override
            public int compare(CourseBreathPractiseResult o1, CourseBreathPractiseResult o2) {
                // Sorts by stability, highest first.
                return o2.getStability() - o1.getStability();
            }
        };
        Collections.sort(resultList, ascComparator);

        // Tie-break pass: within equal stability, a later item with more power, or equal power and
        // a longer time, is moved in front of item i.
        int len = resultList.size();
        for (int i = 0; i < len; i++) {
            for (int j = i + 1; j < len; j++) {
                CourseBreathPractiseResult item1 = resultList.get(i);
                CourseBreathPractiseResult item2 = resultList.get(j);
                if (item1.getStability() == item2.getStability()) {
                    // Removing at j and inserting at i keeps the list size, so len stays valid.
                    if (item1.getPower() < item2.getPower()) {
                        resultList.remove(j);
                        resultList.add(i, item2);
                    } else if (item1.getPower() == item2.getPower()) {
                        if (item1.getTime() < item2.getTime()) {
                            resultList.remove(j);
                            resultList.add(i, item2);
                        }
                    }
                }
            }
        }
        // Sorts in place and returns the same list object it was given.
        return resultList;
    }

    /**
     * 判断空间是否充足
     */
    public static boolean isAdequateSpace(Context context, float size) {
        boolean result = true;
        float availableSize = 0;

        // If external storage isn't mounted, availableSize stays 0, so any non-negative size fails
        // the check.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = SDCardConfig.ROOT_FILE;
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Free bytes converted to megabytes.
            availableSize = blockSize * availableBlocks / 1024f / 1024f;
        }

        // 预留25M空间
        int needSize = (int) Math.ceil(size) + 25;

        // Size is in MB: 10.2 needs ceil(10.2) + 25 = 36 MB, so 36 MB free or less fails and shows
        // the warning.
        if (availableSize <= needSize) {
            result = false;
            // Shows a single-button warning dialog with the required megabytes before returning
            // false.
            new WarningDialog.Builder(context)
                    .setContent(context.getString(R.string.course_space_not_adequate, needSize))
                    .setIconEnum(WarningDialog.warningIconEnum.warning)
                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .build()
                    .show();
        }

        return result;
    }

    /**
     * 打开练习页面
     */

    public static void openPractise(Context context, int courseId, TrainType typeEnum) {
        // Only BREATH and INTONATION open a page; any other type does nothing, and a null type
        // throws in the switch.
        switch (typeEnum) {
            case BREATH:
                // Opens with the course id and zero or empty values for the other arguments.
                CourseBreathPractiseActivity.open(context, courseId, 0, 0L, "", "", 0);
                break;
            case INTONATION:
                CourseIntonationPractiseActivity.open(context, courseId, 0, 0L, "", "", 0);
                break;
        }
    }

    public interface IUpdateListener {
        void result(boolean successful);
    }
}
