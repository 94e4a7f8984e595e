/*
 * Searches beats by keyword for the Q&A screen. lrcSearch sends the keyword as the "name"
 * parameter of a GET request and turns the "beatsList" array of the reply into BeatInfo objects.
 * The result goes to the IBeatSearchListener set through setSearchListener, which is read when the
 * reply arrives.
 */
package com.wu.main.model.data.ask.lrc;

import android.content.Context;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.ask.BeatInfo;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestFailedListener;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestSucessListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问答搜索界面自定义数据
 */
public class LrcData {
    private Context context;
    /**
     * When null at reply time, both success and failure results are dropped.
     */
    private IBeatSearchListener searchListener;

    public LrcData(Context context) {
        this.context = context;
    }

    public void lrcSearch(String keyword) {
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.BEAT_INFO)
                .param("name", keyword)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if(searchListener != null){
                            JSONArray beatsListArray = JsonUtils.getJSONArray(jsonObject, "beatsList");
                            // A missing beatsList counts as zero items, so the listener still gets
                            // true with an empty list.
                            int length = beatsListArray == null ? 0 : beatsListArray.length();
                            List<BeatInfo> list = new ArrayList<>(length);
                            if(length > 0){
                                for(int i = 0;i < length;i++){
                                    // optJSONObject gives null for an element that is not an
                                    // object, and that null goes straight to the BeatInfo
                                    // constructor.
                                    list.add(new BeatInfo(beatsListArray.optJSONObject(i)));
                                }
                            }
                            searchListener.onResult(true, list);
                        }
                    }
                }).httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if(searchListener != null){
                            // Failure is signalled with a null list, unlike the empty list a
                            // successful search with no hits returns.
                            searchListener.onResult(false, null);
                        }
                    }
                }).build().execute();
    }

    public void setSearchListener(IBeatSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public interface IBeatSearchListener{
        void onResult(boolean result, List<BeatInfo> beatInfos);
    }
}
