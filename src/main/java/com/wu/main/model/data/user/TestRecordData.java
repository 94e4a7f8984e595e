/*
 * Fetches a user's check records with a GET request and splits the single response into two
 * results: a list of breath check entries from "breathCheck" and one gamut summary from
 * "gamutCheck". Both parsers read the same JSONObject, and their results are delivered together in
 * one onSuccess call. Request failures are forwarded with their error number and message; the
 * isHandled flag is not passed on.
 */
package com.wu.main.model.data.user;

import android.content.Context;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.user.TestRecordBreathInfo;
import com.wu.main.model.info.user.TestRecordGamutInfo;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestRecordData{

    /**
     * userId goes through String.valueOf, so a null Integer is sent as the text "null" rather than
     * failing here.
     */
    public void requestBreath(Context mContext, Integer userId, final IOnTestRecordBreathListener listener) {
        new HttpRequestBuilder(mContext).httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.CHECK_RECORD)
                .param("userId", String.valueOf(userId))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        // A null response produces no callback at all, neither success nor error,
                        // so a listener waiting on this request hears nothing in that case.
                        if(listener != null && response != null) {
                            List<TestRecordBreathInfo> list = parseBreathJson(response);
                            TestRecordGamutInfo gamutInfo = parseGamutJson(response);
                            listener.onSuccess(list, gamutInfo);
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errmsg, boolean isHandled) {
                if(listener != null) {
                    listener.onError(errno, errmsg);
                }
            }
        }).build().execute();
    }

    /**
     * Builds a gamut info object whenever the response is non-null, even if "gamutCheck" is
     * absent; in that case whatever JsonUtils returns for the missing key is passed to the
     * TestRecordGamutInfo constructor. Null is returned only for a null response.
     */
    private TestRecordGamutInfo parseGamutJson(JSONObject response) {
        TestRecordGamutInfo info = null;
        if(response != null) {
            JSONObject gamutJson = JsonUtils.getJSONObject(response, "gamutCheck");
            info = new TestRecordGamutInfo(gamutJson);
        }

        return info;
    }

    /**
     * Returns an empty list, never null, when the response or the array is missing. Array elements
     * that are not objects are skipped, so a three-element array holding one string yields two
     * entries. Each entry copies seven fields by key: createTime as a long, myPower, myStability,
     * myTime and score as ints, and sound and dataFile as strings.
     */
    private List<TestRecordBreathInfo> parseBreathJson(JSONObject response) {
        List<TestRecordBreathInfo> list = new ArrayList<TestRecordBreathInfo>();
        if(response != null) {
            JSONArray breathArray = JsonUtils.getJSONArray(response, "breathCheck");
            if ( null != breathArray && breathArray.length() > 0 ) {
                int size = breathArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject breathJson = breathArray.optJSONObject(i);
                    if (breathJson != null) {
                        TestRecordBreathInfo breathRecordVo = new TestRecordBreathInfo();
                        breathRecordVo.setCreateTime(JsonUtils.getLong(breathJson, "createTime"));
                        breathRecordVo.setMyPower(JsonUtils.getInt(breathJson, "myPower"));
                        breathRecordVo.setMyStability(JsonUtils.getInt(breathJson, "myStability"));
                        breathRecordVo.setMyTime(JsonUtils.getInt(breathJson, "myTime"));
                        breathRecordVo.setScore(JsonUtils.getInt(breathJson, "score"));
                        breathRecordVo.setSound(JsonUtils.getString(breathJson, "sound"));
                        breathRecordVo.setDataFile(JsonUtils.getString(breathJson, "dataFile"));

                        list.add(breathRecordVo);
                    }
                }
            }
        }
        return list;
    }

    /**
     * onSuccess is reached only with a non-null response, so it receives a non-null list and a
     * non-null gamut info object.
     */
    public interface IOnTestRecordBreathListener{
        void onSuccess(List<TestRecordBreathInfo> breathRecordList, TestRecordGamutInfo gamutInfo);

        void onError(int errno, String errmsg);
    }
}
