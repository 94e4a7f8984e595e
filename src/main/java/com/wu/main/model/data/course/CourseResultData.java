/*
 * Builds and posts the result of one in-course practice session. submitPractiseResult puts the
 * course id, start time and duration in a string map, then fills one of the breath or intonation
 * fields with a JSON object whose testList array comes from getBreathPractiseResult or
 * getIntonationResult, and sends the map by POST through HttpRequestBuilder. The request runs
 * asynchronously. Its success or failure listener reports back through ICourseResult, the only way
 * the caller learns the outcome.
 */
package com.wu.main.model.data.course;

import android.content.Context;
import android.util.Log;

import com.wu.main.app.config.ApiConfig;
import com.wu.main.app.utils.DigitalUtils;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.entity.course.CourseIntonationPractiseResult;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.TrainType;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程内数据提交
 */
public class CourseResultData {

    /**
     * courseType is resolved through TrainType.getType. Only BREATH and INTONATION produce data;
     * any other type sends all three result fields as empty strings. result must carry the list
     * that matches the type, because only that list is read.
     */
    public void submitPractiseResult(Context context, int courseType, String coursesId, long createTime, int trainingTime, CourseResult result, boolean showDialog, final ICourseResult iCourseResult) {
        HashMap<String, String> param = new HashMap<>();
        param.put("coursesId", coursesId);
        param.put("createTime", String.valueOf(createTime));
        param.put("trainingTime", String.valueOf(trainingTime));
        /*
         *提交给服务器的数据有 4部分
         * coursesId String 类型
         * coursesBreath String 类型 JSON 呼吸
         * coursesIntonation  String 类型 JSON 音准
         * coursesSkill  String 类型 JSON 技术
         * */
        try {
            // 先将所有的数据置为空串
            param.put("coursesBreath", "");
            param.put("coursesIntonation", "");
            // coursesSkill is never filled by the switch below, so it is always sent empty.
            param.put("coursesSkill", "");
            // The empty strings put above stay in place if building the JSON throws, because the
            // JSONException is caught outside the switch and the request is still sent. For
            // example, a failure inside the BREATH case leaves coursesBreath as an empty string.
            switch (TrainType.getType(courseType)) {
                case BREATH:
                    JSONObject breathResultJSON = new JSONObject();
                    breathResultJSON.put("testList", getBreathPractiseResult(result.getBreathResultList()));
                    param.put("coursesBreath", breathResultJSON.toString());
                    break;
                case INTONATION:
                    JSONObject intonationResultJSON = new JSONObject();
                    intonationResultJSON.put("testList", getIntonationResult(result.getIntonationResultList()));
                    param.put("coursesIntonation", intonationResultJSON.toString());
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // showDialog picks the default loading indicator or none. The request is sent whether or
        // not the JSON step above succeeded.
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.POST).interfaceName(ApiConfig.COURSE_ME).param(param).
                httpRequestLoadingEnum(showDialog ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE).
                httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if (iCourseResult != null) {
                            // On success the error code is 0 and isPrompted is false, and the
                            // whole server response is passed on.
                            iCourseResult.onResult(true, result, 0, false);
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errMsg, boolean isPrompted) {
                // Failure only logs errMsg. The caller receives errno and isPrompted but not the
                // message, and resultData is null.
                Log.e("ResultUpLoad", "submitPractiseResult----------onError--------------------------" + errMsg);
                if (iCourseResult != null) {
                    iCourseResult.onResult(false, null, errno, isPrompted);
                }
            }
        }).setShowDefaultNetUnavailableDialog(false)
                .build().execute();
    }

    /**
     * 获取气息练习结果
     */
    private JSONArray getBreathPractiseResult(List<CourseBreathPractiseResult> breathPractiseResults) {
        JSONArray breathJSONArray = new JSONArray();
        // Each result becomes one JSON object in list order. If a put throws, that entry is
        // skipped, because the array put is inside the same try, and the loop goes on, so the
        // array can be shorter than the list. An empty list gives an empty testList.
        for (int i = 0; i < breathPractiseResults.size(); i++) {
            CourseBreathPractiseResult practiseResult = breathPractiseResults.get(i);
            JSONObject breathJSON = new JSONObject();
            try {
                breathJSON.put("stepIndex", practiseResult.getLevel());//等级
                breathJSON.put("testName", practiseResult.getStepName());//步骤名称
                breathJSON.put("testType", practiseResult.getStepType());//步骤类型
                breathJSON.put("testPower", practiseResult.getPower());
                breathJSON.put("testStability", practiseResult.getStability());
                // The cast to int narrows the time before it is sent; a fractional time such as
                // 12.8 would be sent as 12.
                breathJSON.put("testTime", (int) practiseResult.getTime());
                breathJSON.put("picture", practiseResult.getThumbnailName());
                breathJSONArray.put(breathJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return breathJSONArray;
    }

    /**
     * 获取音准练习结果
     */
    private JSONArray getIntonationResult(List<CourseIntonationPractiseResult> intonationPractiseResults) {
        JSONArray intonationJSONArray = new JSONArray();
        DecimalFormat decimalFormat = new DecimalFormat(".#");
        // The same per-entry rule as the breath list applies: an entry whose put throws is left
        // out and the rest are still added.
        for (CourseIntonationPractiseResult intonationPractiseResult : intonationPractiseResults) {
            JSONObject intonationJSON = new JSONObject();
            try {
                intonationJSON.put("stepIndex", intonationPractiseResult.getLevel());//等级
                intonationJSON.put("testName", intonationPractiseResult.getStepName());//步骤名称
                intonationJSON.put("testType", intonationPractiseResult.getStepType());//步骤类型
                intonationJSON.put("perfect", intonationPractiseResult.getPerfect());// 精准字符个数
                intonationJSON.put("good", intonationPractiseResult.getGood());// 优秀字符个数
                intonationJSON.put("normal", intonationPractiseResult.getNormal());// 良好字符个数
                intonationJSON.put("bad", intonationPractiseResult.getBad());// 较差字符个数
                intonationJSON.put("miss", intonationPractiseResult.getMiss());// 缺失和模糊字符个数
                // Only the score passes through DigitalUtils.scoreFormat; the counts above are
                // written as returned.
                intonationJSON.put("score", DigitalUtils.scoreFormat(intonationPractiseResult.getScore()));// 音准结果的得分
                intonationJSON.put("picture", intonationPractiseResult.getThumbnailName());
                intonationJSON.put("testTime", intonationPractiseResult.getTestTime());
                intonationJSONArray.put(intonationJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return intonationJSONArray;
    }

    /**
     * Callback for submitPractiseResult. result is the success flag, resultData is null on
     * failure, and error is the error code (0 on success).
     */
    public interface ICourseResult {

        /**
         * isPrompted is forwarded from the failure listener and is false on success.
         */
        void onResult(boolean result, JSONObject resultData, int error, boolean isPrompted);
    }
}
