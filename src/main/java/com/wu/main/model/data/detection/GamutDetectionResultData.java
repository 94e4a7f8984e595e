/*
 * Uploads a gamut test result and fetches song recommendations for a pitch range.
 * submitDetectionResult PUTs the check id and the prepared gamutCheck string from a
 * GamutDetectionInfo, then wraps the whole reply in a GamutDetectionResultInfo.
 * changeRecommendSong GETs songs for low, high and count and turns the recommendation array into
 * SongInfo objects. Both run asynchronously and answer through their own listener interfaces.
 */
package com.wu.main.model.data.detection;

import android.content.Context;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.detection.Gamut.GamutDetectionInfo;
import com.wu.main.model.info.detection.Gamut.GamutDetectionResultInfo;
import com.wu.main.model.info.detection.Gamut.SongInfo;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*音域测试结果数据
 * 提交测试结果数据
 *返回综合测试结果
 */
public class GamutDetectionResultData {

    public void submitDetectionResult(Context context,
                                      GamutDetectionInfo gamutInfo,
                                      final IOnGamutDetectionResultListener listener) {
        // A null gamutInfo sends nothing and calls neither listener method.
        if (gamutInfo != null) {
            HashMap<String, String> param = new HashMap<>();
            param.put("checkId", String.valueOf(gamutInfo.getCheckId()));
            // gamutCheck is sent as the ready-made string from gamutInfo; no JSON is built here.
            param.put("gamutCheck", gamutInfo.getGamutCheck());

            new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.PUT).interfaceName(ApiConfig.CHECK_RESULT).
                    param(param).
                    httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).
                    httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                        @Override
                        public void onResponseSuccess(JSONObject jsonObject) {
                            if (listener != null) {
                                // Unlike the breath upload, this wraps the whole reply rather than
                                // a nested object.
                                listener.onSuccess(new GamutDetectionResultInfo(jsonObject));
                            }
                        }
                    }).
                    httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                        @Override
                        public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                            if (listener != null) {
                                // The framework-handled flag is dropped; only errno and errMsg
                                // reach the caller.
                                listener.onError(errno, errMsg);
                            }
                        }
                    }).build().execute();
        }
    }

    /**
     * low, high and count are sent as decimal strings, and the reply's recommendation array
     * becomes SongInfo objects in array order.
     */
    public void changeRecommendSong(Context context,int low,int high,int count,final IOnRecommendListener listener){
        HashMap<String, String> param = new HashMap<>();
        param.put("low", String.valueOf(low));
        param.put("high", String.valueOf(high));
        param.put("count", String.valueOf(count));
        // No failure listener is set here, so IOnRecommendListener hears only about success.
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.GET).interfaceName(ApiConfig.RECOMMENDATION).
                param(param).
                httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).
                httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            List<SongInfo> list = new ArrayList<>();
                            // A null reply or a missing or empty array yields an empty list, which
                            // is still passed to onSuccess.
                            if (jsonObject != null) {
                                JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject,"recommendation");
                                if (jsonArray != null && jsonArray.length() > 0){
                                    int size = jsonArray.length();
                                    JSONObject json;
                                    for(int i = 0; i < size; i ++){
                                        // Each element is cast to JSONObject before being passed
                                        // to SongInfo, and a null element reaches the constructor
                                        // as null.
                                        json = (JSONObject)jsonArray.opt(i);
                                        SongInfo info = new SongInfo(json);
                                        list.add(info);
                                    }
                                }
                            }
                            listener.onSuccess(list);
                        }
                    }
                }).build().execute();
    }

    public interface IOnGamutDetectionResultListener {
        void onSuccess(GamutDetectionResultInfo result);

        void onError(int errno, String errMsg);
    }

    /**
     * Only a success method exists, matching the request above that sets no failure listener.
     */
    public interface IOnRecommendListener {
        void onSuccess(List<SongInfo> list);
    }
}
