/*
 * Loads question lists for the Q&A answer screen. The public methods differ only in the
 * questionType string they pass to getQAList, which sends one GET with paging and status
 * parameters. Results go to the IQAAnswer listener set through setiQAAnswer. That field is read
 * when the response arrives, so a listener set after the call but before the reply still receives
 * it.
 */
package com.wu.main.model.data.ask.answer;

import android.content.Context;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestFailedListener;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestSucessListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答问题的回答界面自定义数据
 */
public class QAAnswerData {

    private Context context;

    /**
     * Read inside the request callbacks at reply time; when it is null, results and failures are
     * discarded.
     */
    private IQAAnswer iQAAnswer;

    public QAAnswerData(Context context) {
        this.context = context;
    }

    public void setiQAAnswer(IQAAnswer iQAAnswer) {
        this.iQAAnswer = iQAAnswer;
    }

    /**
     * 请求回答的问题列表
     */
    public void getAnswerList(final long offsetTime, final boolean showLoading, int questionStatus) {
        // Sends questionType "answer".
        getQAList(offsetTime, showLoading, questionStatus, "answer");
    }

    /**
     * 请求提问的问题列表
     */
    public void getQuestionList(final long offsetTime,final boolean showLoading,final int questionStatus) {
        // Sends questionType "question".
        getQAList(offsetTime, showLoading, questionStatus, "question");
    }

    /**
     * 请求围观的问题列表
     */
    public void getOnlookList(long offsetTime, boolean showLoading, int questionStatus) {
        // Sends questionType "onlook".
        getQAList(offsetTime, showLoading, questionStatus, "onlook");

    }

    /**
     * offsetTime is a boxed Long and is unboxed in each comparison, so a null would throw; the
     * public callers always pass primitives.
     */
    private void getQAList(final Long offsetTime, final boolean showLoading, int questionStatus, String questionType) {
        HashMap<String, String> param = new HashMap<>();
        // Only a positive offset is sent; 0 or a negative value leaves the key out, which requests
        // the first page.
        if(offsetTime > 0){
            param.put("offsetTime", String.valueOf(offsetTime));
        }
        param.put("questionType", questionType);
        param.put("questionStatus", String.valueOf(questionStatus));

        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.QUESTIONS_API)
                .param(param)
                .httpRequestLoadingEnum(offsetTime == 0 && showLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if(iQAAnswer != null){
                            // count is read from the same response, and the boolean tells the
                            // listener whether this was a paged request (offsetTime > 0).
                            iQAAnswer.onSuccess(parseQAList(jsonObject)
                                    , JsonUtils.getInt(jsonObject, "count"), offsetTime > 0);
                        }
                    }
                }).httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if(iQAAnswer != null){
                            iQAAnswer.onFail();
                        }
                    }
                }).build().execute();
    }

    /**
     * Always returns a list, never null: a missing key, null array or empty array gives an empty
     * list.
     */
    private List<QAInfo> parseQAList(JSONObject jsonObject) {
        List<QAInfo> qaInfoList = new ArrayList<>();
        if(jsonObject != null && jsonObject.has("questionList")) {
            JSONObject object;
            JSONArray questionList = JsonUtils.getJSONArray(jsonObject, "questionList");
            if(questionList != null && questionList.length() > 0){
                for(int i = 0; i < questionList.length(); i++){
                    try {
                        object = questionList.getJSONObject(i);
                        qaInfoList.add(new QAInfo(object));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return qaInfoList;
    }

    public interface IQAAnswer{
        void onSuccess(List<QAInfo> qaInfoList, int count, boolean offsetMode);
        void onFail();
    }
}
