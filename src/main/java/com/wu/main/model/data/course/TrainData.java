/*
 * Sends training results to the server and loads training history, both through HttpRequestBuilder
 * using the Context given at construction. saveTrainResult turns its arguments into a string map,
 * adds extra keys only for plan and training-camp practice, and POSTs it. trainHistory sends a GET
 * by train id and turns the historyResults array into TrainHistoryResultModel objects. Each call
 * is asynchronous and reports only through its listener.
 */
package com.wu.main.model.data.course;

import android.content.Context;
import android.text.TextUtils;

import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.course.TrainHistoryResultModel;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainData {
   /**
    * These codes are the practiceType values saveTrainResult switches on; PRACTICE_NORMAL, like
    * any other unmatched value, adds no extra keys.
    */
   public  static final int PRACTICE_NORMAL = 0;//日常训练
   public  static final int PRACTICE_PLAN = 1;//具体的课程
   public  static final int PRACTICE_TRAINCLASS=2;//训练营

    /**
     * Held for the object's lifetime and handed to every request builder.
     */
    private Context context;


    public TrainData(Context context) {
        this.context = context;
    }


    /**
     * 保存练习结果
     *
     * @param trainId      训练id
     * @param trainingTime 训练时长
     * @param trainLog     训练步骤结果字段
     * @param star         星级
     * @param awardMsg     奖励内容
     * @param practiceType  0 表示日常练习  1为计划练习   2为训练营
     * @param date         计划练习的日期
     * @param instanceId   实例instanceId
     * @param groupId      组id,如果是训练营就有，非必传
     * @param ordinal      天id, 如果是训练营就有
     */
    public void saveTrainResult(int trainId, int trainingTime, String trainLog, int star, String awardMsg,
                                int practiceType, long date, String instanceId, String groupId, int ordinal,
                                final ISaveResultListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("trainId", String.valueOf(trainId));
        param.put("trainingTime", String.valueOf(trainingTime));
        param.put("trainLog", trainLog);
        param.put("star", String.valueOf(star));
        // A null or empty awardMsg is sent as an empty string, while trainLog is put exactly as
        // passed.
        param.put("awardMsg", TextUtils.isEmpty(awardMsg) ? "" : awardMsg);
        // Plan practice adds date and an optional instanceId. Camp practice adds optional
        // instanceId and groupId and always adds ordinal, even when it is 0. For example,
        // practiceType 2 with an empty groupId and ordinal 3 sends instanceId if set and ordinal
        // "3", but no groupId.
        switch (practiceType) {
            case PRACTICE_PLAN:
                param.put("date", String.valueOf(date));
                if (!TextUtils.isEmpty(instanceId)){
                    param.put("instanceId",instanceId);
                }
                break;
            case PRACTICE_TRAINCLASS:
                if (!TextUtils.isEmpty(instanceId)) {
                    param.put("instanceId", instanceId);
                }
                if (!TextUtils.isEmpty(groupId)) {
                    param.put("groupId", groupId);
                }
                param.put("ordinal", String.valueOf(ordinal));
                break;
        }

        // This request always uses the default loading indicator, and
        // setShowDefaultNetUnavailableDialog is passed false, as in the course result upload.
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.POST).interfaceName(ApiConfig.TRAIN_ME_LOG).param(param).
                httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).
                httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if (listener != null) {
                            // Success reports error 0 and isPrompted false; failure below passes
                            // null data with the server's errno.
                            listener.onResult(true, result, 0, false);
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errMsg, boolean isPrompted) {
                if (listener != null) {
                    listener.onResult(false, null, errno, isPrompted);
                }
            }
        }).setShowDefaultNetUnavailableDialog(false)
                .build().execute();
    }


    /**
     * 获取训练结果提交的结果
     */
    public interface ISaveResultListener {
        void onResult(boolean success, JSONObject resultData, int error, boolean isPrompted);
    }

    /**
     * 训练历史记录
     */
    public void trainHistory(String trainId, final ITrainHistory listener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("trainId", trainId);

        new HttpRequestBuilder(context).interfaceName(ApiConfig.TRAIN_ME_HISTORY).httpMethodEnum(HttpMethodEnum.GET).
                httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).
                httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            //成功，解析
                            ArrayList<TrainHistoryResultModel> modelList = new ArrayList<>();
                            // A missing historyResults array counts as length 0, so the listener
                            // still gets an empty list.
                            JSONArray jsonArray = jsonObject.optJSONArray("historyResults");
                            int length = jsonArray == null ? 0 : jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                // optJSONObject yields null for an element that is not an object,
                                // and that null goes straight to the model constructor.
                                TrainHistoryResultModel model = new TrainHistoryResultModel(jsonArray.optJSONObject(i));
                                modelList.add(model);
                            }
                            listener.onSuccess(modelList);
                        }
                    }
                }).
                httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            // The failure callback carries no error details; errno and errMsg are
                            // dropped.
                            listener.onFailed();
                        }
                    }
                }).param(param).filterErrorCode().build().execute();
    }


    public interface ITrainHistory {
        void onSuccess(ArrayList<TrainHistoryResultModel> modelList);

        void onFailed();
    }
}
