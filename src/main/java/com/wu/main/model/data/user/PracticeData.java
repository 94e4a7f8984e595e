/*
 * Sends practice-log HTTP requests through HttpRequestBuilder and turns each JSON reply into model
 * objects for a caller-supplied listener. The list is fetched by GET on TRAIN_ME_LOG with userId
 * and offsetTime. One record's detail is fetched by PUT on the same interface with testId, built
 * either as a TrainLogDetailInfo or, for a given course type, as a PracticeDetailInfo. Results are
 * uploaded by PUT on ME_RECORD. Callbacks reach the listener only when it is non-null, and the
 * class keeps no state between calls.
 */
package com.wu.main.model.data.user;

import android.content.Context;
import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.user.history.PracticeDetailInfo;
import com.wu.main.model.info.user.history.PracticeInfo;
import com.wu.main.model.info.user.history.TrainLogDetailInfo;
import com.wu.main.model.info.user.history.TrainLogInfo;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PracticeData {
    /**
     * newLog, hasDo and maxScene carry the reply's studyDay, studyDone and studyTime fields in
     * that order, and list comes from its testList array.
     */
    public interface IOnTrainLogListener{
        void onSuccess(int newLog,int hasDo,int maxScene,List<TrainLogInfo> list);
        void onError(int code,String error);
    }

    /**
     * Success carries nothing; the upload reply body is not read.
     */
    public interface IOnUploadPracticeResultListener{
        void onSuccess();
        void onError(int code,String error);
    }

    /**
     * Receives the detail built from the requested testId and the whole reply object.
     */
    public interface IOnPracticeResultListener{
        void onSuccess(TrainLogDetailInfo detailInfo);
        void onError(int code,String error);
    }

    /**
     * The practice-audio screens' form of IOnPracticeResultListener: the detail parsed for one
     * course type.
     */
    public interface IOnPracticeDetailListener{
        void onSuccess(PracticeDetailInfo detailInfo);
        void onError(int code,String error);
    }

    /**
     * 获取练声记录列表
     */
    public void getTrainLog(Context context, final Integer userId, long offsetTime, final IOnTrainLogListener iOnTrainLogListener){
        // Both values are sent as strings under userId and offsetTime.
        HashMap<String, String> hashMap = new HashMap<>();
        // String.valueOf on a null Integer produces the text "null", so a null userId is still
        // sent.
        hashMap.put("userId", String.valueOf(userId));
        hashMap.put("offsetTime", String.valueOf(offsetTime));
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.TRAIN_ME_LOG)
                .param(hashMap)
                .httpRequestLoadingEnum(offsetTime == 0? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT:HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener(){
                    @Override
                    public void onResponseSuccess(JSONObject object) {
                        // With a null listener or null body, neither onSuccess nor onError is
                        // called, so the caller hears nothing.
                        if(iOnTrainLogListener != null && object != null){
                            int newLog = JsonUtils.getInt(object,"studyDay");
                            int hasDo = JsonUtils.getInt(object,"studyDone");
                            int maxScene = JsonUtils.getInt(object,"studyTime");
                            // An absent or empty testList gives an empty list, never null.
                            List<TrainLogInfo> trainLogInfoList = parsePracticeJson(object);
                            iOnTrainLogListener.onSuccess(newLog,hasDo,maxScene,trainLogInfoList);
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if(iOnTrainLogListener != null){
                            // isHandledInFramework is ignored, so every failure reaches the
                            // listener, including ones the framework has already handled.
                            iOnTrainLogListener.onError(errno,errMsg);
                        }
                    }
                })
                .build().execute();
    }

    /**
     * 获取练声记录详情
     */
    public void getTrainLogDetail(Context context,final String testId,final IOnPracticeResultListener iOnPracticeResultListener){
        // Uses PUT on the same TRAIN_ME_LOG interface as the list call, sending only testId.
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .interfaceName(ApiConfig.TRAIN_ME_LOG)
                .param("testId",testId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject object) {
                        if(iOnPracticeResultListener != null && object != null){
                            // The testId from the arguments is paired with the reply, because the
                            // model is built from both.
                            iOnPracticeResultListener.onSuccess(new TrainLogDetailInfo(testId,object));
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if(iOnPracticeResultListener != null){
                            iOnPracticeResultListener.onError(errno, errMsg);
                        }
                    }
                })
                .build().execute();
    }

    /**
     * 获取练声记录详情, parsed for the given course type (same request as getTrainLogDetail)
     */
    public void getPracticeResult(Context context, final PracticeInfo.CourseTypeEnum typeEnum, final String testId, final IOnPracticeDetailListener listener){
        // Sends exactly the request that getTrainLogDetail sends; only the parsing of the reply
        // differs.
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .interfaceName(ApiConfig.TRAIN_ME_LOG)
                .param("testId",testId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject object) {
                        if(listener != null && object != null){
                            // typeEnum is captured when the call is made, so the reply is parsed
                            // for the course type asked for, not one read from the reply.
                            listener.onSuccess(new PracticeDetailInfo(typeEnum, testId, object));
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if(listener != null){
                            listener.onError(errno, errMsg);
                        }
                    }
                })
                .build().execute();
    }

    /**
     * 上传对应的数据
     * @param testId 测试ID
     * @param stepIndex 测试场景索引
     * @param dataFile 数据文件
     * @param picFiles 图片
     * @param sourceFile 声音
     * @param iOnUploadPracticeResultListener 上传数据回调
     */
    public void uploadPracticeResult(Context context,final String testId,final int stepIndex,String dataFile,
                                     String picFiles,String sourceFile,final IOnUploadPracticeResultListener iOnUploadPracticeResultListener){
        HashMap<String, String> param = new HashMap<>();
        param.put("testId",testId);
        param.put("stepIndex",String.valueOf(stepIndex));
        // testId and stepIndex are always sent, while each file value is left out entirely when it
        // is null or empty.
        if(!TextUtils.isEmpty(dataFile)){
            param.put("dataFile",dataFile);
        }
        if(!TextUtils.isEmpty(picFiles)){
            // The parameter is renamed here: picFiles goes out as picture and sourceFile as sound.
            param.put("picture",picFiles);
        }
        if(!TextUtils.isEmpty(sourceFile)){
            param.put("sound",sourceFile);
        }
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .interfaceName(ApiConfig.ME_RECORD)
                .param(param)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject object) {
                        // Unlike the fetch methods, success is reported even when the reply body
                        // is null.
                        if(iOnUploadPracticeResultListener != null ){
                            iOnUploadPracticeResultListener.onSuccess();
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if(iOnUploadPracticeResultListener != null){
                            iOnUploadPracticeResultListener.onError(errno, errMsg);
                        }
                    }
                })
                .build().execute();
    }

    /**
     * Builds one TrainLogInfo for each testList entry, keeping their order.
     */
    private List<TrainLogInfo> parsePracticeJson(JSONObject jsonObject) {
        List<TrainLogInfo> list = new ArrayList<>();
        if (jsonObject != null) {
            JSONArray array = JsonUtils.getJSONArray(jsonObject, "testList");
            if (array != null && array.length() > 0) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    // optJSONObject yields null for entries that are not objects, and those are
                    // skipped rather than failing the whole list.
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        TrainLogInfo trainLogInfo = new TrainLogInfo(object);
                        list.add(trainLogInfo);
                    }
                }
            }
        }
        return list;
    }

}
