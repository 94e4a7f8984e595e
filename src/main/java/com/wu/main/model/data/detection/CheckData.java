/*
 * Talks to the check endpoints for stability, gamut, intonation and combined breath tests.
 * submitCheckResult PUTs one test's data under a key chosen by checkId, getCheckRecord GETs a
 * user's records from the same endpoint, and getCheckInfo GETs test details from another. All
 * three share ICheckResultListener and pass back the raw reply JSON or the error details
 * unchanged. parseBreathJson is a separate synchronous step a caller can apply to a reply to get
 * TestRecordBreathInfo objects.
 */
package com.wu.main.model.data.detection;

import android.content.Context;
import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.user.TestRecordBreathInfo;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckData {
    //检查id,稳定测试：1，音域测试：2，音准测试：3 综合测试：4
    public static Integer STABILITY = 1;
    public static Integer GAMUT = 2;
    public static Integer INTONATION = 3;
    public static Integer SYNTHESIZE = 4;
    /**
     * Kept from construction and used for every request this object makes.
     */
    private Context context;

    public CheckData(Context context) {
        this.context = context;
    }


    /**
     * 提交检测结果
     */
    public void submitCheckResult(Integer checkId, boolean isSave, String checkLogId, String data, final ICheckResultListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("checkId", String.valueOf(checkId));
        // save is sent as "1" or "0", and checkLogId is added only when non-empty.
        param.put("save", isSave ? "1" : "0");
        if (!TextUtils.isEmpty(checkLogId)) {
            param.put("checkLogId", checkLogId);
        }
        // checkId picks which key carries data: 1 uses stabilityCheck, 2 gamutCheck, 3
        // intonationCheck and 4 breathCheck. Any other id still sends checkId and save, but no
        // data key.
        if (checkId == STABILITY) {
            param.put("stabilityCheck", data);
        } else if (checkId == GAMUT) {
            param.put("gamutCheck", data);
        } else if (checkId == INTONATION) {
            param.put("intonationCheck", data);
        } else if (checkId == SYNTHESIZE) {
            param.put("breathCheck", data);
        }
        // Sends a PUT to CHECK_RESULT_NEW with the default loading indicator, and the reply is
        // handed over unparsed.
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.PUT).interfaceName(ApiConfig.CHECK_RESULT_NEW).
                param(param).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).
                httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.onSuccess(jsonObject);
                        }
                    }
                }).
                httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            // errno, errMsg and the framework-handled flag are all forwarded,
                            // unlike the detection upload classes, which drop some of them.
                            listener.onError(errno, errMsg, isHandledInFramework);
                        }
                    }
                }).build().execute();
    }

    /**
     * 获取测试结果记录
     */
    public void getCheckRecord(Integer userId, Integer checkId, final ICheckResultListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", String.valueOf(userId));
        param.put("checkId", String.valueOf(checkId));
        // Uses the same endpoint as submitCheckResult but with GET, selecting records by userId
        // and checkId. A null Integer is sent as the text "null", because String.valueOf receives
        // it as an Object.
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.GET).interfaceName(ApiConfig.CHECK_RESULT_NEW).
                param(param).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).
                httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.onSuccess(jsonObject);
                        }
                    }
                }).
                httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            listener.onError(errno, errMsg, isHandledInFramework);
                        }
                    }
                }).build().execute();
    }


    public void getCheckInfo(Integer checkId, final ICheckResultListener listener){
        HashMap<String, String> param = new HashMap<>();
        param.put("checkId", String.valueOf(checkId));
        // Fetches a test's details from CHECK_INFO by checkId. Success and failure go to the same
        // listener methods as the other requests.
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.GET).interfaceName(ApiConfig.CHECK_INFO).
                param(param).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).
                httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.onSuccess(jsonObject);
                        }
                    }
                }).
                httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            listener.onError(errno, errMsg, isHandledInFramework);
                        }
                    }
                }).build().execute();
    }

    /**
     * 解析呼吸综合检测数据
     */
    public List<TestRecordBreathInfo> parseBreathJson(JSONObject jsonObject){
        List<TestRecordBreathInfo> breathList = new ArrayList<>();
        // A null reply, a missing breathCheck array or an empty one all give an empty list, never
        // null.
        if (jsonObject != null){
            JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "breathCheck");
            if (jsonArray != null && jsonArray.length() > 0){
                int size = jsonArray.length();
                JSONObject breathJson ;
                for (int i = 0; i < size; i++){
                    breathJson = jsonArray.optJSONObject(i);
                    // Elements that are not JSON objects are skipped, so the list can be shorter
                    // than the array. For example, an array of three with one number yields two
                    // entries.
                    if (breathJson != null){
                        TestRecordBreathInfo breathInfo = new TestRecordBreathInfo();
                        breathInfo.setCreateTime(JsonUtils.getLong(breathJson,"createTime"));
                        breathInfo.setMyPower(JsonUtils.getInt(breathJson,"myPower"));
                        breathInfo.setMyStability(JsonUtils.getInt(breathJson,"myStability"));
                        breathInfo.setMyTime(JsonUtils.getInt(breathJson,"myTime"));
                        // score is read back here although the upload in BreathDetectionResultData
                        // does not send it.
                        breathInfo.setScore(JsonUtils.getInt(breathJson,"score"));
                        breathInfo.setSound(JsonUtils.getString(breathJson,"sound"));
                        breathInfo.setDataFile(JsonUtils.getString(breathJson,"dataFile"));
                        breathList.add(breathInfo);
                    }

                }
            }
        }
        return breathList;
    }

    public interface ICheckResultListener {
        void onSuccess(JSONObject json);

        void onError(int errno, String errMsg, boolean isHandledInFramework);
    }


}
